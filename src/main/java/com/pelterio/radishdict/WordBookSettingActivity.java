/*
 * Shows and edits the word-learning settings held in one WordBookSetting object, on a screen with
 * two levels: a first-level list of switches and entries, and a second-level RecyclerView picker
 * that replaces it when an entry with several choices is opened. Switch rows flip a flag on the
 * setting and swap the on/off image, while picker rows fill a new SettingOptionAdapter and write
 * the chosen index or value back. The inLevel2 flag is shared by the back button, the back key and
 * backToLevel1, which restores the first level and repaints every row from the setting. Changes
 * are marked in settingsChanged and saved in onDestroy, but the auto-play and simple-play switches
 * also save at once and post a refresh event on EventBus. The default word book is stored apart
 * from the setting, through DictDataMan, under the signed-in user's id.
 */
package com.pelterio.radishdict;

import de.greenrobot.event.EventBus;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WordBook;
import com.pelterio.radishdict.data.WordBookSetting;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.List;

/**
 * Both levels live in one layout and only their visibility changes, so every row view bound in
 * init stays valid for the whole life of the activity.
 */
public class WordBookSettingActivity extends ETActivity {
    private TextView titleText;
    private ImageView backButton;
    private LinearLayout autoAddLayout;
    private ImageView autoAddSwitch;
    private LinearLayout defaultBookLayout;
    private TextView bookNameText;
    private LinearLayout cardShowModeLayout;
    private TextView cardShowModeText;
    private LinearLayout defaultPronunciationLayout;
    private TextView defaultPronunciationText;
    private LinearLayout playChineseLayout;
    private ImageView playChineseSwitch;
    private LinearLayout autoPlayLayout;
    private ImageView autoPlaySwitch;
    private LinearLayout delayTimeLayout;
    private TextView delayTimeText;
    private LinearLayout loopCountLayout;
    private TextView loopCountText;
    private LinearLayout simplePlayLayout;
    private ImageView simplePlaySwitch;

    private LinearLayout level1Layout;
    private LinearLayout level2Layout;
    private RecyclerView level2List;

    private Drawable switchOnDrawable;
    private Drawable switchOffDrawable;

    /**
     * True while the picker level is showing; the back button and the back key check it to return
     * to the first level instead of closing the screen.
     */
    private boolean inLevel2;
    /**
     * Set by any switch tap or by a picker choice that differs from the stored one; onDestroy
     * saves the setting and shows a toast only when it is true.
     */
    private boolean settingsChanged;

    /**
     * Reloaded from DictDataMan on each repaint; the word-book picker compares list ids against it
     * and, when it is null, makes the first fetched book the default.
     */
    private WordBook currentWordBook;

    /**
     * Created once in onCreate and edited in place by every listener, so it must exist before
     * refreshSettingViews or any click runs.
     */
    private WordBookSetting setting;

    /**
     * Lets onResume repaint only on the first resume; later resumes keep whatever the views
     * already show.
     */
    private boolean firstResume = true;

    /**
     * Key used to load and save the default word book: the user id as text, or an empty string
     * when no user is signed in.
     */
    private String currentUserId() {
        User user = UserDataMan.getUserDataMan().getUser();
        return user != null ? "" + user.getUserId() : "";
    }

