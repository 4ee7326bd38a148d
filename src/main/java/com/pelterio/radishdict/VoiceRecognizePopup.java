/*
 * Shows a bottom popup for hold-to-talk speech recognition over a dimmed activity and hands each
 * finished recognition, with the chosen source and target languages, to a result listener. The
 * constructor builds the views, starts the voiceprint animation and asks for the record
 * permission. Pressing the record button starts a RecognitionManager session, after asking for the
 * permission if needed, and releasing it stops listening. Partial results collect in a shared
 * buffer until a finished result arrives or the session fails, and the buffer is emptied in both
 * cases. showPopup dims the activity window, and the dismiss listener clears the dim.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.speech.RecognitionManager;

import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.PermissionUtils;

public class VoiceRecognizePopup extends PopupWindow {

    private String TAG = "VoiceRecgonizePopupWindow";

    private final Activity activity;
    private VoicePrintView voicePrintView;
    private TextView promptText;

    private OnResultListener2 resultListener;

    private LanguagesCallback callback;
    private LanguageSwitchBar languageBar;

    /**
     * Collects recognition text across the callbacks of one session; a partial "a" followed by a
     * finished "b" is delivered as "ab".
     */
    private StringBuilder recognizedText = new StringBuilder();

    private boolean busy;

    public VoiceRecognizePopup(Activity activity, String[] languages, LanguagesCallback callback) {
        this.activity = activity;
        this.callback = callback;
        initView(languages);
        // Logs one usage event each time a popup is built.
        BehaviourLogUtils.sendBehaviourLog(activity,"-voice-translation-voice-recognize", BehaviourLogUtils
                .getValueMap().putValue("keyName", "语音翻译-用户使用了该功能"));
    }


    private void stopRecognizer() {
        RecognitionManager.getInstance().stopListening();
    }

    private void initView(String[] languages) {
        View layout = View.inflate(activity, R.layout.voice_recoding_layout, null);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setContentView(layout);
        bindViews(layout, languages);
        startVoiceAnimation();
        // This permission request has no callback, so granting it starts nothing; recognition
        // begins on the next press of the record button.
        checkRecordPermission();
        setFocusable(true);
        // Being focusable and outside-touchable with a background set lets a touch outside close
        // the popup, which goes through dismiss and then the dismiss listener.
        setOutsideTouchable(true);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.voice_recoding_bg));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the activity window's full alpha and removes the dim that showPopup
                // added.
                setWindowAlpha(1f);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view, String[] languages) {
        languageBar = view.findViewById(R.id.language_switch_bar);
        languageBar.setParentActivity(activity);
        languageBar.setBarType(1);
        languageBar.setLanguages(languages);
        voicePrintView = view.findViewById(R.id.voicePrintView);
        promptText = view.findViewById(R.id.prompt_text);
        promptText.setText("按住按钮，录入语音即可识别");
        View dismissBtn = view.findViewById(R.id.dismiss_btn);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RippleButton recodingBtn = view.findViewById(R.id.recoding_btn);
        recodingBtn.setContentImage(view.getResources().getDrawable(R.drawable.app_speak_icon));
        recodingBtn.setOnLongTouchListener(new RippleButton.LongTouchListener() {
            @Override
            public void onUp(MotionEvent event) {
                // Each release stops listening and restores the idle prompt, which also replaces
                // any failure message that fail left.
                stopRecognizer();
                promptText.setText("按住按钮，录入语音即可识别");
            }

            @Override
            public void onDown(MotionEvent event) {
                if(PermissionUtils.isRecordPermissioned()){
                    startRecognition();
                    promptText.setText("识别中，请按住说");
                }else{
                    // On a grant, recognition starts at once; a denial or a never-ask answer
                    // leaves the prompt as it was.
                    PermissionUtils.checkRecordPermission("", new PermissionUtils.OnPermissionResultCallBack() {
                        @Override
                        public void onSuccess() {
                            startRecognition();
                            promptText.setText("识别中，请按住说");
                        }

                        @Override
                        public void onFail() {
                        }

                        @Override
                        public void onNever() {

                        }
                    });
                }
            }
        });
    }

    private void startVoiceAnimation() {
        voicePrintView.start();
    }

    private void checkRecordPermission() {
        if (!PermissionUtils.isRecordPermissioned()){
            PermissionUtils.checkRecordPermission("1.录音权限：\n一键录音，快捷翻译。", null);
        }
    }

    private void setWindowAlpha(float alpha){
        // Window alpha and dim amount take the same value, so 0.6 from showPopup dims the activity
        // behind the popup, and 1 clears the dim flag.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        lp.dimAmount = alpha;
        if (alpha == 1f) {
            activity. getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Stops the voiceprint animation started in initView before the window closes; the dismiss
        // listener then resets the activity window.
        voicePrintView.stop();
        super.dismiss();
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setCallback(LanguagesCallback callback) {
        this.callback = callback;
    }

    void setResultListener(OnResultListener2 resultListener) {
        this.resultListener = resultListener;
    }

    public void showPopup(ViewGroup rootLayout) {
        // Without the record permission, the popup is not shown and the window is not dimmed.
        if (PermissionUtils.isRecordPermissioned()){
            setWindowAlpha(0.6f);
            showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    public void startRecognition() {
        String[] languages = languageBar.getLanguages();
        // English is chosen only when the source language, the first entry of the bar's pair,
        // equals the third entry of LANGUAGE_NAMES; every other source uses Chinese.
        if(languages[0].equals(LanguageSwitchBar.LANGUAGE_NAMES[2])){
            RecognitionManager.getInstance().useEnglish();
        }else{
            RecognitionManager.getInstance().useChinese();
        }
        RecognitionManager.getInstance().setPttEnabled(false);
        RecognitionManager.getInstance().startListening(activity.getApplicationContext(), new RecognitionManager.RecognitionCallback() {
            @Override
            public void onVolumeChanged(int volume) {
                // Volume readings drive the voiceprint animation while listening.
                voicePrintView.setVolume(volume);
            }

            @Override
            public void onResult(String result, boolean finished) {
                // Only a finished result is delivered, as the whole buffer together with the
                // current language pair; the buffer is emptied even when no listener is set, so
                // finished text does not carry into the next delivery.
                if(finished) {
                    recognizedText.append(result);
                    if(resultListener != null){
                        resultListener.onResult2(recognizedText.toString(), languageBar.getLanguages());
                        BehaviourLogUtils.sendBehaviourLog(activity,"-voice-translation-recognize-success", BehaviourLogUtils
                                .getValueMap().putValue("keyName", "语音识别-识别成功")
                                .putValue("source-language", languageBar.getLanguages()[0])
                                .putValue("target-language", languageBar.getLanguages()[1]));
                    }
                    recognizedText.delete(0, recognizedText.length());
                }else{
                    recognizedText.append(result);
                }
            }

            @Override
            public void fail(String errorInfo) {
                // fail empties the buffer, so partial text from a failed session is dropped
                // before the next result. This prompt stays until the next release resets it.
                recognizedText.delete(0, recognizedText.length());
                promptText.setText("网络可能不好，一会再试试吧");
                BehaviourLogUtils.sendBehaviourLog(activity,"-voice-translation-recognize-error", BehaviourLogUtils
                        .getValueMap().putValue("keyName", "语音识别-识别失败")
                        .putValue("error-info", errorInfo));
            }
        });
    }

    public interface LanguagesCallback {
        void onLanguages(String[] languages);
    }
}
