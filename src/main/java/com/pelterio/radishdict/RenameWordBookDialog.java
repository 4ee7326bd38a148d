/*
 * Bottom-sheet dialog for renaming the word book with the given id. On save, newlines in the typed
 * name become spaces, and an empty result is reported through the listener's onError. Otherwise
 * the name is sent through DictDataMan.updateWordBook, the dialog closes at once, and the
 * request's outcome reaches the listener later. A text watcher shows the clear button only when
 * there is text and cuts input longer than maxLength. Callers chain setName and setListener, then
 * call show.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.http.HttpModuleHandleListener;

public class RenameWordBookDialog {
    private Activity activity;
    
    private BottomSheetDialog dialog;
    private ImageView clearButton;
    private EditText nameEdit;
    /**
     * 生词本Id
     */
    private Integer bookId;
    /**
     * 最多输入几个汉字
     */
    private int maxLength = 12;
    
    private RenameListener listener;
    
    public RenameWordBookDialog(Activity activity, Integer bookId) {
        this.activity = activity;
        this.bookId = bookId;
        setupDialog();
    }
    
    private View createContentView() {
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_rename_word_book, null);
        //保存
        layout.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameEdit.getText().toString();
                // Example: "My\nBook" becomes "My Book".
                final String validName = name.replace('\n', ' ');
                if (validName.isEmpty()) {
                    if (listener != null) listener.onError("不能为空");
                    return;
                }
                //修改生词本
                WordBook wordBook = new WordBook();
                wordBook.setId(bookId);
                wordBook.setWordBookName(validName);
                DictDataMan.getInstance().updateWordBook(wordBook, new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object o, String s) {
                        if (listener != null) listener.onError("修改失败,可能是因为生词本名字重复，请重试");
                    }

                    @Override
                    public void onComplete(Object o, Object o1) {
                        // Reports validName, the name actually sent, rather than the raw text.
                        if (listener != null) listener.onSuccess(validName);
                    }
                });
                // Dismissed right after the request starts, so success or failure appears only
                // through the listener, never inside the dialog.
                dialog.dismiss();
            }
        });
        
        clearButton = layout.findViewById(R.id.delete_content);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        // nameEdit is assigned after the save and clear listeners are set. This works because
        // those listeners read it only when clicked.
        nameEdit = layout.findViewById(R.id.edit_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                if (s.length() > maxLength) {
                    // The watcher is detached while truncating so that setText does not re-enter
                    // afterTextChanged, then it is reattached. Example: 15 typed characters are
                    // cut to the first 12, with the cursor moved to the end.
                    nameEdit.removeTextChangedListener(this);
                    nameEdit.setText(s.subSequence(0, maxLength));
                    nameEdit.setSelection(nameEdit.length());
                    nameEdit.addTextChangedListener(this);
                }
            }
        });
        return layout;
    }
    
    private void setupDialog() {
        // 版本兼容处理，弹窗样式适配
        int SDK_INT = Build.VERSION.SDK_INT;
        // KITKAT and older use BottomSheetStyle; newer versions use BottomSheetStyleResize.
        if (SDK_INT <= Build.VERSION_CODES.KITKAT) {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyle);
        } else {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyleResize);
        }
        View contentView = createContentView();
        dialog.setContentView(contentView);
        // The content view has a parent only after setContentView. That container's background is
        // made transparent behind the layout.
        ViewParent parent = contentView.getParent();
        ((ViewGroup) parent).setBackgroundResource(android.R.color.transparent);
    }
    
    /**
     * Works only after construction has created nameEdit. setText triggers the watcher, so the
     * clear button shows and a name longer than maxLength is cut.
     */
    public RenameWordBookDialog setName(final String name) {
        nameEdit.setText(name);
        return this;
    }
    
    public RenameWordBookDialog setListener(RenameListener listener) {
        this.listener = listener;
        return this;
    }
    
    public void show() {
        dialog.show();
    }
    
    
    /**
     * 改名监听
     */
    public interface RenameListener {
        void onError(String message);
        
        void onSuccess(String newName);
    }
}