    /**
     * 刷新所有设置项的 UI 显示。
     */
    private void refreshSettingViews() {
        // Each switch image mirrors its flag directly, while the list-style rows below show an
        // array entry picked by the stored index.
        if (setting.isSearchAutoAddToMorenWordBook()) {
            autoAddSwitch.setImageDrawable(switchOnDrawable);
        } else {
            autoAddSwitch.setImageDrawable(switchOffDrawable);
        }
        if (setting.isPlayChinese()) {
            playChineseSwitch.setImageDrawable(switchOnDrawable);
        } else {
            playChineseSwitch.setImageDrawable(switchOffDrawable);
        }
        if (setting.isWordPlayAuto()) {
            autoPlaySwitch.setImageDrawable(switchOnDrawable);
        } else {
            autoPlaySwitch.setImageDrawable(switchOffDrawable);
        }

        // The stored indices must lie inside modes, fayin and counts or the lookup throws; for
        // example a loop-count index of 1 shows counts[1].
        cardShowModeText.setText(setting.modes[setting.getWordReviewShowMode()]);
        defaultPronunciationText.setText(setting.fayin[setting.getWordPlayVoiceMode()]);
        // The delay is stored in milliseconds and shown as whole seconds with integer division, so
        // 3000 shows 3秒 and 3500 also shows 3秒.
        delayTimeText.setText((setting.getWordPlayDelayTime() / 1000) + "秒");
        loopCountText.setText(String.valueOf(setting.counts[setting.getWordPlayLoopCount()]));

        // Read again on every repaint, so a pick made in the word-book picker appears once
        // backToLevel1 calls this method; a null result leaves the name blank.
        currentWordBook = DictDataMan.getInstance().loadDefaultWordBook(currentUserId());
        if (currentWordBook != null) {
            bookNameText.setText(currentWordBook.getWordBookName());
        } else {
            bookNameText.setText("");
        }
        if (setting.isSimplePlay()) {
            simplePlaySwitch.setImageDrawable(switchOnDrawable);
        } else {
            simplePlaySwitch.setImageDrawable(switchOffDrawable);
        }
    }

