/*
 * Renders a course chat list of TCourseMessage rows in five layouts: plain bubbles and cards, each
 * placed left or right by whether the sender's id matches the current teaching user from
 * TeachingFragment.getTuser(), plus centred cards. getItemViewType picks the row type, and getView
 * inflates or reuses the matching layout, binds text, avatar and send status, and stores the
 * message as a view tag. Two shared click listeners read that tag back: plain rows resend a failed
 * message through the hosting CourseMessageListActivity, and card rows pass the click to the card
 * with the course id.
 */
package com.talnetec.zytec.ui.teaching.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zytec.android.utils.image.load.LoadImageUtil;
import cn.zytec.java.utils.DatetimeUtil;

import com.talnetec.zytec.R;
import com.talnetec.zytec.adapter.ZYAdapter;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.teaching.TeachingFragment;
import com.talnetec.zytec.ui.teaching.course.CourseMessageListActivity;
import com.talnetec.zytec.ui.teaching.model.TCourseMessage;

import java.util.List;

public class CourseMessageAdapter extends ZYAdapter {
    /**
     * Row type ids must run from 0 to 4 with no gaps, because ListView uses them as indexes into
     * its per-type recycle pools and getViewTypeCount reports 5.
     */
    private static final int ITEM_TYPE_COMMON_LEFT = 0;
    private static final int ITEM_TYPE_COMMON_RIGHT = 1;
    private static final int ITEM_TYPE_COMMON_CARD_CENTER = 2;
    private static final int ITEM_TYPE_COMMON_CARD_LEFT = 3;
    private static final int ITEM_TYPE_COMMON_CARD_RIGHT = 4;

