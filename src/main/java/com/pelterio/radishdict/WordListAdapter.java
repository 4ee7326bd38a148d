/*
 * RecyclerView adapter for a word-book list that groups words into sections by first letter,
 * creation day or days until review, according to sortMode. visibleWords is what is shown.
 * allWords holds the full list only while a filter is active: filter stashes the list there and
 * restores it on empty text, so sorting and deleting touch both lists. getItemViewType computes
 * each position's section bounds as header and footer bit flags, which binding,
 * isSectionStart/isSectionEnd and the delete handler all read. Selection lives on the Word objects
 * themselves. Toggling one row redraws it with the "select" payload, so only its icon is updated.
 * The view holder's click handlers call the listeners and change visibleWords directly.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.Word;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordViewHolder> {
    //排序模式：默认词语
    public static final int SORT_WORD = 0;
    //日期
    public static final int SORT_DATE = 1;
    //复习日期
    public static final int SORT_REVIEW = 2;
    //头部
    private static final int FLAG_HEADER = 0x1;
    //尾部
    private static final int FLAG_FOOTER = 0x2;
    //选中状态刷新
    private static final String PAYLOAD_SELECT = "select";
    /**
     * Each listener may be null; the matching click then does nothing, and for delete that also
     * means the row is not removed.
     */
    private OnItemClickListener onItemClickListener;
    private OnSectionClickListener onSectionClickListener;
    private OnDeleteListener onDeleteListener;
    private OnPlayListener onPlayListener;
    //生词本 默认词语排序
    private int sortMode = SORT_WORD;
    // 可见的词列表
    private List<Word> visibleWords = new ArrayList<>();
    // 所有的词列表
    private List<Word> allWords;
    //详情与选择模式切换标识
    private boolean selectMode;

    /**
     * Loaded once here and swapped onto each row's checkbox during binding.
     */
    private Drawable selectedIcon;
    private Drawable unselectedIcon;

    public WordListAdapter(Context context) {
        selectedIcon = context.getResources().getDrawable(R.mipmap.icon_selected);
        unselectedIcon = context.getResources().getDrawable(R.mipmap.icon_unselect);
    }

    // 按单词排序
    private void sortByWord(List<Word> words) {
        // Null is tolerated because allWords is null whenever no filter is active.
        if (words == null) return;
        Collections.sort(words, new Comparator<Word>() {
            @Override
            public int compare(Word o1, Word o2) {
                return compareWords(o1.getWord(), o2.getWord());
            }
        });
    }

    // 按照下次复习时间排序
    private void sortByReview(List<Word> words) {
        if (words == null) return;
        Collections.sort(words, new Comparator<Word>() {
            @Override
            public int compare(Word o1, Word o2) {
                // Days until review is the primary key, so overdue words (0 days) come first; ties
                // fall back to the word order.
                int day1 = daysUntilReview(o1.getNextReviewDate());
                int day2 = daysUntilReview(o2.getNextReviewDate());
                if (day1 != day2) {
                    return day1 - day2;
                }
                return compareWords(o1.getWord(), o2.getWord());
            }
        });
    }

    /**
     * Oldest creation time first; Long.compare avoids the overflow a subtraction of two longs
     * could cause.
     */
    private void sortByDate(List<Word> words) {
        if (words == null) return;
        Collections.sort(words, new Comparator<Word>() {
            @Override
            public int compare(Word o1, Word o2) {
                return Long.compare(o1.getGmtCreate(), o2.getGmtCreate());
            }
        });
    }

    // 根据下次复习时间计算差距天数.
    private int daysUntilReview(long nextReviewTime) {
        // A review time at or before now counts as 0 days. Otherwise the whole-day count is
        // rounded up by one, so any future time gives at least 1; 1.5 × oneDayTime ahead gives 1 +
        // 1 = 2.
        long diff = nextReviewTime - System.currentTimeMillis();
        if (diff < 0)
            return 0;
        return (int) (diff / TimeUtil.oneDayTime + 1);
    }

    // 不区分大小写的字典序比较，拉丁字母排在其他字符之前
    private int compareWords(String w1, String w2) {
        // Lowercases both words, then compares character by character; only ASCII a–z counts as a
        // letter. "apple" vs "Zoo" gives 'a' − 'z' < 0. "1a" vs "a" gives 1 because a non-letter
        // sorts after a letter. If one word is a prefix of the other, the shorter comes first:
        // "app" vs "apple" gives −2.
        w1 = w1.toLowerCase();
        w2 = w2.toLowerCase();
        int minLen = Math.min(w1.length(), w2.length());
        for (int i = 0; i < minLen; ++i) {
            char c1 = w1.charAt(i);
            char c2 = w2.charAt(i);
            if (c1 >= 'a' && c1 <= 'z') {
                if (c2 < 'a' || c2 > 'z')
                    return -1;
                if (c1 != c2)
                    return c1 - c2;
            } else {
                if (c2 >= 'a' && c2 <= 'z')
                    return 1;
                if (c1 != c2)
                    return c1 - c2;
            }
        }
        return w1.length() - w2.length();
    }

    // 得到索引
    private String indexLetter(String word) {
        // Returns the uppercased first character if it is A–Z; an empty word or any other first
        // character gives "#".
        if (word.isEmpty()) {
            return "#";
        }
        String upper = word.toUpperCase();
        if (upper.charAt(0) >= 'A' && upper.charAt(0) <= 'Z') {
            return upper.substring(0, 1);
        }
        return "#";
    }

    /**
     * Only the first payload is read, and it is cast to String. "select" updates just the checkbox
     * icon; an unknown string changes nothing. With no payload, the base class falls through to
     * the full two-argument bind.
     */
    @Override
    public void onBindViewHolder(@NonNull WordViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            String payload = (String) payloads.get(0);
            switch (payload) {
                case PAYLOAD_SELECT:
                    // 获取当前项
                    Word currentWord = visibleWords.get(position);
                    // 根据选中状态设置图标
                    holder.selectView.setImageDrawable(
                            currentWord.isSelected() ? selectedIcon : unselectedIcon);
                    break;
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Every view type (the flag values 0–3) uses the same layout; the flags only switch header and
     * footer visibility at bind time.
     */
    @Override
    @NonNull
    public WordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.word_list_item, parent, false);
        return new WordViewHolder(view);
    }

    public void filter(String text) {
        // 当前文本框的的文本为空
        if (text == null || text.isEmpty()) {
            // Clearing the text restores the stashed full list and drops the stash, so the next
            // filter starts from the full list again.
            if (allWords != null) {
                this.visibleWords = allWords;
            }
            this.allWords = null;
            notifyDataSetChanged();
            return;
        }
        // 将总的单词list传递到过滤后的list中
        if (allWords == null) {
            // The first filter call stashes the current list; later calls filter from that stash,
            // not from the previous result, so shortening the text widens the result again.
            allWords = visibleWords;
        }
        // 新建列表存储符合条件的单词
        List<Word> fillWords = new ArrayList<>();
        for (int i = 0; i < allWords.size(); i++) {
            // Keeps words whose lowercased text starts with text; words whose getWord is null are
            // skipped.
            Word word = allWords.get(i);
            // 如果这个单词以输入的文本开头就存储到新建的条件列表中
            if (word.getWord() != null &&
                    (word.getWord().toLowerCase().startsWith(text))) {
                fillWords.add(word);
            }
        }
        this.visibleWords = fillWords;
        // 通知适配器刷新
        notifyDataSetChanged();
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnSectionClickListener(OnSectionClickListener onSectionClickListener) {
        this.onSectionClickListener = onSectionClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /**
     * Sorts both lists in place; a mode other than the three constants is stored but sorts
     * nothing. Every row is marked changed because section headers move with the order.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        if (sortMode == SORT_WORD) {
            sortByWord(visibleWords);
            sortByWord(allWords);
        } else if (sortMode == SORT_DATE) {
            sortByDate(visibleWords);
            sortByDate(allWords);
        } else if (sortMode == SORT_REVIEW) {
            sortByReview(visibleWords);
            sortByReview(allWords);
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Sorts by the current mode, as setSortMode does; any other mode sorts by date. allWords is left
     * unchanged.
     */
    public void setWords(List<Word> words) {
        // The caller's list is stored by reference and sorted in place, so the caller sees the new
        // order.
        this.visibleWords = words;
        if (sortMode == SORT_WORD) {
            sortByWord(words);
        } else if (sortMode == SORT_REVIEW) {
            sortByReview(words);
        } else {
            sortByDate(words);
        }
        notifyDataSetChanged();
    }

    /**
     * A full redraw is needed because each row swaps its details button for the checkbox.
     */
    public void enterSelectMode() {
        selectMode = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleWords.size();
    }

    // 返回分组头部/尾部标志
    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions get 0, meaning neither header nor footer.
        if (position == RecyclerView.NO_POSITION || position >= visibleWords.size()) {
            return 0;
        }
        int type = 0;
        // A row starts a section when it is first or differs from the previous row, and ends one
        // when it is last or differs from the next. For "apple", "avocado", "bean" in word mode
        // the flags are 1, 2 and 3: "bean" both starts and ends its section.
        if (position == 0) {
            type |= FLAG_HEADER;
        } else {
            Word now = visibleWords.get(position - 1);
            Word now2 = visibleWords.get(position);
            if (sortMode == SORT_WORD) {
                // Compares raw first characters ignoring case, not indexLetter, so "1a" and "2b"
                // fall into separate sections even though both are titled "#".
                boolean same = now.getWord().substring(0, 1)
                        .equalsIgnoreCase(now2.getWord().substring(0, 1));
                if (!same) {
                    type |= FLAG_HEADER;
                }
            } else if (sortMode == SORT_DATE) {
                Date date1 = new Date(now.getGmtCreate());
                Date date2 = new Date(now2.getGmtCreate());
                // Dates are formatted in the default time zone, so a section is one local calendar
                // day.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                if (!format.format(date1).equals(format.format(date2))) {
                    type |= FLAG_HEADER;
                }
            } else if (sortMode == SORT_REVIEW) {
                // 当前项距离复习时间与上一项距离复习时间是否相同
                if (daysUntilReview(now.getNextReviewDate()) !=
                        daysUntilReview(now2.getNextReviewDate())) {
                    type |= FLAG_HEADER;
                }
            }
        }
        if (position == getItemCount() - 1) {
            // 如果是最后一个，填充脚部
            type |= FLAG_FOOTER;
        } else {
            // 不是最后一个，计算是否需要填充脚部
            Word now = visibleWords.get(position + 1);
            Word now2 = visibleWords.get(position);
            if (sortMode == SORT_WORD) {
                boolean same = now.getWord().substring(0, 1)
                        .equalsIgnoreCase(now2.getWord().substring(0, 1));
                if (!same) {
                    type |= FLAG_FOOTER;
                }
            } else if (sortMode == SORT_DATE) {
                Date date1 = new Date(now.getGmtCreate());
                Date date2 = new Date(now2.getGmtCreate());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                if (!format.format(date1).equals(format.format(date2))) {
                    type |= FLAG_FOOTER;
                }
            } else if (sortMode == SORT_REVIEW) {
                if (daysUntilReview(now.getNextReviewDate()) !=
                        daysUntilReview(now2.getNextReviewDate())) {
                    type |= FLAG_FOOTER;
                }
            }
        }
        return type;
    }

    // 全选
    public void toggleSelectAll() {
        // 本方法实现全选全不选
        // 检查是否所有单词都已选中，若全部选中则取消全选，反之则全部选中
        boolean allSelected = true;
        // 遍历检查
        for (Word word : visibleWords) {
            // If any visible word is unselected, all get selected; if all are selected, all get
            // cleared. Words hidden by the filter keep their state.
            if (!word.isSelected()) {
                allSelected = false;
                break;
            }
        }
        // 设置所有单词的选中状态为相反值
        for (Word word : visibleWords) {
            word.setSelected(!allSelected);
        }
        // 通知适配器更新
        notifyDataSetChanged();
    }

    /**
     * Clears only visible words; selected words hidden by a filter stay selected.
     */
    public void clearSelection() {
        // 取消全部选中
        for (Word word : visibleWords) {
            word.setSelected(false);
        }
        // 通知UI更新
        notifyDataSetChanged();
    }

    // 删除所有选中项，只要条目未被选中都会添加进集合，等待一次性更新
    public void deleteSelected() {
        // 保留未选中的单词
        List<Word> deletes = new ArrayList<>();
        // Despite its name, deletes collects the unselected words that stay. Selected words are
        // dropped from the adapter's lists only; no listener is told.
        for (Word word : visibleWords) {
            if (!word.isSelected()) {
                deletes.add(word);
            }
        }
        // 删除原列表中词
        if (allWords != null) {
            // 遍历原列表，删除标记为选中的项
            List<Word> allWordsTmp = new ArrayList<>();
            for (Word word : allWords) {
                if (!word.isSelected()) {
                    allWordsTmp.add(word);
                }
            }
            // 重新赋值
            allWords = allWordsTmp;
        }
        // When a filter is active, selected words still in allWords are dropped as well.
        visibleWords = deletes;
        // 通知适配器更新
        notifyDataSetChanged();
    }
    // 获取指定位置项的字符
    public String getSectionTitle(int position) {
        // Out-of-range positions give "?".
        if (position >= 0 && position < visibleWords.size()) {
            return indexLetter(visibleWords.get(position).getWord());
        }
        return "?";
    }

    /**
     * Binary search for the first position whose index letter is at or after letter. It relies on
     * the word-mode order. A result equal to the list size means no such position.
     */
    public int findSectionPosition(String letter) {
        // '[' follows 'Z' in character order, so mapping "#" to "[" puts non-letter words after
        // all letters, as compareWords orders them.
        if ("#".equals(letter)) {
            letter = "[";
        }
        String indexLetter;
        // 二分查找，找到与指定字符相同索引项的位置
        int low = 0;
        int high = visibleWords.size() - 1;
        while (low <= high) {
            // For "apple", "bean", "cat" and letter "B": mid 1 gives "B" >= "B", so high becomes
            // 0; mid 0 gives "A" < "B", so low becomes 1, which is returned.
            int mid = (low + high) >> 1;
            indexLetter = indexLetter(visibleWords.get(mid).getWord());
            if ("#".equals(indexLetter)) {
                indexLetter = "[";
            }
            if (indexLetter.compareTo(letter) >= 0) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return low;
    }

    // 获取所有分组标题
    public List<String> getSectionTitles() {
        // An empty list gives an empty result.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < visibleWords.size(); ++i) {
            Word word = visibleWords.get(i);
            if (i == 0) {
                titles.add(indexLetter(word.getWord()));
            } else {
                // A new title is added whenever the first character changes ignoring case, which
                // matches the header rule of word mode.
                if (!visibleWords.get(i - 1).getWord()
                        .substring(0, 1)
                        .equalsIgnoreCase(word.getWord().substring(0, 1))) {
                    titles.add(indexLetter(word.getWord()));
                }
            }
            // Stops at the first "#" title, so "#" appears at most once and last. If the first
            // word already gives "#", only that title is returned.
            if ("#".equals(titles.get(titles.size() - 1))) {
                break;
            }
        }
        return titles;
    }

    /**
     * Returns 0 when no filter is active, even if visibleWords holds words.
     */
    public int getAllCount() {
        return allWords != null ? allWords.size() : 0;
    }

    // 获取所有选中词
    public List<Word> getSelectedWords() {
        List<Word> selected = new ArrayList<>();
        // Reads allWords while filtering, so selected words hidden by the filter are included.
        List<Word> all = allWords != null ? allWords : visibleWords;
        for (Word word : all) {
            if (word.isSelected()) {
                selected.add(word);
            }
        }
        return selected;
    }

    // 获取可见的词列表
    public List<Word> getWords() {
        // Returns the live list, not a copy.
        return visibleWords;
    }

    // 退出选择模式
    public void exitSelectMode() {
        // Clears selection on visible words only.
        selectMode = false;
        for (Word word : visibleWords) {
            word.setSelected(false);
        }
        notifyDataSetChanged();
    }

    // 是否是部分尾部
    public boolean isSectionEnd(int position) {
        // The range check runs before getItemViewType, so invalid positions return false.
        return position >= 0 && position < visibleWords.size() &&
                (getItemViewType(position) & FLAG_FOOTER) != 0;
    }

    // 是否是部分头部
    public boolean isSectionStart(int position) {
        return position >= 0 && position < visibleWords.size() &&
                (getItemViewType(position) & FLAG_HEADER) != 0;
    }

    // 是否选择模式
    public boolean isSelectMode() {
        return selectMode;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull WordViewHolder holder, int position) {
        // 获取项目的类型
        int flag = getItemViewType(position);
        // 获取当前位置的单词对象
        Word word = visibleWords.get(position);
        // 根据类型设置标题
        if ((flag & FLAG_HEADER) != 0) {
            // Header text follows the sort mode: the index letter, the creation day, or for review
            // mode "今日待复习" at 0 days and otherwise the day count.
            holder.headView.setVisibility(View.VISIBLE);
            // 根据分组样式显示不同的标题
            if (sortMode == SORT_WORD) {
                // 按单词首字母分组
                holder.headView.setText(indexLetter(word.getWord()));
            } else if (sortMode == SORT_DATE) {
                // 按创建日期分组
                Date date = new Date(word.getGmtCreate());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                holder.headView.setText(format.format(date));
            } else if (sortMode == SORT_REVIEW) {
                // 按复习时间分组
                long now = System.currentTimeMillis();
                long reviewDate = word.getNextReviewDate();
                // daysUntilReview never returns a negative value, so the "<= 0" branch is taken
                // only at 0.
                int diff = daysUntilReview(word.getNextReviewDate());
                if (diff <= 0) {
                    holder.headView.setText("今日待复习");
                } else {
                    holder.headView.setText(diff + "天后复习");
                }
            }
        } else {
            holder.headView.setVisibility(View.GONE);
        }
        // 根据类型设置脚部
        if ((flag & FLAG_FOOTER) != 0) {
            // A footer shows on the last row of each section, using the same flag as isSectionEnd.
            holder.footView.setVisibility(View.VISIBLE);
        } else {
            holder.footView.setVisibility(View.GONE);
        }
        // 设置英文单词和中文意思
        holder.englishView.setText(word.getWord());
        holder.chineseView.setText(word.getWordMeaning());
        // 根据选择模式显示不同的布局
        if (selectMode) {
            // 选择模式下显示复选框，隐藏详情按钮
            holder.selectView.setVisibility(View.VISIBLE);
            holder.detailsView.setVisibility(View.GONE);
            // 根据选择状态设置复选框图片
            if (word.isSelected()) {
                holder.selectView.setImageDrawable(selectedIcon);
            } else {
                holder.selectView.setImageDrawable(unselectedIcon);
            }
        } else {
            // 非选择模式下显示详情按钮，隐藏复选框
            holder.selectView.setVisibility(View.GONE);
            holder.detailsView.setVisibility(View.VISIBLE);
        }
        // 遮挡释义
        if (word.isMask()) {
            holder.maskView.setVisibility(View.VISIBLE);
            // 使用View.INVISIBLE，保留释义的占位
            holder.chineseView.setVisibility(View.INVISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
            holder.chineseView.setVisibility(View.VISIBLE);
        }
    }

    // 当前词删除点击回调
    public interface OnDeleteListener {
        void onDelete(Word word);
    }
    // 分组回调
    public interface OnSectionClickListener {
        void onSectionClick(String index);
    }
    // 条目回调
    public interface OnItemClickListener {
        void onItemClick(Word word);
    }
    // 发音回调
    public interface OnPlayListener {
        void onPlay(int position, Word word);
    }

    // 单词条目
    class WordViewHolder extends RecyclerView.ViewHolder {
        View footView;
        TextView deleteView;
        ImageView selectView;
        TextView headView;
        TextView englishView;
        TextView chineseView;
        View maskView;
        View detailsView;

        /**
         * Finds the row's child views once and attaches the click handlers for delete, row, mask
         * and play.
         */
        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            englishView = itemView.findViewById(R.id.english);
            chineseView = itemView.findViewById(R.id.chinese);
            headView = itemView.findViewById(R.id.head);
            footView = itemView.findViewById(R.id.foot);
            deleteView = itemView.findViewById(R.id.delete);
            selectView = itemView.findViewById(R.id.select);
            maskView = itemView.findViewById(R.id.chineseMask);
            detailsView = itemView.findViewById(R.id.wordDetails);
            // 点击删除：触发删除回调，并从可见列表和原列表中删除该项
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        // 触发删除监听器
                        int position = getAdapterPosition();
                        // 检查位置是否有效
                        if (position < 0) {
                            return;
                        }
                        // The listener is called before the row is removed. The flags are read
                        // before removal because positions shift afterwards.
                        onDeleteListener.onDelete(visibleWords.get(position));
                        // 获取项目类型
                        int flag = WordListAdapter.this.getItemViewType(position);
                        // 如果位置既是头部又是尾部
                        if ((flag & FLAG_HEADER) != 0
                                && (flag & FLAG_FOOTER) != 0) {
                            // A row that is both header and footer is the only word in its
                            // section, so the section click listener gets that section's index
                            // letter after this delete.
                            if (onSectionClickListener != null) {
                                // 通知该分组的索引
                                onSectionClickListener.onSectionClick(
                                        indexLetter(
                                                visibleWords.get(position).getWord()));
                            }
                        }
                        // 从可见词列表中移除当前位置的单词
                        Word word = visibleWords.remove(position);
                        // 在原列表中找到并移除该单词
                        if (allWords != null) {
                            // Removes only the first entry in the stashed list whose word string
                            // equals the deleted word.
                            for (int i = 0; i < allWords.size(); ++i) {
                                if (allWords.get(i).getWord().equals(word.getWord())) {
                                    allWords.remove(i);
                                    break;
                                }
                            }
                        }
                        // 通知适配器某项已移除
                        notifyItemRemoved(position);
                        // The rows before and after the gap are redrawn because their header and
                        // footer flags may change once the neighbor is gone.
                        if (position > 0) {
                            notifyItemChanged(position - 1);
                        }
                        if (position < visibleWords.size()) {
                            notifyItemChanged(position);
                        }
                    }
                }
            });
            // 设置单词项点击事件
            LinearLayout wordLayout = itemView.findViewById(R.id.word_layout);
            // In select mode a tap toggles the word and redraws only its icon through the payload;
            // otherwise it goes to the item listener.
            wordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    // 选择模式下的点击
                    if (selectMode) {
                        Word word = visibleWords.get(position);
                        // 切换单词的选中状态
                        word.setSelected(!word.isSelected());
                        // 只更新当前项的选择状态显示
                        notifyItemChanged(position, PAYLOAD_SELECT);
                    } else if (onItemClickListener != null) {
                        // 非选择模式下的点击
                        onItemClickListener.onItemClick(
                                visibleWords.get(position));
                    }
                }
            });
            // 给中文遮罩添加点击事件
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    // Clears the mask for good on this Word, then redraws the row so its meaning
                    // shows; the tap is logged with the word.
                    visibleWords.get(position).setMask(false);
                    notifyItemChanged(position);
                    BehaviourLogUtils.sendBehaviourLog(maskView.getContext(),
                            "-word-book-detail-mask-click",
                            BehaviourLogUtils.getValueMap()
                                    .putValue("keyName","生词本-所有单词-点击去除单词释义上的遮挡")
                                    .putValue("word",visibleWords.get(position).getWord()));
                }
            });
            // 给每个单词条目添加点击播放功能
            detailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a play listener nothing happens, and no log is sent either.
                    if (onPlayListener != null) {
                        int position = getAdapterPosition();
                        if (position < 0) {
                            return;
                        }
                        onPlayListener.onPlay(position, visibleWords.get(position));
                        BehaviourLogUtils.sendBehaviourLog(detailsView.getContext(),
                                "-word-book-detail-word-item-play-click",
                                BehaviourLogUtils.getValueMap()
                                        .putValue("keyName","生词本-所有单词-点击单词的播放")
                                        .putValue("word",visibleWords.get(position).getWord()));
                    }
                }
            });
        }
    }
}
