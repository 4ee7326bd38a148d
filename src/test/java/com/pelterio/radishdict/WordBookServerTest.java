/*
 * Checks, against the stub server, that a word added to a newly created word book is read back
 * from the local tables trimmed, under the same id, and that its trimmed text then counts as
 * favoured.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.stub.StubServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A word put into a word book on the server is stored in the app's tables without its surrounding spaces. */
@RunWith(RobolectricTestRunner.class)
public class WordBookServerTest {
  @Before
  public void logIn() throws Exception {
    StubServer.ensureStarted();
    J16WordBookTabTest.logInNewUser("wordbooks");
  }

  @Test
  public void wordStoredTrimmed() {
    WordBook book = (WordBook) Reply.await(l -> DictDataMan.getInstance().createWordBook("考研词汇", l)).result;
    Word word = new Word();
    word.setWord(" apple ");
    word.setWordMeaning("n. 苹果");
    word.setEnPhonetic("");
    word.setUsPhonetic("");
    // Reply.await returns only once the listener has fired, so the local query below runs after
    // the add has finished; the test expects a String result from it.
    assertTrue(Reply.await(l -> DictDataMan.getInstance().addWordToBook(word, book.getId(), l)).result instanceof String);
    Word stored = DictQueryDbMan.getInstance().getWordsInBook(book.getId()).get(0);
    assertEquals("apple", stored.getWord());
    assertEquals(word.getId(), stored.getId());
    assertTrue(DictDataMan.getInstance().isWordFavored("apple"));
  }
}
