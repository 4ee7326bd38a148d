/*
 * Lets the user create a named word book, or pick a cached word book from a list and either add it
 * to their own books or open it for study. Adding a book opens a dialog whose progress animation
 * climbs from 0 to 99 over five seconds. At 85 the add request is sent; its words are then fetched
 * and saved on a background thread before the dialog switches to a success state. The selected
 * book, the dialog's views and the adding/submitted flags live in shared fields, which
 * resetAddState clears when the dialog closes or the add fails. Both a successful create and a
 * successful add post "refreshGlossaryFragment" on EventBus.
 */
package com.pelterio.radishdict;

import de.greenrobot.event.EventBus;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.CustomizeTipDialog;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.List;

public class CreateWordBookActivity extends ETActivity {

    /**
     * The text watcher cuts any longer input down to this many characters.
     */
    private int maxNameLength = 12;

    private EditText nameEditText;
    private TextView okButton;

    private RecyclerView dictList;
    private WordBookAdapter adapter;

    private CustomizeTipDialog tipDialog;
    private View closeView;
    private TextView progressText;
    private ValueAnimator progressAnimator;
    private Group progressGroup;
    private TextView creatingText;
    private ImageView okImage;
    private TextView subTitleText;
    private WaveView waveView;
    private TextView cancelButton;
    private WordBook wordBook;
    /**
     * True from the moment a book is tapped for adding until success, failure or reset, so a
     * second book cannot be added in parallel.
     */
    private boolean adding;
    /**
     * The update listener fires many times after 85, so this flag makes the add request go out
     * only once per dialog.
     */
    private boolean submitted;

