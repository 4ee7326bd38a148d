/*
 * Binds a home-feed list in which entries with id -1 become date headers and all others become
 * article cards. getItemViewType picks the type for each position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it from the same list. Tapping a card opens the
 * reading screen through openArticle. The list is held by reference, not copied.
 */
package com.pelterio.radishdict;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.read.ReadBrowserActivity;
import com.tormevex.base.MyHashMap;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.data.TataActicle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeArticleAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_ARTICLE = 2;
    private static final int VIEW_TYPE_CATEGORY = 4;

    /**
     * The constructor replaces this with its argument, which may be null, and getItemCount treats
     * null as empty.
     */
    private List<TataActicle> articles = new ArrayList<>();
    private FragmentActivity activity;

    public HomeArticleAdapter(FragmentActivity activity, List<TataActicle> articles) {
        this.articles = articles;
        this.activity = activity;
    }

    /**
     * Launches ReadBrowserActivity with the article id, then logs a read-browser click carrying
     * the id, title and type. The id is concatenated onto an empty string so it is stored as text.
     */
    private void openArticle(TataActicle acticle){
        ReadBrowserActivity.open(acticle.getId(), activity);

        MyHashMap myHashMap = new MyHashMap();
        myHashMap.put("id", "" + acticle.getId());
        myHashMap.put("title", acticle.getTitle());
        myHashMap.put("type", acticle.getType());

        BehaviourLogUtils.sendBehaviourLog(activity, "-read-browser-click",
                myHashMap.putValue("keyName", "在首页点击文章进入浏览界面")
        );
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so RecyclerView never calls the other callbacks,
        // which read articles without a null check.
        if (articles != null && articles.size() > 0) {
            return articles.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < articles.size()) {
            TataActicle item = articles.get(position);
            // An id of -1 marks a header row, and its title carries a timestamp rather than a
            // headline.
            if (item.getId() == -1) {
                return VIEW_TYPE_CATEGORY;
            }
        }
        return VIEW_TYPE_ARTICLE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TataActicle article = articles.get(position);
        if (article != null) {
            if (holder instanceof DateViewHolder) {
                DateViewHolder dateHolder = (DateViewHolder) holder;
                // The header title is parsed as epoch milliseconds. A non-numeric title throws
                // NumberFormatException here, because this path has no catch.
                Date date = new Date(Long.valueOf(article.getTitle()));
                // A header for today shows the fixed recommendation label. Other days show the
                // abbreviated month, day and weekday in UK English, following the MMM.dd E.
                // pattern.
                if (!DateUtils.isToday(date.getTime())) {
                    dateHolder.title.setText(new SimpleDateFormat("MMM.dd E.", Locale.UK).format(date));
                } else {
                    dateHolder.title.setText("为您推荐");
                }
            } else if (holder instanceof NewsViewHolder) {
                NewsViewHolder newsHolder = (NewsViewHolder) holder;
                newsHolder.title.setText(article.getTitle());
                newsHolder.subtitle.setText(article.getSubtitle());
                // Loads the cover with center crop and a corner radius argument of 4.
                ImageManager.bindRoundedCornersImageCenterCrop(newsHolder.cover, article.getImgUrl(), 4);

                // Both tags are cleared first, so a recycled holder never keeps a previous
                // article's level or word count when this article is unread or its parse fails.
                newsHolder.readTag.setText("");
                newsHolder.wordNum.setText("");
                if (article.isRead()) {
                    try {
                        // Converts the raw target map into a ReadActicle by reflection to read its
                        // level string and word count. Any exception, including a bad cast, is
                        // swallowed and leaves the tags cleared.
                        ReadActicle readActicle = ReflectionUtil.fillObjectByReflect(ReadActicle.class,
                                (Map) article.getTarget());
                        String level = readActicle.getLevelStr();
                        newsHolder.readTag.setText(level + "·" + article.getTypeName());

                        newsHolder.wordNum.setText(readActicle.getWordNum() + "词");
                    } catch (Exception e) {

                    }
                }

                // The listener is reattached on every bind, so it captures the article now bound
                // at this position.
                newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // openArticle already sends one log, so each tap produces two
                        // behaviour-log events with the same id, title and type.
                        openArticle(article);

                        MyHashMap map = new MyHashMap();
                        map.put("id", "" + article.getId());
                        map.put("title", article.getTitle());
                        map.put("type", article.getType());

                        BehaviourLogUtils.sendBehaviourLog(activity, "-home-read-item-click",
                                map.putValue("keyName", "首页-item点击")
                        );
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the header type, including unknown values, gets the article
        // card layout.
        if (viewType == VIEW_TYPE_CATEGORY) {
            View categoryView = LayoutInflater.from(activity).inflate(R.layout.listen_category_layout, parent, false);
            return new DateViewHolder(categoryView);
        } else {
            View articleView = LayoutInflater.from(activity).inflate(R.layout.listen_news_layout, parent, false);
            return new NewsViewHolder(articleView);
        }
    }

    /**
     * Looks up the card views once, so later binds reuse them instead of searching the layout
     * again.
     */
    static class NewsViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView wordNum;
        private TextView subtitle;
        private TextView readTag;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.ig_cover);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            title = itemView.findViewById(R.id.tv_title);
            readTag = itemView.findViewById(R.id.tv_read_tag);
            wordNum = itemView.findViewById(R.id.tv_word_num);
        }
    }

    static class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
