/*
 * Shows daily sentences as a vertical list that snaps to one item at a time, fetched PAGE_SIZE
 * items per page from DictDataMan and starting at the page and position given in the intent.
 * onCreate builds the views through init. After storage permission is granted, it shows any cached
 * list and requests the start page. loadPage then grows the list backward or forward when the user
 * settles on its first or last item. pageNum, hasPrevPage, hasNextPage and index are shared by the
 * scroll listener, the retry view and loadPage's callbacks. Voice comments from items go through
 * SpeakUploadTask, which uploads the file and then posts the comment via postBean.
 */
package com.pelterio.radishdict;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.ebase.data.TataActicle;

import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 每日一句内容 Activity
 *
 */
public class DailySentenceActivity extends ETActivity {

    /**
     * 页面模式，由 Intent 的 mode 传入，默认为 0
     */
    public static final int MODE_PRIMARY = 0;
    /**
     * Another mode value; in this class mode is only passed to the adapter's constructor.
     */
    public static final int MODE_SECONDARY = 1;

    private static final String TAG = "DailySentenceActivity";

    /**
     * 列表一次加载的每日一句条数
     */
    private static final int PAGE_SIZE = 7;

    /**
     * 每日一句列表
     */
    private MyRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DailySentenceAdapter2 adapter;

    /**
     * 是否有下一页和上一页可以加载
     */
    private boolean hasNextPage;
    /**
     * Both flags start true in init. hasPrevPage is cleared once page 0 is requested or reached,
     * and hasNextPage once a response holds fewer than PAGE_SIZE items.
     */
    private boolean hasPrevPage;

    /**
     * 当前起始页码
     */
    private int pageNum;

    /**
     * 起始位置
     */
    private int index;

    /**
     * 当前模式
     */
    private int mode;

    /**
     * 错误提示，点击重试
     */
    private View errorView;

    /**
     * 返回和查看全部的按钮
     */
    private ImageView backButton;
    private TextView showAllButton;

    /**
     * 滑动的提示页面和动画
     */
    private ImageView downArrow;
    private Animation upAnimation;
    private RelativeLayout guideLayout;
    /**
     * Non-null only while the guide's auto-hide is pending; every path that hides the guide
     * cancels and clears it.
     */
    private Timer hideTimer;