    public CourseMessageAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of ITEM_TYPE constants; a returned type equal to or above
        // this count breaks ListView recycling.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Every element of baseModelList is assumed to be a TCourseMessage; any other model fails
        // this cast.
        TCourseMessage message = (TCourseMessage) baseModelList.get(position);
        // Only type 1 messages can be cards, and a type 1 message without a common card still
        // falls back to a plain bubble. Example: type 1, card position "left", sender id equal to
        // the current user's id gives ITEM_TYPE_COMMON_CARD_RIGHT (4).
        if (message.getType() == 1) {                                                           // 通用卡片

            if (message.getCommonCard() != null) {

                // A "center" card ignores the sender; any other position value places the card by
                // sender, exactly as a bubble would be placed.
                if (message.getCommonCard().getPosition().equals("center"))
                    return ITEM_TYPE_COMMON_CARD_CENTER;
                else {
                    // Cards sent by the current user sit on the right, and cards from anyone else
                    // sit on the left.
                    if (message.getSender().getId() == TeachingFragment.getTuser().getId())
                        return ITEM_TYPE_COMMON_CARD_RIGHT;
                    else
                        return ITEM_TYPE_COMMON_CARD_LEFT;
                }
            } else {
                if (message.getSender().getId() == TeachingFragment.getTuser().getId())             // 我发送的
                    return ITEM_TYPE_COMMON_RIGHT;
                else
                    return ITEM_TYPE_COMMON_LEFT;
            }

        } else {
            // Every non-card message is split only by sender: the current user's messages go right
            // and all others go left.
            if (message.getSender().getId() == TeachingFragment.getTuser().getId())             // 我发送的
                return ITEM_TYPE_COMMON_RIGHT;
            else                                                                                // 其他人的
                return ITEM_TYPE_COMMON_LEFT;
        }
    }

    /**
     * One holder class serves all five layouts, so findViewById returns null for ids that a given
     * layout lacks; which fields are usable depends on the row type that created the holder.
     */
    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
        ProgressBar pbSending;
        ImageView ivSendNg;

        TextView tvCardTitle;
        TextView tvCardMessage;

        public ViewHolder(View convertView) {
            ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            ivSendNg = (ImageView) convertView.findViewById(R.id.iv_send_ng);

            tvCardTitle = (TextView) convertView.findViewById(R.id.tv_card_title);
            tvCardMessage = (TextView) convertView.findViewById(R.id.tv_card_message);

        }
    }

    /**
     * Shared by all right-side bubble rows; the message is read from the view tag at click time,
     * so a recycled row always acts on the message it currently shows.
     */
    private View.OnClickListener clickCommon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only send status 2 triggers a resend, and the cast assumes the adapter's context is
            // a CourseMessageListActivity.
            TCourseMessage message = (TCourseMessage) v
                    .getTag(R.string.convertview_clicklistener_tag);
            // 发送失败时点击重发
            if (message.getSendStatus() == 2) {
                ((CourseMessageListActivity) context).publishHelper
                        .publish(message);
            }
        }
    };

    /**
     * Shared by all three card row types; the card handles its own click, given the context and
     * the message's course id.
     */
    private View.OnClickListener clickCommonCard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TCourseMessage message = (TCourseMessage) v
                    .getTag(R.string.convertview_clicklistener_tag);

            // The null check guards against a card-layout row whose message carries no card.
            if (message.getCommonCard() != null) {
                message.getCommonCard().onClickCard(context, message.getCourseId());
            }

        }
    };

    /**
     * Each type inflates its own layout; the left and right cards are bound like the centre one.
     * The holder keeps the same view references for as long as the row is recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemType = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            // A fresh row is inflated from the layout of its type; ListView only hands back a
            // convertView from the same type's pool, so a reused row already has the layout and
            // holder this type needs.
            switch (itemType) {
                case ITEM_TYPE_COMMON_RIGHT:
                    convertView = View.inflate(context,
                            R.layout.item_course_message_common_right, null);
                    break;
                case ITEM_TYPE_COMMON_LEFT:
                    convertView = View.inflate(context,
                            R.layout.item_course_mseeage_common_left, null);
                    break;
                case ITEM_TYPE_COMMON_CARD_CENTER:
                    convertView = View.inflate(context,
                            R.layout.item_course_message_common_card_center, null);
                    break;
                case ITEM_TYPE_COMMON_CARD_LEFT:
                    convertView = View.inflate(context,
                            R.layout.item_course_message_common_card_left, null);
                    break;
                case ITEM_TYPE_COMMON_CARD_RIGHT:
                    convertView = View.inflate(context,
                            R.layout.item_course_message_common_card_right, null);
                    break;
            }
            holder = new ViewHolder(convertView);
            // A resource id is used as the tag key because View.setTag(int, Object) rejects keys
            // that are not application resource ids.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag(R.string.convertview_viewholder_tag);
        }

        TCourseMessage message = (TCourseMessage) baseModelList.get(position);
        // Set for every row type, so each of the five layouts needs a tv_time view or this line
        // throws.
        holder.tvTime.setText(DatetimeUtil.convertDateTime(message.getTimestamp()));
        switch (itemType) {
            case ITEM_TYPE_COMMON_RIGHT:
                // 头像
                LoadImageUtil.loadImage(
                        context,
                        message.getSender().getMediumAvatar(),
                        R.drawable.default_avatar,
                        R.drawable.default_avatar,
                        holder.ivAvatar);
                // 正文
                holder.tvContent.setText(message.getContent());

                // Only the current user's bubbles are clickable, which is the only place the
                // resend path can start.
                convertView.setOnClickListener(clickCommon);
                break;
            case ITEM_TYPE_COMMON_LEFT:
                // 头像
                LoadImageUtil.loadImage(
                        context,
                        message.getSender().getMediumAvatar(),
                        R.drawable.default_avatar,
                        R.drawable.default_avatar,
                        holder.ivAvatar);
                // 昵称
                holder.tvName.setText(message.getSender().getName());
                // 正文
                holder.tvContent.setText(message.getContent());
                // Other users' bubbles get no listener, so tapping them never reaches the resend
                // path.
                convertView.setOnClickListener(null);
                break;
            case ITEM_TYPE_COMMON_CARD_LEFT:
            case ITEM_TYPE_COMMON_CARD_RIGHT:
            // Left and right cards fall through to the centre case, showing the card's title with
            // the message content as the body.
            case ITEM_TYPE_COMMON_CARD_CENTER:
                //  在中间显示title和message
                holder.tvCardTitle.setText(message.getCommonCard().getTitle());
                holder.tvCardMessage.setText(message.getContent());
                convertView.setOnClickListener(clickCommonCard);
                break;

        }

        // Written on every bind after the type-specific setup, so both listeners see the message
        // now at this position, not one from an earlier use of the row.
        convertView.setTag(R.string.convertview_clicklistener_tag, message);

        // Only layouts that contain pb_sending show send status; when it exists, iv_send_ng is
        // assumed present too. Status 1 shows the spinner, 2 shows the failure icon, and any other
        // value hides both, with INVISIBLE keeping their space in the layout.
        if (holder.pbSending != null) {
            int sendStatus = message.getSendStatus();
            // 1: 发送中, 2: 发送失败
            holder.pbSending
                    .setVisibility(sendStatus == 1 ? View.VISIBLE
                            : View.INVISIBLE);
            holder.ivSendNg
                    .setVisibility(sendStatus == 2 ? View.VISIBLE
                            : View.INVISIBLE);
        }
        return convertView;
    }

}
