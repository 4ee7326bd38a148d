/*
 * Drives the home screen's word-book tab through Robolectric to create, add, rename and delete
 * word books, checking the grid, the toasts and the local tables. Each test starts with a fresh
 * logged-in user and a home screen whose tab already shows the server's default book, and tears
 * that screen down afterwards. Books made straight through the data man reach the grid only after
 * a reload, so the steps wait on the grid instead of asserting at once.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J16WordBookTabTest.grid;
import static com.pelterio.radishdict.J16WordBookTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.user.User;
import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J17: create a word book, add an authoritative book with its words, rename and delete books. */
@RunWith(RobolectricTestRunner.class)
public class J17ManageWordBooksTest {
  private User user;
  /**
   * Kept as a controller, not an activity, so close can take the screen through pause, stop and
   * destroy.
   */
  private ActivityController<Tabhome> home;
  private GlossaryFragment tab;

  @Before
  public void openTheTab() throws Exception {
    StubServer.ensureStarted();
    user = J16WordBookTabTest.logInNewUser("books");
    home = Robolectric.buildActivity(Tabhome.class).setup();
    // The user is new, so openWordBookTab meets the first-visit guides and taps them away before
    // handing back the tab.
    tab = J16WordBookTabTest.openWordBookTab(home.get());
    // the server's default book, not the placeholder shown before it
    Async.waitFor(() -> grid(tab).equals(List.of("默认生词本 0", ""))
        && DictDataMan.getInstance().loadDefaultWordBook("" + user.getUserId()) != null);
  }

  @After
  public void close() {
    // Destroying the screen means events posted in the next test, such as loadGlossaryFragment,
    // reach only that test's home screen.
    home.pause().stop().destroy();
  }

  /** The grid's cells; the last one adds a book. */
  private View cell(int i) {
    // Index 0 is the default book; in a grid of n cells, index n - 1 is the add cell.
    return ((RecyclerView) tab.getView().findViewById(R.id.word_books)).getChildAt(i);
  }

  /** Taps the add cell and opens the screen it starts. */
  private CreateWordBookActivity openCreate() {
    // The size is read just before the tap, so with ["默认生词本 0", ""] this taps cell 1, the add
    // cell.
    cell(grid(tab).size() - 1).performClick();
    Intent next = shadowOf(home.get()).getNextStartedActivity();
    return Robolectric.buildActivity(CreateWordBookActivity.class, next).setup().get();
  }

