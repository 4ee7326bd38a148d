/*
 * Binds each Comment in a caller-supplied list to a recycled row view for an Android list. Each
 * row shows the author's avatar and name, a relative time label, the text, an optional audio clip,
 * an optional image, an optional translation or follow-read score, and a like toggle. getView
 * inflates the row layout once per new view and caches the child lookups in a ViewHolder stored as
 * the view's tag. Like taps change the Comment's count in place and call CommentDataMan, whose
 * stored flag decides which like icon each row shows.
 */
package com.tormevex.comment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.basic.GlobalHelper;
import com.pelterio.radishdict.PublishAudioPlayer;
import com.tormevex.tools.imageviewer.ImageViewerHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the caller's later edits show up after
     * notifyDataSetChanged; like taps also change the counts of these same objects.
     */
    private List<Comment> list;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Reference text for follow-read scoring; when it is non-empty, the translation area shows a
     * graded comparison and a score instead of plain text.
     */
    private String followRead;

    /**
     * Only the list, an inflater built from the context, and the context are kept; the context is
     * reused later for profile navigation and the image viewer.
     */
    public CommentAdapter(Context c, List<Comment> list, final Handler handler) {
        this.list = list;
        this.inflater = LayoutInflater.from(c);
        this.context = c;
    }

    /**
     * Read during binding, so rows that are already on screen change only after the list is
     * refreshed.
     */
    public void setFollowRead(String str) {
        followRead = str;

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Every optional section below sets its visibility in both branches, because a recycled row
     * still carries the state of whatever comment it showed last.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment bean = list.get(position);
        ViewHolder holder = null;
        // New rows are inflated without attaching to the parent, as ListView requires, and the
        // holder is stored as the tag so recycled rows skip the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.rcomment_followcomment_item, parent, false);

            holder.commentItemImg = (ImageView) convertView
                    .findViewById(R.id.commentItemImg);

            holder.commentNickname = (TextView) convertView
                    .findViewById(R.id.commentNickname);
            holder.commentItemTime = (TextView) convertView
                    .findViewById(R.id.commentItemTime);
            holder.commentItemContent = (TextView) convertView
                    .findViewById(R.id.commentItemContent);


            holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

            holder.player = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
            holder.zanImage = (ImageView) convertView.findViewById(R.id.zanimage);
            holder.zanText = (TextView) convertView.findViewById(R.id.zanText);

            holder.playContainer = convertView.findViewById(R.id.playContainer);
            holder.translateBtn = (ImageView) convertView.findViewById(R.id.fanyiBtn);
            holder.translateText = (TextView) convertView.findViewById(R.id.translateText);
            holder.translateSource = (TextView) convertView.findViewById(R.id.translateSource);
            holder.scoresText = (TextView) convertView.findViewById(R.id.scoresText);

            // Fonts are set only when the row is created, because a typeface stays on the view
            // when it is recycled.
            FontUtils.populateRobotLight(holder.commentNickname);
            FontUtils.populateRobotLight(holder.commentItemContent);
            FontUtils.populateRobotLight(holder.translateText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any URL starting with "http", which also covers https, loads as a circular avatar;
        // otherwise the bitmap is cleared so a recycled row doesn't keep the previous author's
        // picture.
        if (!TextUtils.isEmpty(bean.getFromImgUrl())
                && bean.getFromImgUrl().startsWith("http")) {
            ImageManager.bindCircleImage(holder.commentItemImg,
                    bean.getFromImgUrl(), 100);
        } else {
            holder.commentItemImg.setImageBitmap(null);
        }
        holder.commentNickname.setText(bean.getFromLabel());

        // Both the nickname and the avatar are wired to open the author's page by id.
        GlobalHelper.bindToQuanziIndex(holder.commentNickname, context, bean.getFromId());
        GlobalHelper.bindToQuanziIndex(holder.commentItemImg, context, bean.getFromId());

        Date date = new Date(bean.getCreateTime());
        Date today = new Date();
        String timeStr = "";
        // For a comment made today, the label is whole hours elapsed, using integer division by
        // 3,600,000 ms: 3.5 hours ago gives 3 and "3小时前", and anything under an hour gives 0 and
        // falls through to "刚刚".
        if (TimeUtil.isTheDay(date, today)) {
            long longtime = (today.getTime() - bean.getCreateTime()) / (60 * 60 * 1000);
            if (longtime > 0) {
                timeStr = longtime + "小时前";
            } else {
                timeStr = "刚刚";
            }
        } else if (TimeUtil.isTheDay(bean.getCreateTime() + 24 * 60 * 60 * 1000, today)) {
            timeStr = "昨天";
        } else {
            // Older comments show a fixed yyyy-MM-dd date; the English locale keeps the digits
            // ASCII whatever the device language.
            SimpleDateFormat sdf2 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.ENGLISH);
            timeStr = sdf2.format(date);
        }
        holder.commentItemTime.setText(timeStr);
        // Empty content hides the text view completely instead of leaving a blank line in the row.
        if (TextUtils.isEmpty(bean.getContent())) {
            holder.commentItemContent.setVisibility(View.GONE);
        } else {
            holder.commentItemContent.setVisibility(View.VISIBLE);

            holder.commentItemContent.setText(bean.getContent());

            NewsUtils.populateComment(holder.commentItemContent, bean.getContent());
        }
        // The typeface is reapplied on every bind, after NewsUtils has formatted the content.
        holder.commentItemContent.setTypeface(ETApplication.getRobotTypeFace(),
                Typeface.NORMAL);

        String url = bean.getSpeakUrl();
        // Both the player and its container are hidden unless the audio URL starts with "http".
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            holder.player.setVisibility(View.GONE);
            holder.playContainer.setVisibility(View.GONE);
        } else {
            holder.player.setVisibility(View.VISIBLE);
            holder.playContainer.setVisibility(View.VISIBLE);

            // Integer division truncates, so a speak time of 4500 gives a length of 4.
            holder.player.setAudioLength(bean.getSpeakTime() / 1000);
            holder.player.setAudioTarget(bean.getSpeakUrl(), true);
        }

        // The null check lets a layout that lacks the main image view still bind.
        if (holder.mainimage != null) {
            if (TextUtils.isEmpty(bean.getImgUrl()) || !bean.getImgUrl().startsWith("http")) {
                holder.mainimage.setVisibility(View.GONE);
                holder.mainimage.setOnClickListener(null);
            } else {
                holder.mainimage.setVisibility(View.VISIBLE);
                ImageManager.bindImage(holder.mainimage, bean.getImgUrl());
                // The listener reads the URL from the captured bean when it is tapped, so it
                // always matches the comment this row was bound to.
                holder.mainimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(bean.getImgUrl()))
                            ImageViewerHelper.showImage(context, bean.getImgUrl());
                    }
                });
            }
        }

        // Any exception in this translation block is caught, so the like section below still gets
        // bound.
        try {
            if (!TextUtils.isEmpty(followRead)) {
                if (TextUtils.isEmpty(bean.getTranslateText())) {
                    holder.translateText.setVisibility(View.GONE);
                    holder.scoresText.setVisibility(View.GONE);
                } else {
                    // A score is shown only when the comment has both a playable audio URL and
                    // translated text; otherwise both views are hidden even though follow-read
                    // mode is on.
                    if (!TextUtils.isEmpty(url) && url.startsWith("http") && !TextUtils.isEmpty(bean.getTranslateText())) {
                        holder.translateText.setVisibility(View.VISIBLE);
                        holder.scoresText.setVisibility(View.VISIBLE);

                        FollowReadUtils.populateReads(holder.translateText, bean.getTranslateText(), followRead);

                        // The score compares the comment's translated text with the reference, and
                        // "分" is appended as the unit.
                        int read = FollowReadUtils.markReadScores(bean.getTranslateText(), followRead);

                        holder.scoresText.setText(read + "分");
                    } else {
                        holder.translateText.setVisibility(View.GONE);
                        holder.scoresText.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without follow-read text, the score is always hidden and any translated text is
                // shown plainly.
                holder.translateText.setVisibility(View.GONE);
                holder.scoresText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bean.getTranslateText())) {
                    holder.translateText.setText(bean.getTranslateText());
                    holder.translateText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }

        holder.zanText.setText(bean.getUps() + "");

        // These are copied into final locals because the click listener needs them; they belong to
        // the row, not to the bean.
        final TextView zanText = holder.zanText;
        final ImageView zanImage = holder.zanImage;
        holder.zanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the previous one are dropped, so a double tap doesn't send
                // an add and a cancel back to back.
                if (ClickUtils.isFastDoubleClick(800)) return;
                // The state is read from the stored like flag, not from the view, and the count
                // and icon change at once on the in-memory bean; the flag itself changes only
                // after the server request completes.
                if (CommentDataMan.getCommentDataMan().isUps(String.valueOf(bean.getId()))) {
                    zanImage.setImageResource(R.drawable.rcomment_zan_blur);
                    zanText.setTextColor(0xffaaaaaa);

                    bean.setUps(bean.getUps() - 1);

                    zanText.setText(bean.getUps() + "");

                    CommentDataMan.getCommentDataMan().cancelUpComment(String.valueOf(bean.getId()));
                } else {
                    zanImage.setImageResource(R.drawable.rcomment_zan);
                    zanText.setTextColor(0xffbe1029);

                    bean.setUps(bean.getUps() + 1);

                    zanText.setText(bean.getUps() + "");

                    CommentDataMan.getCommentDataMan().addUpComment(String.valueOf(bean.getId()));
                }
            }
        });

        // Runs on every bind so that a recycled row reflects this comment's stored like flag, not
        // the previous one's.
        if (CommentDataMan.getCommentDataMan().isUps(String.valueOf(bean.getId()))) {
            zanText.setTextColor(0xffbe1029);
            holder.zanImage.setImageResource(R.drawable.rcomment_zan);
        } else {
            holder.zanImage.setImageResource(R.drawable.rcomment_zan_blur);
            zanText.setTextColor(0xffaaaaaa);
        }

        return convertView;
    }


    private final class ViewHolder {

        public ImageView commentItemImg;

        public TextView commentNickname, commentItemTime, commentItemContent,
                translateSource, translateText, scoresText;

        public ImageView translateBtn;

        public ImageView mainimage;

        public TextView zanText;
        public ImageView zanImage;

        public PublishAudioPlayer player;

        public View playContainer;

    }

}
