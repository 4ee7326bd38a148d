/*
 * Robolectric tests of DictDataMan. The first test looks a word up online, cuts the network, and
 * expects the same word to be answered from the kept result while a word never looked up fails
 * with 网络连接失败. The second test checks that the custom interstitial's today mark and its shown mark
 * are kept apart. Reply.await waits for the listener and exposes its result or failure.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import org.robolectric.RuntimeEnvironment;
import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.stub.StubServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Look-ups kept in table dict_handler_result answer offline. */
@RunWith(RobolectricTestRunner.class)
public class DictDataManTest {
  @Before
  public void server() throws Exception {
    // Runs before each test, so the first online look-up has a server to reach.
    StubServer.ensureStarted();
  }

  @Test
  public void lookUpKeptAndServedOfflineOnlyForWordsLookedUpBefore() {
    Reply.await(l -> DictDataMan.getInstance().lookupDict("books", l));
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the app see itself as offline for the look-ups that follow.
    shadowOf(cm).setActiveNetworkInfo(null);
    DictHandlerResultBean kept = (DictHandlerResultBean) Reply.await(l -> DictDataMan.getInstance().lookupDict("books", l)).result;
    // The second meaning group's first meaning, as the server gave it for books during the online
    // look-up.
    assertEquals("预订", kept.getMeaningList().get(1).getMeans().get(0));
    // a word never looked up (the cached results outlive a test: no other test may look this one up)
    assertEquals("网络连接失败", Reply.await(l -> DictDataMan.getInstance().lookupDict("kumquat", l)).failure);
  }

  @Test
  public void anInterstitialShownTodayAndOneShownOnceKeepTheirMarksApart() {
    DictDataMan data = DictDataMan.getInstance();
    // Marking id 5 as shown today leaves isCustomInterstitialOn false; only
    // markCustomInterstitialShown turns it true, and the today mark still reads true afterwards.
    data.markCustomInterstitialShownToday(5);
    assertFalse(data.isCustomInterstitialOn(5));
    data.markCustomInterstitialShown(5);
    assertTrue(data.isCustomInterstitialOn(5));
    assertTrue(data.isCustomInterstitialShownToday(5));
  }
}
