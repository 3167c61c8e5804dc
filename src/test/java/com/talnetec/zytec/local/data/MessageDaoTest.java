/*
 * Exercises the local message DAOs with no server. A second insert of the same group updates its
 * row. A message still marked as sending reads back with status 1. A serving message updates only
 * servings already stored. Every read is scoped to the cached user, so switching from user 2 to
 * user 6 hides all earlier rows.
 */
package com.talnetec.zytec.local.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.talnetec.zytec.App;
import com.talnetec.zytec.model.PLMessage;
import com.talnetec.zytec.model.Serving;
import com.talnetec.zytec.model.ServingMessage;
import com.talnetec.zytec.model.User;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    @Test
    public void rowsAreUpdatedInPlaceKeptApartPerUserAndStaleSendingReadsAsFailed() {
        // The DAOs scope rows by the cached user's id, so it must be set before the first insert.
        App.updateCacheUser(json("{\"id\":2}", User.class));
        PLMessage group = json("{\"groupId\":101,\"newMessageCount\":1}", PLMessage.class);
        PLMsgGroupDao.getInstance().insertOrUpdateOnePlMsgGroup(group);
        // The same group 101 is stored twice. One row remains, holding the later count of 4.
        group.setNewMessageCount(4);
        PLMsgGroupDao.getInstance().insertOrUpdateOnePlMsgGroup(group);
        assertEquals(1, PLMsgGroupDao.getInstance().getPlMsgGroups().size());
        assertEquals(4, PLMsgGroupDao.getInstance().getPlMsgByGroupId(101).getNewMessageCount());

        ServingMessageDao messages = ServingMessageDao.getInstance();
        // Here cacheId -1 and sendStatus 2 describe a message still being sent. It reads back with
        // status 1 both when stored as a message and when stored as serving 3's last message.
        String sending = "{\"cacheId\":-1,\"sendStatus\":2,\"jobId\":4242,\"content\":\"hi\"}";
        messages.insertOrUpdateServingMessages(Collections.singletonList(json(sending, ServingMessage.class)), 3);
        assertEquals(1, messages.getLastServingMessage(3).getSendStatus());
        ServingDao.getInstance().insertOrUpdateServing(json("{\"id\":3,\"lastMessage\":" + sending + "}", Serving.class));
        assertEquals(1, ServingDao.getInstance().getServingById(3).getLastMessage().getSendStatus());
        // a message updates its stored serving; one for a serving not stored yet updates nothing
        assertEquals(1, ServingDao.getInstance().updateOneServing(json("{\"id\":10,\"servingId\":3}", ServingMessage.class), true).getNewMessageCount());
        // Serving 4 has no row, so updateOneServing returns null and creates none. Serving 3's
        // update returned one new message.
        assertNull(ServingDao.getInstance().updateOneServing(json("{\"id\":11,\"servingId\":4}", ServingMessage.class), true));
        assertNull(ServingDao.getInstance().getServingById(4));
        // This message, with id 9 and the same cacheId -1, takes the place of the earlier row
        // instead of adding one, so serving 3 lists a single message.
        messages.insertOrUpdateServingMessage(json("{\"id\":9,\"cacheId\":-1,\"content\":\"hi\"}", ServingMessage.class), 3);
        assertEquals(9, messages.getServingMessageList(3, -1).get(0).getId());
        assertEquals(1, messages.getServingMessageList(3, -1).size());

        // After the switch to user 6, none of user 2's groups, messages or servings are visible.
        App.updateCacheUser(json("{\"id\":6}", User.class));
        assertEquals(0, PLMsgGroupDao.getInstance().getPlMsgGroups().size());
        assertNull(messages.getLastServingMessage(3));
        assertNull(ServingDao.getInstance().getServingById(3));
    }
}
