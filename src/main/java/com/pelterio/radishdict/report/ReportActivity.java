/*
 * Lets the user report a comment by picking one of six fixed reasons and pressing submit, or by
 * tapping the last reason to move to a free-text report screen. The comment id and its author id
 * come from the launching intent (0 when absent). ReportDataMan's stored list tells whether this
 * comment was already reported; if so, the button turns grey and every submit is refused. The
 * chosen row index is sent as the report type, and a 200 reply marks the comment reported and
 * closes the screen.
 */
package com.pelterio.radishdict.report;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.ActivityLauncher;
import com.pelterio.radishdict.DensityUtils;
import com.pelterio.radishdict.R;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends ETActivity {
    private RecyclerView reasonRecycler;
    private TextView submitButton;
    private ReportReasonAdapter reasonAdapter;
    /**
     * Row order matters: each entry's index is sent to the server as the report type.
     */
    private List<String> reasons = new ArrayList<>();
    private int commentId, commentUserId;
    /**
     * Index of the last tapped row, -1 until one is tapped. It stays on the last index after the
     * free-text screen is opened, even though no row then shows a check.
     */
    private int selectedIndex = -1;
    boolean reported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        commentId = getIntent().getIntExtra("commentId", 0);
        commentUserId = getIntent().getIntExtra("commentUserId", 0);
        initData();
        initView();
    }

    private void initData() {
        reasons.add("广告或垃圾信息");
        reasons.add("低俗或色情");
        reasons.add("违反相关法律法规");
        reasons.add("辱骂或不友善");
        reasons.add("泄漏他人隐私");
        reasons.add("其他");

    }

    private void initView() {
        submitButton = findViewById(R.id.submit);
        reasonRecycler = findViewById(R.id.mListView);
        reasonRecycler.setHasFixedSize(true);
        reasonRecycler.setLayoutManager(new LinearLayoutManager(mInstance));
        // Reported ids are stored as strings, so the int id is converted before the lookup.
        reported = ReportDataMan.getInstance().isReported(String.valueOf(commentId));
        if (reported) {
            submitButton.setText("已提交");
            // Replaces the button background with a grey rectangle with 50dp corners to show the
            // done state.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DensityUtils.dp2px(50.0F));
            drawable.setColor(Color.parseColor("#FFCCCCCC"));
            submitButton.setBackground(drawable);
        }
        reasonAdapter = new ReportReasonAdapter(mInstance, reasons);
        reasonRecycler.setAdapter(reasonAdapter);
        reasonAdapter.setOnItemClickListener(new ReportReasonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedIndex = position;
                // the last entry ("other") opens the free-text report screen
                if (position == reasons.size() - 1) {
                    if (reported) {
                        ToastUtils.show("已举报过啦");
                        return;
                    }
                    // The free-text screen gets the last index as its type, so both screens use
                    // the same type numbering. The check is cleared because this row is not a
                    // valid pick for this screen's submit.
                    ActivityLauncher.openReportOther(mInstance, selectedIndex, commentId, commentUserId);
                    reasonAdapter.setSelectedPosition(-1);
                } else {
                    reasonAdapter.setSelectedPosition(position);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reported) {
                    ToastUtils.show("已举报过啦");
                    return;
                }
                // Blocks both no choice (-1) and the free-text row, whose report can only be sent
                // from the other screen.
                if (selectedIndex < 0 || selectedIndex == reasons.size() - 1) {
                    ToastUtils.show("请选择举报原因");
                    return;
                }
                if (UserDataMan.getUserDataMan().getUser() == null) {
                    ToastUtils.show("请先登录");
                    UserForwardHelper.toThirdLoginActivity(mInstance);
                } else {
                    // Content and image are sent as empty strings because this screen has neither;
                    // the reporter id is the logged-in user's open id.
                    ReportDataMan.getInstance().submitReport(selectedIndex, commentId, commentUserId, UserDataMan.getUserDataMan().getUser().getOpenId(), "", "", new HttpModuleHandleListener() {
                        @Override
                        public void onComplete(Object o, Object o2) {
                            // The second argument carries the response code parsed in
                            // ReportDataMan, which is -1 when the reply could not be read.
                            int code = (Integer) o2;
                            if (code == 200) {
                                ReportDataMan.getInstance().markReported(String.valueOf(commentId));
                                ToastUtils.show("举报成功");
                                finish();
                            } else {
                                ToastUtils.show("举报失败");
                            }
                        }

                        @Override
                        public void onFail(Object o, String s) {
                            ToastUtils.show("举报失败");

                        }
                    });
                }
            }
        });

    }


}
