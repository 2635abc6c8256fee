/*
 * Holds the result of a recognition request: textbook id, recognition type, image order indexes, a
 * period id, recognised question ids and a unit id. Being Serializable, it needs both lists to be
 * serializable list implementations for an instance to pass through Java serialization. The
 * setters keep the given list references without copying them.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 识别返回结果
 */

public class RecognitionResultData implements Serializable {
    private String bookId;   //教材id
    private int discernType;  //识别类型
    private List<Integer> pageIndexs;  //图片顺序
    private String periodId;
    private List<String> questionIds;//题目ID
    private String unitId;  //电子章ID


    public String getBookId() {
        return bookId;
    }

    public int getDiscernType() {
        return discernType;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this object; the result is
     * null if the list was never set.
     */
    public List<Integer> getPageIndexs() {
        return pageIndexs;
    }

    public String getPeriodId() {
        return periodId;
    }

    public List<String> getQuestionIds() {
        return questionIds;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setDiscernType(int discernType) {
        this.discernType = discernType;
    }

    public void setPageIndexs(List<Integer> pageIndexs) {
        this.pageIndexs = pageIndexs;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public void setQuestionIds(List<String> questionIds) {
        this.questionIds = questionIds;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
