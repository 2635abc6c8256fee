/*
 * Holds one child's profile as a Serializable bean: names, identifiers, avatar and QR image paths,
 * location strings, service flags, service end timestamps and a list of ChildData. Some int fields
 * are exposed as booleans where only 1 means true, while the three service flags are returned as
 * raw ints. getQrCodeImg builds a full address by prefixing a fixed host to the stored path, and
 * isBoy derives gender from the sex string. isSelect is a plain boolean that its setter and getter
 * pass straight through.
 */
package com.bralavio.user.Parent.Data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Default Java serialization writes every non-transient field, including list and zybServiceList,
 * so their elements must be serializable when the object is written or writeObject throws
 * NotSerializableException.
 */
public class PChildInfo  implements Serializable{
    private String imgUrl;
    private int type;
    private String sex;
    //////二维码图片地址
    private String qrCodeImg;
    //学生姓名
    private String childName;
    private String masterId;//管理员ID
    private String vipId;
    private int childType;
    private List<Integer> zybServiceList;

    @Override
    public String toString() {
        return "PChildInfo{" +
                "imgUrl='" + imgUrl + '\'' +
                ", qrCodeImg='" + qrCodeImg + '\'' +
                ", childName='" + childName + '\'' +
                ", masterId='" + masterId + '\'' +
                ", vipId='" + vipId + '\'' +
                ", derver='" + derver + '\'' +
                ", isSelect=" + isSelect +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", easemobName='" + easemobName + '\'' +
                ", isZybService=" + isZybService +
                ", isLessonService=" + isLessonService +
                ", isGroupService=" + isGroupService +
                ", isBindMaster=" + isBindMaster +
                ", zybEndDate=" + zybEndDate +
                ", commuEndDate=" + commuEndDate +
                '}';
    }

    private String derver;
    private boolean isSelect;
    private int isMain;//0:否，1：是

    private String longitude;
    private String latitude;
    private String easemobName;//学生环信名称


    private int isZybService;
    private int isLessonService;
    private int isGroupService;

    private List<ChildData> list;

    private long zybEndDate;
    private long commuEndDate;//社区包服务到期时间时间戳

    public String getEasemobName() {
        return easemobName;
    }

    public void setEasemobName(String easemobName) {
        this.easemobName = easemobName;
    }

    public List<Integer> getZybServiceList() {
        return zybServiceList;
    }

    public void setZybServiceList(List<Integer> zybServiceList) {
        this.zybServiceList = zybServiceList;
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
     * Returns true only when isMain is exactly 1; the field comment maps 0 to no and 1 to yes, and
     * any other number also reads as false.
     */
    public boolean getIsMain() {
        return isMain==1;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Returned as the raw int, unlike getIsMain, so callers compare the value themselves; the
     * other two service getters behave the same way.
     */
    public int getIsGroupService() {
        return isGroupService;
    }

    public void setIsGroupService(int isGroupService) {
        this.isGroupService = isGroupService;
    }

    public int getIsLessonService() {
        return isLessonService;
    }

    public void setIsLessonService(int isLessonService) {
        this.isLessonService = isLessonService;
    }

    public int getIsZybService() {
        return isZybService;
    }

    public void setIsZybService(int isZybService) {
        this.isZybService = isZybService;
    }

    /**
     * Same rule as getIsMain: 1 means bound, while 0 or any other value reads as not bound.
     */
    public boolean getIsBindMaster() {
        return isBindMaster==1;
    }

    public void setIsBindMaster(int isBindMaster) {
        this.isBindMaster = isBindMaster;
    }

    private int isBindMaster;//0未绑定,1已绑定
    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged as imgUrl.
     */
    public void setImgUrl(String headImg) {
        this.imgUrl = headImg;
    }

    /**
     * Always concatenates a fixed host prefix with the stored relative path, so the result is
     * never null; with qrCodeImg set to /a.png it returns the prefix followed by /a.png.
     */
    public String getQrCodeImg() {
        return "https://img.cdn.example"+qrCodeImg;
    }

    public void setQrCodeImg(String qrCodeImg) {
        this.qrCodeImg = qrCodeImg;
    }

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }



    public String getDerver() {
        return derver;
    }

    public void setDerver(String derver) {
        this.derver = derver;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
    /**
     * A null or empty sex gives false; otherwise only the exact string 1 means a boy, so 0, 2 and
     * 01 all give false.
     */
    public boolean isBoy(){
        if(TextUtils.isEmpty(sex))return false;
        return "1".equals(sex);
    }

    public List<ChildData> getList() {
        return list;
    }

    public void setList(List<ChildData> list) {
        this.list = list;
    }

    public int getChildType() {
        return childType;
    }

    public void setChildType(int childType) {
        this.childType = childType;
    }
}
