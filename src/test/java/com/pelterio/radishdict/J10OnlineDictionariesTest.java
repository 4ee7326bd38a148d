/*
 * Drives OnlineDictionaryActivity and OnlineDictWebActivity under Robolectric against the stub
 * server. One test runs the whole path: the built-in list, the login needed to add a dictionary,
 * create and edit through the dictionary dialog, and a drag that reuses J09's drag. It then reads
 * the saved order through DictOrderManager, opens a word in the web screen by its place in that
 * order, switches dictionaries and plays the voice, and finally deletes the user's own dictionary.
 * names and dialog idle the main looper first, so pending list updates and fragment commits are
 * visible before they are read.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.pelterio.radishdict.data.OnlineDict;
import com.pelterio.radishdict.stub.StubServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10: the online dictionaries: add, edit, delete, select, reorder; a word read in one. */
@RunWith(RobolectricTestRunner.class)
public class J10OnlineDictionariesTest {
  private Tabhome home;

  @Before
  public void start() throws Exception {
    // The home screen opened here is replaced after closeOpened, before the web screen opens.
    StubServer.ensureStarted();
    home = J06LookUpWordTest.openHome();
  }

  @After
  public void close() {
    J06LookUpWordTest.closeOpened();
  }

  /**
   * The first text of each attached child is taken as the dictionary's name.
   */
  private static List<String> names(RecyclerView list) {
    shadowOf(Looper.getMainLooper()).idle();
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) out.add(Screens.texts(list.getChildAt(i)).get(0));
    return out;
  }

  /**
   * DialogFragments are committed asynchronously, so without the idle findFragmentByTag would not
   * yet find the one just shown.
   */
  private static View dialog(OnlineDictionaryActivity screen, String tag) {
    shadowOf(Looper.getMainLooper()).idle();
    return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView();
  }

  @Test
  public void dictionariesAddedEditedReorderedDeletedAndAWordReadInOne() {
    ActivityLauncher.openOnlineDictionary(home);
    OnlineDictionaryActivity screen = J06LookUpWordTest.next(home, OnlineDictionaryActivity.class);
    RecyclerView list = screen.findViewById(R.id.online_dict);
    assertEquals(List.of("有道词典", "必应词典", "剑桥词典"), names(list));
    // adding one's own needs a user
    screen.findViewById(R.id.add_online_dict).performClick();
    assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    assertEquals("com.tormevex.user.LoginActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

    J16WordBookTabTest.logInNewUser("online");
    screen.findViewById(R.id.add_online_dict).performClick();
    View create = dialog(screen, "showDictEditDialog");
    assertEquals("创建在线词典", Screens.texts(create).get(0));
    ((EditText) create.findViewById(R.id.edit_dict_url)).setText("https://dict.cn/{w}");
    // The name is checked before the dialog is accepted.
    create.findViewById(R.id.ok).performClick();
    assertEquals("词典名不能为空!", ShadowToast.getTextOfLatestToast());
    ((EditText) create.findViewById(R.id.edit_dict_name)).setText("海词");
    create.findViewById(R.id.ok).performClick();
    // A new dictionary is appended after the built-in ones.
    assertEquals(List.of("有道词典", "必应词典", "剑桥词典", "海词"), names(list));

    // a row's menu: a built-in one can only be edited, one's own edited or deleted
    list.getChildAt(0).performClick();
    View menu = dialog(screen, "online_dict_menu");
    // Row 0 is built in, so its menu hides delete.
    assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
    menu.findViewById(R.id.cancel).performClick();
    list.getChildAt(3).performClick();
    dialog(screen, "online_dict_menu").findViewById(R.id.edit).performClick();
    View edit = dialog(screen, "showDictEditDialog");
    assertEquals("海词", ((EditText) edit.findViewById(R.id.edit_dict_name)).getText().toString());
    ((EditText) edit.findViewById(R.id.edit_dict_name)).setText("海词词典");
    edit.findViewById(R.id.ok).performClick();
    assertEquals("海词词典", names(list).get(3));

    // moved up one place; the order is kept when the screen closes
    J09OfflineDictionariesTest.drag(list, 3, 2);
    assertEquals(List.of("有道词典", "必应词典", "海词词典", "剑桥词典"), names(list));
    J06LookUpWordTest.closeOpened();
    List<String> saved = new ArrayList<>();
    // Read after the screen closed, to show the order was saved on closing.
    for (OnlineDict dict : DictOrderManager.getSortedDicts(true)) saved.add(dict.getDictName());
    assertEquals(List.of("有道词典", "必应词典", "海词词典", "剑桥词典"), saved);

    // a word read in the third dictionary, then in the first
    home = J06LookUpWordTest.open(Tabhome.class, null);
    // Index 2 is the third dictionary in the saved order, the renamed 海词词典. The word is shown
    // lowercased and placed into its URL.
    ActivityLauncher.openOnlineDictWeb(home, "Apple", 2);
    OnlineDictWebActivity web = J06LookUpWordTest.next(home, OnlineDictWebActivity.class);
    WebView page = web.findViewById(R.id.web_view);
    assertEquals("apple", ((TextView) web.findViewById(R.id.my_action_bar_title)).getText().toString());
    assertEquals("https://dict.cn/apple", shadowOf(page).getLastLoadedUrl());
    web.findViewById(R.id.online_dict_list).performClick();
    RecyclerView dicts = ShadowDialog.getLatestDialog().findViewById(R.id.online_dict_list);
    assertEquals(List.of("有道词典", "必应词典", "海词词典", "剑桥词典"), names(dicts));
    // Picking a dictionary in the dialog reloads the page with that dictionary's URL for the same
    // word.
    dicts.getChildAt(0).performClick();
    assertEquals("https://m.youdao.com/dict?le=eng&q=apple", shadowOf(page).getLastLoadedUrl());
    // The voice URL follows the dictionary now shown.
    web.findViewById(R.id.play_voice).performClick();
    assertEquals("http://dict.youdao.com/dictvoice?audio=apple&type=1",
        AudioPlayerUtil.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

    // one's own dictionary deleted
    ActivityLauncher.openOnlineDictionary(home);
    OnlineDictionaryActivity again = J06LookUpWordTest.next(home, OnlineDictionaryActivity.class);
    RecyclerView rows = again.findViewById(R.id.online_dict);
    assertEquals("海词词典", names(rows).get(2));
    rows.getChildAt(2).performClick();
    // Row 2 is the user's own dictionary after the reorder, so its menu offers delete.
    dialog(again, "online_dict_menu").findViewById(R.id.delete).performClick();
    assertEquals(List.of("有道词典", "必应词典", "剑桥词典"), names(rows));
    // Three entries remain in the stored list after the delete.
    assertEquals(3, DictOrderManager.getSortedDicts(false).size());
  }
}
