/*
 * Shows a bottom sheet where the user types a name and creates a new word book on the server
 * through DictDataMan. The constructor inflates and wires the layout, and show opens the sheet.
 * The result reaches the caller through CreateWordBookCallback, which is checked at click and
 * completion time, so it may be set any time before save is tapped. While typing, the name is held
 * to maxLength characters and the clear button shows only while the field has text.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.user.UserDataMan;

public class CreateWordBookDialog {

    private Activity activity;
    private BottomSheetDialog dialog;
    private View contentView;
    private TextView titleView;
    private EditText nameEdit;
    private ImageView clearButton;
    private CreateWordBookCallback callback;

    /**
     * Upper bound on the name length in chars, enforced in afterTextChanged.
     */
    private int maxLength = 12;

    public CreateWordBookDialog(Activity context) {
        this.activity = context;
        initDialog();
    }

    private View buildContentView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_create_word_book, null);
        contentView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Line breaks become spaces before the empty check, so a name of just "\n" turns
                // into " " and passes it; only a truly empty field is rejected.
                String wordBookName = nameEdit.getText().toString().replace('\n', ' ');
                if (wordBookName.isEmpty()) {
                    //不能为空
                    if (callback != null) {
                        callback.onError("不能为空");
                    }
                    return;
                }

                //保存新建的单词本
                UserDataMan.getUserDataMan().getUser().getUserId();
                // Asynchronous: the sheet is dismissed and the log sent right after the request
                // starts, so onCreated or onError arrives after the sheet has closed.
                DictDataMan.getInstance().createWordBook(wordBookName, new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object input, Object output) {
                        // A completed request whose output is not a WordBook reaches neither
                        // callback method.
                        if (output instanceof WordBook) {
                            WordBook wordBook = (WordBook) output;
                            if (callback != null) {
                                callback.onCreated(wordBook);
                            }
                        }
                    }

                    @Override
                    public void onFail(Object input, String failMsg) {
                        if (callback != null) {
                            callback.onError("创建失败，请重试");
                        }
                    }
                });

                // Logged on every save with a non-empty name, whether the request later succeeds
                // or not.
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-create", BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "创建生词本")
                        .putValue("wordBookName", wordBookName));
                dialog.dismiss();
            }
        });

        clearButton = contentView.findViewById(R.id.delete_content);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEdit.setText("");
            }
        });
        nameEdit = contentView.findViewById(R.id.edit_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                // Example: pasting 15 characters into an empty field keeps the first 12 and puts
                // the cursor at the end.
                if (editable.length() > maxLength) {
                    // The watcher is detached while the text is replaced; otherwise setText would
                    // call afterTextChanged again from inside this call.
                    nameEdit.removeTextChangedListener(this);
                    nameEdit.setText(editable.subSequence(0, maxLength));
                    nameEdit.setSelection(nameEdit.length());
                    nameEdit.addTextChangedListener(this);
                }

            }
        });
        return contentView;
    }

    private void initDialog() {

        // API 19 and below get BottomSheetStyle; newer versions get BottomSheetStyleResize.
        if (Build.VERSION.SDK_INT <= 19) {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyle);
        } else {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyleResize);
        }

        View contentView = buildContentView();
        // The next line depends on this order: getParent returns the sheet's container only once
        // the view is attached, and that container's background is then made transparent.
        dialog.setContentView(contentView);
        ((ViewGroup) contentView.getParent()).setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CreateWordBookDialog setCallback(CreateWordBookCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface CreateWordBookCallback {
        void onError(String msg);

        void onCreated(WordBook wordBook);
    }
}
