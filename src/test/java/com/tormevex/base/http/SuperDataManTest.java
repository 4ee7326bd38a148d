package com.tormevex.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.ebase.basic.FeedDataMan;
import com.tormevex.ebase.basic.URLS;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** `handle`, the base every DataMan stands on: a refused request or an HTTP error reaches the listener's fail path. */
@RunWith(RobolectricTestRunner.class)
public class SuperDataManTest {

  @Test
  public void errorRepliesAndEmptyConversionsReachTheFailPath() throws Exception {
    StubServer.ensureStarted();
    // the server refuses an empty feedback (code 400): the converter gives null
    Reply refused = Reply.await(l -> FeedDataMan.getFeedDataMan().addFeed("", l));
    assertEquals("result is null", refused.failure);
    assertNull(refused.result);

    // an HTTP error never reaches the converter
    final boolean[] converted = new boolean[1];
    Reply missing = Reply.await(l -> new SuperDataMan().handle(URLS.TATAERAAPI_URL + "h=NoSuchHandler", new ArrayList<>(), l, s -> {
      converted[0] = true;
      return s;
    }));
    assertEquals("http 404", missing.failure);
    assertFalse(converted[0]);
  }
}
