/*
 * Looks words up in WordDefinitionActivity and inspects its concise-definitions tab, found among
 * the pager's fragments by type. For "run" it checks the sections, a phrase list cut to three rows
 * and the full list on MoreSimpleTransActivity. For "good" it taps "book" in the English-English
 * tab and checks the concise tab follows the new word. An unknown word gets the no-data view.
 * setup installs the first offline dictionary, which brings the online parts into use.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.pelterio.radishdict.stub.StubServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: the concise-definitions tab of a looked-up word, and all rows of a section. */
@RunWith(RobolectricTestRunner.class)
public class J11ConciseDefinitionsTest {
  private Tabhome home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    // the online parts, 简明释义 among them, are taken into use with the first dictionary downloaded
    J07OfflineSearchTest.useDictionary();
    home = J06LookUpWordTest.openHome();
  }

  @After
  public void close() {
    J06LookUpWordTest.closeOpened();
  }

  /**
   * Returns the definition screen started from home for the given word.
   */
  private WordDefinitionActivity lookUp(String word) {
    ActivityLauncher.openWordDefinition(word, home);
    return J06LookUpWordTest.next(home, WordDefinitionActivity.class);
  }

  private static View conciseTab(WordDefinitionActivity screen) {
    return tab(screen, WordSimpleTransFragment.class);
  }

  /**
   * Finds the page by fragment type rather than index, so the assertions do not depend on where
   * the tab sits among the others.
   */
  private static View tab(WordDefinitionActivity screen, Class<?> type) {
    FragmentListPagerAdapter pages = (FragmentListPagerAdapter) ((ViewPager) screen.findViewById(R.id.word_dict_content)).getAdapter();
    for (int i = 0; i < pages.getCount(); i++) {
      if (type.isInstance(pages.getItem(i))) return pages.getItem(i).getView();
    }
    // Thrown when no page of that type exists.
    throw new AssertionError("no " + type.getSimpleName() + " tab");
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void wordsSectionsShowTheirFirstRowsAndAllOfThemOnRequest() {
    WordDefinitionActivity run = lookUp("run");
    View tab = conciseTab(run);
    RecyclerView sections = tab.findViewById(R.id.recycler_view);
    // Sections load asynchronously, so the test waits until all four are present.
    Async.waitFor(() -> sections.getAdapter().getItemCount() == 4);
    View meanings = sections.getChildAt(0);
    assertEquals("释义", text(meanings, R.id.tv_title));
    assertEquals("v. 跑; 经营; 运行\nn. 跑步; 一段时间", text(meanings, R.id.tv_content));
    // The definitions section fits whole, so it has no 更多 link.
    assertEquals(View.GONE, meanings.findViewById(R.id.tv_more).getVisibility());
    assertEquals("The children ran to the door.\n孩子们跑向门口。", text(sections.getChildAt(1), R.id.tv_content));

    // four phrases: three shown, all of them behind "more"
    View phrases = sections.getChildAt(2);
    assertEquals("词组短语", text(phrases, R.id.tv_title));
    // Three of the four phrases are shown, each as phrase and translation, with a blank line
    // between entries.
    assertEquals("run out of\n用完\n\nin the long run\n从长远看\n\nrun into\n偶然遇见", text(phrases, R.id.tv_content));
    phrases.findViewById(R.id.tv_more).performClick();
    MoreSimpleTransActivity more = J06LookUpWordTest.next(run, MoreSimpleTransActivity.class);
    assertEquals("更多词组短语", ((TextView) more.findViewById(R.id.action_bar_title)).getText().toString());
    RecyclerView rows = more.findViewById(R.id.rv_content);
    assertEquals(4, rows.getAdapter().getItemCount());
    // Each row of the full list shows its number and then the phrase with its translation.
    assertEquals(List.of("4", "run away\n逃跑"), Screens.texts(rows.getChildAt(3)));

    // a word tapped in the text and looked up on the screen ("查看详情"): the tab follows it (the screens above
    // closed first, as an open one would take the tap too)
    J06LookUpWordTest.closeLast();
    J06LookUpWordTest.closeLast();
    WordDefinitionActivity good = lookUp("good");
    RecyclerView goodSections = conciseTab(good).findViewById(R.id.recycler_view);
    Async.waitFor(() -> goodSections.getAdapter().getItemCount() == 4);
    // The example sentence appears only once the English-English tab has loaded.
    Async.waitFor(() -> Screens.withText(tab(good, EeExplainFragment.class), "a.  This is a good book.") != null);
    J06LookUpWordTest.tapWord((TextView) Screens.withText(tab(good, EeExplainFragment.class), "a.  This is a good book."), "book");
    Async.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chakan).performClick();
    // The concise tab reloads for "book" without a new screen opening.
    Async.waitFor(() -> text(goodSections.getChildAt(0), R.id.tv_content).equals("n. 书; 本子\nv. 预订; 登记"));
    // a synonym under its part of speech
    goodSections.scrollToPosition(3);
    Async.waitFor(() -> goodSections.findViewHolderForAdapterPosition(3) != null);
    assertEquals("「v.」预订\nreserve", text(goodSections.findViewHolderForAdapterPosition(3).itemView, R.id.tv_content));

    // a word nobody holds has no concise definitions
    View none = conciseTab(lookUp("zzxq"));
    // The no-data view replaces the sections list.
    Async.waitFor(() -> none.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, none.findViewById(R.id.recycler_view).getVisibility());
  }
}
