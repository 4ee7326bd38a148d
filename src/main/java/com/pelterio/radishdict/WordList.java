/*
 * A word list widget that shows words in a pull-to-refresh RecyclerView, with an optional side
 * index of section titles and rows that slide sideways to reveal a delete view.
 * onInterceptTouchEvent sorts each gesture. On ACTION_DOWN it records the pressed row and checks
 * whether the touch began on the index bar. On ACTION_MOVE it decides whether a horizontal swipe
 * has started. Once it intercepts, onTouchEvent passes events to handleSwipe and then
 * handleNavigationTouch, and released swipes are animated by the Scroller through computeScroll.
 * Section titles are copied from the word adapter into the navigation adapter whenever words
 * change, and setMode switches between normal mode and batch-delete selection.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelterio.radishdict.data.Word;

import java.util.List;

public class WordList extends LinearLayout {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView navigationView;
    private RecyclerView recyclerView;
    private WordListAdapter adapter;
    private NavigationAdapter navigationAdapter;
    private NavigationAdapter.SelectionListener navigationListener;
    private LinearLayoutManager layoutManager;
    private static final String TAG = "WordList";

    // 动画
    private int pressedPosition;
    /**
     * Set by onInterceptTouchEvent once a horizontal gesture is recognised and cleared by
     * handleSwipe on release.
     */
    private boolean swiping;
    /**
     * downX and downY hold the ACTION_DOWN point for measuring total travel against touchSlop,
     * while lastX moves with every ACTION_MOVE so handleSwipe scrolls by the per-event delta.
     */
    private float downX;
    private float lastX;
    private float downY;
    /**
     * Width of the row's delete view and the largest scrollX a row may reach; it starts at 0 and
     * is read from the first child on a later ACTION_DOWN.
     */
    private int deleteWidth;
    private Scroller scroller;
    /**
     * The word_layout of the pressed row; its scrollX is what swipes and computeScroll change.
     */
    private ViewGroup swipingContent;
    private VelocityTracker velocityTracker;
    private static final int NO_POSITION = -1;
    private static final int NO_OFFSET = -1;
    /**
     * Compared with VelocityTracker values computed over 1000 ms, so the unit is pixels per
     * second.
     */
    private static final int FLING_VELOCITY = 600;
    /**
     * Position of the row left open after a swipe, compared on the next ACTION_DOWN to decide
     * whether to close it; the field starts at 0.
     */
    private int openedPosition;
    private int touchSlop;
    /**
     * Scratch rectangle shared by findItemAt, navigationPositionAt and onInterceptTouchEvent; each
     * call overwrites it.
     */
    private Rect hitRect = new Rect();
    /**
     * Measured once in findItemAt; 0 means not measured yet.
     */
    private int headHeight; // 分组标题的高度（含边距）

    private int highlightColor;
    private boolean navigationDragging = false;// 是否滑动导航
    /**
     * Largest share of the widget width the index bar may take; init stores the attribute modulo
     * 100, so 110 becomes 10 and 100 becomes 0.
     */
    private int navigationPercent = 10;
    /**
     * Last size applied to the index bar; the posted runnable in init rebuilds the navigation
     * adapter only when the newly computed size differs.
     */
    private int navigationWidth;

    private int mode = MODE_NORMAL;

    public static final int MODE_NORMAL = 1;
    public static final int MODE_DELETE = 2; // 批量删除模式

    private boolean showNavigation = false; // 静态显示是否显示导航视图
    private boolean canScrollDelete = true; // 能否侧边栏删除

    /**
     * Compared with the navigation item count, not the word count; below it the index bar is
     * hidden.
     */
    private int minHeadsCount = 10;// 最小显示导航的单词数目


    /**
     * 构造函数--开始
     */

    public WordList(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public WordList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public WordList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 构造函数--结束
     */

    /**
     * 根据侧滑速度自动滑动到合适的位置--删除的打开菜单，收回打开的菜单。
     */

    private boolean handleSwipe(MotionEvent event) {

        // Returning false here lets onTouchEvent offer the event to handleNavigationTouch instead.
        if (!swiping || pressedPosition == NO_POSITION) {
            recycleVelocityTracker();
            return false;
        }
        float thisX = event.getX();
        trackVelocity(event); // 开始跟踪速度
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (deleteWidth == NO_OFFSET) {
                    // 删除项的宽度还未确定
                    break;
                }
                // Positive when the finger moves left, which raises scrollX and slides the delete
                // view into sight from the right.
                float dx = lastX - thisX; // 侧边滑动

                // A step that would leave the range (0, deleteWidth] is dropped whole, not
                // clipped: with deleteWidth 100 and scrollX 90, a dx of 15 gives 105 and the row
                // does not move.
                if (swipingContent.getScrollX() + dx <= deleteWidth && swipingContent.getScrollX() + dx > 0) {
                    swipingContent.scrollBy((int) dx, 0);
                }


                lastX = thisX; // 更新最后x的值
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (deleteWidth != NO_OFFSET) {
                    int currentScroll = swipingContent.getScrollX();
                    velocityTracker.computeCurrentVelocity(1000); // 以每秒像素为单位计算速度

                    // Negative X velocity means a leftward fling. With deleteWidth 120 and
                    // currentScroll 40, the row animates 80 px to fully open over 80 ms, because
                    // the duration is one millisecond per pixel.
                    if (velocityTracker.getXVelocity() < -FLING_VELOCITY) {
                        // 快速向左滑动，直接滑到左边指定位置。
                        scroller.startScroll(currentScroll, 0, deleteWidth - currentScroll, 0, Math.abs(deleteWidth - currentScroll));
                        openedPosition = pressedPosition;
                    } else if (velocityTracker.getXVelocity() >= FLING_VELOCITY) {
                        // 快速向右滑动，直接滑到底，收回滑出的菜单
                        scroller.startScroll(currentScroll, 0, -currentScroll, 0, Math.abs(currentScroll));
                    } else {
                        // 未满足快速滑动的条件,如果超过一半，就打开，不足一半，就收回。
                        if (currentScroll >= deleteWidth / 2) {
                            scroller.startScroll(currentScroll, 0, deleteWidth - currentScroll, 0, Math.abs(deleteWidth - currentScroll));
                            openedPosition = pressedPosition;
                        } else {
                            scroller.startScroll(currentScroll, 0, -currentScroll, 0, Math.abs(currentScroll));
                        }
                    }
                    // Starts the redraw cycle in which computeScroll applies each Scroller step.
                    invalidate();
                }
                // Pull-to-refresh was disabled when the swipe began and is restored here whether
                // the row opened or closed.
                swipeRefresh.setEnabled(true);
                swiping = false;

                pressedPosition = NO_POSITION;

                recycleVelocityTracker(); //跟踪速度结束
                break;
        }
        return true;
    }

    /**
     * onCountChanged also keeps the bar hidden while the adapter is in select mode, so a later
     * count change does not bring it back.
     */
    private void enterDeleteMode() {
        hideNavigation();
        adapter.enterSelectMode();
    }

    /**
     * updateNavigation runs before the adapter leaves select mode and uses navigationAdapter
     * directly.
     */
    private void enterNormalMode() {
        updateNavigation();
        adapter.exitSelectMode();
    }

    /**
     * Snaps back without animation and resets openedPosition only when the row was actually
     * scrolled.
     */
    private void closeOpenedItem() {
        // 关闭上一个编辑的项目
        if (swipingContent != null) {
            if (swipingContent.getScrollX() != 0) {
                swipingContent.scrollTo(0, 0);
                openedPosition = -1;
            }
        }
    }

    private int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The TypedArray is recycled at the end of init; the posted runnable later uses only values
     * already copied into fields.
     */
    private void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WordList);
        LayoutInflater.from(getContext()).inflate(R.layout.word_list_layout, this);

        highlightColor = a.getColor(R.styleable.WordList_highlightColor, 0xFFff7700);
        navigationPercent = a.getInteger(R.styleable.WordList_navigationPercent, 10) % 100;
        recyclerView = findViewById(R.id.word_list);
        adapter = new WordListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at "A", so a first section titled "A" is not re-selected until the visible
            // section changes.
            String lastSection = "A";

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 更新位置
                if (navigationAdapter == null) {
                    return;
                }

                int position = layoutManager.findFirstVisibleItemPosition();
                String nowSection = adapter.getSectionTitle(position);
                if (!lastSection.equals(nowSection)) {
                    // The highlight moves only when the first visible row starts a section, so
                    // scrolling inside a section leaves it unchanged.
                    if (adapter.isSectionStart(position)) {
                        lastSection = nowSection;
                        navigationAdapter.selectItem(nowSection);
                    }
                }
            }
        });
        adapter.setOnSectionClickListener(new WordListAdapter.OnSectionClickListener() {
            @Override
            public void onSectionClick(String section) {
                navigationAdapter.removeItem(section);
            }
        });

        // 创建导航栏
        navigationView = (RecyclerView) findViewById(R.id.navigation);
        navigationView.setLayoutManager(new LinearLayoutManager(getContext()));

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(getContext());
        navigationListener = new NavigationAdapter.SelectionListener() {
            @Override
            public void onCountChanged(int newCount) {
                // Hides the bar when there are too few titles, and otherwise shows it only when
                // not in select mode and showNavigation is on.
                if (newCount < minHeadsCount) {
                    navigationView.setVisibility(GONE);
                } else {
                    if (!adapter.isSelectMode() && showNavigation) {
                        navigationView.setVisibility(VISIBLE);
                    } else {
                        navigationView.setVisibility(GONE);
                    }
                }
            }
        };

        // The listener above reads showNavigation when it is called, so setting the field after
        // creating the listener still takes effect.
        showNavigation = a.getBoolean(R.styleable.WordList_showNavigation, false);
        if(!showNavigation){
            navigationView.setVisibility(GONE);
        }
        // 创建下拉刷新

        swipeRefresh = findViewById(R.id.srlRefreshWordList);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_color));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //如果没有可以刷新的下拉机制，则要设置：
                swipeRefresh.setRefreshing(false);
            }
        });

        post(new Runnable() {
            @Override
            public void run() {
                int widgetHeight = getHeight();
                int maxWidth = (int) (getWidth() * (navigationPercent / 100.0f));
                int minHeight = widgetHeight / 27;
                // This runs after layout, so getWidth and getHeight are real. The navigation
                // adapter is rebuilt only when the computed size changes. Until it runs,
                // navigationAdapter is null, and refreshAdapter and updateNavigation use it
                // without a null check.
                if (navigationWidth != Math.min(minHeight, maxWidth)) {
                    // The bar size is the smaller of a 27th of the height and the width share: for
                    // a 1080 by 1890 view at 10 percent, 108 against 70 gives 70.
                    navigationWidth = Math.min(minHeight, maxWidth);
                    navigationView.getLayoutParams().width = navigationWidth;

                    navigationAdapter = new NavigationAdapter(getContext(),Math.min(minHeight, maxWidth), highlightColor);
                    navigationAdapter.setSelectionListener(navigationListener);
                    navigationView.setAdapter(navigationAdapter);
                    navigationAdapter.setItems(adapter.getSectionTitles());
                }
            }
        });
        a.recycle();
    }

    /**
     * 开始跟踪事件
     */
    private void trackVelocity(MotionEvent ev) {
        // Obtained lazily because recycleVelocityTracker drops it to null after each gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * 查找被按下的item
     */

    private int findItemAt(int xDown, int yDown) {
        // 第一个可见项在适配器中的位置
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        Rect hitRect = this.hitRect;
        // Child i is taken to be adapter position firstVisibleItem + i, so the loop maps screen
        // children to positions without asking the adapter.
        for (int i = recyclerView.getChildCount() - 1; i >= 0; --i) {
            View child = recyclerView.getChildAt(i);
            if (child == null || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            child.getHitRect(hitRect);
            int realPosition = firstVisibleItem + i;
            if (adapter.isSectionStart(realPosition)) {
                // 分组的第一项带有标题，跳过标题的高度
                if (headHeight == 0) {
                    // The header is measured from the first section-start child seen and reused
                    // for all later rows.
                    View headView = child.findViewById(R.id.head);
                    LayoutParams headLayoutParams = (LayoutParams) headView.getLayoutParams();
                    headHeight = headView.getHeight() + headLayoutParams.topMargin + headLayoutParams.bottomMargin;
                }
                hitRect.top += headHeight;
            }
            View wordLayout = child.findViewById(R.id.word_layout);

            // 修改hitRect用来判定点击的item，高度只取单词布局的高度
            hitRect.bottom = hitRect.top + wordLayout.getHeight();
            if (hitRect.contains(xDown, yDown)) {
                return realPosition;
            }
        }
        return NO_POSITION;
    }

    /**
     * 回收速度跟踪器
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 处理导航拖动的功能
     */

    private boolean handleNavigationTouch(MotionEvent event) {
        if (navigationDragging) {
            float yDown = event.getY();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // On both DOWN and MOVE the finger's y is mapped to an index, that title is
                    // selected and the list scrolls so the section's first row sits at the top.
                    int navigationPos = navigationPositionAt(yDown);
                    if (navigationPos != NO_POSITION) {
                        navigationAdapter.setSelectedIndex(navigationPos);
                        String selectedItem = navigationAdapter.getSelectedItem();
                        int sectionIndex = adapter.findSectionPosition(selectedItem);
                        layoutManager.scrollToPositionWithOffset(sectionIndex, 0);
                    }
                    break;
                // Only ACTION_UP ends the drag and turns pull-to-refresh back on.
                case MotionEvent.ACTION_UP:
                    swipeRefresh.setEnabled(true);
                    navigationDragging = false;
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    private int navigationPositionAt(float y) {
        navigationView.getHitRect(hitRect);
        int itemCount = navigationView.getChildCount();
        // Touches above the bar clamp to the first index and touches below it to the last visible
        // child.
        if (y < hitRect.top) {
            return 0;
        } else if (y > hitRect.bottom) {
            return itemCount - 1;
        }
        int top = hitRect.top;
        // 在中间，计算索引
        float itemHeight = navigationAdapter.getItemWidth();

        // Truncates toward zero: with top 100 and item size 70, a y of 275 gives 2.5, so index 2.
        return (int) ((y - top) / itemHeight);
    }

    public void setMode(int newMode) {
        // Setting the current mode again does nothing; a value that is neither constant is stored
        // but runs no branch.
        if (mode == newMode) {
            return;
        }
        mode = newMode;
        switch (mode) {
            case MODE_DELETE:
                enterDeleteMode();
                break;
            case MODE_NORMAL:
                enterNormalMode();
                break;
        }
    }

    /**
     * 重写的方法----开始
     */

    @Override
    public void computeScroll() {
        // Called during drawing; each frame moves swipingContent to the Scroller's current offset
        // and invalidates again until the animation ends.
        if (scroller.computeScrollOffset()) {
            swipingContent.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 重写的方法----结束
     */

    /**
     * 外部调用的方法----开始
     */

    public int getSaveWordsCount() {
        return adapter.getAllCount();
    }

    public List<Word> getSelectedWords() {
        return adapter.getSelectedWords();
    }

    public WordListAdapter getWordAdapter() {
        return adapter;
    }

    public int getWordCount() {
        // onInterceptTouchEvent checks this count and skips all swipe and index handling when it
        // is zero.
        return adapter.getItemCount();
    }

    public List<Word> getWords() {
        return adapter.getWords();
    }

    public void commitDeletes() {
        if (mode == MODE_DELETE) {
            adapter.toggleSelectAll();
        }
    }

    public void cancelDeletes() {
        // Only clears the selection in delete mode; in normal mode the call does nothing.
        if (mode == MODE_DELETE) {
            adapter.clearSelection();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In delete mode touches reach the rows through default handling so they can be selected
        // instead of swiped.
        if (mode == MODE_DELETE) {
            return super.onInterceptTouchEvent(ev);
        }
        if (getWordCount() == 0) {
            return false; // 如果没有item，就不处理
        }

        int xDown = (int) ev.getX();
        int yDown = (int) ev.getY();
        trackVelocity(ev); // 跟踪速度
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (deleteWidth == 0) {
                    // 尚未获取deleteWidth，尝试获取
                    View child = recyclerView.getChildAt(0);

                    if (child != null) {
                        deleteWidth = child.findViewById(R.id.delete).getWidth();
                    }
                }

                if (canScrollDelete) {
                    // Stops a running open or close animation at its current offset so the new
                    // gesture starts from where the row is.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    lastX = downX = xDown;
                    downY = yDown;
                    int result = findItemAt(xDown, yDown);
                    if (openedPosition != NO_POSITION && result != openedPosition) { // 用户按了其他item
                        closeOpenedItem();
                    }
                    pressedPosition = result;
                    if (result != NO_POSITION) {
                        ViewGroup lastSwipingItem = swipingContent;
                        // The child index is the adapter position minus the first visible
                        // position, the same mapping findItemAt uses.
                        swipingContent = (ViewGroup) recyclerView.getChildAt(result - layoutManager.findFirstVisibleItemPosition()).findViewById(R.id.word_layout);
                        if (lastSwipingItem != null && lastSwipingItem != swipingContent) {
                            // 关闭上一个编辑的项目
                            if (lastSwipingItem.getScrollX() != 0) {
                                lastSwipingItem.scrollTo(0, 0);
                            }
                        }
                    }
                }


                // Checked even when swipe-delete is off; returning true routes the rest of the
                // gesture to onTouchEvent, where handleSwipe declines because swiping is false and
                // handleNavigationTouch takes over.
                this.navigationView.getHitRect(hitRect);
                if (hitRect.contains(xDown, yDown)) {
                    navigationDragging = true;
                    swipeRefresh.setEnabled(false);
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (!canScrollDelete) {
                    break;
                }
                velocityTracker.computeCurrentVelocity(1000); // 以每秒像素为单位计算速度
                float xVelocity = velocityTracker.getXVelocity(); // 获取x,y方法的速度
                float yVelocity = velocityTracker.getYVelocity();

                // A swipe starts on a fast horizontal fling that outpaces the vertical one, or
                // once horizontal travel reaches touchSlop and exceeds vertical travel. For
                // example, 20 px right and 5 px down with a slop of 16 qualifies.
                if ((Math.abs(xVelocity) > FLING_VELOCITY && Math.abs(xVelocity) > Math.abs(yVelocity))
                        || (Math.abs(xDown - downX) >= touchSlop && Math.abs(xDown - downX) > Math.abs(yDown - downY))) {
                    // 可以开始滑动
                    swiping = true;
                    swipeRefresh.setEnabled(false);
                    if (getParent() != null) {
                        // Stops ancestor views from intercepting the rest of this horizontal
                        // gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 自定义的onTouchEvent()
     *
     * @return 返回值表示，是否消费此次事件。只有返回true，才能接受到一次事件的后续触发的事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A row swipe takes precedence; the index bar is tried only when no swipe is active.
        if (handleSwipe(event))
            return true;
        if (handleNavigationTouch(event))
            return true;
        return super.onTouchEvent(event);
    }

    /**
     * 刷新适配器，用于更新删除操作。
     */
    public void refreshAdapter() {
        // Removes the selected words and then rebuilds the index titles from what remains, only in
        // delete mode.
        if (mode == MODE_DELETE) {
            adapter.deleteSelected();
            navigationAdapter.setItems(adapter.getSectionTitles());
        }
    }

    public void setCanScrollDelete(boolean canScrollDelete) {
        // When false, ACTION_DOWN records no pressed row and ACTION_MOVE never starts a swipe,
        // though dragging the index bar still works.
        this.canScrollDelete = canScrollDelete;
    }

    public void setFilter(String query) {
        // The open row is closed first because filtering changes which word sits at each position.
        closeOpenedItem();
        adapter.filter(query.toLowerCase());
        // May run before the post in init has created the navigation adapter; that runnable then
        // loads the titles itself.
        if (navigationAdapter != null) {
            navigationAdapter.setItems(adapter.getSectionTitles());
        }
    }

    public void setMinHeadsCount(int minHeadsCount) {
        this.minHeadsCount = minHeadsCount;
    }

    public void setOnDeleteListener(WordListAdapter.OnDeleteListener onDeleteListener) {
        adapter.setOnDeleteListener(onDeleteListener);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        swipeRefresh.setOnRefreshListener(refreshListener);
    }

    public void setOnWordClickListener(WordListAdapter.OnItemClickListener onItemClickListener) {
        adapter.setOnItemClickListener(onItemClickListener);
    }

    public void setRefreshing(boolean refresh) {
        swipeRefresh.setRefreshing(refresh);
    }

    public void setShowNavigation(boolean showNavigation) {
        this.showNavigation = showNavigation;
        // Sets visibility directly without checking minHeadsCount or select mode.
        navigationView.setVisibility(showNavigation ? VISIBLE : GONE);
    }

    public void setSortMode(int mode) {
        adapter.setSortMode(mode);
    }

    public void setWords(List<Word> words) {
        adapter.setWords(words);
        // If the navigation adapter does not exist yet, the posted runnable in init loads these
        // titles when it creates it.
        if (navigationAdapter != null) {
            navigationAdapter.setItems(adapter.getSectionTitles());
        }
    }

    public void hideNavigation() {
        navigationView.setVisibility(GONE);
    }

    public void updateNavigation() {
        navigationAdapter.setItems(adapter.getSectionTitles());

        // Unlike onCountChanged, this check does not look at select mode; it hides the bar only
        // for too few titles or showNavigation off.
        if (navigationAdapter.getItemCount() < minHeadsCount || !showNavigation) {
            navigationView.setVisibility(GONE);
        } else {
            navigationView.setVisibility(VISIBLE);
        }

    }

    /**
     * 外部调用的方法----结束
     */


}
