/*
 * Opens the pop-up dictionary from the home screen through ActivityLauncher and checks word mode,
 * sentence mode, and in-place queries that arrive as EventBus string events. Each popUp() call
 * builds a new screen registered in J06LookUpWordTest.opened, so all of them are torn down
 * together after the test. The steps run as one sequence: the word pop-up changes its word and
 * then finishes, later pop-ups are separate screens, and the take-word setting is changed last so
 * that the earlier sentence queries still translate online.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.pelterio.radishdict.data.TakeWordSetting;
import com.pelterio.radishdict.stub.StubServer;
import de.greenrobot.event.EventBus;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J08: the pop-up dictionary over other apps, in word mode and in sentence mode. */
@RunWith(RobolectricTestRunner.class)
public class J08PopUpDictionaryTest {
  private Tabhome home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    home = J06LookUpWordTest.openHome();
  }

  @After
  public void close() {
    J06LookUpWordTest.closeOpened();
  }

  /** Opens the pop-up the way copy-to-search and the take-word window do. */
  private PopWindowDictActivity popUp(String text, int mode) {
    ActivityLauncher.openPopWindowDict(home, text, mode);
    // next() asserts that the pop-up was the screen started, then builds it from that intent.
    return J06LookUpWordTest.next(home, PopWindowDictActivity.class);
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static List<String> tab(PopWindowDictActivity pop, int index) {
    ViewPager pager = pop.findViewById(R.id.word_dict_content);
    // Reads a tab through the pager adapter's fragment and returns all of its texts in order.
    return Screens.texts(((FragmentListPagerAdapter) pager.getAdapter()).getItem(index).getView());
  }

  @Test
  public void wordModeShowsTheDefinitionAndSentenceModeTheTranslation() {
    PopWindowDictActivity word = popUp("books", PopWindowDictActivity.MODE_WORD);
    // Waits on the phonetic, which is filled along with the definition, before reading the other
    // fields.
    Async.waitFor(() -> text(word, R.id.american_phonetic).equals("美[bʊk]"));
    assertEquals("books", text(word, R.id.word_text));
    assertEquals("英[bʊk]", text(word, R.id.british_phonetic));
    assertEquals(List.of("book a room", "订房间", "by the book", "按规矩"), tab(word, 0));
    // Index 0 of the online tab is its manage entry, so the first dictionary sits at index 1.
    assertEquals("有道词典", tab(word, 1).get(1));

    // another word taken while the pop-up is open (the take-word window's event) is looked up in place
    EventBus.getDefault().post("PopWindowDictActivityQueryWord:good");
    Async.waitFor(() -> text(word, R.id.word_text).equals("good"));
    // The headword and the phrases may update at different moments, so each is awaited on its own.
    Async.waitFor(() -> tab(word, 0).contains("早上好"));
    assertEquals("美[ɡʊd]", text(word, R.id.american_phonetic));

    // a word tapped in the pop-up shows its meaning; "more" closes the pop-up for the full definition
    RecyclerView phrases = ((FragmentListPagerAdapter) ((ViewPager) word.findViewById(R.id.word_dict_content)).getAdapter())
        .getItem(0).getView().findViewById(R.id.phraseList);
    // After the new lookup, child 0 of the phrase list holds "good", which is the word tapped.
    J06LookUpWordTest.tapWord(phrases.getChildAt(0).findViewById(R.id.english), "good");
    Async.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    PopupWindow meaning = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertEquals("good", ((TextView) meaning.getContentView().findViewById(R.id.word)).getText().toString());
    // each phonetic ends in its speaker icon: the "1" that an image covers
    Spanned british = (Spanned) ((TextView) meaning.getContentView().findViewById(R.id.duyin_ying)).getText();
    // The text ends in a "1"; the span covering the last character must be an ImageSpan with a
    // drawable.
    assertEquals("英[ɡʊd] 1", british.toString());
    assertNotNull(british.getSpans(british.length() - 1, british.length(), ImageSpan.class)[0].getDrawable());
    meaning.getContentView().findViewById(R.id.chakan).performClick();
    // "More" finishes the pop-up and starts the full definition screen with the word passed as
    // queryWord.
    assertTrue(word.isFinishing());
    Intent more = shadowOf(word).getNextStartedActivity();
    assertEquals(WordDefinitionActivity.class.getName(), more.getComponent().getClassName());
    assertEquals("good", more.getStringExtra("queryWord"));

    // a word no dictionary holds shows alone
    PopWindowDictActivity unknown = popUp("zzxq", PopWindowDictActivity.MODE_WORD);
    Async.waitFor(() -> unknown.findViewById(R.id.ll_american_sound).getVisibility() == View.GONE);
    assertEquals("zzxq", text(unknown, R.id.word_text));
    assertEquals(View.GONE, unknown.findViewById(R.id.ll_british_sound).getVisibility());
    // For an unknown word, the phrase tab shows its empty text as the first entry.
    assertEquals("暂无词组", tab(unknown, 0).get(0));

    PopWindowDictActivity sentence = popUp("Hello, my name is Tom.", PopWindowDictActivity.MODE_SENTENCE);
    Async.waitFor(() -> text(sentence, R.id.chinese).equals("你好，我叫汤姆。"));
    assertEquals(List.of("Hello, my name is Tom.", "你好，我叫汤姆。"), Screens.texts(sentence.findViewById(R.id.container)));
    sentence.findViewById(R.id.copy_btn).performClick();
    ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
    // Copying joins the source and its translation with one blank line between them.
    assertEquals("Hello, my name is Tom.\n\n你好，我叫汤姆。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    // The sentence prefix sends the same kind of event to the sentence pop-up, which replaces its
    // translation in place.
    EventBus.getDefault().post("PopWindowDictActivityQuerySentence:Good morning");
    Async.waitFor(() -> text(sentence, R.id.chinese).equals("早上好"));

    // with online translation off in the take-word settings, a sentence gets no translation
    TakeWordSetting setting = TakeWordSetting.newInstance();
    setting.setTryOnline(false);
    // Saved before the next pop-up opens, so that screen reads the setting with online translation
    // off and shows the no-meaning text.
    setting.save();
    assertEquals("暂无释义", text(popUp("Good morning", PopWindowDictActivity.MODE_SENTENCE), R.id.chinese));
  }
}
