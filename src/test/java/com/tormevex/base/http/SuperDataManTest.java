package com.tormevex.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.AdMgr;
import com.tormevex.base.Slot;
import com.tormevex.base.UserConfig;
import com.tormevex.ebase.basic.FeedDataMan;
import com.tormevex.ebase.basic.URLS;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The base layer every DataMan stands on: its prefs, and `handle` against the server. */
@RunWith(RobolectricTestRunner.class)
public class SuperDataManTest {

  @Test
  public void prefsOfEachTypeAreKeptAndDefaultsAnswerForMissingKeys() {
    SuperDataMan.savePref("t_string", "萝卜");
    SuperDataMan.savePref("t_bool", true);
    SuperDataMan.savePref("t_int", 7);
    SuperDataMan.savePref("t_long", 1L << 40);
    assertEquals("萝卜", SuperDataMan.getPref("t_string", ""));
    assertTrue(SuperDataMan.getPref("t_bool", false));
    assertEquals(7, SuperDataMan.getPref("t_int", 0));
    assertEquals(1L << 40, SuperDataMan.getPref("t_long", 0L));
    assertEquals("none", SuperDataMan.getPref("t_missing", "none"));
    assertEquals(-1, SuperDataMan.getPref("t_missing", -1));

    // the ad SDKs' prefs are a store of their own
    SuperDataMan.saveAdSdkPref("t_string", "oaid");
    assertEquals("oaid", SuperDataMan.getAdSdkPref("t_string", ""));
    assertEquals("萝卜", SuperDataMan.getPref("t_string", ""));
  }

  @Test
  public void handleFillsBeansFromTheServersReplyOnTheMainThread() throws Exception {
    StubServer.ensureStarted();
    final boolean[] onMain = new boolean[1];
    Reply reply = Reply.await(l -> AdMgr.getAdMgr().loadAdConfigsFromServer(new HttpModuleHandleListener() {
      @Override
      public void onComplete(Object input, Object result) {
        onMain[0] = Looper.myLooper() == Looper.getMainLooper();
        l.onComplete(input, result);
      }

      @Override
      public void onFail(Object input, String msg) {
        l.onFail(input, msg);
      }
    }));
    assertNull(reply.failure);
    assertTrue(onMain[0]);
    List<Integer> banner = new ArrayList<>();
    for (Slot slot : (List<Slot>) reply.result) {
      if (slot.getName().equals("banner-" + UserConfig.product + "-" + UserConfig.verCode)) banner = slot.toPos();
    }
    assertFalse(banner.isEmpty());
    // the slots were stored and are read back by position key
    assertEquals(banner, AdMgr.getAdMgr().getBanner());
  }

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

    Reply accepted = Reply.await(l -> FeedDataMan.getFeedDataMan().addFeed("释义有误", l));
    assertEquals("ok", accepted.result);
  }
}
