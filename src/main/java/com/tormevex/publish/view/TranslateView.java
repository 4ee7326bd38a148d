/*
 * Compound reply panel that inflates a layout holding a text field, a hint, an image selector and
 * an audio recorder, and switches among four display statuses that decide which of them is
 * visible. Each show method sets the visibility of those views, stores the status and reports it
 * to the ReplyListener. Button clicks go through onClick into those methods or into a reply.
 * Content is read back through getters over the text field, the chosen image file and the
 * recorder's audio. The text, image path and status survive an instance-state save and restore,
 * and a language toggle switches the speech recognizer between English and Chinese.
 */
package com.tormevex.publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.modules.publish.R;
import app.publish.PublishUtils;
import com.tormevex.base.util.ToastUtils;
import app.speech.RecognitionManager;

import java.io.File;

public class TranslateView extends LinearLayout implements View.OnClickListener {

    /**
     * Display statuses kept in displayStatus and written to saved state under display_status.
     */
    public static final int STATUS_TEXT = 1;
    public static final int STATUS_IMAGE = 2;
    public static final int STATUS_AUDIO = 3;
    public static final int STATUS_HINT = 4;

    /**
     * Only the show methods and state restore assign this; restore may store a raw saved value
     * that matches no constant.
     */
    private int displayStatus = STATUS_TEXT;

    private ReplyListener replyListener;

    /**
     * Read by getImage, hasContent and onSaveInstanceState; reset sets it back to null.
     */
    private File imageFile;
    private PublishAudioRecorder audioRecorder;
    private PublishImageSelector imageSelector;

    private ImageView audioIcon, languageToggle;
    private EditText commentText;

    private View replyView;
    private TextView hintText;

    // 0：英语，1：中文
    public int translateMode = 0;

    /**
     * Called by every constructor. Inflating with attachToRoot true makes the layout's views
     * children of this panel, so it must come before the findViewById calls. It ends by selecting
     * English recognition, which matches the initial translateMode of 0.
     */
    private void initView() {

        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_translate, this, true);

        findViewById(R.id.imageBtn).setOnClickListener(this);
        findViewById(R.id.audioBtn).setOnClickListener(this);
        findViewById(R.id.languageToggle).setOnClickListener(this);
        languageToggle = (ImageView)findViewById(R.id.languageToggle);

        commentText = (EditText) findViewById(R.id.commentText);
        hintText = (TextView) findViewById(R.id.hintText);

        audioRecorder = (PublishAudioRecorder) findViewById(R.id.audioRecorder);
        imageSelector = (PublishImageSelector) findViewById(R.id.imageSelector);
        audioIcon = (ImageView) findViewById(R.id.audioIcon);

        replyView = findViewById(R.id.replyBtn);

        replyView.setOnClickListener(this);

        // The image marker callbacks do nothing, while the audio ones show or hide audioIcon as
        // the recorder reports.
        imageSelector.setImageMarkerListener(new MarkerVisibilityListener() {

            @Override
            public void dismiss() {
            }

            @Override
            public void show() {
            }
        });

        audioRecorder.setAudioMarkerListener(new MarkerVisibilityListener() {

            @Override
            public void dismiss() {
                audioIcon.setVisibility(View.GONE);
            }

            @Override
            public void show() {
                audioIcon.setVisibility(View.VISIBLE);
            }
        });

