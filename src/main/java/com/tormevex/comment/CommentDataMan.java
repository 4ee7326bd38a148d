/*
 * Wraps the comment service's HTTP endpoints behind one process-wide instance and stores a few
 * per-device flags in preferences. Each request method builds a query URL on URLS.TATAERAAPI_URL,
 * hands it to the inherited handle together with the listener, and supplies a converter that
 * parses the response text into comments, counts, maps or the raw string. On a parse failure, most
 * converters return an empty list, "0", an empty map or null. Like flags are kept under
 * "comment_ups_" plus the comment id and are written only after a like or unlike request
 * completes. The newest pulled book-message id is stored so the next pull asks only for newer
 * ones.
 */
package com.tormevex.comment;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The constructor is private; callers get the instance through getCommentDataMan.
 */
public class CommentDataMan extends SuperDataMan {
    /**
     * Created lazily by the synchronized accessor, so concurrent first calls still produce one
     * instance.
     */
    private static CommentDataMan commentDataMan = null;

    /**
     * Plain HashMap keyed by source; a later registration for the same source replaces the earlier
     * one.
     */
    private Map<String, CommentHandler> commentHandlers = new HashMap<String, CommentHandler>();

    private CommentDataMan() {
    }

    public static synchronized CommentDataMan getCommentDataMan() {
        if (commentDataMan == null) {
            commentDataMan = new CommentDataMan();
        }
        return commentDataMan;
    }

