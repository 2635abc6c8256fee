/*
 * Holds a parent account's profile: sex code, avatar path, reminder settings, phone, chat id,
 * correction permission, eye-care time, and the child list as a Gson JsonElement. JsonElement is
 * not Serializable, so Java serialization is customised. The persistent-field table leaves
 * childList out, writeObject appends it as JSON text after the default fields, and readObject
 * reads that text back and reparses it. A few getters interpret raw values: the sex code and
 * correction flag become booleans, and the stored image path gets a fixed host prefix.
 */
package com.bralavio.user.Parent.Data;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.OptionalDataException;
import java.io.Serializable;

public class PUserInfo implements Serializable {
    private String sex;
    private String imgUrl;
    private int isMain;
    /**
     * Excluded from the default field set and carried instead as a JSON string by writeObject and
     * readObject.
     */
    private JsonElement childList;
    private String userName;
    private String userId;
    private int homeworkRemind;
    private int problemRemind;
    private int lessonRemind;
    private String phone;//手机号码
    private String easemobName;// 环信Id
    private int canCorrect;//是否有批改权限
    private String eyeCareTime;//护眼模式的时间

    // childList is written separately as JSON text in writeObject.
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("sex", String.class),
            new ObjectStreamField("imgUrl", String.class),
            new ObjectStreamField("isMain", int.class),
            new ObjectStreamField("userName", String.class),
            new ObjectStreamField("userId", String.class),
            new ObjectStreamField("homeworkRemind", int.class),
            new ObjectStreamField("problemRemind", int.class),
            new ObjectStreamField("lessonRemind", int.class),
            new ObjectStreamField("phone", String.class),
            new ObjectStreamField("easemobName", String.class),
            new ObjectStreamField("canCorrect", int.class),
            new ObjectStreamField("eyeCareTime", String.class)
    };

    /**
     * Order matters here: the default fields are written first, then exactly one extra object.
     * That object is the child list's JSON text, or null. readObject must consume them in the same
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // For example, a child list [{"id":"7"}] is written as the string [{"id":"7"}], and a null
        // list is written as a null reference.
        out.writeObject(childList == null ? null : childList.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json;
        try {
            // If a stream holds no extra object after the default fields, OptionalDataException is
            // raised here. Catching it leaves childList null instead of failing the whole read.
            json = (String) in.readObject();
        } catch (OptionalDataException e) {
            json = null;
        }
        // Gson rebuilds the tree from the text; malformed text would throw from the parser, since
        // only OptionalDataException is caught above.
        childList = json == null ? null : new JsonParser().parse(json);
    }

    /**
     * Returns true only when sex is exactly the string "1"; null, empty, "0" or any other code
     * gives false.
     */
    public boolean getBoy() {
        boolean isBoy = false;
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("1")) {
                isBoy = true;
            }
        }
        return isBoy;
    }

    public boolean getCanCorrect() {
        // Only the value 1 grants correction; 0, 2 or any other number returns false.
        return canCorrect == 1;
    }
    public JsonElement getChildList() {
        return childList;
    }

    public String getEasemobName() {
        return easemobName;
    }

    public String getEyeCareTime() {
        return eyeCareTime;
    }

    public int getHomeworkRemind() {
        return homeworkRemind;
    }

    public String getImgUrl() {
        // Prepends a fixed host to the stored relative path, so /a.png becomes that host followed
        // by /a.png. A null path is appended as the text null.
        return "https://img.school.example" + imgUrl;
    }

    public int getIsMain() {
        return isMain;
    }

    public int getLessonRemind() {
        return lessonRemind;
    }

    public String getPhone() {
        return phone;
    }

    public int getProblemRemind() {
        return problemRemind;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }


    public void setCanCorrect(int canCorrect) {
        this.canCorrect = canCorrect;
    }

    public void setChildList(JsonElement childList) {
        this.childList = childList;
    }

    public void setEasemobName(String easemobName) {
        this.easemobName = easemobName;
    }

    public void setEyeCareTime(String eyeCareTime) {
        this.eyeCareTime = eyeCareTime;
    }

    public void setHomeworkRemind(int homeworkRemind) {
        this.homeworkRemind = homeworkRemind;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }

    public void setLessonRemind(int lessonRemind) {
        this.lessonRemind = lessonRemind;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProblemRemind(int problemRemind) {
        this.problemRemind = problemRemind;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Leaves out sex and eyeCareTime, and childList prints as its JSON text.
        return "PUserInfo{" +
                "imgUrl='" + imgUrl + '\'' +
                ", isMain=" + isMain +
                ", childList=" + childList +
                ", userName='" + userName + '\'' +
                ", userId='" + userId + '\'' +
                ", homeworkRemind=" + homeworkRemind +
                ", problemRemind=" + problemRemind +
                ", lessonRemind=" + lessonRemind +
                ", phone=" + phone +
                ", easemobName='" + easemobName + '\'' +
                ", canCorrect='" + canCorrect + '\'' +
                '}';
    }
}
