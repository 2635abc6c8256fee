/*
 * Holds one points-history row as three plain strings, title, creation time and content, with
 * getters and setters that do no checks.
 */
package com.bralavio.user.Parent.Data;

/**
 * One row of the points history.
 */
public class AwardHisData {
    private String title;
    /**
     * Kept as text, not parsed into a date.
     */
    private String createTime;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
