/*
 * Shows the user's own scored reading first, followed by other readings of the same target, loaded
 * five at a time in a swipe-refresh list. onCreate takes a Comment and a sentence from the intent
 * and finishes at once if the comment is missing. init builds the adapter with share and delete
 * handlers and loads the first page. loadComments fetches a page by offset; on page 0 it puts the
 * user's comment first and copies its score onto the user's entry in the server list, then
 * replaces or extends the adapter data and advances pageIndex. Deleting goes through a
 * confirmation dialog before the server call and the removal from the adapter.
 */
package com.pelterio.radishdict;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwipeRecyclerView;
import com.tormevex.base.view.TipDialog3;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;

import java.util.ArrayList;
import java.util.List;

public class FollowReadResultActivity extends ETActivity {
    private SwipeRecyclerView resultList;

    private String sentence;
    private Comment comment;
    private CommentAdapter adapter;
    /**
     * The zero-based next page to request; the offset is pageIndex*pageSize, so page 2 starts at
     * item 10. It is reset to 0 on refresh and incremented only after a successful page.
     */
    private int pageIndex = 0;
    private int pageSize = 5;

    private void deleteComment(final Comment comment) {
        // The comment id is sent as a string, and the row leaves the adapter only after the server
        // confirms the delete.
        CommentDataMan.getCommentDataMan().deleteComment(comment.getId() + "", new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object o, Object entry) {
                ToastUtils.show("删除成功");
                adapter.removeComment(comment);
            }

            @Override
            public void onFail(Object o, String s) {
                ToastUtils.show("删除失败,请重试");
            }
        });
    }

    private void init() {
        resultList = (SwipeRecyclerView) findViewById(R.id.rv_result);
        resultList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentAdapter(this);
        adapter.setOnShareListener(new CommentAdapter.OnShareListener() {
            @Override
            public void onClick() {
                // Shares the sentence together with the user's own comment from the intent; the
                // listener receives no row, so the tapped row plays no part.
                ActivityLauncher.openShareAchievement(FollowReadResultActivity.this, sentence, comment);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-daily-sentence-score-share", BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "每日一句评分界面-点击分享成就"));
            }
        });
        adapter.setOnDeleteListener(new CommentAdapter.OnDeleteListener() {
            @Override
            public void onDelete(Comment comment) {
                confirmDelete(comment);
            }
        });
        loadComments();
        resultList.setAdapter(adapter);
        resultList.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Refresh is disabled during load-more and load-more during refresh; either
                // callback of loadComments turns both back on.
                resultList.setRefreshEnable(false);
                loadComments();
            }

            @Override
            public void onRefresh() {
                // Refresh restarts at offset 0, so its result replaces the adapter contents.
                pageIndex = 0;
                resultList.setLoadMoreEnable(false);
                loadComments();
            }
        });
    }

    private List<Comment> loadComments() {
        // The list is filled later in the callback, so it is still empty when returned; the
        // adapter updates carry the data.
        final List<Comment> comments = new ArrayList<>();
        // Requests comments for the comment's target id under type "baike"; getTargetId must parse
        // as a long.
        CommentDataMan.getCommentDataMan().listComment(Long.valueOf(comment.getTargetId()), "baike",
                pageIndex * pageSize, pageSize, new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object o, Object result) {
                        // A result that is not a List skips every update except stopping the
                        // refresh indicator.
                        if (result instanceof List) {
                            List<Comment> commentList = (List<Comment>) result;
                            resultList.stopLoadingMore();
                            resultList.setRefreshEnable(true);
                            resultList.setLoadMoreEnable(true);
                            if (pageIndex == 0) {
                                // Only the first page puts the user's own comment at the top, so
                                // it heads the list again after each refresh.
                                comments.add(comment);//添加当前用户点评
                                String fromId = comment.getFromId();
                                int scores = comment.getScores();
                                // Only the first entry whose fromId matches gets the user's score;
                                // entries on later pages keep the server score.
                                for (Comment temp : commentList) {//用当前用户点评的分数替换列表中该用户的分数
                                    if (temp.getFromId().equals(fromId)) {
                                        temp.setScores(scores);
                                        break;
                                    }
                                }
                            }
                            comments.addAll(commentList);
                            if (pageIndex == 0) {
                                adapter.setComments(comments);
                            } else {
                                adapter.addComments(comments);
                            }
                            // A short page means no more data; for example 3 results with pageSize
                            // 5 turn load-more off.
                            if (commentList.size() < pageSize) {
                                resultList.setLoadMoreEnable(false);
                            }
                            // Advances only after a successful list result, so after a failure the
                            // next load requests the same page again.
                            pageIndex++;
                        }
                        resultList.setRefreshing(false);
                    }

                    @Override
                    public void onFail(Object o, String s) {
                        resultList.stopLoadingMore();
                        resultList.setRefreshEnable(true);
                        resultList.setLoadMoreEnable(true);
                        resultList.setRefreshing(false);

                    }
                });
        return comments;
    }

    private void confirmDelete(final Comment comment) {
        final TipDialog3 dialog = new TipDialog3();
        dialog.setTitle("删除");
        dialog.setContent("确定要删除该阅读吗？");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteComment(comment);
            }
        });

        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show(getSupportFragmentManager(), "showDeleteCommentDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_read_result);
        comment = (Comment) getIntent().getSerializableExtra("comment");
        sentence = getIntent().getStringExtra("sentence");
        if (comment == null) {
            finish();
            // The return keeps init from running with a null comment.
            return;
        }
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayerUtil.release();
    }
}
