/*
 * Shows a search bar that slides down from the top over a list of every entry in the first loaded
 * offline dictionary, and typing scrolls that list to the nearest match rather than filtering it.
 * When no dictionary is loaded, refreshWords routes to an existing download task, a confirm dialog
 * or an online lookup. Each of these paths ends in downloadDictFile polling progress, which on
 * success selects the file and calls refreshWords again. Hiding slides the whole view up, then
 * resets positions and clears the text so the next show starts from the collapsed state.
 */
package com.pelterio.radishdict;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.dict.source.api.DictionaryApi;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.data.Dict;
import com.pelterio.radishdict.download.DownloadManager;
import com.pelterio.radishdict.download.DownloadStarter;
import com.pelterio.radishdict.service.DictDownloadIntentService;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatSearchFragment extends Fragment {
    /**
     * Both flags and the click listener are set directly by newInstance; the arguments bundle it
     * attaches stays empty.
     */
    private boolean autoLoadOnCreate;
    private boolean showAnimation;
    private FragmentActivity activity;
    /**
     * Slid up as a whole by hide, then put back at Y 0 when the animation ends.
     */
    private View rootView; //整个fragment的根节点
    /**
     * Parked at Y = -searchBarHeight while hidden and animated to 0 by animateIn.
     */
    private FrameLayout editRootView; //除了字典列表外所有控件的根节点
    private RecyclerView wordListView;
    private EditText searchEditText;
    private ImageView clearButton;
    private WordAdapter wordAdapter;
    /**
     * The dictionary whose entries fill the list; null until refreshWords finds a loaded
     * dictionary.
     */
    private DictionaryApi dataSource;
    private OnWordSelectedListener wordSelectedListener;
    /**
     * Status bar height plus 76dp, set in initView; used as the distance the edit area travels
     * when shown or hidden.
     */
    private int searchBarHeight;
    /**
     * When set, a tap on the empty area with the keyboard down goes here instead of hiding the
     * fragment.
     */
    private OnSearchBarClickListener searchBarClickListener;

    /**
     * Picks the first loaded dictionary as the list source, or starts getting one when none is
     * loaded. It returns early after any download path, because the list can only refresh once a
     * later call finds a loaded dictionary.
     */
    private void refreshWords() {
        // No dictionary loaded: every branch here needs the network, so it stops with a toast when
        // offline.
        if (DictCache.getLoadedDicts().isEmpty()) {
            if (!AndroidUtils.isNetworkConnected(activity)) {
                ToastUtils.show("使用这个功能必须要先下载萝卜词典的离线MDX文件,网络连接失败");
                return;
            }
            // An existing download task for the named dictionary is preferred over asking the user
            // again.
            String atDic = DownloadManager.getInstance().findKeyByName("萝卜中英词典");
            if (atDic != null) {
                // The task key minus its last extension is the dictionary file name, for example
                // "name.mdx" checks "name".
                if (DictStringUtils.dictFileExists(atDic.substring(0, atDic.lastIndexOf('.')))) {
                    // The finished file is put first in the selection and the stale task removed,
                    // so the next refresh loads it.
                    DictStringUtils.insertSelected(atDic.substring(0, atDic.lastIndexOf('.')), 0);
                    DictStringUtils.mergeOnlineIntoSelected();
                    DownloadManager.getInstance().removeTask(atDic);
                } else {
                    // File not there yet: poll the running task and show its progress.
                    downloadDictFile(atDic);
                }
            } else {
                showDownloadDialog();
            }
            return;
        } else {
            // Index 0 is the first selected dictionary, matching the position insertSelected gives
            // new downloads.
            dataSource = DictCache.getLoadedDicts().get(0);
            if (wordAdapter != null) {
                wordAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 判断键盘是否弹起
     */
    private boolean isKeyboardShown() {
        // Full decor height compared with the bottom of the visible frame; the gap is the area
        // covered by the keyboard or the navigation bar.
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // 获取屏幕的可见高度
        int visibleHeight = rect.bottom;
        int navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(activity);

        // Keyboard counts as shown only if something hides the bottom and that gap is not just the
        // navigation bar. For example, height 2000 with nav bar 100: bottom 1900 gives 0 and
        // false; bottom 1200 gives 700 and true.
        if (screenHeight - visibleHeight - navigationBarHeight != 0 && screenHeight - visibleHeight != 0) {
            return true;
        }
        return false;
    }

    /**
     * Values are kept in fields rather than in the arguments bundle, so they exist only on this
     * instance.
     */
    public static FloatSearchFragment newInstance(boolean showAnimation, boolean autoLoadOnCreate, OnSearchBarClickListener searchBarClickListener) {
        FloatSearchFragment fragment = new FloatSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.showAnimation = showAnimation;
        fragment.autoLoadOnCreate = autoLoadOnCreate;
        fragment.searchBarClickListener = searchBarClickListener;
        return fragment;
    }

    /**
     * Lookup does not filter; it scrolls the full list so the index returned for the word sits at
     * the top.
     */
    private void searchWord(String word) {
        if (!DictCache.loaded) {
            return;
        }
        // Empty text or no source hides the list and retries loading the dictionary.
        if (TextUtils.isEmpty(word) || dataSource == null || DictCache.getLoadedDicts().size() == 0) {
            wordListView.setVisibility(View.GONE);
            refreshWords();
        } else {
            // The current source's file may have been deleted since it was chosen, so it falls
            // back to the first loaded dictionary.
            if (!DictStringUtils.dictFileExists(dataSource.getLanguage())) {
                //切换到第一个离线字典
                dataSource = DictCache.getLoadedDicts().get(0);
                if (wordAdapter != null) {
                    wordAdapter.notifyDataSetChanged();
                }
            }
            // indexOf runs off the main thread since it searches the dictionary; only the scroll
            // is posted back to the UI thread.
            ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                @Override
                public void background() {
                    int index = dataSource.indexOf(word);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) wordListView.getLayoutManager();
                            if (layoutManager != null) {
                                layoutManager.scrollToPositionWithOffset(index, 0);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * OK sends the online dictionary request and logs the choice; cancel leaves the list empty.
     */
    private void showDownloadDialog() {
        SwDialog dialog = new SwDialog(activity, "提示", "使用这个功能必须要先下载萝卜词典的离线MDX文件，是否下载？");
        dialog.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                requestOfflineDict();
                BehaviourLogUtils.sendBehaviourLog(activity, "-dict-download-offline-dict",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "词典tab页-下载萝卜中英词典"));
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Besides finding views, it places the edit area above the screen, so callers must run it
     * before animateIn or hide.
     */
    private void initView(View view) {
        searchEditText = view.findViewById(R.id.et_search_content);
        wordListView = view.findViewById(R.id.rv_words);
        rootView = view.findViewById(R.id.root_view);
        editRootView = view.findViewById(R.id.edit_root_view);
        clearButton = view.findViewById(R.id.input_clear_btn);
        wordAdapter = new WordAdapter();
        wordListView.setLayoutManager(new LinearLayoutManager(activity));
        wordListView.setAdapter(wordAdapter);
        // A tap on the background first closes the keyboard; only a tap with the keyboard already
        // down hides the fragment or goes to the listener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyboardShown()) { //键盘弹起的时候,点击返回
                    hideKeyboard(searchEditText);
                } else { //键盘回收之后
                    if (searchBarClickListener != null) {
                        searchBarClickListener.onClick();
                    } else {
                        hide(null);
                    }
                }
            }
        });
        // Padding by the status bar keeps the bar below it; adding 76dp, for example 72 + 228 px
        // at density 3, gives an offset of 300 that hides the whole area.
        searchBarHeight = getStatusBarHeight(activity);
        editRootView.setPadding(0, searchBarHeight, 0, 0);
        searchBarHeight += DensityUtils.dp2px(76f);
        editRootView.setY(-searchBarHeight);
        //动画显示整个搜索界面
        if (showAnimation) {
            animateIn();
        }
    }


    /**
     * Static so that only one progress poll runs at a time across fragment instances; a new
     * download cancels the old poll.
     */
    private static Timer downloadTimer;
    private SwDialog progressDialog;
    private TextView subtitleText;

    /**
     * Takes a download task key with an extension, shows a button-less progress dialog and polls
     * that task every 500 ms from the first tick. Dismissing the dialog stops the poll.
     */
    private void downloadDictFile(final String atDic) {
        final String fileName = atDic.substring(0, atDic.lastIndexOf('.'));
        if (downloadTimer != null) {
            downloadTimer.cancel();
            downloadTimer = null;
        }
        progressDialog = new SwDialog(activity, "正在下载,请稍等", "0%");
        progressDialog.show();
        progressDialog.hideButtons();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                    downloadTimer = null;
                }
            }
        });
        subtitleText = progressDialog.getSubtitleText();

        final Timer timer = new Timer();
        downloadTimer = timer;
        downloadTimer.schedule(new TimerTask() {
            // Key and last value live in the task so each tick can compare with the previous one.
            private String key = atDic;
            private int progress;
            private int lastProgress;

            @Override
            public void run() {
                lastProgress = progress;
                progress = DownloadManager.getInstance().getProgress(key);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subtitleText.setText(progress + "%");
                    }
                });
                // The poll ends at 100 or when progress drops, for example 40 then 35. Either way
                // the file on disk decides success or failure.
                if (progress == 100 || lastProgress > progress) { //有可能会出现进度回滚的情况
                    DownloadManager.getInstance().removeTask(key);
                    // The key's last extension is already cut from fileName, so this checks the
                    // same name that insertSelected receives.
                    if (!DictStringUtils.dictFileExists(fileName)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("下载失败，请重试");
                                progressDialog.dismiss();
                            }
                        });
                        // The local timer is cancelled, not downloadTimer, which a later download
                        // may already have replaced.
                        timer.cancel();
                        downloadTimer = null;
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Selection and reload run on the UI thread because refreshWords
                            // touches the adapter.
                            DictStringUtils.insertSelected(fileName, 0);
                            DictStringUtils.mergeOnlineIntoSelected();
                            //重新加载字典
                            refreshWords();
                            ToastUtils.show("词典下载完成");
                        }
                    });
                    timer.cancel();
                    downloadTimer = null;
                }
            }
        }, 0, 500);
    }

    /**
     * Fetches the online dictionary list and takes the named dictionary, or else the first one
     * whose property is 0. If neither is found, nothing happens.
     */
    private void requestOfflineDict() {
        DictDataMan.getInstance().listOfflineDicts(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object who, Object param) {
                if (!(param instanceof List)) {
                    return;
                }
                List list = (List) param;
                Dict defaultDict = null;
                Dict atDic = null;
                for (Object item : DictStringUtils.refreshDicts(list, true)) {
                    Dict dict = (Dict) item;
                    // The default is only kept until the loop breaks on the named dictionary,
                    // which wins whenever both are present.
                    if (defaultDict == null && dict.getProperty() != null && dict.getProperty() == 0) {
                        defaultDict = dict;
                    }
                    if ("萝卜中英词典".equals(dict.getDictName())) {
                        atDic = dict;
                        break;
                    }
                }
                if (atDic != null) {
                    // Name plus version forms the file name; appending ".mdx" gives the task key
                    // that downloadDictFile strips again.
                    final String name = DictStringUtils.joinNameVersion(atDic.getDictName(), atDic.getVersion());
                    if (DictStringUtils.dictFileExists(name)) {
                        DictStringUtils.insertSelected(name, 0);
                        DictStringUtils.mergeOnlineIntoSelected();
                        //重新加载字典
                        refreshWords();
                        ToastUtils.show("已成功加载");
                    } else {
                        // Polling starts before the download is requested; the first ticks read
                        // whatever progress the manager reports for the key.
                        downloadDictFile(name + ".mdx");
                        //开启下载线程
                        atDic.setStatus(1);
                        Intent intent = new Intent(activity, DictDownloadIntentService.class);
                        intent.putExtra("dict", atDic);
                        activity.startService(intent);
                        DownloadStarter.requestDownload(atDic, activity);
                    }
                } else if (defaultDict != null) {
                    final String name = DictStringUtils.joinNameVersion(defaultDict.getDictName(), defaultDict.getVersion());
                    if (DictStringUtils.dictFileExists(name)) {
                        DictStringUtils.insertSelected(name, 0);
                        DictStringUtils.mergeOnlineIntoSelected();
                        //重新加载字典
                        refreshWords();
                        ToastUtils.show("已成功加载");
                    } else {
                        downloadDictFile(name + ".mdx");
                        //没有下载萝卜中英词典,下载默认词典
                        //开启下载线程
                        defaultDict.setStatus(1);
                        Intent intent = new Intent(activity, DictDownloadIntentService.class);
                        intent.putExtra("dict", defaultDict);
                        activity.startService(intent);
                        DownloadStarter.requestDownload(defaultDict, activity);
                    }
                }
            }

            @Override
            public void onFail(Object who, String error) {
                ToastUtils.show("下载失败，请重试");
            }
        });
    }

    private void bindListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchEditText.getText().toString().isEmpty()) {
                    wordListView.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                } else {
                    wordListView.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    searchWord(searchEditText.getText().toString());
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
    }

    /**
     * Loads the cache on the calling thread when it is not loaded yet, then selects a source or
     * starts a download.
     */
    public void loadWordsIfPermitted() {
        if (!DictCache.loaded) {
            DictCache.load();
        }
        refreshWords();
    }

    public void setWordSelectedListener(OnWordSelectedListener wordSelectedListener) {
        this.wordSelectedListener = wordSelectedListener;
    }

    public void animateIn() {
        // Moves from the parked offset set in initView down to 0 over 500 ms.
        ObjectAnimator translationDown = ObjectAnimator.ofFloat(editRootView, View.Y, -searchBarHeight, 0);
        translationDown.setDuration(500);
        translationDown.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is captured here; every later method uses it, so none of them may run
        // before the view is created.
        activity = getActivity();
        View retView = inflater.inflate(R.layout.fragment_float_search_word, container, false);
        initView(retView);
        bindListeners();
        // Auto-loading also needs storage permission, since the dictionaries are read from files.
        if (autoLoadOnCreate && PermissionUtils.isStoragePermissioned(activity)) {
            loadWordsIfPermitted();
        }
        return retView;
    }

    public interface OnHideEndListener {
        void onHideEnd();
    }

    public interface OnWordSelectedListener {
        void onWordSelected(String word);
    }

    public interface OnSearchBarClickListener {
        void onClick();
    }

    /**
     * Inner class so clicks read the fragment's current dataSource and listener.
     */
    class WordViewHolder extends RecyclerView.ViewHolder {
        TextView wordText;
        TextView meaningText;

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.tv_word);
            meaningText = itemView.findViewById(R.id.meaning);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on a row that is being removed or rebound.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    String word = dataSource.getTranslation(getAdapterPosition());
                    ActivityLauncher.openFloatWordDefinition(word, activity);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-notification-bar-item-click", BehaviourLogUtils.getValueMap().putValue("keyName", "通知栏查词-item点击").putValue("word", word));
                    if (wordSelectedListener != null) {
                        wordSelectedListener.onWordSelected(word);
                    }
                }
            });
        }
    }

    class WordAdapter extends RecyclerView.Adapter<WordViewHolder> {
        /**
         * Cuts every <...> and then [...] span, putting one space in place of each, then collapses
         * space runs and appends one space per word. For example "<b>go</b> [gou] v." gives "go v.
         * ". Any exception returns an empty string.
         */
        private String stripMarkup(String html) {
            try {
                StringBuilder buffer = new StringBuilder(html);
                while (buffer.indexOf("<") >= 0 && buffer.indexOf(">") >= 0) {
                    int start = buffer.indexOf("<");
                    buffer.delete(start, buffer.indexOf(">") + 1);
                    buffer.insert(start, " ");
                }
                while (buffer.indexOf("[") >= 0 && buffer.indexOf("]") >= 0) {
                    int start = buffer.indexOf("[");
                    buffer.delete(start, buffer.indexOf("]") + 1);
                    buffer.insert(start, " ");
                }
                String[] parts = buffer.toString().trim().split(" +");
                StringBuilder ret = new StringBuilder();
                for (String part : parts) {
                    ret.append(part).append(" ");
                }
                return ret.toString();
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public void onBindViewHolder(final @NonNull WordViewHolder holder, int position) {
            // Element 0 is the headword and element 1 the raw markup meaning.
            String[] word = dataSource.getTranslations(position);
            holder.wordText.setText(word[0]);
            holder.meaningText.setText(stripMarkup(word[1]));
        }

        @NonNull
        @Override
        public WordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View retView = LayoutInflater.from(activity).inflate(R.layout.float_search_item_layout, parent, false);
            return new WordViewHolder(retView);
        }

        @Override
        public int getItemCount() {
            // The list holds every entry of the dictionary, or none before a source is chosen.
            return dataSource != null ? dataSource.size() : 0;
        }
    }

    /**
     * Must run after onCreateView, since it uses the activity and views. The callback runs only
     * when the slide ends.
     */
    public void hide(final OnHideEndListener onHideEndListener) {
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        // The real size includes system bars, so an open list slides past the whole screen.
        if (Build.VERSION.SDK_INT >= 19) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        // With the list open the whole view moves up by the screen height; otherwise only the
        // search area height is covered.
        final ObjectAnimator translationUp = ObjectAnimator.ofFloat(rootView, View.Y, 0, -(wordListView.getVisibility() == View.VISIBLE ? size.y : searchBarHeight));
        translationUp.setDuration(300);
        translationUp.start();
        translationUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the text fires afterTextChanged, which hides the list and clear button
                // before positions are reset.
                searchEditText.setText("");
                rootView.setY(0);
                editRootView.setY(-searchBarHeight);
                if (onHideEndListener != null) {
                    onHideEndListener.onHideEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Reads the status bar dimension id by reflection from the platform's internal resources and
     * converts it to pixels. Any failure prints the stack trace and returns 0, so the search area
     * gets no top padding.
     */
    public int getStatusBarHeight(Context context) {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Hides the soft keyboard for the window holding the given view; does nothing when the service
     * is unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
