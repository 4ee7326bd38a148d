/*
 * Drives a RecyclerView of daily-sentence items: each shows the part of the subtitle after its
 * last '.', the title as word-clickable text, a date and a background, and supports article audio
 * playback, follow-read recording with speech recognition, sharing and speed changes. Click
 * handlers in the view holder mostly post a string payload through notifyItemChanged, and the
 * three-argument onBindViewHolder dispatches it to a helper acting on that item's holder. The
 * shared state lives in adapter fields: the saved playback position, the selected and playing
 * positions, the speed index and the recording flags. A recording runs startRecording, then
 * stopRecording (by button, timer or recognition failure), then createComment when a result
 * arrives.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.speech.RecognitionManager;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.TextViewUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.FollowReadUtils;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;
import app.speech.AudioFileUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class DailySentenceAdapter2 extends RecyclerView.Adapter<DailySentenceAdapter2.DailySentenceViewHolder> {

    /**
     * readMode values: MODE_AUTO_READ makes the next playback completion start a recording by
     * itself, and every user click on play, read, Chinese text or word pronunciation sets
     * MODE_NONE.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_AUTO_READ = 1;
    /**
     * Payload strings for notifyItemChanged; the partial bind switches on them, and any other
     * string is parsed as a voice volume, so a new action must be added to that switch or it will
     * reach Integer.parseInt.
     */
    private static final String ACTION_CHANGE_PLAY_STATUS = "change_play_status";
    private static final String ACTION_PLAY_SPELL = "play_spell";
    private static final String ACTION_READ = "read";
    private static final String ACTION_END_READ = "end_read";
    private static final String ACTION_STOP_READ = "stop_read";
    private static final String ACTION_CHANGE_PLAY_STATUS_DISPLAY = "change_play_status_display";
    private static final String ACTION_SHARE_IT = "share_it";
    private static final String ACTION_SPEED_CHANGE = "speed_change";
    /**
     * The public actions can also be posted by the host through notifyItemChanged.
     */
    public static final String ACTION_LISTENER_FAIL = "listener_fail";
    public static final String ACTION_DATA_LIST_FAIL = "data_list_fail";
    public static final String ACTION_DATA_LIST_RETRY = "data_list_retry";
    public static final String ACTION_PERMISSION_CREATED = "permission_created";
    private int readMode = 0;
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so January is index 0.
     */
    private String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
    /**
     * Picked by day of month modulo the array length: day 15 gives 15 % 7 = 1, the second
     * drawable, and the same day number always gets the same background.
     */
    private int[] backgroundResIds
            = {R.drawable.daily_sentence_bg1,
            R.drawable.daily_sentence_bg2,
            R.drawable.daily_sentence_bg3,
            R.drawable.daily_sentence_bg4,
            R.drawable.daily_sentence_bg5,
            R.drawable.daily_sentence_bg6,
            R.drawable.daily_sentence_bg7,};

    /**
     * Labels and speeds are parallel arrays read at speedIndex, so they must keep the same length,
     * since switchSpeed cycles modulo speedLabels.length.
     */
    private String[] speedLabels = new String[]{"慢速", "常速", "快速"};
    private float[] speedValues = new float[]{0.5f, 1f, 1.5f};
    /**
     * Restored from preferences in the constructor; 1 selects the 1f speed.
     */
    private int speedIndex = 1;
    private List<TataActicle> articles = new ArrayList<>();
    /**
     * Item that a recording or share acts on; recognizer volume updates are posted to this
     * position.
     */
    private int selectedPosition;
    /**
     * Item whose audio was started by playArticle with change true; -1 until then, so every item
     * binds with its pause icon shown.
     */
    private int playingPosition = -1;
    private CommentListener commentListener;
    /**
     * Most recent comment from createComment; the quit and view-score buttons refuse to act while
     * it is null.
     */
    private Comment lastComment;
    /**
     * Shared by startRecording and the end, quit and view-score buttons, which each refuse clicks
     * within 1000 ms of it.
     */
    private long lastClickTime;
    private QueryWordPopup wordPopup;
    Activity activity;
    private Timer timer;
    /**
     * Set by stopRecording and cleared by createComment; the view-score button refuses to open
     * while it is true.
     */
    private boolean isProcessingRecord;
    /**
     * Cleared at each recording start and set by stopRecording; it tells the recognition onResult
     * callback that the user has finished, so the next result creates the comment.
     */
    private boolean shouldSubmitComment;
    private ReadStateListener readStateListener;
    private PermissionRequester permissionRequester;
    private WordClickListener wordClickListener;
    // 跟读或发音前保存的播放位置，-1 表示无
    private int originalVolume = -1;
    /**
     * Multiplied by the article's speakTime to size the auto-stop timer in startRecording.
     */
    private float durationFactor = 1.5f;
    /**
     * startTime and endTime bracket a recording; their difference becomes the comment's speak
     * time.
     */
    private long startTime;
    private long endTime;
    /**
     * Accumulates recognition results in arrival order; emptied at each recording start.
     */
    private StringBuilder recognizedText = new StringBuilder();

    /**
     * Restores the speed index saved under a product-prefixed key, applies that speed to the
     * player at once, and gives the recognizer an audio file path that later serves as the
     * comment's speak URL and the listen button's playback source.
     */
    public DailySentenceAdapter2(Activity activity, int autoRead) {
        this.activity = activity;
        this.readMode = autoRead;
        speedIndex = SuperDataMan.getPref(UserConfig.product + "daily_sentence_speed_index", 1);
        AudioPlayerUtil.setSpeed(this.speedValues[this.speedIndex]);
        RecognitionManager.getInstance().setAudioPath(AudioFileUtil.newAudioFilePath());
    }

    /**
     * Used for ACTION_PLAY_SPELL when a word's pronunciation plays from the popup, so the item
     * shows paused and its next tap goes through the resume branch of togglePlayback.
     */
    private void showPauseIcon(DailySentenceViewHolder holder) {
        holder.pauseIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a follow-read Comment from the recognized text and the article, hands it to the
     * listener and keeps it as lastComment; when the user is not logged in nothing happens, so
     * isProcessingRecord keeps the value stopRecording gave it.
     */
    private void createComment(TataActicle article) {
        if (UserDataMan.getUserDataMan().isLogin()) {
            User user = UserDataMan.getUserDataMan().getUser();
            String headImgUrl = user.getHeadImgUrl();
            Comment comment = new Comment();
            comment.setSource("baike");
            // The score compares the recognized text with the article title; the next line clamps
            // a negative score to 0.
            comment.setScores(FollowReadUtils.markReadScores(recognizedText.toString(), article.getTitle()));
            comment.setScores(Math.max(comment.getScores(), 0));
            comment.setContent(article.getTitle());
            comment.setTranslateText(recognizedText.toString());
            comment.setTargetId(String.valueOf(article.getId()));
            comment.setFromId(String.valueOf(user.getUserId()));
            comment.setFromLabel(user.getNickname());
            comment.setFromImgUrl(headImgUrl);
            comment.setCreateTime(new Date().getTime());
            comment.setContentType(1);
            comment.setToTargetId("0");
            comment.setTargetTitle(article.getTitle());
            // Keeps the text after the last '.': "abc.你好" gives "你好"; with no '.' the index is -1
            // and the whole subtitle is kept; with '.' as the last character only "." remains.
            int index = article.getSubtitle().lastIndexOf('.');
            comment.setTargetSubtitle(article.getSubtitle().substring(index + 1 < article.getSubtitle().length() ? index + 1 : index));
            // Milliseconds from startRecording to stopRecording.
            comment.setSpeakTime(endTime - startTime);
            comment.setSpeakUrl(RecognitionManager.getInstance().getAudioPath());

            if (commentListener != null) {
                commentListener.onComment(comment);
            }

            // Clearing the flag here unlocks the view-score button, which then opens this comment.
            lastComment = comment;
            isProcessingRecord = false;
        }
    }

    /**
     * Shares the article at selectedPosition, which ACTION_SHARE_IT sets just before calling,
     * building a share link for ShareDialog2.
     */
    private void shareArticle() {
        BaikeActicle baikeActicle = toBaikeArticle(articles.get(selectedPosition));
        String title = baikeActicle.getTitle();
        ClientMetadata clientMetaData = ClientMetadata.getInstance(ETApplication.getInstance());
        String imei = clientMetaData.getImeiStr();
        String aUId = clientMetaData.getAuid();
        User user = UserDataMan.getUserDataMan().getUser();
        String shareUrl;
        // Logged-out link carries the device identifiers and the URL-encoded title.
        if (user == null) {
            shareUrl = "https://share.example/listenshare.html?id=" + baikeActicle.getId() + "&type=listen&product=" + UserConfig.product +
                    "&imei=" + imei + "&aId=" + aUId + "&title=" + Uri.encode(title);
        } else {
            try {
                // In the logged-in link the title is appended unencoded, so each '&' becomes a
                // space to keep it from starting a new query parameter; the dialog also gets this
                // altered title.
                title = title.replace("&", " ");
            } catch (Exception e) {

            }
            String openId = user.getOpenId();

            // MD5 of "<id>-audio-<openId>", sent in the link alongside the id and openId it was
            // built from.
            String digest = Md5Util.MD5(baikeActicle.getId() + "-audio-" + openId);

            String loginType = user.getLoginType();
            shareUrl = "https://share.example/listenshare.html?id=" + baikeActicle.getId() + "&type=listen&" + "product=" + UserConfig.product +
                    "&imei=" + imei + "&aId=" + aUId + "&uId=" + openId + "&lType=" + loginType + "&digest=" + digest + "&title=" + title;
        }

        String imgUrl = baikeActicle.getImgUrl();
        ShareDialog2 shareDialog = new ShareDialog2(activity, title, "listen", shareUrl, imgUrl, baikeActicle.getId(), baikeActicle.getUserName());
        shareDialog.show();
    }

    /**
     * Cycles the speed: index 1 goes to 2 (1.5f), 2 wraps to 0 (0.5f). It saves and applies the
     * new speed at once but relabels only this holder; other items show it on their next full
     * bind.
     */
    private void switchSpeed(DailySentenceViewHolder holder) {
        speedIndex = (speedIndex + 1) % speedLabels.length;
        SuperDataMan.savePref(UserConfig.product + "daily_sentence_speed_index", speedIndex);
        AudioPlayerUtil.setSpeed(speedValues[speedIndex]);
        holder.speedText.setText(speedLabels[speedIndex]);
        BehaviourLogUtils.sendBehaviourLog(activity, "-daily-sentence-switch-speed-of-speech", BehaviourLogUtils.getValueMap()
                .putValue("keyName", "每日一句-切换语速")
                .putValue("speedMode", speedLabels[speedIndex]));
    }

    /**
     * Package-private and final so StopReadTask can end a recording from its timer. Cancelling the
     * timer first keeps a manual stop from being followed by a second, timed one; the flags are
     * set before stopListening so the final recognition result triggers createComment.
     */
    final void stopRecording(DailySentenceViewHolder holder, int position) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isProcessingRecord = true;
        shouldSubmitComment = true;
        endTime = System.currentTimeMillis();
        RecognitionManager.getInstance().stopListening();
        holder.voicePrintView.stop();
        holder.recordingLayout.setVisibility(View.GONE);
        holder.listenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the untyped target to a BaikeActicle by serializing it to JSON and parsing that
     * back with Gson; fields missing from the JSON keep their defaults.
     */
    private BaikeActicle toBaikeArticle(TataActicle article) {
        Object obj = article.getTarget();
        String json = ETMan.getMananger().getGson().toJson(obj);
        return ETMan.getMananger().getGson().fromJson(json, BaikeActicle.class);
    }

    /**
     * Without record permission it only asks the PermissionRequester and returns with no state
     * changed; ACTION_PERMISSION_CREATED maps back to this method so the recording can be started
     * again.
     */
    private void startRecording(DailySentenceViewHolder holder, int position) {
        if (!PermissionUtils.isRecordPermissioned()) {
            if (permissionRequester != null) {
                String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
                permissionRequester.requestPermissions(permissions);
            }
            return;
        }
        // Swaps the normal controls for the recording layout and pauses article audio before the
        // microphone opens.
        holder.itemLayout.setVisibility(View.GONE);
        holder.playStatusButton.setVisibility(View.GONE);
        holder.pauseIcon.setVisibility(View.GONE);
        holder.voicePrintView.start();
        holder.recordingLayout.setVisibility(View.VISIBLE);
        if (readStateListener != null) {
            readStateListener.onReadStarted();
        }
        AudioPlayerUtil.pause();

        // Saves the playback position only when none is saved, so a position kept earlier by the
        // word popup survives; togglePlayback later reloads the article and playArticle seeks back
        // to it.
        if (originalVolume == -1) {
            originalVolume = AudioPlayerUtil.getCurrentPositionMs();
        }
        selectedPosition = position;
        lastClickTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        // Clearing the text and the flag before startListening keeps results and the stop state of
        // an earlier recording out of this one.
        recognizedText.delete(0, recognizedText.length());
        shouldSubmitComment = false;
        RecognitionManager.getInstance().startListening(activity, new RecognitionManager.RecognitionCallback() {
            @Override
            public void onVolumeChanged(int volume) {
                // Sent as a numeric string payload, which the partial bind's default branch parses
                // into the voice print view's volume.
                notifyItemChanged(selectedPosition, "" + volume);
            }

            @Override
            public void onResult(String result, boolean isLast) {
                recognizedText.append(result);
                // Results arriving before the user stops only accumulate; once stopped, each
                // arriving result calls createComment.
                if (shouldSubmitComment) {
                    createComment(articles.get(position));
                }
            }

            @Override
            public void fail(String error) {
                ToastUtils.show("识别失败");
                // A failure while still recording stops it first; createComment runs either way,
                // with whatever text has been recognized so far.
                if (!shouldSubmitComment) {
                    stopRecording(holder, position);
                }
                createComment(articles.get(position));
            }
        });

        // Auto-stop delay in ms is speakTime × durationFactor + 100000: speakTime 4000 with factor
        // 1.5 gives 6000 + 100000 = 106000 ms.
        BaikeActicle baikeActicle = toBaikeArticle(articles.get(position));
        timer = new Timer();
        timer.schedule(new StopReadTask(this, holder, position),
                (long) (baikeActicle.getSpeakTime() * durationFactor + 100000f));
    }

    /**
     * A visible pause icon means paused. With no saved position it simply resumes; with one, the
     * player was paused for reading or a word or was released, so the article is reloaded through
     * playArticle(false), whose success seeks to the saved position. Without network it returns
     * before the icon flips, leaving it paused.
     */
    private void togglePlayback(DailySentenceViewHolder holder, int position) {
        if (holder.pauseIcon.getVisibility() == View.VISIBLE) {
            if (originalVolume == -1) {
                AudioPlayerUtil.resume();
            } else {
                if (!AndroidUtils.isNetworkConnected(activity)) {
                    ToastUtils.show("网络连接失败");
                    return;
                }

                playArticle(position, false);
            }
        } else {
            AudioPlayerUtil.pause();
        }
        togglePauseIcon(holder);
    }

    /**
     * Flips only the icon and leaves the player alone; playArticle uses it through
     * ACTION_CHANGE_PLAY_STATUS_DISPLAY when playback finishes.
     */
    private void togglePauseIcon(DailySentenceViewHolder holder) {
        if (holder.pauseIcon.getVisibility() == View.VISIBLE) {
            holder.pauseIcon.setVisibility(View.GONE);
        } else {
            holder.pauseIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the normal layout and releases the player; the position saved by startRecording
     * makes the next play tap reload the article and seek back.
     */
    private void endReading(DailySentenceViewHolder holder, int position) {
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.listenLayout.setVisibility(View.GONE);
        holder.playStatusButton.setVisibility(View.VISIBLE);
        holder.pauseIcon.setVisibility(View.VISIBLE);
        if (readStateListener != null) {
            readStateListener.onReadEnded();
        }
        AudioPlayerUtil.release();
    }

    @Override
    public void onBindViewHolder(@NonNull DailySentenceViewHolder holder, int position) {
        TataActicle article = articles.get(position);
        int index = article.getSubtitle().lastIndexOf('.');
        // Same subtitle cut as in createComment, rendered as HTML.
        holder.chineseText.setText(Html.fromHtml(article.getSubtitle().substring(index + 1 < article.getSubtitle().length() ? index + 1 : index)));
        holder.bindWordClick(article.getTitle());
        Calendar calendar = Calendar.getInstance();
        // Day and month come from the article's createTime in the device time zone.
        calendar.setTimeInMillis(article.getCreateTime());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        holder.dayText.setText(String.valueOf(day));
        holder.monthText.setText(monthNames[calendar.get(Calendar.MONTH)]);
        ImageManager.bindImage(holder.backgroundImage, backgroundResIds[day % backgroundResIds.length]);
        // Only the playing item hides its pause icon; playArticle with change true rebinds every
        // item so the previous one shows paused again.
        if (playingPosition == position) {
            holder.pauseIcon.setVisibility(View.GONE);
        } else {
            holder.pauseIcon.setVisibility(View.VISIBLE);
        }
        holder.speedText.setText(speedLabels[speedIndex]);
    }

    /**
     * With no payload the full bind runs through super; otherwise only the first payload is read
     * and dispatched.
     */
    @Override
    public void onBindViewHolder(
            @NonNull DailySentenceViewHolder holder, @SuppressLint("RecyclerView") int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            switch (((String) payloads.get(0))) {
                case ACTION_READ:
                case ACTION_PERMISSION_CREATED:
                    // 开始语音识别
                    startRecording(holder, position);
                    break;
                case ACTION_STOP_READ:
                    // 停止语音识别
                    stopRecording(holder, position);
                    break;
                case ACTION_END_READ:
                    // 结束跟读模式
                    endReading(holder, position);
                    break;
                case ACTION_CHANGE_PLAY_STATUS:
                    // 切换播放/暂停
                    togglePlayback(holder, position);
                    break;
                case ACTION_CHANGE_PLAY_STATUS_DISPLAY:
                    togglePauseIcon(holder);
                    break;
                case ACTION_LISTENER_FAIL:
                    holder.pauseIcon.setVisibility(View.VISIBLE);
                    break;
                case ACTION_DATA_LIST_FAIL:
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.playStatusButton.setVisibility(View.GONE);
                    holder.pauseIcon.setVisibility(View.GONE);
                    break;
                case ACTION_DATA_LIST_RETRY:
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.playStatusButton.setVisibility(View.VISIBLE);
                    holder.pauseIcon.setVisibility(View.VISIBLE);
                    break;
                case ACTION_SHARE_IT:
                    selectedPosition = position;
                    shareArticle();
                    break;
                case ACTION_SPEED_CHANGE:
                    switchSpeed(holder);
                    break;
                case ACTION_PLAY_SPELL:
                    showPauseIcon(holder);
                    break;
                default:
                    // Anything not matched above must be a numeric string, which only
                    // onVolumeChanged posts; other text throws NumberFormatException.
                    int volume = Integer.parseInt(((String) payloads.get(0)));
                    holder.voicePrintView.setVolume(volume);
            }
        }
    }

    @NonNull
    @Override
    public DailySentenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DailySentenceViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_view_item_daily_sentence, parent, false));
    }

    /**
     * change true starts a new article: it drops the saved position, records playingPosition and
     * rebinds all items. change false, from togglePlayback, reloads the same article and resumes
     * at the saved position. Either way current audio pauses before the landpage URL is loaded.
     */
    public void playArticle(final int position, boolean change) {
        if (change) {
            originalVolume = -1;
        }
        AudioPlayerUtil.pause();
        TataActicle article = articles.get(position);
        String json = ETMan.getMananger().getGson().toJson(article.getTarget());
        BaikeActicle baikeArticle = ETMan.getMananger().getGson().fromJson(json, BaikeActicle.class);
        AudioPlayerUtil.playUrl(baikeArticle.getLandpage(), new AudioPlayerUtil.PlaybackCallback() {
            @Override
            public void success() {
                // Speed is applied again after the new source loads, then the saved position is
                // consumed once.
                AudioPlayerUtil.setSpeed(speedValues[speedIndex]);
                if (originalVolume != -1) {
                    AudioPlayerUtil.seekTo(originalVolume);
                    originalVolume = -1;
                }
            }

            @Override
            public void fail(String error) {
                notifyItemChanged(position, ACTION_LISTENER_FAIL);
            }

            @Override
            public void playover() {
                // Auto-read fires once: readMode drops to MODE_NONE, position 0 is saved so the
                // next play restarts from the beginning, and ACTION_READ starts a recording on
                // this item.
                if (readMode == MODE_AUTO_READ) {
                    readMode = MODE_NONE;
                    originalVolume = 0;
                    AudioPlayerUtil.pause();
                    notifyItemChanged(position, ACTION_READ);
                } else {
                    // Outside auto-read, a finished article just shows its pause icon.
                    notifyItemChanged(position, ACTION_CHANGE_PLAY_STATUS_DISPLAY);
                }
            }
        });
        if (change) {
            playingPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the given list itself, so later addArticles calls modify the caller's list.
     */
    public void setArticles(List<TataActicle> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setWordClickListener(WordClickListener wordClickListener) {
        this.wordClickListener = wordClickListener;
    }

    public void setReadStateListener(ReadStateListener readStateListener) {
        this.readStateListener = readStateListener;
    }

    public void setPermissionRequester(PermissionRequester permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    public void setDurationFactor(float durationFactor) {
        this.durationFactor = durationFactor;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * asc true inserts the new articles before the existing ones, false appends them; every item
     * is rebound afterwards.
     */
    public void addArticles(List<TataActicle> articles, boolean asc) {
        if (asc) {
            this.articles.addAll(0, articles);
        } else {
            this.articles.addAll(articles);
        }
        notifyDataSetChanged();
    }

    public TataActicle getArticle(int i) {
        return articles.get(i);
    }

    /**
     * Collect helper of the most recently shown word popup, or null before any popup has been
     * shown.
     */
    public CollectWordUtil getPopupListener() {
        if (wordPopup != null) {
            return wordPopup.getCollectHelper();
        }
        return null;
    }


    /**
     * Holds one item's views; its click handlers post actions for getAdapterPosition instead of
     * changing views directly.
     */
    class DailySentenceViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        TextView chineseText;
        TextView englishText;
        TextView dayText;
        TextView monthText;
        private ImageView backgroundImage;
        RelativeLayout itemLayout;
        ImageView speedButton;
        TextView readButton;
        ImageView shareButton;
        TextView speedText;
        TextView shareCountText;
        View playStatusButton;
        VoicePrintView voicePrintView;
        TextView endReadButton;
        RelativeLayout recordingLayout;
        TextView listenButton;
        TextView quitReadButton;
        TextView viewScoreButton;
        RelativeLayout listenLayout;
        ImageView pauseIcon;

        public DailySentenceViewHolder(@NonNull View itemView) {
            super(itemView);
            bindRootViews(itemView);
        }

        private void bindRootViews(View rootView) {
            this.rootView = rootView.findViewById(R.id.root_view);
            this.backgroundImage = rootView.findViewById(R.id.background);
            bindActionViews(rootView);
            bindRecordViews(rootView);
            bindListenViews(rootView);
            bindDateViews(rootView);
        }

        private void bindDateViews(View rootView) {
            dayText = rootView.findViewById(R.id.day);
            monthText = rootView.findViewById(R.id.month);
            englishText = rootView.findViewById(R.id.sentence_english);
            chineseText = rootView.findViewById(R.id.sentence_chinese);
            // Tapping the Chinese text toggles playback just like the play button and cancels
            // auto-read.
            chineseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readMode = MODE_NONE;
                    notifyItemChanged(getAdapterPosition(), ACTION_CHANGE_PLAY_STATUS);
                }
            });
        }

        private void bindActionViews(View rootView) {
            this.itemLayout = rootView.findViewById(R.id.item);
            readButton = rootView.findViewById(R.id.read);
            // Hidden on creation; the login check runs before the position check, so a logged-out
            // user is sent to login even for a stale item.
            readButton.setVisibility(View.GONE);
            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserDataMan.getUserDataMan().isLogin()) {
                        ToastUtils.show("请先登录");
                        UserForwardHelper.toThirdLoginActivity(activity);
                        return;
                    }
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    readMode = MODE_NONE;
                    notifyItemChanged(getAdapterPosition(), ACTION_READ);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-daily-sentence-click-follow-up", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "每日一句-点击读一读")
                            .putValue("sentence", articles.get(getAdapterPosition()).getTitle()));
                }
            });
            shareButton = rootView.findViewById(R.id.share_it);
            shareCountText = rootView.findViewById(R.id.share_it_count);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(getAdapterPosition(), ACTION_SHARE_IT);
                }
            });
            speedButton = rootView.findViewById(R.id.speed_set_up);
            speedText = rootView.findViewById(R.id.speed);
            speedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(getAdapterPosition(), ACTION_SPEED_CHANGE);
                }
            });
            playStatusButton = rootView.findViewById(R.id.change_play_status);
            playStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readMode = MODE_NONE;
                    notifyItemChanged(getAdapterPosition(), ACTION_CHANGE_PLAY_STATUS);
                }
            });
            pauseIcon = rootView.findViewById(R.id.is_pause);
        }

        private void bindRecordViews(View rootView) {
            recordingLayout = rootView.findViewById(R.id.item2);
            voicePrintView = rootView.findViewById(R.id.voice_print_view);
            voicePrintView.setWaveColor(0xFFFFFFFF);
            endReadButton = rootView.findViewById(R.id.end_read);
            endReadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Since startRecording also sets lastClickTime, a recording cannot be ended
                    // within 1000 ms of starting.
                    if (System.currentTimeMillis() - lastClickTime < 1000) {
                        ToastUtils.show("你点太快啦~");
                        return;
                    }

                    lastClickTime = System.currentTimeMillis();
                    notifyItemChanged(getAdapterPosition(), ACTION_STOP_READ);
                }
            });
        }

        private void bindListenViews(View rootView) {
            listenLayout = rootView.findViewById(R.id.item3);
            listenButton = rootView.findViewById(R.id.listen);
            listenButton.setOnClickListener(new View.OnClickListener() {
                // Per listener, hence per view holder: the first click saves the playback position
                // if none is saved, later clicks refuse while the player is still loading.
                private boolean first = true;

                @Override
                public void onClick(View v) {
                    if (first) {
                        first = false;
                        if (originalVolume == -1) {
                            originalVolume = AudioPlayerUtil.getCurrentPositionMs();
                        }
                    } else {
                        if (AudioPlayerUtil.getPlayer().isLoading()) {
                            ToastUtils.show("正在加载音频");
                            return;
                        }
                    }

                    // Plays the user's recording from the recognizer's audio path, not the article
                    // audio.
                    AudioPlayerUtil.play(RecognitionManager.getInstance().getAudioPath(), new AudioPlayerUtil.PlaybackCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void fail(String error) {
                            ToastUtils.show("操作失败");
                        }

                        @Override
                        public void playover() {
                        }
                    });

                    BehaviourLogUtils.sendBehaviourLog(activity, "-daily-sentence-listen-record", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "每日一句-播放用户跟读的录音")
                            .putValue("sentence", articles.get(getAdapterPosition()).getTitle()));
                }
            });
            quitReadButton = rootView.findViewById(R.id.quit_read);
            quitReadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting needs a comment to have been created and 1000 ms since the last
                    // recorded click.
                    if (System.currentTimeMillis() - lastClickTime < 1000 || lastComment == null) {
                        ToastUtils.show("点太快啦~");
                        return;
                    }
                    notifyItemChanged(getAdapterPosition(), ACTION_END_READ);
                }
            });
            viewScoreButton = rootView.findViewById(R.id.chakanpingfen);
            viewScoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocked until createComment clears the flag, then guarded like quit before
                    // opening the result screen for lastComment.
                    if (isProcessingRecord) {
                        ToastUtils.show("正在处理录音，请稍后");
                        return;
                    }

                    if (System.currentTimeMillis() - lastClickTime < 1000 || lastComment == null) {
                        ToastUtils.show("点太快啦~");
                        return;
                    }

                    ActivityLauncher.openFollowReadResult(activity, lastComment.getContent(), lastComment);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-daily-sentence-view-rating", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "每日一句界面-点击查看评分"));
                }
            });
        }

        /**
         * Makes each word of the trimmed title clickable in englishText; a click opens the word
         * popup and logs the word.
         */
        private void bindWordClick(String sentence) {
            TextViewUtil.setWordClick(englishText, sentence.trim(), new TextViewUtil.OnWordClickListener() {
                @Override
                public void onClick(String text, Rect locationOnScreen) {
                    showWordPopup(text.trim(), locationOnScreen);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-daily-sentence-click-query-word", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "每日一句-点击查词")
                            .putValue("word", text));
                }
            });
        }

        /**
         * Each click replaces wordPopup, so getPopupListener always refers to the latest popup.
         * Playing a word shows this item paused, saves the article position if none is saved and
         * cancels auto-read.
         */
        private void showWordPopup(String text, Rect locationOnScreen) {
            wordPopup = new QueryWordPopup(activity, locationOnScreen, text)
                    .setPlayListener(new QueryWordPopup.PlayListener() {
                        @Override
                        public void onPlay() {
                            notifyItemChanged(getAdapterPosition(), ACTION_PLAY_SPELL);
                            if (originalVolume == -1) {
                                originalVolume = AudioPlayerUtil.getCurrentPositionMs();
                            }
                            readMode = MODE_NONE;
                        }
                    })
                    .setViewMoreListener(new QueryWordPopup.ViewMoreListener() {
                        @Override
                        public void onClick() {
                            if (wordClickListener != null) {
                                wordClickListener.onWordClick(text);
                            }
                        }
                    });
            wordPopup.show();
        }
    }

    /**
     * Receives each Comment built by createComment.
     */
    public interface CommentListener {
        void onComment(Comment comment);
    }

    /**
     * onReadStarted fires in startRecording after the permission check passes; onReadEnded fires
     * in endReading.
     */
    public interface ReadStateListener {
        void onReadStarted();

        void onReadEnded();
    }

    /**
     * Called with RECORD_AUDIO when startRecording finds the permission missing.
     */
    public interface PermissionRequester {
        void requestPermissions(String[] permissions);
    }

    /**
     * Called with the word when the popup's view-more action is tapped.
     */
    public interface WordClickListener {
        void onWordClick(String word);
    }
}