  /** Back on the home screen, the tab shows what changed. */
  private void backHome() {
    // Resuming the paused screen is what makes the tab reload; idling then runs whatever the
    // resume posted on the main looper.
    home.pause().resume();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void createABookAndAddAnAuthoritativeOneWithItsWords() throws Exception {
    CreateWordBookActivity create = openCreate();
    EditText name = create.findViewById(R.id.edit_name);
    // An empty name is refused with a toast, so the screen stays open for the next try.
    create.findViewById(R.id.ok_btn).performClick();
    assertEquals("不能为空", ShadowToast.getTextOfLatestToast());

    name.setText("考研词汇");
    create.findViewById(R.id.ok_btn).performClick();
    Async.waitFor(create::isFinishing);
    assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

    // a book of that name exists already
    CreateWordBookActivity again = openCreate();
    ((EditText) again.findViewById(R.id.edit_name)).setText("考研词汇");
    again.findViewById(R.id.ok_btn).performClick();
    // The duplicate is refused by the server's answer, which comes back later, so the toast is
    // waited for.
    Async.waitFor(() -> "创建失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

    // the authoritative books the tab fetched, none added yet
    RecyclerView books = again.findViewById(R.id.dict_list);
    // subList(1, 5) skips the row's first text and keeps name, word count, learners and the add
    // button.
    assertEquals(List.of("CET6核心词汇", "单词数3", "参与人数0次", "+  添加"),
        Screens.texts(books.getChildAt(1)).subList(1, 5));
    // The create button was tapped under a second ago, and the double-tap guard would drop this
    // tap.
    J16WordBookTabTest.nextTap();
    books.getChildAt(1).findViewById(R.id.add_btn).performClick();
    // the add is sent at 85% of the progress animation, which takes seconds on a device; here it runs at once
    J16WordBookTabTest.nextTap();
    // Advancing the clock five seconds lets the progress animation pass 85%, so the add request is
    // sent.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    DialogFragment adding = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("addAuthoritativeDictPer");
    assertEquals("CET6核心词汇", text(adding.getView(), R.id.title));
    Async.waitFor(() -> "添加成功".equals(text(adding.getView(), R.id.sub_title)));
    // Book 9002 is the CET6 book, and its three local words match the "单词数3" shown before the add.
    assertEquals(3, DictQueryDbMan.getInstance().getTataWords(user.getUserId(), 9002).size());
    assertEquals("开始学习", text(books.getChildAt(1), R.id.add_btn));
    TextView learn = adding.getView().findViewById(R.id.cancel);
    assertEquals("立即学习", learn.getText().toString());
    learn.performClick();
    Intent open = shadowOf(again).getNextStartedActivity();
    assertEquals(WordBookActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("CET6核心词汇", ((WordBook) open.getSerializableExtra("wordBook")).getWordBookName());

    // Home must be resumed before the grid shows the two new books.
    backHome();
    Async.waitFor(() -> grid(tab).size() == 4);
    assertEquals(List.of("默认生词本 0", "考研词汇 0", "CET6核心词汇 3", ""), grid(tab));
  }

  @Test
  public void renameAndDeleteBooks() {
    Reply.await(l -> DictDataMan.getInstance().createWordBook("旅行", l));
    Reply.await(l -> DictDataMan.getInstance().addWordBook(9003, l));
    // The books were made through the data man, not the screen, so this event asks the tab to load
    // them.
    EventBus.getDefault().post("loadGlossaryFragment");
    Async.waitFor(() -> grid(tab).size() == 4);
    tab.getView().findViewById(R.id.tv_edit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // In edit mode the user's own books offer rename and set-default, while the authoritative book
    // shows only its word count.
    assertEquals(List.of("默认生词本 重命名 设为默认", "旅行 重命名 设为默认", "高考必备词汇 4", ""), grid(tab));

    cell(1).findViewById(R.id.rename).performClick();
    View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.edit_name).getRootView();
    assertEquals("旅行", text(sheet, R.id.edit_name));
    ((EditText) sheet.findViewById(R.id.edit_name)).setText("默认生词本");
    sheet.findViewById(R.id.save).performClick();
    Async.waitFor(() -> "修改失败,可能是因为生词本名字重复，请重试".equals(ShadowToast.getTextOfLatestToast()));
    // The failed save leaves the rename sheet closed, so it is opened again for the second name.
    cell(1).findViewById(R.id.rename).performClick();
    sheet = ShadowDialog.getLatestDialog().findViewById(R.id.edit_name).getRootView();
    ((EditText) sheet.findViewById(R.id.edit_name)).setText("出国旅行");
    sheet.findViewById(R.id.save).performClick();
    Async.waitFor(() -> grid(tab).get(1).startsWith("出国旅行"));

    cell(1).findViewById(R.id.delete).performClick();
    Async.waitFor(() -> grid(tab).size() == 3);
    // Rows with no id are skipped, so only a stored row carrying a server id would fail this
    // check.
    assertTrue(DictQueryDbMan.getInstance().getWordBooks("" + user.getUserId()).stream().noneMatch(b -> b.getId() != null
        && "出国旅行".equals(b.getWordBookName())));

    // an authoritative book asks first
    cell(1).findViewById(R.id.delete).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The confirmation is a dialog fragment on the home screen's fragment manager, found by its
    // tag.
    DialogFragment confirm = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("deleteTataWordBook");
    assertTrue(Screens.texts(confirm.getView()).contains("删除高考必备词汇将会清除该生词本中单词的掌握情况！"));
    Screens.withText(confirm.getView(), "确定").performClick();
    Async.waitFor(() -> grid(tab).size() == 2);
    assertEquals(List.of("默认生词本 重命名 设为默认", ""), grid(tab));
    // The deleted authoritative book is still cached at index 2, now with onuserbook 0, which is
    // why the grid no longer shows it.
    assertEquals(0, (int) DictDataMan.getInstance().loadCachedWordBooks(user.getUserId()).get(2).getOnuserbook());
  }
}
