/*
 * Describes one problem-picture item in a list: the child's name and image, the picture path and
 * id, a teacher comment, the creation time and a resolution status. The status is a plain int
 * meant to hold one of the three constants declared at the top.
 */
package com.bralavio.user.Parent.Data;

public class ProblemItemData {
    /**
     * These are the codes for resolutionStatus: 0 while resolving, 1 when done, 2 on failure.
     * Compare getResolutionStatus() against these names rather than literal numbers.
     */
    public static int ALAYING = 0;//解析中
    public static int ALAYEND = 1;//解析完成
    public static int ALAYFAIL = 2;//解析失败

    private String childImg;
    private String chilName;
    private String problemPicturePath;
    private String teacherComment;
    private String createTime;//创建时间
    /**
     * Plain int with no check, so a value outside 0 to 2 is stored and returned as is.
     */
    private int resolutionStatus;//获取解析状态
    private String problemPictureId;//获取教情照片ID

    public String getChilName() {
        return chilName;
    }

    public String getChildImg() {
        return childImg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getProblemPictureId() {
        return problemPictureId;
    }

    public String getProblemPicturePath() {
        return problemPicturePath;
    }

    public int getResolutionStatus() {
        return resolutionStatus;
    }

    public String getTeacherComment() {
        return teacherComment;
    }

    public void setChilName(String chilName) {
        this.chilName = chilName;
    }

    public void setChildImg(String childImg) {
        this.childImg = childImg;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setProblemPictureId(String problemPictureId) {
        this.problemPictureId = problemPictureId;
    }

    public void setProblemPicturePath(String problemPicturePath) {
        this.problemPicturePath = problemPicturePath;
    }

    public void setResolutionStatus(int resolutionStatus) {
        this.resolutionStatus = resolutionStatus;
    }

    public void setTeacherComment(String teacherComment) {
        this.teacherComment = teacherComment;
    }

}
