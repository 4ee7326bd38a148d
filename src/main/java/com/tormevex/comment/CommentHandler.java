package com.tormevex.comment;

/** What CommentDataMan keeps per comment source (registerCommentHandler / getCommentHandler). */
public interface CommentHandler {
}