    /**
     * Binds the layout's views and loads the two switch images; initEvent uses these fields, so it
     * must run after this.
     */
    private void init() {
        backButton = findViewById(R.id.action_bar_back);
        autoAddLayout = findViewById(R.id.ll_auto_add_to_word_book);
        autoAddSwitch = findViewById(R.id.iv_auto_add_to_word_book_switch);
        defaultBookLayout = findViewById(R.id.ll_set_up_moren_word_book);
        bookNameText = findViewById(R.id.tv_word_book_name);
        cardShowModeLayout = findViewById(R.id.ll_word_card_show_mode);
        cardShowModeText = findViewById(R.id.tv_word_card_show_mode);
        defaultPronunciationLayout = findViewById(R.id.ll_moren_faying);
        defaultPronunciationText = findViewById(R.id.tv_moren_faying);
        delayTimeLayout = findViewById(R.id.ll_auto_play_delay_time);
        delayTimeText = findViewById(R.id.tv_auto_play_delay_time);
        level1Layout = findViewById(R.id.ll_level1_setting);
        level2Layout = findViewById(R.id.ll_level2);
        level2List = findViewById(R.id.rv_level2_setting);
        titleText = findViewById(R.id.action_bar_title);
        playChineseLayout = findViewById(R.id.ll_play_chinese);
        playChineseSwitch = findViewById(R.id.iv_play_chinese_switch);
        autoPlayLayout = findViewById(R.id.ll_auto_play);
        autoPlaySwitch = findViewById(R.id.iv_auto_play_switch);
        loopCountLayout = findViewById(R.id.ll_loop_count);
        loopCountText = findViewById(R.id.tv_loop_count);
        simplePlayLayout = findViewById(R.id.ll_simple_play);
        simplePlaySwitch = findViewById(R.id.iv_simple_play_switch);

        // Shared by every switch row; each tap only swaps which of these two images its ImageView
        // shows.
        switchOnDrawable = getResources().getDrawable(R.mipmap.ic_switch_on);
        switchOffDrawable = getResources().getDrawable(R.mipmap.ic_switch_off);

        // The picker list needs a layout manager before any adapter set by a first-level click can
        // show rows.
        level2List.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Switch rows act in place, while list rows open the picker level by setting inLevel2, hiding
     * the first level and giving level2List a new adapter.
     */
    private void initEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 二级视图时，返回按钮等价于"返回到一级视图"
                if (inLevel2) {
                    backToLevel1();
                    return;
                }
                finish();
            }
        });

        // 自动添加到默认生词本
        autoAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsChanged = true;
                // The image is chosen from the value before the flip, so it ends up showing the
                // new state; this switch is written to storage only by onDestroy.
                if (setting.isSearchAutoAddToMorenWordBook()) {
                    autoAddSwitch.setImageDrawable(switchOffDrawable);
                } else {
                    autoAddSwitch.setImageDrawable(switchOnDrawable);
                }
                setting.setSearchAutoAddToMorenWordBook(!setting.isSearchAutoAddToMorenWordBook());
                // Logged after the flip, so the reported value is the new state.
                BehaviourLogUtils.sendBehaviourLog(WordBookSettingActivity.this, "-word-learn-setting-query-word-auto-add-to-word-book",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "单词学习-设置-查词自动加入默认生词本")
                                .putValue("searchAutoMode", setting.isSearchAutoAddToMorenWordBook() ? "开启查词自动加入默认生词本" : "关闭查词自动加入生词本"));
            }
        });

        // 播放单词中文解释
        playChineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked whichever way the flag turns, so two taps that restore the old value
                // still lead to a save and the toast in onDestroy.
                settingsChanged = true;
                if (setting.isPlayChinese()) {
                    playChineseSwitch.setImageDrawable(switchOffDrawable);
                } else {
                    playChineseSwitch.setImageDrawable(switchOnDrawable);
                }
                setting.setPlayChinese(!setting.isPlayChinese());
                // 播放单词中文解释开启时，关闭简易播放
                if (setting.isPlayChinese()) {
                    // Only turning Chinese playback on clears simple play; turning it off leaves
                    // simple play as it was.
                    setting.setSimplePlay(false);
                    simplePlaySwitch.setImageDrawable(switchOffDrawable);
                }
                BehaviourLogUtils.sendBehaviourLog(WordBookSettingActivity.this, "-word-learn-setting-play-chinese",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "单词学习-设置-播放单词中文解释")
                                .putValue("searchAutoMode", setting.isPlayChinese() ? "开启" : "关闭"));
            }
        });

        // 自动播放
        autoPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsChanged = true;
                if (setting.isWordPlayAuto()) {
                    autoPlaySwitch.setImageDrawable(switchOffDrawable);
                } else {
                    autoPlaySwitch.setImageDrawable(switchOnDrawable);
                }
                setting.setWordPlayAuto(!setting.isWordPlayAuto());
                // Unlike the first two switches, this one saves at once and posts the
                // refreshWordBookSetting string so subscribers on the default EventBus can reload;
                // onDestroy saves again because settingsChanged is set.
                setting.save();
                EventBus.getDefault().post("refreshWordBookSetting");
                BehaviourLogUtils.sendBehaviourLog(WordBookSettingActivity.this, "-word-learn-setting-auto-play",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "单词学习-设置-自动播放")
                                .putValue("searchAutoMode", setting.isWordPlayAuto() ? "开启" : "关闭"));
            }
        });

        // 简易播放
        simplePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsChanged = true;
                if (setting.isSimplePlay()) {
                    simplePlaySwitch.setImageDrawable(switchOffDrawable);
                } else {
                    simplePlaySwitch.setImageDrawable(switchOnDrawable);
                }
                setting.setSimplePlay(!setting.isSimplePlay());
                // 简易播放开启时，关闭中文解释
                if (setting.isSimplePlay()) {
                    playChineseSwitch.setImageDrawable(switchOffDrawable);
                    setting.setPlayChinese(false);
                }
                // This save also stores the Chinese-playback change forced just above, and the
                // posted event lets subscribers pick up both flags together.
                setting.save();
                EventBus.getDefault().post("refreshWordBookSetting");
                BehaviourLogUtils.sendBehaviourLog(WordBookSettingActivity.this, "-word-learn-setting-simple-play",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "单词学习-设置-简易播放")
                                .putValue("searchAutoMode", setting.isSimplePlay() ? "开启" : "关闭"));
            }
        });

        // 卡片显示模式
        cardShowModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleText.setText("卡片默认显示");
                inLevel2 = true;
                // A new adapter is built each time the picker opens, so no selection listener from
                // an earlier picker stays attached to level2List.
                SettingOptionAdapter adapter = new SettingOptionAdapter();
                level2List.setAdapter(adapter);
                adapter.setItems(setting.modes, setting.getWordReviewShowMode());
                adapter.setOnItemSelectedListener(new SettingOptionAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Tapping the mode already chosen changes and logs nothing; a new choice
                        // stays in memory until onDestroy saves, and the first-level text updates
                        // when backToLevel1 repaints.
                        if (setting.getWordReviewShowMode() != position) {
                            settingsChanged = true;
                            setting.setWordReviewShowMode(position);
                            BehaviourLogUtils.sendBehaviourLog(WordBookSettingActivity.this, "-word-learn-setting-word-card-show-mode",
                                    BehaviourLogUtils.getValueMap()
                                            .putValue("keyName", "单词学习-设置-切换单词卡片显示模式")
                                            .putValue("showMode", setting.modes[position]));
                        }
                    }
                });
                level1Layout.setVisibility(View.GONE);
                level2Layout.setVisibility(View.VISIBLE);
            }
        });

        // 循环次数
        loopCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleText.setText("循环次数");
                inLevel2 = true;
                SettingOptionAdapter adapter = new SettingOptionAdapter();
                level2List.setAdapter(adapter);
                adapter.setItems(setting.counts, setting.getWordPlayLoopCount());
                adapter.setOnItemSelectedListener(new SettingOptionAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Same rule as the card-mode picker: only a different index marks a change
                        // and is logged.
                        if (setting.getWordPlayLoopCount() != position) {
                            settingsChanged = true;
                            setting.setWordPlayLoopCount(position);
                            BehaviourLogUtils.sendBehaviourLog(WordBookSettingActivity.this, "-word-learn-setting-loop-count",
                                    BehaviourLogUtils.getValueMap()
                                            .putValue("keyName", "单词学习-设置-循环次数")
                                            .putValue("showMode", setting.counts[position]));
                        }
                    }
                });
                level1Layout.setVisibility(View.GONE);
                level2Layout.setVisibility(View.VISIBLE);
            }
        });

        // 默认发音
        defaultPronunciationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleText.setText("默认发音");
                inLevel2 = true;
                SettingOptionAdapter adapter = new SettingOptionAdapter();
                level2List.setAdapter(adapter);
                adapter.setItems(setting.fayin, setting.getWordPlayVoiceMode());
                adapter.setOnItemSelectedListener(new SettingOptionAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Same rule again: the voice index is replaced and logged only when it
                        // differs from the stored one.
                        if (setting.getWordPlayVoiceMode() != position) {
                            settingsChanged = true;
                            setting.setWordPlayVoiceMode(position);
                            BehaviourLogUtils.sendBehaviourLog(WordBookSettingActivity.this, "-word-learn-setting-default-pronunciation",
                                    BehaviourLogUtils.getValueMap()
                                            .putValue("keyName", "单词学习-设置-默认发音")
                                            .putValue("pronunciation", setting.fayin[position]));
                        }
                    }
                });
                level1Layout.setVisibility(View.GONE);
                level2Layout.setVisibility(View.VISIBLE);
            }
        });

        // 自动播放停留时长
        delayTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleText.setText("自动播放停留时长");
                inLevel2 = true;
                SettingOptionAdapter adapter = new SettingOptionAdapter();
                level2List.setAdapter(adapter);
                // Falls back to the first option when no entry matches; for a stored 3000 the text
                // searched for is "3s".
                int currentIndex = 0;
                String delayTimeStr = (setting.getWordPlayDelayTime() / 1000) + "s";
                for (int i = 0; i < setting.times.length; i++) {
                    if (setting.times[i].equals(delayTimeStr)) {
                        currentIndex = i;
                        break;
                    }
                }
                adapter.setItems(setting.times, currentIndex);
                adapter.setOnItemSelectedListener(new SettingOptionAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        String timeStr = setting.times[position];
                        // Each option is read as a number followed by one unit character: "5s"
                        // loses its last character, parses to 5 and becomes 5000 to compare with
                        // the stored delay.
                        int delaySeconds = Integer.parseInt(timeStr.substring(0, timeStr.length() - 1)) * 1000;
                        if (setting.getWordPlayDelayTime() != delaySeconds) {
                            settingsChanged = true;
                            setting.setWordPlayDelayTime(delaySeconds);
                            BehaviourLogUtils.sendBehaviourLog(WordBookSettingActivity.this, "-word-learn-setting-auto-play-length-of-stay",
                                    BehaviourLogUtils.getValueMap()
                                            .putValue("keyName", "单词学习-设置-自动播放停留时长")
                                            .putValue("delayTime", setting.times[position]));
                        }
                    }
                });
                level1Layout.setVisibility(View.GONE);
                level2Layout.setVisibility(View.VISIBLE);
            }
        });

        // 默认生词本
        defaultBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a signed-in user the picker is not opened and a toast asks the user to
                // sign in.
                User user = UserDataMan.getUserDataMan().getUser();
                if (user == null) {
                    ToastUtils.show("请登陆");
                    return;
                }
                // The picker opens at once with an empty adapter; its rows and its title arrive
                // only when the word-book list returns.
                inLevel2 = true;
                final SettingOptionAdapter adapter = new SettingOptionAdapter();
                level2List.setAdapter(adapter);
                level1Layout.setVisibility(View.GONE);
                level2Layout.setVisibility(View.VISIBLE);
                // The reply can arrive after the user has left this picker or opened another one,
                // so the callback checks the current state before touching the title.
                DictDataMan.getInstance().fetchWordBookList(user, new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object action, Object message) {
                        // The title changes only if this same picker is still open, so a late
                        // reply cannot retitle another picker or the first level.
                        if (inLevel2 && level2List.getAdapter() == adapter) {
                            titleText.setText("默认生词本");
                        }
                        // A result that is not a List is treated as a failure and only shows a
                        // toast, leaving the empty picker open.
                        if (message instanceof List) {
                            final List<WordBook> list = (List<WordBook>) message;
                            String[] nameArray = new String[list.size()];
                            int currentIndex = 0;
                            for (int i = 0; i < list.size(); i++) {
                                WordBook wb = list.get(i);
                                // With no saved default, the first book in the list becomes the
                                // default and is saved for the user; for books A and B with none
                                // saved, A is stored and row 0 is preselected.
                                if (currentWordBook == null) {
                                    currentWordBook = wb;
                                    DictDataMan.getInstance().saveDefaultWordBook(currentWordBook, "" + user.getUserId());
                                }
                                // If no id matches, currentIndex stays 0 and the first row is
                                // preselected without changing the saved default.
                                if (wb.getId().equals(currentWordBook.getId())) {
                                    currentIndex = i;
                                }
                                nameArray[i] = wb.getWordBookName();
                            }
                            adapter.setItems(nameArray, currentIndex);
                            final int initialIndex = currentIndex;
                            adapter.setOnItemSelectedListener(new SettingOptionAdapter.OnItemSelectedListener() {
                                // Starts at the preselected row so tapping it again does nothing;
                                // later taps are compared with this picker's own last pick,
                                // because currentWordBook is not updated here.
                                private int lastIndex = initialIndex;

                                @Override
                                public void onItemSelected(int position) {
                                    // Compared with the latest pick in this picker, starting from
                                    // the selection shown when the list loaded.
                                    if (lastIndex != position) {
                                        lastIndex = position;
                                        settingsChanged = true;
                                        // Saved at once under currentUserId; the first-level book
                                        // name updates when backToLevel1 reloads it.
                                        DictDataMan.getInstance().saveDefaultWordBook(list.get(position), currentUserId());
                                    }
                                }
                            });
                        } else {
                            ToastUtils.show("生词本列表加载失败");
                        }
                    }

                    @Override
                    public void onFail(Object action, String why) {
                        // A failed request leaves the picker open with no rows and the title
                        // unchanged; back still returns to the first level.
                        ToastUtils.show("生词本列表加载失败");
                    }
                }, false);
            }
        });
    }

    /**
     * 从二级列表返回到一级设置列表。
     */
    private void backToLevel1() {
        // Clearing the flag here means the next back press closes the activity.
        inLevel2 = false;
        level1Layout.setVisibility(View.VISIBLE);
        level2Layout.setVisibility(View.GONE);
        titleText.setText("单词设置");
        // 返回一级列表时刷新所有设置项显示
        refreshSettingViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_book_setting);
        com.githang.statusbar.StatusBarCompat.setColor(this, -1, 0);
        com.githang.statusbar.StatusBarCompat.setLightMode(this);

        // Must be set before init and initEvent, since the listeners and the first repaint read
        // it.
        setting = WordBookSetting.newInstance();

        init();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Picker choices and the auto-add switch reach storage only through this save; the toast
        // appears only when something was changed.
        if (settingsChanged) {
            ToastUtils.show("成功设置");
            setting.save();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the picker is open, back returns to the first level and super is not called, so
        // the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && inLevel2) {
            backToLevel1();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 仅在首次 resume 时刷新设置项显示
        if (firstResume) {
            // The first resume comes right after onCreate, so this paints the initial state once
            // all views are bound and the setting is loaded.
            firstResume = false;
            refreshSettingViews();
        }
    }
}
