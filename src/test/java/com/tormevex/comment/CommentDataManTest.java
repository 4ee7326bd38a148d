package com.tormevex.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.msg.Msg;
import com.tormevex.msg.MsgDataMan;
import com.tormevex.msg.MsgSQLDataMan;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserDataManTest;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the comment screens rest on beyond J28: a reply notifies the comment's author; a delete can fail. */
@RunWith(RobolectricTestRunner.class)
public class CommentDataManTest {
  @BeforeClass
  public static void server() throws Exception {
    StubServer.ensureStarted();
  }

  private static long post(String content, String toTargetId) {
    Comment c = new Comment();
    c.setSource("read");
    c.setTargetId("424242");
    c.setToTargetId(toTargetId);
    c.setContent(content);
    c.setFromLabel(UserDataMan.getUserDataMan().getUser().getNickname());
    Map<?, ?> reply = (Map<?, ?>) Reply.await(l -> CommentDataMan.getCommentDataMan().addComment(c, l)).result;
    return ((Number) reply.get("id")).longValue();
  }

  @Test
  public void aReplyToACommentReachesItsAuthorAsAStoredMessage() {
    UserDataManTest.register("13900000001", "读者甲", "secret1");
    long id = post("Nice article!", "0");
    String author = UserDataMan.getUserDataMan().getUser().getOpenId();
    UserDataMan.getUserDataMan().unLogin();
    UserDataManTest.register("13900000002", "读者乙", "secret1");
    post("Agreed.", String.valueOf(id));

    UserDataMan.getUserDataMan().unLogin();
    assertEquals("ok", Reply.await(l -> UserDataMan.getUserDataMan().loginToTata("13900000001", "secret1", l)).result);
    assertEquals(author, UserDataMan.getUserDataMan().getUser().getOpenId());
    Reply.await(l -> MsgDataMan.getDataMan().receiveMsgsFromUI("read", l));
    Msg stored = null;
    for (Msg m : MsgSQLDataMan.getDbDataManager().listMsg(0, 100)) {
      if (m.isCommentMsg()) stored = m;
    }
    assertEquals("Agreed.", stored.getContent());
  }

  @Test
  public void deletingACommentThatIsNotThereFails() {
    Reply reply = Reply.await(l -> CommentDataMan.getCommentDataMan().deleteComment("987654", l));
    assertNull(reply.result);
    assertNotNull(reply.failure);
  }
}
