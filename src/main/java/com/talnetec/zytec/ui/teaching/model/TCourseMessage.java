package com.talnetec.zytec.ui.teaching.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.util.ui.WebActivity;

/**
 * A message in a course's chat. Type 1 carries a common card; other types are plain text.
 */
public class TCourseMessage extends BaseModel {
    /**
     * 1 means the message carries a common card; any other value is plain text.
     */
    private int type;
    private CommonCard commonCard;
    private TUser sender;
    private String content;
    private long timestamp;
    private long courseId;
    /**
     * Local only: 0 sent, 1 sending, 2 failed.
     */
    private int sendStatus;

    public TCourseMessage() {
    }

    /**
     * An outgoing plain message of the given sender.
     */
    public TCourseMessage(long courseId, String content, TUser sender) {
        // Type stays 0 (plain text) and sendStatus stays 0 until publish sets it to sending.
        this.courseId = courseId;
        this.content = content;
        this.sender = sender;
        // Stamped with the local clock; the server copy replaces this message once sending
        // succeeds.
        this.timestamp = System.currentTimeMillis();
    }

    public int getType() {
        return type;
    }

    public CommonCard getCommonCard() {
        return commonCard;
    }

    public TUser getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public long getCourseId() {
        return courseId;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public static class CommonCard {
        private String position;
        private String title;
        private String url;

        /**
         * "center" shows the card in the middle of the list.
         */
        public String getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Opens the card's page; a card without a url does nothing.
         */
        public void onClickCard(Context ctx, long courseId) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(ctx, WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            // The web screen is opened with its serving detail shown.
            intent.putExtra("show_serving_detail", true);
            ctx.startActivity(intent);
        }
    }
}
