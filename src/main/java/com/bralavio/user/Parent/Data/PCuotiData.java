/*
 * One class serves three row kinds: knowledge-point rows, dated picture rows and image rows, plus
 * fields the client sets for display and selection. Which fields hold values depends on the kind.
 * knowHowDetailList and pictureList stay raw JsonArrays, read later by their users. The nested
 * KnowHowDetailList, which is Parcelable so it can pass between screens, and PictureList each
 * describe one entry: a knowledge point id with its version, and one picture.
 */
package com.bralavio.user.Parent.Data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * A wrong-question row: a knowledge point (knowledgeAlias, wrongQuestionSum, knowHowDetailList), a
 * dated picture row (createTime, week, homeworkId, pictureList) or an image (img). type, select,
 * selectCount, questionStatus (0 dated picture row, 1 question, 2 recommended), printType,
 * moduleName and recommdData are set by the client.
 */
public class PCuotiData {
    private String id;
    private String knowledgeAlias;
    private int wrongQuestionSum;
    /**
     * Raw JSON, so callers parse each element themselves; null if never set.
     */
    private JsonArray knowHowDetailList;
    /**
     * An int; nothing here limits its range.
     */
    private int errorRate;
    /**
     * Kept as the string it arrives as.
     */
    private String howDetailSortIdStr;
    private String moduleName;
    private String createTime;
    private String week;
    private String homeworkId;
    /**
     * Raw JSON like knowHowDetailList, null if never set.
     */
    private JsonArray pictureList;
    private String img;
    /**
     * This and the fields down to recommdData start at 0, false or null until the client sets
     * them.
     */
    private int type;
    private boolean select;
    private int selectCount;
    /**
     * An unset questionStatus reads 0, the value for a dated picture row.
     */
    private int questionStatus;
    private String printType;
    private PCuotiRecommdData recommdData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKnowledgeAlias() {
        return knowledgeAlias;
    }

    public void setKnowledgeAlias(String knowledgeAlias) {
        this.knowledgeAlias = knowledgeAlias;
    }

    public int getWrongQuestionSum() {
        return wrongQuestionSum;
    }

    public void setWrongQuestionSum(int wrongQuestionSum) {
        this.wrongQuestionSum = wrongQuestionSum;
    }

    public JsonArray getKnowHowDetailList() {
        return knowHowDetailList;
    }

    public void setKnowHowDetailList(JsonArray knowHowDetailList) {
        this.knowHowDetailList = knowHowDetailList;
    }

    public int getErrorRate() {
        return errorRate;
    }

    public void setErrorRate(int errorRate) {
        this.errorRate = errorRate;
    }

    public String getHowDetailSortIdStr() {
        return howDetailSortIdStr;
    }

    public void setHowDetailSortIdStr(String howDetailSortIdStr) {
        this.howDetailSortIdStr = howDetailSortIdStr;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public JsonArray getPictureList() {
        return pictureList;
    }

    public void setPictureList(JsonArray pictureList) {
        this.pictureList = pictureList;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public int getQuestionStatus() {
        return questionStatus;
    }

    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }

    public String getPrintType() {
        return printType;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    public PCuotiRecommdData getRecommdData() {
        return recommdData;
    }

    public void setRecommdData(PCuotiRecommdData recommdData) {
        this.recommdData = recommdData;
    }

    /**
     * One knowledge point id with its version, sent in requests and passed between screens.
     */
    public static class KnowHowDetailList implements Parcelable {
        private String knowHowDetailId;
        private int knowledgeVersion;

        /**
         * Empty constructor for building an entry with the setters.
         */
        public KnowHowDetailList() {
        }

        /**
         * Reads the string then the int, the same order writeToParcel writes; changing one without
         * the other misreads every parcel.
         */
        protected KnowHowDetailList(Parcel in) {
            knowHowDetailId = in.readString();
            knowledgeVersion = in.readInt();
        }

        /**
         * Android rebuilds parcelled entries through this public static CREATOR field; without it
         * unparcelling fails.
         */
        public static final Creator<KnowHowDetailList> CREATOR = new Creator<KnowHowDetailList>() {
            @Override
            public KnowHowDetailList createFromParcel(Parcel in) {
                // Delegates to the Parcel constructor so the read order lives in one place.
                return new KnowHowDetailList(in);
            }

            @Override
            public KnowHowDetailList[] newArray(int size) {
                // The new array holds only nulls.
                return new KnowHowDetailList[size];
            }
        };

        public String getKnowHowDetailId() {
            return knowHowDetailId;
        }

        public void setKnowHowDetailId(String knowHowDetailId) {
            this.knowHowDetailId = knowHowDetailId;
        }

        public int getKnowledgeVersion() {
            return knowledgeVersion;
        }

        public void setKnowledgeVersion(int knowledgeVersion) {
            this.knowledgeVersion = knowledgeVersion;
        }

        @Override
        public int describeContents() {
            // 0, since no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(knowHowDetailId);
            dest.writeInt(knowledgeVersion);
        }
    }

    /**
     * One picture of a dated wrong-question row.
     */
    public static class PictureList {
        /**
         * Neither Parcelable nor Serializable, so unlike KnowHowDetailList it can't go into an
         * intent extra as it is.
         */
        private String homeworkPictureId;
        private String pictureUrl;
        /**
         * Any JSON shape, or null; readers must check before use.
         */
        private JsonElement questionJson;

        public String getHomeworkPictureId() {
            return homeworkPictureId;
        }

        public void setHomeworkPictureId(String homeworkPictureId) {
            this.homeworkPictureId = homeworkPictureId;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public JsonElement getQuestionJson() {
            return questionJson;
        }

        public void setQuestionJson(JsonElement questionJson) {
            this.questionJson = questionJson;
        }
    }
}
