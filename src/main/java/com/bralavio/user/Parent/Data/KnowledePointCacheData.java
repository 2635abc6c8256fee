/*
 * Caches one knowledge point: its id, its name and a list of Details, each holding a name, an id,
 * answer and right-answer counts and an int selection value. The class and Details both implement
 * Serializable, so the whole object can go through Java serialization. The count setters normalise
 * input to a plain decimal string, and the count getters turn null or empty into "0". As a result,
 * readers always get a non-empty count string.
 */
package com.bralavio.user.Parent.Data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KnowledePointCacheData implements Serializable {
    private String howId;// 知识点能力id

    private String howName;// 知识点

    /**
     * Starts as an empty list; setmDetails can still store null, and getmDetails then swaps in a
     * new empty list.
     */
    private List<Details> mDetails = new ArrayList<>();

    public KnowledePointCacheData() {

    }

    public String getHowId() {
        return howId;
    }

    public String getHowName() {
        return howName;
    }

    public List<Details> getmDetails() {
        if (mDetails == null) {
            mDetails = new ArrayList<>();
        }
        return mDetails;
    }

    public void setHowId(String howId) {
        this.howId = howId;
    }

    public void setHowName(String howName) {
        this.howName = howName;
    }

    public void setmDetails(List<Details> mDetails) {
        this.mDetails = mDetails;
    }

    /**
     * Details is an inner, non-static class, so each instance needs an enclosing object, as in
     * data.new Details(). Java serialization of a Details also writes that enclosing object.
     */
    public class Details implements Serializable {
        private String detailId;// 掌握详细情况id

        private String detailName;// 掌握详细情况名称

        private String detailCount;// 答案个数

        private String rightCount;// 答对个数

        private int selected;

        public String getDetailCount() {
            return TextUtils.isEmpty(detailCount) ? "0" : detailCount;
        }

        public String getDetailId() {
            return detailId;
        }

        public String getDetailName() {
            return detailName;
        }

        public String getRightCount() {
            return TextUtils.isEmpty(rightCount) ? "0" : rightCount;
        }

        public int getSelected() {
            return selected;
        }

        /**
         * Normalises through Integer.parseInt: "007" is stored as "7", and null, empty or "0" as
         * "0". Non-numeric text, surrounding spaces or a value beyond int range throw
         * NumberFormatException and leave the field unchanged; setRightCount follows the same
         * rules.
         */
        public void setDetailCount(String detailCount) {
            if ("0".equals(detailCount) || TextUtils.isEmpty(detailCount)) {
                this.detailCount = "0";
            } else {
                this.detailCount = Integer.parseInt(detailCount) + "";
            }
        }

        public void setDetailId(String detailId) {
            this.detailId = detailId;
        }

        public void setDetailName(String detailName) {
            this.detailName = detailName;
        }

        public void setRightCount(String rightCount) {
            if ("0".equals(rightCount) || TextUtils.isEmpty(rightCount)) {
                this.rightCount = "0";
            } else {
                this.rightCount = Integer.parseInt(rightCount) + "";
            }
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }
}
