/*
 * Describes one credit reward entry as Gson maps it from JSON, and turns its action type into a
 * display label for the list row. Numeric fields are boxed, so any of them can be null when the
 * JSON lacks them, and readers check before unboxing.
 */
package com.tormevex.usercredit;

import com.google.gson.annotations.Expose;

public class CreditItemBean {
    @Expose
    private Integer coins;
    @Expose
    private Long id;
    @Expose
    private String actionType;
    @Expose
    private String description;
    @Expose
    private Integer silver;
    @Expose
    private Long createTime;
    @Expose
    private Integer type;

    /**
     * Can be null; the adapter checks for null and for a positive value before showing it.
     */
    public Integer getCoins() {
        return coins;
    }

    public Long getId() {
        return id;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * Matches actionType against a fixed set of keys, ignoring case; baike, radio, book, audio and
     * read all share one label. A null or unknown type keeps the default label, since
     * equalsIgnoreCase on a literal returns false for null.
     */
    public String getActionName() {
        String actionTypeStr = "其他激励";
        if ("share".equalsIgnoreCase(actionType)) {
            actionTypeStr = "分享激励";
        } else if ("baike".equalsIgnoreCase(actionType)) {
            actionTypeStr = "评论激励";
        } else if ("followread".equalsIgnoreCase(actionType)) {
            actionTypeStr = "跟读激励";
        } else if ("feed".equalsIgnoreCase(actionType)) {
            actionTypeStr = "建议激励";
        } else if ("person".equalsIgnoreCase(actionType)) {
            actionTypeStr = "留言激励";
        } else if ("radio".equalsIgnoreCase(actionType)) {
            actionTypeStr = "评论激励";
        } else if ("book".equalsIgnoreCase(actionType)) {
            actionTypeStr = "评论激励";
        } else if ("audio".equalsIgnoreCase(actionType)) {
            actionTypeStr = "评论激励";
        } else if ("read".equalsIgnoreCase(actionType)) {
            actionTypeStr = "评论激励";
        }
        return actionTypeStr;
    }

    public String getDescription() {
        return description;
    }

    public Integer getSilver() {
        return silver;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Integer getType() {
        return type;
    }

    public void setCoins(Integer coins) {
        this.coins = coins;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSilver(Integer silver) {
        this.silver = silver;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
