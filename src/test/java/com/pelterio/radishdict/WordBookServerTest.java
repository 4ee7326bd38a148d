package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Word books kept on the server through DictDataMan and stored in the app's tables. */
@RunWith(RobolectricTestRunner.class)
public class WordBookServerTest {
  private User user;

  @Before
  public void logIn() throws Exception {
    StubServer.ensureStarted();
    // a user of its own each time: the server outlives a test
    user = new User();
    user.setUserId(System.nanoTime() % 100000);
    user.setOpenId("wordbooks" + System.nanoTime());
    user.setLoginType("phone");
    UserDataMan.getUserDataMan().saveUser(user);
  }

  @Test
  public void wordBookCreatedAndItsWordsStored() {
    WordBook book = (WordBook) Reply.await(l -> DictDataMan.getInstance().createWordBook("考研词汇", l)).result;
    List<WordBook> local = DictQueryDbMan.getInstance().getWordBooks("" + user.getUserId());
    assertEquals("考研词汇", local.get(0).getWordBookName());
    assertEquals(book.getId(), local.get(0).getId());

    Word word = word(" apple ", "n. 苹果");
    assertTrue(Reply.await(l -> DictDataMan.getInstance().addWordToBook(word, book.getId(), l)).result instanceof String);
    Word stored = DictQueryDbMan.getInstance().getWordsInBook(book.getId()).get(0);
    assertEquals("apple", stored.getWord());
    assertEquals(word.getId(), stored.getId());
    assertTrue(DictDataMan.getInstance().isWordFavored("apple"));
  }

  @Test
  public void wordBooksSyncedFromTheServerIntoTheTables() {
    // the server makes the default book and keeps a word in it; the tables learn of both only by the sync
    int bookId = (Integer) Reply.await(l -> DictDataMan.getInstance().initWordBook(l)).result;
    Reply.await(l -> DictDataMan.getInstance().addWordToBook(word("book", "n. 书"), bookId, l));
    Events events = new Events();
    EventBus.getDefault().register(events);
    Reply.await(l -> DictDataMan.getInstance().syncWordBooksAndWords(user, l));
    Async.waitFor(() -> events.seen.contains("syncWordBookOk"));
    EventBus.getDefault().unregister(events);
    WordBook synced = DictQueryDbMan.getInstance().getWordBooks("" + user.getUserId()).get(0);
    assertEquals("默认生词本", synced.getWordBookName());
    assertEquals(1, (int) synced.getWordNum());
    assertEquals("book", DictQueryDbMan.getInstance().getWordsInBook(bookId).get(0).getWord());

    // an authoritative book added on the server shows as the user's in the cached list, with its words
    Reply.await(l -> DictDataMan.getInstance().addWordBook(9002, l));
    Reply.await(l -> DictDataMan.getInstance().listWordBooks(l));
    WordBook cet6 = DictDataMan.getInstance().loadCachedWordBooks(user.getUserId()).get(1);
    assertEquals("CET6核心词汇", cet6.getWordBookName());
    assertEquals(1, (int) cet6.getOnuserbook());
    List<Word> words = (List<Word>) Reply.await(l -> DictDataMan.getInstance().listWordsInWordBook(9002, 0, 3, l)).result;
    assertEquals("accommodate", words.get(2).getWord());
  }

  /** What the app posts on its event bus. */
  public static class Events {
    final List<String> seen = new ArrayList<>();

    public void onEventMainThread(String event) {
      seen.add(event);
    }
  }

  private static Word word(String text, String meaning) {
    Word w = new Word();
    w.setWord(text);
    w.setWordMeaning(meaning);
    w.setEnPhonetic("");
    w.setUsPhonetic("");
    return w;
  }
}
