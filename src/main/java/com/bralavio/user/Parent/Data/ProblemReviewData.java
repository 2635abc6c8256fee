/*
 * Carries one page of problem-review data: binding state, paging numbers, the user's QR code, the
 * bound head teacher's id, photo and name, and two JsonElement lists for problems and teachers. It
 * only stores and returns values. No paging arithmetic or JSON parsing happens here, so both lists
 * stay as raw Gson trees for the caller to walk.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class ProblemReviewData {
    private int isBound;//是否已绑定 0 未绑定  1 已绑定
    /**
     * The total page count is a long while pageNo and pageSize are ints, so comparing pageNo with
     * it widens pageNo to long.
     */
    private long pages;//总页数
    private int pageNo;//分页页码
    private int pageSize;//分页大小
    /**
     * Unparsed JSON tree that is null if never set; a reader must check its kind before iterating.
     */
    private JsonElement problemList;//教情列表
    private String qrCode;//用户二维码
    private String bindTeacherId;//班主任id
    private String bindTeacherPhoto;//班主任头像
    private String bindTeacherName;//班主任姓名
    private JsonElement teacherList;//老师列表

    public String getBindTeacherId() {
        return bindTeacherId;
    }

    public String getBindTeacherName() {
        return bindTeacherName;
    }

    public String getBindTeacherPhoto() {
        return bindTeacherPhoto;
    }

    /**
     * Returns the raw flag. Only 0 and 1 are documented, and nothing here rejects other values.
     */
    public int getIsBound() {
        return isBound;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getPages() {
        return pages;
    }

    public JsonElement getProblemList() {
        return problemList;
    }

    public String getQrCode() {
        return qrCode;
    }

    public JsonElement getTeacherList() {
        return teacherList;
    }

    public void setBindTeacherId(String bindTeacherId) {
        this.bindTeacherId = bindTeacherId;
    }

    public void setBindTeacherName(String bindTeacherName) {
        this.bindTeacherName = bindTeacherName;
    }

    public void setBindTeacherPhoto(String bindTeacherPhoto) {
        this.bindTeacherPhoto = bindTeacherPhoto;
    }

    public void setIsBound(int isBound) {
        this.isBound = isBound;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPages(long pages) {
        this.pages = pages;
    }

    public void setProblemList(JsonElement problemList) {
        this.problemList = problemList;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setTeacherList(JsonElement teacherList) {
        this.teacherList = teacherList;
    }

    @Override
    public String toString() {
        // Both JSON lists print as their JSON text; string fields are wrapped in quotes and
        // numbers are not.
        return "ProblemReviewData{" +
                "isBound=" + isBound +
                ", pages=" + pages +
                ", pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                ", problemList=" + problemList +
                ", qrCode='" + qrCode + '\'' +
                ", bindTeacherId='" + bindTeacherId + '\'' +
                ", bindTeacherPhoto='" + bindTeacherPhoto + '\'' +
                ", bindTeacherName='" + bindTeacherName + '\'' +
                ", teacherList=" + teacherList +
                '}';
    }
}