    // 只在 onResume 首次触发时拉取词库列表
    private boolean loadPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_word_book);
        initView();
        // Must run before any dialog opens, because the dialog's init callback calls
        // progressAnimator.start() on this one shared instance.
        setupProgressAnimator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loadPending) return;
        loadPending = false;
        loadWordBooks();
    }

    private void initView() {
        nameEditText = findViewById(R.id.edit_name);
        okButton = findViewById(R.id.ok_btn);
        dictList = findViewById(R.id.dict_list);

        adapter = new WordBookAdapter();
        dictList.setAdapter(adapter);
        dictList.setLayoutManager(new LinearLayoutManager(this));

        okButton.setOnClickListener(view -> {
            // Newlines become spaces so a pasted multi-line name is stored on one line. Only an
            // empty string is rejected; a name of spaces passes because it is not trimmed.
            String name = nameEditText.getText().toString().replace('\n', ' ');
            if (name.isEmpty()) {
                ToastUtils.show("不能为空");
                return;
            }
            UserDataMan.getUserDataMan().getUser().getUserId();
            // Disabled to stop duplicate create requests. Only the failure path enables it again,
            // since success finishes the activity.
            okButton.setEnabled(false);
            DictDataMan.getInstance().createWordBook(name, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object ipmodule, Object method) {
                    ToastUtils.show("创建成功");
                    EventBus.getDefault().post("refreshGlossaryFragment");
                    finish();
                }

                @Override
                public void onFail(Object ipmodule, String errorinfo) {
                    ToastUtils.show("创建失败，请重试");
                    okButton.setEnabled(true);
                }
            });
            // The log is sent as soon as the request is issued, whatever its outcome.
            BehaviourLogUtils.sendBehaviourLog(this,
                    "-word-book-create",
                    BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "创建生词本")
                            .putValue("wordBookName", name)
            );
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    okButton.setBackground(getResources().getDrawable(R.drawable.dict_followread_bg));
                } else {
                    okButton.setBackground(getResources().getDrawable(R.drawable.bg_unselect));
                }

                // The watcher is removed around setText so that setText does not re-enter
                // afterTextChanged. For example, pasting 15 characters keeps the first 12 and
                // moves the cursor to the end.
                if (s.length() > maxNameLength) {
                    nameEditText.removeTextChangedListener(this);
                    nameEditText.setText(s.subSequence(0, maxNameLength));
                    nameEditText.setSelection(nameEditText.length());
                    nameEditText.addTextChangedListener(this);
                }
            }
        });

        adapter.setClickListener(new WordBookAdapter.WordBookClickListener() {
            @Override
            public void onWordBookClick(WordBook wordBook) {
                // A value of 0 starts the add flow; any other value opens the book for study.
                // onAddSucceeded sets it to 1, so a later tap on the same row opens it.
                if (wordBook.getOnuserbook() == 0) {
                    if (adding) {
                        ToastUtils.show("请稍后");
                        return;
                    }
                    // Kept in a field because the dialog buttons, requestAddBook and the success
                    // and failure handlers all read it later.
                    CreateWordBookActivity.this.wordBook = wordBook;
                    adding = true;
                    submitted = false;
                    showAddDialog();
                    BehaviourLogUtils.sendBehaviourLog(mInstance,
                            "-tata-word-book-add-click",
                            BehaviourLogUtils.getValueMap()
                                    .putValue("keyName", "权威生词本-点击添加")
                                    .putValue("wordBookName", wordBook.getWordBookName("")));
                } else {
                    ActivityLauncher.openWordBook(CreateWordBookActivity.this, wordBook);
                    BehaviourLogUtils.sendBehaviourLog(mInstance,
                            "-tata-word-book-start-study-click",
                            BehaviourLogUtils.getValueMap()
                                    .putValue("keyName", "权威生词本-点击开始学习")
                                    .putValue("wordBookName", wordBook.getWordBookName("")));
                }
            }
        });
    }

    private void showAddDialog() {
        // If a tap lands within 1000 ms of the last one, no dialog opens and adding is cleared so
        // the user can tap again.
        if (ClickUtils.isFastDoubleClick(1000)) {
            adding = false;
            return;
        }
        tipDialog = CustomizeTipDialog.newInstance(R.layout.dialog_add_authoritative_dict_layout);
        // The init callback stores the dialog's views in fields that the animator listener and
        // onAddSucceeded use later.
        tipDialog.setInitViewAction(new CustomizeTipDialog.InitViewAction() {
            @Override
            public void init(View view) {
                waveView = view.findViewById(R.id.progress_wave_view);
                waveView.setBorder(3, Color.parseColor("#FFFFB575"));
                waveView.setWaterLevelRatio(0.2f);
                waveView.setAmplitudeRatio(0.05f);
                waveView.setWaveColor(Color.parseColor("#28FFB575"), Color.parseColor("#3CFF7700"));
                WaveAnimationController waveAnimationController = new WaveAnimationController(waveView);

                closeView = view.findViewById(R.id.close);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BehaviourLogUtils.sendBehaviourLog(mInstance,
                                "-tata-word-book-cancel-add",
                                BehaviourLogUtils.getValueMap()
                                        .putValue("keyName", "权威生词本-中途取消添加")
                                        .putValue("wordBookName", wordBook.getWordBookName("")));
                        tipDialog.dismiss();
                        resetAddState();
                    }
                });
                creatingText = view.findViewById(R.id.createing);
                cancelButton = view.findViewById(R.id.cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same button becomes "立即学习" after onAddSucceeded sets that text. Its
                        // label decides whether a tap opens the book or cancels the add.
                        if (cancelButton.getText().toString().equals("立即学习")) {
                            ActivityLauncher.openWordBook(CreateWordBookActivity.this, wordBook);
                            tipDialog.dismiss();
                            resetAddState();
                        } else {
                            BehaviourLogUtils.sendBehaviourLog(mInstance,
                                    "-tata-word-book-cancel-add",
                                    BehaviourLogUtils.getValueMap()
                                            .putValue("keyName", "权威生词本-中途取消添加")
                                            .putValue("wordBookName", wordBook.getWordBookName("")));
                            tipDialog.dismiss();
                            resetAddState();
                        }
                    }
                });
                progressText = view.findViewById(R.id.progress_tv);
                progressGroup = view.findViewById(R.id.group_progress);
                okImage = view.findViewById(R.id.ok_image);
                subTitleText = view.findViewById(R.id.sub_title);
                waveAnimationController.startWave();

                TextView titleView = view.findViewById(R.id.title);
                titleView.setText(wordBook.getWordBookName(""));

                // The animator was built once in onCreate, so each dialog restarts it from 0.
                progressAnimator.start();
            }
        });
        tipDialog.show(getSupportFragmentManager(), "addAuthoritativeDictPer");
    }

    private void setupProgressAnimator() {
        // The animator stops at 99, so the dialog never shows 100 while running; completion is
        // shown by onAddSucceeded hiding the progress group instead.
        progressAnimator = ValueAnimator.ofFloat(0f, 99f);
        progressAnimator.setDuration(5000);
        progressAnimator.setRepeatCount(0);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // After resetAddState nulls these views, any late update frames return here
                // without touching the UI.
                if (progressText == null || creatingText == null || waveView == null) return;
                progressText.setText(String.format("%.0f%%", value));
                waveView.setWaterLevelRatio(value / 100f);
                // Once the value first reaches 85, cancel and close are hidden so the user cannot
                // abort while the request is in flight. The request is then sent.
                if (value >= 85f && !submitted) {
                    submitted = true;
                    cancelButton.setVisibility(View.INVISIBLE);
                    creatingText.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.INVISIBLE);
                    requestAddBook();
                }
                // Below 50 the percentage uses the main color; from 50 upward it turns white.
                if (value < 50) {
                    progressText.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    progressText.setTextColor(Color.WHITE);
                }
            }
        });
    }

    private void resetAddState() {
        // Cancelling stops further updates. Nulling the views makes any pending frame hit the
        // early return in the listener, and clearing adding allows the next add.
        progressAnimator.cancel();
        progressText = null;
        cancelButton = null;
        creatingText = null;
        progressGroup = null;
        okImage = null;
        subTitleText = null;
        waveView = null;
        wordBook = null;
        adding = false;
    }

    private void loadWordBooks() {
        User user = UserDataMan.getUserDataMan().getUser();
        // Only the cached list for the current user is read here; no network call is made.
        List<WordBook> wordBookList = DictDataMan.getInstance().loadCachedWordBooks(user.getUserId());
        adapter.setBooks(wordBookList);
    }

    private void requestAddBook() {
        // A call within 1000 ms of the last one tracked by ClickUtils returns without sending
        // anything.
        if (ClickUtils.isFastDoubleClick(1000)) return;
        if (wordBook == null) return;

        DictDataMan.getInstance().addWordBook(wordBook.getId(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object ipmodule, Object method) {
                downloadBookWords();
            }

            @Override
            public void onFail(Object ipmodule, String errorinfo) {
                if (isFinishing()) return;
                onAddFailed();
            }
        });
    }

    // 拉取词本的全部单词，在后台线程保存到本地后再显示添加成功
    private void downloadBookWords() {
        User user = UserDataMan.getUserDataMan().getUser();
        // The id is captured locally so the background save uses the book chosen at this point.
        WordBook book = this.wordBook;
        if (book == null) return;
        int bookId = book.getId();

        // Requests from offset 0 with a count of getWordNum(), which fetches the whole book in one
        // call.
        DictDataMan.getInstance().listWordsInWordBook(wordBook.getId(), 0, wordBook.getWordNum(),
                new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object ipmodule, Object method) {
                // Only a List result is saved and then reported as success; any other result runs
                // neither the success nor the failure path.
                if (method instanceof List) {
                    List list = (List) method;
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            // Runs off the main thread, so the UI update is posted back with
                            // runOnUiThread, and only if the activity is not finishing.
                            DictQueryDbMan.getInstance().saveTataWordBookDetails(list, user.getUserId(), bookId);
                            if (CreateWordBookActivity.this.isFinishing()) return;
                            runOnUiThread(() -> onAddSucceeded());
                        }
                    });
                }
            }

            @Override
            public void onFail(Object ipmodule, String errorinfo) {
                if (isFinishing()) return;
                onAddFailed();
            }
        });
    }

    private void onAddSucceeded() {
        if (wordBook != null) {
            BehaviourLogUtils.sendBehaviourLog(mInstance,
                    "-tata-word-book-add-success",
                    BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "权威生词本-添加成功")
                            .putValue("wordBookName", wordBook.getWordBookName("")));
            // Marking the book as added lets the list show it as the user's own, so its next tap
            // opens it.
            wordBook.setOnuserbook(1);
        }
        // Every row is refreshed, because the changed row's position is not tracked.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        adding = false;

        // Each view is null-checked because the dialog may have been closed and reset before the
        // save finished.
        if (progressGroup != null) {
            progressGroup.setVisibility(View.INVISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText("立即学习");
            cancelButton.setTextColor(Color.parseColor("#ffffff"));
            cancelButton.setBackground(getResources().getDrawable(R.drawable.dict_add_bg));
        }
        if (creatingText != null) {
            creatingText.setVisibility(View.INVISIBLE);
        }
        if (okImage != null) {
            okImage.setVisibility(View.VISIBLE);
        }
        if (subTitleText != null) {
            subTitleText.setText("添加成功");
            subTitleText.setTextColor(getResources().getColor(R.color.main_color));
        }
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }

        EventBus.getDefault().post("refreshGlossaryFragment");
    }

    private void onAddFailed() {
        if (wordBook != null) {
            BehaviourLogUtils.sendBehaviourLog(mInstance,
                    "-tata-word-book-add-fail",
                    BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "权威生词本-添加失败")
                            .putValue("wordBookName", wordBook.getWordBookName("")));
        }
        adding = false;
        ToastUtils.show("添加失败，请重试");
        // Without a dialog there are no dialog views to clear, so the reset is skipped; adding has
        // already been cleared above.
        if (tipDialog != null) {
            tipDialog.dismiss();
            resetAddState();
        }
    }
}
