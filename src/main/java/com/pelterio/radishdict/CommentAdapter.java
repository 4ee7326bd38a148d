/*
 * Feeds a RecyclerView with a reader's info header followed by that reader's comments, all drawn
 * from one list of Comment objects. Position 0 is bound as the header, with avatar, name, speak
 * time and score. Every later position is bound as a comment row with date, score, text, an audio
 * player, and report and delete buttons. The view type from getItemViewType decides which holder
 * onCreateViewHolder inflates, and onBindViewHolder then branches on the holder's class. Row
 * clicks look up their Comment by adapter position in the shared list, and share and delete clicks
 * go to listeners the host sets.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.comment.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes that getItemViewType returns and that onCreateViewHolder matches to choose
     * between the header layout and the comment layout.
     */
    private final int VIEW_TYPE_INFO = 1;
    private final int VIEW_TYPE_COMMENT = 2;

    /**
     * Backing list for every row, with the header at index 0; setComments replaces it with the
     * caller's own list, and after that addComments and removeComment change that list directly.
     */
    private List<Comment> comments;

    private Activity activity;

    private OnShareListener shareListener;
    private OnDeleteListener deleteListener;

    /**
     * Holder for the header row at position 0; its share button reads the listener at click time,
     * so the listener may be set after the holder is built.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder{

        private ImageView avatarView;
        private TextView  userNameView;
        private TextView  readTimeView;
        private TextView  readMarkView;
        private TextView  shareView;

        public InfoViewHolder(@NonNull View itemView) {
            super(itemView);
            shareView = itemView.findViewById(R.id.tv_share_achivement);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            readMarkView = itemView.findViewById(R.id.tv_read_mark);
            readTimeView = itemView.findViewById(R.id.tv_read_time);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareListener.onClick();
                }
            });
        }
    }

    /**
     * Holder for each comment row; its buttons find their Comment from the adapter position at
     * click time, so they stay correct after inserts and removals shift the rows.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder{

        private View rootView;

        private ImageView avatarView;
        private TextView nameView;
        private TextView dateView;
        private TextView contentView;
        private TextView markView;
        private TextView titleView;
        private TextView tv_date;

        private ImageView reportButton;
        private ImageView deleteButton;
        private PublishAudioPlayer audioPlayer;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.tv_title);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            dateView = itemView.findViewById(R.id.tv_date);
            markView = itemView.findViewById(R.id.tv_mark);
            audioPlayer = itemView.findViewById(R.id.iv_speak_bubble);
            contentView = itemView.findViewById(R.id.tv_comment);
            reportButton = itemView.findViewById(R.id.report);
            deleteButton = itemView.findViewById(R.id.delete);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is being removed or the data was just reset, so
                    // the click is dropped instead of indexing the list with -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Comment comment = comments.get(position);
                    // The comment id is narrowed to int and the sender id is parsed as a decimal
                    // int; a sender id that is not a whole number makes parseInt throw
                    // NumberFormatException.
                    ActivityLauncher.openReport(activity, (int)comment.getId(), Integer.parseInt(comment.getFromId()));
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A delete click does nothing until a listener is set; the row is not removed
                    // here, since removal happens only through removeComment.
                    if(deleteListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        deleteListener.onDelete(comments.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
    public CommentAdapter(Activity activity){
        comments = new ArrayList<>();
        this.activity = activity;
    }
    /**
     * Appends after the current rows and reports only the new range; for example, with 5 rows and
     * 3 new comments it reports 3 rows inserted starting at position 5.
     */
    public void addComments(List<Comment> comments0){
        int end = comments.size();
        int size = comments0.size();
        comments.addAll(comments0);
        notifyItemRangeInserted(end, size);
    }

    public void removeComment(Comment comment){
        // indexOf relies on Comment.equals; the check starts above 0, so the header row is never
        // removed, and a comment not in the list gives -1 and is ignored.
        int index = comments.indexOf(comment);
        if(index > 0 && index < comments.size()){
            comments.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Keeps the given list itself and redraws every row; a null list shows no rows because
     * getItemCount checks for null.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOnShareListener(OnShareListener shareListener){this.shareListener = shareListener;}

    @SuppressLint({"CheckResult", "SimpleDateFormat"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against a stale position after the list has shrunk; in that case the row keeps
        // whatever it showed before.
        if(position < 0 || position >= comments.size()){
            return;
        }
        Comment comment = comments.get(position);

        if(holder instanceof InfoViewHolder){
            InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
            ImageManager.bindCircleImage(infoViewHolder.avatarView, comment.getFromImgUrl(), 1000);
            infoViewHolder.userNameView.setText(comment.getFromLabel());
            // The speak time is in milliseconds, shown as minutes and seconds. For example, 83000
            // gives "01:23". Hours are not shown, so 3600000 gives "00:00". It is a length, so it
            // is formatted in UTC, where no zone offset shifts the minutes.
            SimpleDateFormat readTimeFormat = new SimpleDateFormat("mm:ss");
            readTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            infoViewHolder.readTimeView.setText(readTimeFormat.format(comment.getSpeakTime()));
            infoViewHolder.readMarkView.setText(comment.getScores() + "分");
        }else if(holder instanceof CommentViewHolder){
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            commentViewHolder.nameView.setText(comment.getFromLabel());
            ImageManager.bindCircleImage(commentViewHolder.avatarView, comment.getFromImgUrl(), 1000);
            // The creation date is formatted in the device's default time zone, unlike the speak
            // time in the header, which uses UTC.
            commentViewHolder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(comment.getCreateTime()));
            commentViewHolder.markView.setText(comment.getScores() + "分");
            commentViewHolder.contentView.setText(comment.getTranslateText());
            commentViewHolder.audioPlayer.setAudioTarget(comment.getSpeakUrl(),false);
            // Converts milliseconds to seconds for the player, so a speak time of 83000 gives 83.
            commentViewHolder.audioPlayer.setAudioLength(comment.getSpeakTime() / 1000L);
            // Position 0 is always the header, so the title shows only on position 1, the first
            // comment, and is hidden from position 2 on; both branches set visibility because
            // holders are reused.
            if(position > 1){
                commentViewHolder.titleView.setVisibility(View.GONE);
            }else{
                commentViewHolder.titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_INFO){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_item_reader_info, parent, false);
            return new InfoViewHolder(view);
        }else if(viewType == VIEW_TYPE_COMMENT){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_item_reader_comments, parent, false);
            return new CommentViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A negative position gets -1, which matches neither view type constant.
        if(position < 0){ return -1; }
        // the first item is shown as the reader's info header, the rest as comments
        return position == 0 ? VIEW_TYPE_INFO : VIEW_TYPE_COMMENT;
    }


    /**
     * Called with the Comment whose delete button was tapped.
     */
    public interface OnDeleteListener{
        void onDelete(Comment detial);
    }
    public interface OnShareListener{
        void onClick();
    }

}
