/*
 * Builds the personal page: a header with avatar, nickname and study target, a daily sentence, and
 * rows that open other screens. setupClickListeners, run from onCreateView, attaches each row's
 * handler, and most handlers also send a behaviour log with an event key and a keyName
 * description. onResume reloads the header from the current user every time the page comes back to
 * the foreground, so changes made in the login, profile or target screens show up. The daily
 * sentence is a countdown to the next exam matching the saved target, or else a quote chosen by
 * the day of the month.
 */
package com.pelterio.radishdict;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.common.market.AppMarketUtils;
import app.share.ShareDialog;

import com.tormevex.base.UserConfig;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.msg.MsgListActivity;
import com.tormevex.settings.SettingNavigator;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.Calendar;

public class SettingListFragment extends Fragment {

    public static final String TAG = "SettingListFragment";

    private ImageView avatarImage;
    private TextView nicknameLabel;
    private TextView myTargetText;
    private TextView dailySentenceText;

    /**
     * Eighteen entries, read only by dailyQuote; the trailing comma after the last entry is legal
     * in an array initializer.
     */
    private String[] quotes = new String[]{
            "把活着的每一天看作生命的最后一天",
            "最严重的浪费就是时间的浪费",
            "落日无边江不尽，此身此日更须忙",
            "少壮不努力，老大徒伤悲",
            "锲而舍之，朽木不折；锲而不舍，金石可镂",
            "天才不是别的，而是辛劳和勤奋",
            "百尺竿头更进一步",
            "学习是劳动，是充满思想的劳动",
            "学如逆水行舟，不进则退",
            "活着就要学习，学习不是为了活着",
            "年轻不是你玩的理由，而是你奋斗的资本",
            "宁愿笑着流泪，也不哭着说后悔",
            "没有什么可惜不可惜，只有现在有没有努力",
            "平凡的脚步也可以走完伟大的行程",
            "勤奋是成功之母，懒惰乃万恶之源",
            "意志在于磨练，成功在于坚持",
            "重复是学习之母",
            "理想的阶梯，属于坚持不懈的人",
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view; the four fields set below are read in onResume, which runs after this method.
        View view = inflater.inflate(R.layout.nwo, container, false);

        avatarImage = view.findViewById(R.id.photoImage);
        nicknameLabel = view.findViewById(R.id.settings_nickname_label);
        myTargetText = view.findViewById(R.id.tvMyTarget);
        dailySentenceText = view.findViewById(R.id.settings_daily_sentence);

        setupClickListeners(view);
        return view;
    }

