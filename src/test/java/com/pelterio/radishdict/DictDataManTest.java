package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import org.robolectric.RuntimeEnvironment;
import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.ebase.data.TataActicle;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Look-ups and daily sentences through DictDataMan, as the server answers them. */
@RunWith(RobolectricTestRunner.class)
public class DictDataManTest {
  @Before
  public void server() throws Exception {
    StubServer.ensureStarted();
  }

  @Test
  public void lookUpParsedAndCachedThenServedOffline() {
    // a word form finds its headword's entry, under the word asked; the server's encoded texts arrive decoded
    Reply reply = Reply.await(l -> DictDataMan.getInstance().lookupDict("books", l));
    DictHandlerResultBean book = (DictHandlerResultBean) reply.result;
    assertEquals("books", book.getWord());
    assertEquals("v.", book.getMeaningList().get(1).getPart());
    assertEquals("预订", book.getMeaningList().get(1).getMeans().get(0));
    assertEquals("We booked a table for two.", book.getEeExplainList().get(1).getEeExplain().get(0));
    assertEquals("订房间", book.getPhraseList().get(0).getSubPphrase());
    assertEquals("预订", DictQueryDbMan.getInstance().getDictResult("books").getMeaningList().get(1).getMeans().get(0));

    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals("books", ((DictHandlerResultBean) Reply.await(l -> DictDataMan.getInstance().lookupDict("books", l)).result).getWord());
    // a word never looked up (the cached results outlive a test: no other test may look this one up)
    assertEquals("网络连接失败", Reply.await(l -> DictDataMan.getInstance().lookupDict("kumquat", l)).failure);
  }

  @Test
  public void failedReplyReachesOnFail() {
    Reply unknown = Reply.await(l -> DictDataMan.getInstance().lookupDict("zzxq", l));
    assertNull(unknown.result);
    assertEquals("result is null", unknown.failure);
    assertNull(DictQueryDbMan.getInstance().getDictResult("zzxq"));
  }

  @Test
  public void dailySentencesPagedDownToAShortLastPage() {
    List<TataActicle> first = (List<TataActicle>) Reply.await(l -> DictDataMan.getInstance().listDailyArticles(0, 7, l)).result;
    assertEquals(7, first.size());
    assertEquals("Every day is a new beginning.", first.get(0).getTitle());
    assertEquals("每一天都是新的开始。", first.get(0).getSubtitle());
    assertEquals(7, DictDataMan.getInstance().loadDailyCache().size());

    // the last page holds fewer sentences than a page: they arrive, dated after the first page's
    List<TataActicle> last = (List<TataActicle>) Reply.await(l -> DictDataMan.getInstance().listDailyArticles(1, 7, l)).result;
    assertEquals(2, last.size());
    assertEquals("Hello, my name is Tom.", last.get(1).getTitle());
    assertTrue(last.get(0).getCreateTime() < first.get(6).getCreateTime());
  }
}
