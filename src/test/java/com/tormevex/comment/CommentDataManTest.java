/*
 * Checks that deleting a comment id the stub server does not hold ends in onFail. Reply then
 * carries a failure message and no result.
 */
package com.tormevex.comment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.StubServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the comment screens rest on beyond J28: a delete can fail. */
@RunWith(RobolectricTestRunner.class)
public class CommentDataManTest {
  @BeforeClass
  public static void server() throws Exception {
    StubServer.ensureStarted();
  }

  @Test
  public void deletingACommentThatIsNotThereFails() {
    // Reply.await returns only after onComplete or onFail has run, so both fields are settled when
    // they are asserted.
    Reply reply = Reply.await(l -> CommentDataMan.getCommentDataMan().deleteComment("987654", l));
    assertNull(reply.result);
    assertNotNull(reply.failure);
  }
}