    /**
     * Each handler calls getActivity() when it is clicked, not when it is attached, so it uses the
     * activity the fragment has at that moment.
     */
    private void setupClickListeners(View view){
        // 离线词典
        view.findViewById(R.id.local_dict).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openOfflineDictionary(getActivity());
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-offline-dict",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "用户点跳转向离线词典"));
            }
        });
        // 头像
        view.findViewById(R.id.woSettingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user sends the click to the login screen with this fragment's tag plus a
                // suffix as the source, and a logged-in user goes to profile editing.
                User user = UserDataMan.getUserDataMan().getUser();
                if (user == null) {
                    UserForwardHelper.toThirdLoginActivity(getActivity(), TAG + "-zhuye", "", "");
                } else {
                    UserForwardHelper.toUserEditActivity(getActivity());
                }
                // The login state is logged as the string "true" or "false", built by joining it
                // to an empty string.
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-avatar",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "用户登录状态").putValue("isLogined", "" + (user != null)));
            }
        });
        // 设置
        view.findViewById(R.id.settingItemBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingNavigator.openSetting(getActivity());
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-setting",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "用户点击了设置"));
            }
        });
        // 跨软件取词
        view.findViewById(R.id.takeWord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openTakeWordSetting(getActivity());
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-take-word-setting",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-点击跨软件取词"));
            }
        });
        // 单词锁屏
        view.findViewById(R.id.wordLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openWordLockSetting(getActivity());
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-word-lock-setting",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-点击单词锁屏设置"));
            }
        });
        // 通知栏快速查词
        view.findViewById(R.id.notify_bar_search_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openNotifySearchWordSetting(getActivity());
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-notify-search-word-setting",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-点击通知栏快速查词设置"));
            }
        });
        // 分享给好友
        View shareButton = view.findViewById(R.id.shareBtn);
        // The anonymous listener can read shareButton because the local variable is never
        // reassigned, which Java requires for captured locals.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog shareDialog = new ShareDialog(getActivity(), UserConfig.APP_NAME, "webaddress", "https://www.app-share.example/pages/dict.html", "https://img.app-share.example/img/icon.png", 0L);
                shareDialog.hideTataViews();
                // The popup is anchored to the share button itself with zero offsets.
                shareDialog.showPopup(shareButton, 0, 0, 0);
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-share-others",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-点击分享给好友"));
            }
        });
        // 给个好评
        view.findViewById(R.id.marketBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the app market page for this app's own package name.
                AppMarketUtils.openMarket(getActivity(), getActivity().getPackageName());
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-market",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-给个好评的点击事件"));
            }
        });
        // 问题反馈
        view.findViewById(R.id.feedBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report row below opens the same screen with 1 instead of 0; apart from the
                // log, that argument is the only difference between the two handlers.
                SettingNavigator.openFeedToMe(getActivity(), 0);
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-feedback",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-反馈点击事件"));
            }
        });
        // 举报事件
        view.findViewById(R.id.reportBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingNavigator.openFeedToMe(getActivity(), 1);
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-report",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-举报事件"));
            }
        });
        // 会员专属群
        view.findViewById(R.id.vipGroupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-join-vip-group",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-点击会员专属群"));
            }
        });
        // 我的目标
        view.findViewById(R.id.rlMyTarget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user is not logged in, a toast is shown and the login screen opens; the
                // early return skips both the target screen and the log.
                if (!UserDataMan.getUserDataMan().isLogin()) {
                    ToastUtils.show("请先登录");
                    UserForwardHelper.toThirdLoginActivity(getActivity());
                    return;
                }

                ActivityLauncher.openMyTarget(getActivity());
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-my-target",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-点击我的目标"));
            }
        });
        // 我的消息：Tabhome 每次回到前台拉取并存下的消息
        view.findViewById(R.id.msgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the message list directly and sends no behaviour log.
                startActivity(new Intent(getActivity(), MsgListActivity.class));
            }
        });
        // 在线词典管理
        view.findViewById(R.id.online_dict).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openOnlineDictionary(getActivity());
                BehaviourLogUtils.sendBehaviourLog(getActivity(), "-mine-online-dict",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "我的-点击在线词典管理"));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // 头像和昵称
        User user = UserDataMan.getUserDataMan().getUser();
        // A user counts as logged in here only with a non-empty user id string; otherwise the else
        // branch resets the header to the default avatar, the login prompt and the placeholder
        // target.
        if (user != null && !TextUtils.isEmpty(user.getUserIdStr())) {
            String headImgPath = user.getHeadImgUrl();
            String nickname = user.getNickname();

            // The avatar and nickname are only replaced when their values are non-empty, so an
            // empty value leaves whatever the views showed before.
            if (!TextUtils.isEmpty(headImgPath)) {
                ImageManager.bindCircleImageCenterCrop(avatarImage, headImgPath);
            }

            if (!TextUtils.isEmpty(nickname)) {
                nicknameLabel.setText(nickname);
            }

            // The target is stored per user, for example under the key "my_target42" for user id
            // 42; the empty default means no target has been chosen, shown as a grey placeholder.
            String myTarget = SuperDataMan.getPref("my_target" + user.getUserId(), "");
            if (myTarget.isEmpty()) {
                myTargetText.setTextColor(0xFFB8B8B8);
                myTargetText.setText("请选择");
            } else {
                myTargetText.setTextColor(0xFF1F1D1C);
                myTargetText.setText(myTarget);
            }
            
            // 根据 myTarget 设置每日一句
            if(!TextUtils.isEmpty(myTarget)){
                // The two CET targets share one exam countdown, the high-school target counts down
                // to the gaokao date, and any other target gets the daily quote.
                switch (myTarget) {
                    case "六级":
                        dailySentenceText.setText("距离六级还有" + daysUntilCetExam() + "天");
                        break;
                    case "四级":
                        dailySentenceText.setText("距离四级还有" + daysUntilCetExam() + "天");
                        break;
                    case "高中":
                        dailySentenceText.setText("距离高考还有" + daysUntilGaokao() + "天");
                        break;
                    default:
                        dailySentenceText.setText(dailyQuote());
                        break;
                }
            } else {
                dailySentenceText.setText(dailyQuote());
            }
        } else {
            avatarImage.setImageResource(R.drawable.head);
            nicknameLabel.setText("登录/注册");
            myTargetText.setTextColor(0xFFB8B8B8);
            myTargetText.setText("请选择");
            dailySentenceText.setText(dailyQuote());
        }
    }

    /**
     * Finds the next exam among this year's June sitting, this year's December sitting and next
     * year's June sitting, each on the second Saturday of its month. Both calendars hold the same
     * instant, so the target keeps the current time of day and the gap is divided by
     * TimeUtil.oneDayTime and truncated. On the exam day itself the target equals now and the
     * strict comparison fails, so the count moves on to the next sitting.
     */
    private int daysUntilCetExam() {
        Calendar now = Calendar.getInstance();
        Calendar realNow = Calendar.getInstance();
        realNow.setTimeInMillis(now.getTimeInMillis());
        now.set(Calendar.MONTH, Calendar.JUNE);
        moveToSecondSaturday(now);
        long diff = 0;
        if (realNow.getTimeInMillis() < now.getTimeInMillis()) {
            diff = now.getTimeInMillis() - realNow.getTimeInMillis();
            diff = diff / TimeUtil.oneDayTime;
        } else {
            now.set(Calendar.MONTH, Calendar.DECEMBER);
            moveToSecondSaturday(now);
            if (realNow.getTimeInMillis() < now.getTimeInMillis()) {
                diff = now.getTimeInMillis() - realNow.getTimeInMillis();
                diff = diff / TimeUtil.oneDayTime;
            } else {
                now.add(Calendar.YEAR, 1);
                now.set(Calendar.MONTH, Calendar.JUNE);
                moveToSecondSaturday(now);
                diff = now.getTimeInMillis() - realNow.getTimeInMillis();
                diff = diff / TimeUtil.oneDayTime;
            }
        }
        return (int) diff;
    }

    /**
     * Sets the day to the 1st, then moves forward by day of week, where Sunday is 1 and Saturday
     * is 7. For example, a Monday 1st (2) gives 7 - 2 + 7 = 12, landing on the 13th; a Saturday
     * 1st gives +7, landing on the 8th; a Sunday 1st gives +13, landing on the 14th. The time of
     * day is left unchanged.
     */
    private void moveToSecondSaturday(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 13);
        } else {
            int diff = (7 - dayOfWeek) + 7;
            calendar.add(Calendar.DAY_OF_MONTH, diff);
        }
    }

    /**
     * The target is June 7 of this year at the current time of day, or June 7 of next year once
     * that moment has passed; on June 7 itself the count already points to next year.
     */
    private int daysUntilGaokao() {
        Calendar now = Calendar.getInstance();
        Calendar realNow = Calendar.getInstance();
        realNow.setTimeInMillis(now.getTimeInMillis());
        now.set(Calendar.MONTH, Calendar.JUNE);
        now.set(Calendar.DAY_OF_MONTH, 7);
        long diff = 0;
        if (realNow.getTimeInMillis() < now.getTimeInMillis()) {
            diff = now.getTimeInMillis() - realNow.getTimeInMillis();
            diff = diff / TimeUtil.oneDayTime;
        } else {
            now.add(Calendar.YEAR, 1);
            diff = now.getTimeInMillis() - realNow.getTimeInMillis();
            diff = diff / TimeUtil.oneDayTime;
        }
        return (int) diff;
    }

    private String dailyQuote() {
        Calendar now = Calendar.getInstance();
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        // The day of the month modulo the 18 quotes picks the entry: day 1 gives index 1, day 18
        // gives index 0, and day 31 gives index 13, so the same quote returns on the same date
        // every month.
        int index = dayOfMonth % quotes.length;
        return quotes[index];
    }
}