    /**
     * Always asks for the first 200 comments for the target; use the overload with from and size
     * to page.
     */
    public void listComment(Long targetId, final String source, HttpModuleHandleListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(URLS.TATAERAAPI_URL + "h=QueryCommentHandler&targetId=" + targetId + "&source=" + source + "&from=0&size=200",
                map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        List<Comment> commens = new ArrayList<Comment>();
                        try {
                            // Gson turns the body into a raw map, and the Comment list is then
                            // built from it by reflection; if either step throws, the empty list
                            // created above is returned.
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);

                            commens = ReflectionUtil.fillMapByReflect(Comment.class, map);

                        } catch (Exception e) {
                        }
                        return commens;
                    }
                });
    }

    /**
     * Pages through the same handler that listLastestComment uses, with a caller-chosen offset and
     * size.
     */
    public void listComment(Long targetId, final String source, final int from, int size, HttpModuleHandleListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(URLS.TATAERAAPI_URL + "h=QueryLastestCommentHandler&targetId=" + targetId + "&source=" + source + "&from=" + from + "&size=" + size,
                map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        List<Comment> commens = new ArrayList<Comment>();
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);

                            commens = ReflectionUtil.fillMapByReflect(Comment.class, map);

                        } catch (Exception e) {
                        }
                        return commens;
                    }
                });
    }

    /**
     * The count is returned as a String and defaults to "0" when the body is not JSON or has no
     * integer "count".
     */
    public void listCommentSummary(Long targetId, String source, HttpModuleHandleListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(URLS.TATAERAAPI_URL + "h=QueryCommentSummaryHandler&targetId=" + targetId + "&source=" + source,
                map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        String c = "0";
                        try {
                            JSONObject jobj = new JSONObject(str);
                            c = jobj.getInt("count") + "";
                        } catch (Exception e) {
                        }
                        return c;
                    }
                });
    }

    /**
     * Comments addressed to the user identified by openId and loginType, limited to the first 100.
     */
    public void listToMyComment(String openId, String loginType, String source, HttpModuleHandleListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(URLS.TATAERAAPI_URL + "h=QueryToMyCommentHandler&openId=" + openId + "&source=" + source + "&loginType=" + loginType + "&from=0&size=100",
                map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        List<Comment> commens = new ArrayList<Comment>();
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);

                            commens = ReflectionUtil.fillMapByReflect(Comment.class, map);

                        } catch (Exception e) {
                        }
                        return commens;
                    }
                });
    }

    /**
     * Normally lists the signed-in user's own comments, limited to the first 100.
     */
    public void listMyComment(final String openId, String loginType, String source, HttpModuleHandleListener listener, String hisId) {
        Map<String, Object> map = new HashMap<String, Object>();
        String url = URLS.TATAERAAPI_URL + "h=QueryMyCommentHandler&openId=" + openId + "&source=" + source + "&loginType=" + loginType + "&from=0&size=100";

        // A usable hisId switches to another user's comments and drops openId and loginType; the
        // literal text "null" counts as absent, just like an empty string.
        if (!TextUtils.isEmpty(hisId) && !"null".equals(hisId))
            url = URLS.TATAERAAPI_URL + "h=QueryHisCommentHandler&userId=" + hisId + "&source=" + source + "&from=0&size=100";
        handle(url,
                map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        List<Comment> commens = new ArrayList<Comment>();
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);

                            commens = ReflectionUtil.fillMapByReflect(Comment.class, map);
                        } catch (Exception e) {
                        }
                        return commens;
                    }
                });
    }

    /**
     * Fetches only the five newest comments, together with the total count.
     */
    public void listLastestComment(Long targetId, final String source, HttpModuleHandleListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(URLS.TATAERAAPI_URL + "h=QueryLastestCommentHandler&targetId=" + targetId + "&source=" + source + "&from=0&size=5",
                map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        List<Comment> commens = new ArrayList<Comment>();
                        int count = 0;
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);

                            commens = ReflectionUtil.fillMapByReflect(Comment.class, map);
                            JSONObject json = new JSONObject(str);
                            if (!json.isNull("count")) {
                                count = json.getInt("count");
                            }
                        } catch (Exception e) {
                        }
                        // Callers get a two-element array of the comment list and the int count,
                        // with the count 0 when the field is missing or parsing fails.
                        return new Object[]{commens, count};
                    }
                });
    }

    /**
     * The Comment object itself is passed to handle in place of a parameter map, and the reply is
     * returned as a raw map, or an empty map if it cannot be parsed.
     */
    public void addComment(Comment comment, HttpModuleHandleListener listener) {
        handle(URLS.TATAERAAPI_URL + "h=InsertCommentHandler", comment, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);
                        } catch (Exception e) {
                        }
                        return map;
                    }
                });
    }

    /**
     * Asks for book comments newer than the stored id, then moves the stored id forward.
     */
    public void listLastestBookMsg(HttpModuleHandleListener listener) {
        final Long id = getLastBookMsgId();
        Map<String, Object> map = new HashMap<String, Object>();
        handle(URLS.TATAERAAPI_URL + "h=QueryBookLastestCommentHandler&lastId=" + id, map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        List<Comment> commens = new ArrayList<Comment>();
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);

                            commens = ReflectionUtil.fillMapByReflect(Comment.class, map);

                            // Starts from the id that was sent, so a reply with no comments saves
                            // the same value: stored 40 with replies 41 and 45 saves 45, and an
                            // empty reply saves 40.
                            long maxId = id;

                            if (commens != null) {
                                for (Comment c : commens) {
                                    maxId = Math.max(maxId, Long.valueOf(c.getId()));
                                }
                            }

                            // This is skipped when parsing throws, so the same lastId is requested
                            // again next time.
                            saveLastBookMsgId(maxId);

                        } catch (Exception e) {
                        }
                        return commens;
                    }
                });
    }

    /**
     * Returns a single Comment, or null when the reply cannot be parsed.
     */
    public void listDetailComment(Long commentId, HttpModuleHandleListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(URLS.TATAERAAPI_URL + "h=QueryDetailCommentHandler&commentId=" + commentId, map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        Comment comment = null;
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);

                            // The comment is nested under "data" rather than sitting at the top
                            // level.
                            map = (Map<String, Object>) map.get("data");

                            comment = ReflectionUtil.fillObjectByReflect(Comment.class, map);
                        } catch (Exception e) {
                        }
                        return comment;
                    }
                });
    }

    /**
     * A null or empty list returns without sending any request, so the listener is never called.
     */
    public void pullCommentUps(List<Comment> bookNotes, HttpModuleHandleListener listener) {
        if (bookNotes == null || bookNotes.size() < 1) return;
        StringBuilder sb = new StringBuilder("");
        boolean isFirst = true;

        for (int i = 0; i < bookNotes.size(); i++) {

            try {
                Comment note = bookNotes.get(i);

                // Null entries are skipped without a separator, so ids 7, null, 9 produce "7,9".
                if (null == note) continue;

                // After the first id is appended, every later id is prefixed by a comma; the
                // continue skips the flag reset, which only needs to happen once.
                if (!isFirst) {
                    sb.append(",");
                    sb.append(note.getId());
                    continue;
                } else {
                    try {
                        sb.append(note.getId());
                    } catch (Exception e) {

                    }
                }
                isFirst = false;
            } catch (Exception e) {
            }

        }

        Map<String, Object> map = new HashMap<String, Object>();
        handle(URLS.TATAERAAPI_URL + "h=QueryUpsCommentHandler&ids=" + sb.toString(), map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        Map<String, Object> result = new HashMap<String, Object>();
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);

                            // Gson decodes numbers inside an untyped map as Double, so each value
                            // comes back as a Double, such as 3.0.
                            Map<String, Double> data = (Map<String, Double>) map.get("data");

                            if (data != null) {
                                Iterator iter = data.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iter.next();
                                    Object key = entry.getKey();
                                    Object val = entry.getValue();
                                    // Each count is narrowed to an int keyed by comment id, so 3.0
                                    // becomes 3; a non-numeric value throws and leaves result
                                    // holding only the entries parsed before it.
                                    result.put((String) key, (int) Double.parseDouble(String.valueOf(val)));
                                }
                            }
                        } catch (Exception e) {
                        }
                        return result;
                    }
                });
    }


    /**
     * The result is null unless the body is JSON with an integer "code" equal to 200, in which
     * case the raw body is returned.
     */
    public void deleteComment(String commentId, HttpModuleHandleListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(
                URLS.TATAERAAPI_URL + "h=DeleteCommentHandler&id=" + commentId,
                map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        try {
                            JSONObject j = new JSONObject(str);
                            int code = j.getInt("code");
                            if(code != 200){
                                return null;
                            }
                        } catch (Exception e) {
                            return null;
                        }
                        return str;
                    }
                });
    }

    /**
     * Writes 0 to the like flag, so isUps reports false afterwards.
     */
    public void cancelUps(String commentId) {
        savePref("comment_ups_" + commentId, 0);
    }

    /**
     * The local flag is cleared only in onComplete; if the request fails, the flag stays set and
     * isUps keeps returning true.
     */
    public void cancelUpComment(final String id) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(
                URLS.TATAERAAPI_URL + "h=UpsCommentHandler&id=" + id + "&type=minus",
                map, new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object data, String errMsg) {

                    }

                    @Override
                    public void onComplete(Object data, Object result) {
                        CommentDataMan.getCommentDataMan().cancelUps(id);
                    }
                },
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        // The body is ignored; only the fact that the request completed matters.
                        return "ok";
                    }
                });
    }

    /**
     * Writes 1, the only value that isUps treats as liked.
     */
    public void setUps(String commentId) {
        savePref("comment_ups_" + commentId, 1);
    }

    /**
     * Like cancelUpComment, this sets the local flag only when the request completes.
     */
    public void addUpComment(final String id) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(
                URLS.TATAERAAPI_URL + "h=UpsCommentHandler&id=" + id + "&type=add",
                map, new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object data, String errMsg) {

                    }

                    @Override
                    public void onComplete(Object data, Object result) {
                        CommentDataMan.getCommentDataMan().setUps(id);
                    }
                },
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        return "ok";
                    }
                });
    }

    /**
     * Unknown ids default to 0, so a comment counts as liked only after a like request has
     * completed on this device.
     */
    public boolean isUps(String id) {
        int ups = getPref("comment_ups_" + id, 0);

        return ups == 1;
    }

    /**
     * Lets each source register its own handler, which is looked up by the same source string
     * through getCommentHandler; an unknown source gives null.
     */
    public void registerCommentHandler(String source, CommentHandler h) {
        commentHandlers.put(source, h);
    }

    public CommentHandler getCommentHandler(String source) {
        return commentHandlers.get(source);
    }

    /**
     * The page size is fixed at 10; from is the offset of the first note.
     */
    public void listMyBookNote(int from, HttpModuleHandleListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(URLS.TATAERAAPI_URL + "h=QueryMyBookNoteHandler&from=" + from + "&size=10", map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {
                        List<Comment> commens = new ArrayList<Comment>();
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(str, HashMap.class);

                            commens = ReflectionUtil.fillMapByReflect(Comment.class, map);

                        } catch (Exception e) {
                        }
                        return commens;
                    }
                });
    }

    /**
     * targetIds goes into the URL as given, and the reply body comes back unparsed for the caller
     * to decode.
     */
    public void listCommentStatByTargetId(String targetIds, HttpModuleHandleListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        handle(
                URLS.TATAERAAPI_URL + "h=QueryCommentStatHandler&ids=" + targetIds,
                map, listener,
                new IHttpJsonConvert() {
                    @Override
                    public Object convert(String str) {

                        return str;
                    }
                });
    }

    /**
     * Defaults to 0 before any pull, which asks for book messages after id 0.
     */
    private Long getLastBookMsgId() {
        return getPref("book_msg_last_pull_id", 0L);
    }

    private void saveLastBookMsgId(Long id) {
        savePref("book_msg_last_pull_id", id);
    }
}
