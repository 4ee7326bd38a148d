package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.DictQueryWordBean;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.view.SwipeRecyclerView;
import com.tormevex.user.User;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J12: translating text in the translation tab, its languages, its history and the auto-add to the word book. */
@RunWith(RobolectricTestRunner.class)
public class J12TranslateTextTest {
  private User user;
  private Tabhome home;
  private View tab;
  private EditText input;
  private TextView result;

  @Before
  public void logIn() throws Exception {
    StubServer.ensureStarted();
    user = J16WordBookTabTest.logInNewUser("j12");
  }

  private void openTab() {
    home = Robolectric.buildActivity(Tabhome.class).setup().get();
    home.findViewById(R.id.rl_tab_trans).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    tab = ((FragmentListPagerAdapter) home.viewPager.getAdapter()).getItem(1).getView();
    input = tab.findViewById(R.id.input_area);
    result = tab.findViewById(R.id.transition_content);
    // the history table outlives a test, so each starts by clearing it, as its 清空 button does
    tab.findViewById(R.id.clear_search_recoding_btn).performClick();
  }

  /** Types the text and presses the enter key, as the keyboard does. */
  private void translate(String text) {
    input.setText(text);
    input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
  }

  private void awaitResult(String text) {
    Async.waitFor(() -> text.equals(result.getText().toString()));
  }

  /** Taps one side of the language bar and the language in the picker it opens. */
  private void pick(int side, String language) {
    tab.findViewById(side).performClick();
    SelectLanguageActivity select = Robolectric.buildActivity(SelectLanguageActivity.class,
        shadowOf(home).getNextStartedActivity()).setup().get();
    RecyclerView list = select.findViewById(R.id.language_types_list);
    Async.waitFor(() -> Screens.texts(list).contains(language));
    list.findContainingItemView(Screens.withText(list, language)).performClick();
    assertTrue(select.isFinishing());
  }

  private WordBook defaultBook() {
    WordBook book = (WordBook) Reply.await(l -> DictDataMan.getInstance().createWordBook("J12生词本", l)).result;
    DictDataMan.getInstance().saveDefaultWordBook(book, "" + user.getUserId());
    return book;
  }

  private static boolean holds(WordBook book, String word) {
    for (Word w : DictQueryDbMan.getInstance().getWordsInBook(book.getId())) {
      if (word.equals(w.getWord())) return true;
    }
    return false;
  }

  @Test
  public void translatesWithThePickedLanguagesAndKeepsTheHistory() {
    WordBook book = defaultBook();
    openTab();
    assertEquals(Arrays.asList("英语", "简体中文"), Screens.texts(tab.findViewById(R.id.language_switch_bar)));

    translate("apple");
    awaitResult("苹果");
    Async.waitFor(() -> Screens.texts(tab.findViewById(R.id.commonly_definition_group)).contains("apple pie"));
    Async.waitFor(() -> holds(book, "apple"));

    // an empty text sends nothing: the input options and the history come back
    translate("");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, tab.findViewById(R.id.translation_content_group).getVisibility());
    assertEquals(Arrays.asList("翻译记录", "清空", "apple", "苹果;苹果树"), Screens.texts(tab.findViewById(R.id.search_history_group)));

    input.setText("苹果");
    pick(R.id.switch_source_lang_btn, "简体中文");
    pick(R.id.switch_target_lang_btn, "英语");
    awaitResult("apple");
    assertEquals(Arrays.asList("简体中文", "英语"), Screens.texts(tab.findViewById(R.id.language_switch_bar)));
  }

  /** Flips "search words go into the default book" in the word-book settings and leaves the screen, which saves it. */
  private void toggleAutoAdd() {
    ActivityLauncher.openWordBookSetting(home);
    ActivityController<WordBookSettingActivity> settings =
        Robolectric.buildActivity(WordBookSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    settings.get().findViewById(R.id.ll_auto_add_to_word_book).performClick();
    settings.pause().stop().destroy();
  }

  @Test
  public void autoAddFollowsTheWordBookSetting() {
    WordBook book = defaultBook();
    openTab();
    toggleAutoAdd();
    translate("book");
    awaitResult("书");
    toggleAutoAdd();
    translate("good");
    Async.waitFor(() -> holds(book, "good"));
    assertFalse(holds(book, "book"));
  }

  @Test
  public void historyPagesOnAsTranslationsGrow() {
    openTab();
    RecyclerView history = ((SwipeRecyclerView) tab.findViewById(R.id.refresh_recyclerview)).getRecyclerView();
    assertEquals(0, history.getAdapter().getItemCount());
    for (int i = 0; i < 19; i++) {
      DictQueryWordBean bean = new DictQueryWordBean();
      bean.setQuery("j12word" + i);
      bean.setTranslation(Arrays.asList("译" + i));
      DictQueryDbMan.getInstance().saveQueryResult(bean);
    }

    // the history grows past one page of 20 while the tab is open; scrolling to its end loads the next page
    translate("hello");
    awaitResult("你好");
    translate("run");
    Async.waitFor(() -> DictQueryDbMan.getInstance().getQueryResults().size() == 21);
    assertEquals(20, history.getAdapter().getItemCount());
    input.setText("");
    history.scrollBy(0, 100000);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(21, history.getAdapter().getItemCount());
  }
}
