package com.tormevex.rwordbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.StubServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vocabulary menus of a level and their words, which the server sends encrypted. */
@RunWith(RobolectricTestRunner.class)
public class WordMenuDataManTest {
  @Test
  public void menuWordsDecodedCachedAndLeftToRemember() throws Exception {
    StubServer.ensureStarted();
    WordMenuDataMan menus = WordMenuDataMan.getDataMan();
    menus.setCet6Level();
    List<WordBookMenu> cet6 = (List<WordBookMenu>) Reply.await(menus::listWordMenus).result;
    assertEquals("CET6核心词汇", cet6.get(0).getTitle());

    String code = cet6.get(0).getCode();
    List<WordBook> words = (List<WordBook>) Reply.await(l -> menus.listMenuWords(code, l)).result;
    assertEquals("abundant", words.get(0).getWord());
    assertEquals("adj. 丰富的", words.get(0).getMeans());
    assertTrue(menus.isCachedMenuWords(code));

    menus.addRememberedWords(code, "Abundant");
    assertEquals(2, menus.generateUnRememberedWords(code).size());
    assertEquals(1, menus.listRecentWordStats().get("6"));
  }
}
