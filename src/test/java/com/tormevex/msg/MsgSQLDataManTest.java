package com.tormevex.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message store (table msg of wordbook.db) under the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MsgSQLDataManTest {

    @Test
    public void messageStoredOnceListedAndMarkedRead() {
        User user = new User();
        user.setOpenId("phone:13800000000");
        user.setNickname("小萝卜");
        UserDataMan.getUserDataMan().saveUser(user);
        Msg msg = new Msg();
        msg.setTitle("系统消息");
        msg.setContent("欢迎使用萝卜词典");
        msg.setStatus(0);
        msg.setType(1);
        msg.setUpdateTime(1700000000000L);

        MsgSQLDataMan store = MsgSQLDataMan.getDbDataManager();
        assertTrue(store.saveMsg(msg));
        assertFalse(store.saveMsg(msg));
        List<Msg> listed = store.listMsg(0, 20);
        assertEquals(1, listed.size());
        assertEquals("欢迎使用萝卜词典", listed.get(0).getContent());
        assertEquals(1, store.getUnReadedMsgNum("phone:13800000000"));
        store.setMsgReadedByTime(1700000000000L);
        assertEquals(0, store.getUnReadedMsgNum("phone:13800000000"));
    }
}
