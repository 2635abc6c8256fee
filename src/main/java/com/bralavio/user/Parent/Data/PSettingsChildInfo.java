/*
 * Carries a child's profile and settings as a bean whose setters store values unchanged. Most
 * getters return values as stored, while getIsMain and getHasBook turn the stored 0/1 codes into
 * booleans. toString lists most fields for logging.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;

/**
 * A child's full profile and settings. derver is the bound device ("" = none), zybEndDate is in
 * epoch seconds (0 = none), isZybService 1 means the service is open; isMain and hasBook come as
 * 0/1. Serializable, as it travels in the intent extra "childinfo".
 */
public class PSettingsChildInfo implements Serializable {
    /**
     * vipId, like every String field here, is null until set; nothing here fills in defaults.
     */
    private String vipId;
    private String childName;
    private String imgUrl;
    private String sex;
    private String grade;
    private String school;
    private String phone;
    private String courseName;
    private String parentName;
    private String family;
    private String studyPlan;
    private String parentRole;
    private String leagueName;
    private String libId;
    /**
     * schoolState and derverType are plain int codes passed through unchanged; an unset bean holds
     * 0.
     */
    private int schoolState;
    private String qrCodeImg;
    /**
     * An unset bean holds null here, not the empty string, so a no-device check has to cover null
     * as well.
     */
    private String derver;
    private int derverType;
    /**
     * isZybService is read back as an int, unlike isMain and hasBook, so callers compare it with 1
     * themselves; an unset bean holds 0 and reads as not open.
     */
    private int isZybService;
    /**
     * Being seconds, zybEndDate must be multiplied by 1000 before it is compared with
     * System.currentTimeMillis(); for example, 1,000,000 seconds is 1,000,000,000 ms. An unset
     * bean holds 0, the no-end-date value.
     */
    private long zybEndDate;
    private long commuEndDate;
    /**
     * isMain and hasBook are stored as the raw int code while their getters return booleans, so
     * the code itself cannot be read back once set.
     */
    private int isMain;
    private int hasBook;

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getStudyPlan() {
        return studyPlan;
    }

    public void setStudyPlan(String studyPlan) {
        this.studyPlan = studyPlan;
    }

    public String getParentRole() {
        return parentRole;
    }

    public void setParentRole(String parentRole) {
        this.parentRole = parentRole;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getLibId() {
        return libId;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }

    public int getSchoolState() {
        return schoolState;
    }

    public void setSchoolState(int schoolState) {
        this.schoolState = schoolState;
    }

    public String getQrCodeImg() {
        return qrCodeImg;
    }

    public void setQrCodeImg(String qrCodeImg) {
        this.qrCodeImg = qrCodeImg;
    }

    public String getDerver() {
        return derver;
    }

    public void setDerver(String derver) {
        this.derver = derver;
    }

    public int getDerverType() {
        return derverType;
    }

    public void setDerverType(int derverType) {
        this.derverType = derverType;
    }

    public int getIsZybService() {
        return isZybService;
    }

    public void setIsZybService(int isZybService) {
        this.isZybService = isZybService;
    }

    public long getZybEndDate() {
        return zybEndDate;
    }

    public void setZybEndDate(long zybEndDate) {
        this.zybEndDate = zybEndDate;
    }

    public long getCommuEndDate() {
        return commuEndDate;
    }

    public void setCommuEndDate(long commuEndDate) {
        this.commuEndDate = commuEndDate;
    }

    /**
     * isMain and hasBook are not part of this string, so a logged instance does not show them.
     */
    @Override
    public String toString() {
        return "PSettingsChildInfo{" +
                "vipId=" + vipId +
                ", childName=" + childName +
                ", imgUrl=" + imgUrl +
                ", sex=" + sex +
                ", grade=" + grade +
                ", school=" + school +
                ", phone=" + phone +
                ", courseName=" + courseName +
                ", parentName=" + parentName +
                ", family=" + family +
                ", studyPlan=" + studyPlan +
                ", parentRole=" + parentRole +
                ", leagueName=" + leagueName +
                ", libId=" + libId +
                ", schoolState=" + schoolState +
                ", qrCodeImg=" + qrCodeImg +
                ", derver=" + derver +
                ", derverType=" + derverType +
                ", isZybService=" + isZybService +
                ", zybEndDate=" + zybEndDate +
                ", commuEndDate=" + commuEndDate +
                '}';
    }

    /**
     * Only 1 reads as main.
     */
    public boolean getIsMain() {
        // For example, setIsMain(2) or setIsMain(-1) then gives false here, as does a never-set
        // field holding 0.
        return isMain == 1;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }

    /**
     * Only 1 reads as having a book.
     */
    public boolean getHasBook() {
        // As with getIsMain, any stored code other than 1, 0 included, gives false.
        return hasBook == 1;
    }

    public void setHasBook(int hasBook) {
        this.hasBook = hasBook;
    }
}