        // A tap in the text field switches to the hint status and then tells the shared comment
        // listener.
        commentText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTextHint();
                if (commentListener != null)
                    commentListener.onCommentClick(getContext());
            }

        });

        commentText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (commentListener != null)
                    commentListener.onCommentFocusChanged(getContext(), hasFocus);
            }
        });

        // 英语模式
        RecognitionManager.getInstance().useEnglish();
    }

    /**
     * Every show method calls this after storing the new status; nothing is sent while no
     * ReplyListener is set.
     */
    private void notifyDisplayStatusChanged() {
        if (replyListener != null)
            replyListener.onDisplayStatusChanged(displayStatus);
    }

    /**
     * Clears the text, recorder and selector and forgets the image file, but leaves the display
     * status and visibility as they are.
     */
    public void reset() {
        commentText.setText("");
        audioRecorder.reset();
        imageSelector.clear();
        imageFile = null;
    }

    /**
     * Static, so one listener serves every TranslateView at once, and setting it replaces the
     * previous one for all of them. It is read on text-field clicks, text-field focus changes and
     * every onClick.
     */
    private static CommentActionListener commentListener;

    public static void setCommentListener(CommentActionListener commentListener) {
        TranslateView.commentListener = commentListener;
    }

    /**
     * True when text, image or audio is present; files count only if they exist on disk. Example:
     * a comment of three spaces gives true when ignoreWhiteSpace is false, but when it is true it
     * trims to empty and falls through to the file checks.
     */
    public boolean hasContent(boolean ignoreWhiteSpace) {
        String c = "";
        if (ignoreWhiteSpace) {
            c = getComment().trim();
        } else {
            c = getComment();
        }
        if (!TextUtils.isEmpty(c)) {
            return true;
        }
        if (getImage() != null && getImage().exists()) {
            return true;
        }
        if (getAudio() != null && getAudio().exists()) {
            return true;
        }
        return false;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Hides both media views without changing displayStatus or notifying the ReplyListener.
     */
    public void hideMediaViews() {
        imageSelector.setVisibility(GONE);
        audioRecorder.setVisibility(GONE);
    }

    public TranslateView(Context context) {
        super(context);
        initView();
    }

    public TranslateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressLint("NewApi")
    public TranslateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Audio and its length come straight from the recorder; this view keeps no audio state of its
     * own.
     */
    public File getAudio() {
        return audioRecorder.getAudio();
    }

    public long getAudioLength() {
        return audioRecorder.getRecordLengthInMillis();
    }

    public String getComment() {
        return commentText.getText().toString();
    }

    public int getDisplayStatus() {
        return displayStatus;
    }

    public File getImage() {
        return imageFile;
    }

    public String getTranslateText() {
        return audioRecorder.getTranslateText().toString();
    }

    public boolean isMediaVisible() {
        return imageSelector.getVisibility() == VISIBLE
                || audioRecorder.getVisibility() == VISIBLE;
    }

    /**
     * Plain text status shows only the text field, and unlike the other show methods it also
     * resets the panel background color.
     */
    public void showText() {
        setBackgroundColor(getResources().getColor(R.color.background_color));
        commentText.setVisibility(VISIBLE);
        hintText.setVisibility(GONE);
        imageSelector.setVisibility(GONE);
        audioRecorder.setVisibility(GONE);
        displayStatus = STATUS_TEXT;
        notifyDisplayStatusChanged();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Audio status keeps the text field visible alongside the recorder and hides the soft keyboard
     * through the recorder view.
     */
    public void showAudioRecorder() {
        commentText.setVisibility(VISIBLE);
        hintText.setVisibility(GONE);
        imageSelector.setVisibility(GONE);
        audioRecorder.setVisibility(VISIBLE);

        PublishUtils.hideSoftInput(getContext(), audioRecorder);

        displayStatus = STATUS_AUDIO;
        notifyDisplayStatusChanged();
    }

    /**
     * Hint status shows the hint and hides both media views; the soft keyboard is left as it is.
     */
    public void showTextHint() {
        commentText.setVisibility(VISIBLE);
        hintText.setVisibility(VISIBLE);
        imageSelector.setVisibility(GONE);
        audioRecorder.setVisibility(GONE);
        displayStatus = STATUS_HINT;
        notifyDisplayStatusChanged();
    }

    /**
     * Image status. setImage also calls this when given an existing file, so setting an image
     * switches the panel and notifies the listener.
     */
    public void showImageSelector() {
        commentText.setVisibility(VISIBLE);
        hintText.setVisibility(GONE);
        imageSelector.setVisibility(VISIBLE);
        audioRecorder.setVisibility(GONE);

        PublishUtils.hideSoftInput(getContext(), imageSelector);

        displayStatus = STATUS_IMAGE;
        notifyDisplayStatusChanged();
    }

    public void playAudio() {
        audioRecorder.play();
    }

    /**
     * Receives clicks from the image, audio, language and reply buttons registered in initView.
     * Whatever the branch, the comment listener is then told the panel gained focus, even for the
     * language toggle.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imageBtn) {
            showImageSelector();
        } else if (id == R.id.languageToggle) {
            toggleLanguageMode();
        } else if (id == R.id.audioBtn) {
            showAudioRecorder();
        } else if (id == R.id.commentText) {
            showTextHint();
        } else if (id == R.id.replyBtn) {
            // The reply and the keyboard dismissal both happen only when a ReplyListener is set;
            // otherwise a reply tap only reaches the focus notice below.
            if (replyListener != null) {
                replyListener.doReply();
                PublishUtils.hideSoftInput(getContext(), v);
            }
        }

        if (commentListener != null) {
            commentListener.onCommentFocusChanged(getContext(), true);
        }
    }

    /**
     * Expects the Bundle produced by onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // The base View rejects a non-null state that is not its own saved-state type, so null is
        // passed instead of this Bundle.
        super.onRestoreInstanceState(null);

        if (state != null) {
            Bundle bundle = (Bundle) state;
            // An image set before restore is kept over the saved path. A saved path is reloaded
            // through setImage, which decodes the bitmap again and switches to the image status.
            if (imageFile == null) {
                String path = bundle.getString("imageFile");
                if (path != null) {
                    setImage(new File(path));
                }
            }

            String comment = bundle.getString("comment");
            commentText.setText(comment);

            // A missing key yields 0, which matches no branch, so the views keep their current
            // visibility while the field holds 0. Otherwise the matching show method overrides any
            // status that setImage set above.
            int displayStatus = bundle.getInt("display_status");
            this.displayStatus = displayStatus;
            if (STATUS_TEXT == displayStatus) {
                showText();
            } else if (STATUS_HINT == displayStatus) {
                showTextHint();
            } else if (STATUS_IMAGE == displayStatus) {
                showImageSelector();
            } else if (STATUS_AUDIO == displayStatus) {
                showAudioRecorder();
            }
        }
    }

    /**
     * The returned Bundle replaces the superclass state, whose value is discarded; the image path
     * is saved only when an image is set.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        if (imageFile != null) {
            bundle.putString("imageFile", imageFile.getAbsolutePath());
        }
        bundle.putString("comment", getComment());
        bundle.putInt("display_status", displayStatus);
        return bundle;
    }

    /**
     * Flips translateMode between 0 and 1, keeps the toggle icon and the recognizer language in
     * step with it, and confirms the switch in a toast.
     */
    public void toggleLanguageMode() {
        if (translateMode == 0) {
            translateMode = 1;
            languageToggle.setImageResource(R.drawable.ic_language_chinese);
            RecognitionManager.getInstance().useChinese();
            ToastUtils.show("已切换到中文语音模式");
        } else {
            translateMode = 0;
            languageToggle.setImageResource(R.drawable.ic_language_english);
            RecognitionManager.getInstance().useEnglish();
            ToastUtils.show("已切换到英文语音模式");
        }
    }

    public void setAudioPlayerActionListener(
            AudioPlayerActionListener audioPlayerActionListener) {
        audioRecorder.setAudioPlayerActionListener(audioPlayerActionListener);
    }

    public void setAudioRecorderActionListener(
            AudioRecorderActionListener audioRecorderActionListener) {
        audioRecorder.setAudioRecorderActionListener(audioRecorderActionListener);
    }

    /**
     * The value is stored even when it is null or names a missing file; in that case the selector
     * result is cleared, which is why hasContent checks existence on its own.
     */
    public void setImage(File imageFile) {
        this.imageFile = imageFile;
        if (imageFile == null || !imageFile.exists()) {
            imageSelector.setResult(null);
        } else {
            showImageSelector();
            // The target size is the selector's current width and height, taken from its last
            // layout pass.
            int targetH = imageSelector.getHeight();
            int targetW = imageSelector.getWidth();
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The first pass decodes only the bounds: no bitmap is allocated, and outWidth and
            // outHeight receive the image's pixel size.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
            int scaleFactor = PublishUtils.calculateSampleSize(targetW, targetH, photoW, photoH);
            // inSampleSize shrinks each side by that factor, so 4 decodes a 4000x3000 photo as
            // 1000x750. Bounds-only mode must be turned off before the second decode can return
            // pixels.
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
            imageSelector.setResult(bitmap);
        }
    }

    public void setImageSelectorActionListener(
            ImageSelectorActionListener imageSelectorActionListener) {
        imageSelector.setImageSelectorActionListener(imageSelectorActionListener);
    }

    public void setMaxRecordTime(long maxRecordTime) {
        audioRecorder.setMaxRecordTime(maxRecordTime);
    }

    public void setReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }

    public void setText(String text) {
        commentText.setText(text);
    }
}
