/*
 * Shows the list of word menus, lets the user download a menu's words, and opens a menu's detail
 * screen only once its words are cached. On the first onResume, cached menus are shown at once and
 * then replaced by the server's list when it arrives. The adapter reports download taps through
 * WordDownloadListener, which calls downloadWords. A progress dialog covers the download, and the
 * list is redrawn on success. items is the list the adapter was built with, so refreshPullData
 * changes it in place rather than replacing it.
 */
package com.tormevex.rwordbook;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class WordBookMenuActivity extends ETActivity {
    private WordbookMenuAdapter mAdapter;
    private ArrayList<WordBookMenu> items = new ArrayList<WordBookMenu>();
    private boolean isFirst = true;


    /**
     * Created at the end of onCreate; the show and dismiss helpers return early while it is still
     * null.
     */
    private ProgressDialog progressDialog = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_word_menu_index);


        findViewById(R.id.setttingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.topicList);
        View headView = getHeaderView(listView);
        listView.addHeaderView(headView);
        mAdapter = new WordbookMenuAdapter(this,items);
        listView.setAdapter(mAdapter);

        mAdapter.setWordDownloadListener(new WordbookMenuAdapter.WordDownloadListener() {
            @Override
            public void downloadWordMenu(String code) {
                downloadWords(code);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // position 0 is the header view
                WordBookMenu menu = (WordBookMenu) mAdapter.getItem(position-1);

                if (menu == null) return;

                String code = menu.getCode();
                // A menu opens only after its words are in the cache; otherwise a toast is shown
                // and nothing opens.
                if (WordMenuDataMan.getDataMan().isCachedMenuWords(code)) {
                    WordBookForwardHelper.toWordBookMenuDetailActivity(menu, WordBookMenuActivity.this);
                } else {
                    ToastUtils.show("请先下载单词库");
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        setOverScrollMode(listView);
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode(ListView listView) {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private View getHeaderView(ViewGroup parent) {
        return LayoutInflater.from(this).inflate(R.layout.rtranslate_word_menu_index_head, parent, false);
    }

    protected void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;

            loadFromServer();
        }
    }

    public void loadFromServer() {
        // Cached menus, if any, fill the list immediately, so the screen is not empty while the
        // network call runs.
        List<WordBookMenu> menus = WordMenuDataMan.getDataMan().loadCacheWordMenus();
        if (menus != null && menus.size() > 0) {
            refreshPullData(menus);
        }

        WordMenuDataMan.getDataMan().listWordMenus(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object data) {
                List<WordBookMenu> menus = (List<WordBookMenu>) data;
                // A null result keeps whatever is already shown, and onFail likewise leaves the
                // cached list in place.
                if (menus == null) return;

                refreshPullData(menus);
            }

            @Override
            public void onFail(Object tag, String result) {

            }
        });
    }

    public void downloadWords(String code) {
        showLoadingView("正在下载，请稍等");
        WordMenuDataMan.getDataMan().listMenuWords(code, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object response) {
                // Only redraws the existing rows; items itself is not changed here.
                mAdapter.notifyDataSetChanged();
                ToastUtils.show("下载成功");
                dismissLoadingView();
            }

            @Override
            public void onFail(Object tag, String msg) {
                // The dialog is dismissed on failure too, but no toast is shown.
                dismissLoadingView();
            }
        });
    }

    public void refreshPullData(List<WordBookMenu> menus) {
        items.clear();
        items.addAll(menus);
        mAdapter.notifyDataSetChanged();
    }

    private void showLoadingView(String s) {
        if (progressDialog == null) {
            return;
        }

        // While the dialog is already up, a second call changes neither its message nor its
        // visibility.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(s);
            progressDialog.show();
        }

    }

    private void dismissLoadingView() {
        if (progressDialog == null) {
            return;
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