    /**
     * 初始化导航页的点击监听和对应的动画
     */
    private void initGuideViews() {
        guideLayout = (RelativeLayout) findViewById(R.id.down_anim);
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the guide at once and cancels the pending auto-hide.
                if (hideTimer != null) {
                    hideTimer.cancel();
                    hideTimer = null;
                }
                guideLayout.setVisibility(View.GONE);
            }
        });

        downArrow = (ImageView) findViewById(R.id.down);
        // The animation is only loaded here and is started in showGuideIfFirstTime, so this method
        // must run first.
        upAnimation = AnimationUtils.loadAnimation(this, R.anim.navigation_up_anim);
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView() {
        Intent intent = getIntent();
        // pageNum is the page of the first item in the adapter and is lowered only when an earlier
        // page is added. The next page to fetch is therefore pageNum + itemCount / PAGE_SIZE.
        pageNum = intent.getIntExtra("pageNum", 0);
        // index is the position within the start page to show first. It becomes -1 once the first
        // response has been handled, which switches loadPage from replacing the list to adding to
        // it.
        index = intent.getIntExtra("index", 0);
        mode = intent.getIntExtra("mode", MODE_PRIMARY);

        recyclerView = (MyRecyclerView) findViewById(R.id.recycler_view);
        adapter = new DailySentenceAdapter2(this, mode);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Each fling settles on a single item, so the first visible position is the item on
        // screen.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Seeded with the intent's index, the item the first load scrolls to, so only settling
            // on a different item counts as a change.
            private int lastPosition = index;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int position = layoutManager.findFirstVisibleItemPosition();

                // Acts only when scrolling has stopped on a new item: it stops reading (read mode
                // 0), then either extends the list at an edge or plays the item.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition != position) {
                    adapter.setReadMode(0);
                    lastPosition = position;

                    // At the top item: on page 0 nothing comes earlier, so the flag is just
                    // cleared. Otherwise pageNum is lowered before the request, and onFail raises
                    // it again if the request fails.
                    if (hasPrevPage && position == 0) {
                        if (pageNum == 0) {
                            hasPrevPage = false;
                        } else {
                            pageNum--;
                            loadPage(pageNum, true);
                        }
                    } else if (hasNextPage && position == adapter.getItemCount() - 1) {
                        // Example: pageNum 2 with 14 items loaded (pages 2 and 3) requests page 2
                        // + 14 / 7 = 4.
                        loadPage(pageNum + adapter.getItemCount() / PAGE_SIZE, false);
                    } else {
                        // Not at an edge, or no more pages that way: play the item just settled
                        // on.
                        adapter.playArticle(position, true);
                    }
                }
            }
        });

        // ItemView 的状态回调，控制列表是否可以滑动
        adapter.setReadStateListener(new DailySentenceAdapter2.ReadStateListener() {
            @Override
            public void onReadStarted() {
                // Scrolling stays locked while an item is reading; onReadEnded unlocks it.
                recyclerView.setCanScroll(false);
            }

            @Override
            public void onReadEnded() {
                recyclerView.setCanScroll(true);
            }
        });

        adapter.setPermissionRequester(new DailySentenceAdapter2.PermissionRequester() {
            @Override
            public void requestPermissions(String[] permissions) {
                // Request code 1 marks this adapter request; onRequestPermissionsResult answers it
                // by notifying the visible item.
                ActivityCompat.requestPermissions(DailySentenceActivity.this, permissions, 1);
            }
        });

        // 点击单词跳转到单词详情
        adapter.setWordClickListener(new DailySentenceAdapter2.WordClickListener() {
            @Override
            public void onWordClick(String word) {
                ActivityLauncher.openWordDefinition(word, DailySentenceActivity.this);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-daily-sentence-to-word-detail-activity", BehaviourLogUtils.getValueMap().putValue("keyName", "每日一句界面-点击查看完整释义").putValue("word", word));
            }
        });

        // ItemView 中评论之后的回调，在主线程提交评论
        adapter.setCommentListener(new DailySentenceAdapter2.CommentListener() {
            @Override
            public void onComment(final Comment comment) {
                // postComments runs on the UI thread whatever thread calls onComment.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postComments(comment);
                    }
                });
            }
        });
    }

    /**
     * 加载指定页码的每日一句，pageNum 为页码（每页 7 个每日一句），previous 标记是加载下一页还是上一页
     *
     * @param pageNum  页码
     * @param previous 是否是前一页
     */
    private void loadPage(final int pageNum, final boolean previous) {
        // Scrolling is locked for the request. Every callback path unlocks it, either directly or
        // through a nested loadPage call.
        recyclerView.setCanScroll(false);

        // The parameter shadows the field; page 0 is the first page, so nothing can come before
        // it.
        if (pageNum == 0) {
            hasPrevPage = false;
        }

        DictDataMan.getInstance().listDailyArticles(pageNum, PAGE_SIZE, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object t, String msg) {
                ToastUtils.show("加载更多内容失败");
                // The retry view's click handler later decides what to re-request from index and
                // the visible position.
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setCanScroll(false);

                // The visible item is sent the "data_list_fail" payload after 200 ms, and only if
                // the list has any item.
                if (adapter.getItemCount() != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 通知当前 ItemView 数据加载失败
                            adapter.notifyItemChanged(layoutManager.findFirstVisibleItemPosition(), "data_list_fail");
                        }
                    }, 200);
                }

                // A previous-page request lowered the field before calling. Raising it again keeps
                // pageNum matched to the first loaded item, so a retry can go back once more.
                if (previous) {
                    DailySentenceActivity.this.pageNum++;
                    hasPrevPage = true;
                }

                recyclerView.setCanScroll(true);
            }

            @Override
            public void onComplete(Object t, Object response) {
                // A non-List response only shows a toast. Unlike onFail, it shows no retry view
                // and leaves the page state as it is.
                if (response instanceof List) {
                    List list = (List) response;

                    // A short page ends forward loading; a page of exactly PAGE_SIZE items keeps
                    // hasNextPage set.
                    if (list.size() < PAGE_SIZE) {
                        hasNextPage = false;
                    }

                    // First response: it replaces the list, including any cached articles from
                    // loadOldData, and then positions on the start item.
                    if (index != -1) {
                        adapter.setArticles(list);
                        // If the start item is the first of its page, the previous page is also
                        // loaded. Its response scrolls to position PAGE_SIZE, where the start item
                        // then sits. The field pageNum is lowered because it tracks the first
                        // loaded page.
                        if (hasPrevPage && index == 0) {
                            DailySentenceActivity.this.pageNum--;
                            loadPage(DailySentenceActivity.this.pageNum, true);
                            index = -1;
                            return;
                        } else if (hasNextPage && index == PAGE_SIZE - 1) {
                            loadPage(DailySentenceActivity.this.pageNum + 1, false);
                            layoutManager.scrollToPosition(index);
                            index = -1;
                            return;
                        } else {
                            layoutManager.scrollToPosition(index);
                            adapter.playArticle(index, true);
                        }
                        // From here on, responses add to the list instead of replacing it.
                        index = -1;
                    } else {
                        // previous is passed so the adapter knows which end the page belongs to.
                        adapter.addArticles(list, previous);
                        if (previous) {
                            // After a full previous page of PAGE_SIZE items, the item that was on
                            // top sits at position PAGE_SIZE; for example, old item 0 becomes item
                            // 7. It is shown and played again.
                            layoutManager.scrollToPosition(PAGE_SIZE);
                            adapter.playArticle(PAGE_SIZE, true);
                        } else {
                            // After a next page is added, the item still on screen is played.
                            int position = layoutManager.findFirstVisibleItemPosition();
                            adapter.playArticle(position, true);
                        }
                    }

                    recyclerView.setCanScroll(true);
                } else {
                    recyclerView.setCanScroll(true);
                    ToastUtils.show("加载更多内容失败");
                }
            }

        });
    }

    /**
     * 如果是第一次进入每日一句页面，进行一些滑动的导航提示
     */
    private void showGuideIfFirstTime() {
        // The flag's key includes UserConfig.product and defaults to true. It is cleared before
        // showing, so the guide appears once per key.
        if (!SuperDataMan.getPref(UserConfig.product + "daily_sentence_first", true)) {
            return;
        }
        SuperDataMan.savePref(UserConfig.product + "daily_sentence_first", false);

        guideLayout.setVisibility(View.VISIBLE);
        downArrow.startAnimation(upAnimation);

        // Auto-hides after 3000 ms. The Timer runs its task on a background thread, so view
        // changes go through runOnUiThread.
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downArrow.clearAnimation();
                        guideLayout.setVisibility(View.GONE);
                        // hideTimer may already have been cleared by a tap on the guide.
                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                    }
                });
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_sentence);

        // init must come before the permission check, because loadOldData and loadPage use the
        // adapter and views it creates.
        init();
        ETApplication.setCurrentInstance(this);
        // Data loads only after storage permission is granted; both failure callbacks close the
        // screen.
        PermissionUtils.checkStoragePermission("1.存储权限：\n每日一句,高效提升", new PermissionUtils.OnPermissionResultCallBack() {
            @Override
            public void onSuccess() {
                loadOldData();
                // The cache shows first; the first network response then replaces it, because
                // index is not yet -1.
                loadPage(pageNum, false);
            }

            @Override
            public void onFail() {
                ToastUtils.show("此界面功能需要存储权限");
                finish();
            }

            @Override
            public void onNever() {
                ToastUtils.show("此界面功能需要存储权限");
                finish();
            }
        });
    }


    /**
     * Activity 的相关控件初始化
     */
    private void init() {
        StatusBarCompat.setTranslucentForImageView(this, 0, null);
        StatusBarCompat.setDarkMode(this);

        // Both directions start open; page 0 and short pages close them.
        hasPrevPage = hasNextPage = true;

        backButton = ((ImageView) findViewById(R.id.back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showAllButton = (TextView) findViewById(R.id.show_all);
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openBeforeDailySentence(DailySentenceActivity.this);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-daily-sentence-all-sentence-click", BehaviourLogUtils.getValueMap().putValue("keyName", "每日一句界面-点击查看全部"));
            }
        });

        errorView = findViewById(R.id.error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                // The visible item is told about the retry through the "data_list_retry" payload.
                adapter.notifyItemChanged(layoutManager.findFirstVisibleItemPosition(), "data_list_retry");
                recyclerView.setCanScroll(true);
                // If the first load never succeeded, index is still set and the start page is
                // requested again. Otherwise the scroll listener's edge logic picks the page, and
                // nothing is loaded when not at an edge.
                if (index != -1) {
                    loadPage(pageNum, false);
                } else {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    if (hasPrevPage && position == 0) {
                        if (pageNum == 0) {
                            hasPrevPage = false;
                        } else {
                            pageNum--;
                            loadPage(pageNum, true);
                        }
                    } else if (hasNextPage && position == adapter.getItemCount() - 1) {
                        // Same next-page arithmetic as in the scroll listener, e.g. 2 + 14 / 7 =
                        // 4.
                        loadPage(pageNum + adapter.getItemCount() / PAGE_SIZE, false);
                    }
                }
            }
        });

        // Order matters: initGuideViews sets guideLayout, downArrow and upAnimation, which
        // showGuideIfFirstTime uses.
        initRecyclerView();
        initGuideViews();
        showGuideIfFirstTime();
    }

    /**
     * 已缓存的的数据作为初始数据加入数据列表，网络请求成功后替换成最新的数据
     */
    private void loadOldData() {
        List<TataActicle> list = DictDataMan.getInstance().loadDailyCache();
        // A null or empty cache leaves the adapter empty until the first page arrives.
        if (list != null && !list.isEmpty()) {
            adapter.setArticles(list);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here stops a pending auto-hide from running after the activity is destroyed.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        // Releases the audio player and unregisters the adapter's popup listener, if one is set.
        AudioPlayerUtil.release();
        if (adapter.getPopupListener() != null) {
            adapter.getPopupListener().unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adapter != null && adapter.getPopupListener() != null) {
            // The popup's word book is refreshed each time the screen comes back to the front.
            adapter.getPopupListener().refreshWordBook();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adapter != null) {
            // Leaving the screen sets read mode 0, the same call made when the list settles on a
            // new item.
            adapter.setReadMode(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults != null && grantResults.length > 0) {
            // A result of 0 is PackageManager.PERMISSION_GRANTED. Code 1 is the adapter's request,
            // answered with the "permission_created" payload. Code 0 rebuilds and reloads when
            // granted and closes the screen when denied.
            if (requestCode == 1 && grantResults[0] == 0) {
                adapter.notifyItemChanged(layoutManager.findFirstVisibleItemPosition(), "permission_created");
            } else if (requestCode == 0) {
                if (grantResults[0] == 0) {
                    init();
                    loadOldData();
                    loadPage(pageNum, false);
                } else {
                    ToastUtils.show("此界面需要权限");
                    finish();
                }
            }
        }
    }

    /**
     * Runs on the UI thread via PostUploadedCommentTask after the voice file is uploaded. Success
     * needs no action; a failure shows a toast unless the activity is finishing.
     */
    final void postBean(Comment comment) {
        CommentDataMan.getCommentDataMan().addComment(comment, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object t, String msg) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.show("网络连接失败");
            }

            @Override
            public void onComplete(Object t, Object response) {

            }
        });
    }

    /**
     * Only a comment with a speak URL gets any action here. That URL is used as a local file path
     * and uploaded in the background by SpeakUploadTask, which posts the comment afterwards.
     */
    public void postComments(Comment comment) {
        File[] file = new File[1];
        int length = 0;
        if (!TextUtils.isEmpty(comment.getSpeakUrl())) {
            file[0] = new File(comment.getSpeakUrl());
            length = 1;
        }

        if (length > 0) {
            try {
                // The upload's form fields carry only the commenter's id under "userId".
                Map map = new HashMap();
                map.put("userId", comment.getFromId());
                ThreadHelper.run(new SpeakUploadTask(DailySentenceActivity.this, map, file, comment));

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

}
