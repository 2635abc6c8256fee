/*
 * Holds one entry of a per-child message list. It stores the child's name, id and image, an unread
 * count, whether communication is allowed and the time windows for it, plus the strings derver and
 * easemobName, which are passed through untouched. Each member is a plain getter or setter over
 * one field, with no validation or derived state, so a caller reads back exactly what it set.
 * toString prints a subset of the fields for logging.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

public class PMsgListData {
    private String childName;
    private String childUserId;
    /**
     * This flag is set independently of the period list, and nothing here checks that the two
     * agree.
     */
    private boolean communicationAvailable;
    /**
     * This stays null until set, so callers that iterate it need a null check.
     */
    private List<CommunicationAvailableTimePeriodList> communicationAvailableTimePeriodList;
    private String derver;
    private String easemobName;
    private String imgUrl;
    /**
     * Defaults to 0 when never assigned; no lower bound is enforced, so a negative count is stored
     * as given.
     */
    private int unreadNum;

    public PMsgListData() {
    }

    public String getChildName() {
        return this.childName;
    }

    public String getChildUserId() {
        return this.childUserId;
    }

    public List<CommunicationAvailableTimePeriodList> getCommunicationAvailableTimePeriodList() {
        return this.communicationAvailableTimePeriodList;
    }

    public String getDerver() {
        return this.derver;
    }

    public String getEasemobName() {
        return this.easemobName;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public int getUnreadNum() {
        return this.unreadNum;
    }

    public boolean isCommunicationAvailable() {
        return this.communicationAvailable;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setChildUserId(String childUserId) {
        this.childUserId = childUserId;
    }

    public void setCommunicationAvailable(boolean communicationAvailable) {
        this.communicationAvailable = communicationAvailable;
    }

    public void setCommunicationAvailableTimePeriodList(List<CommunicationAvailableTimePeriodList> communicationAvailableTimePeriodList) {
        this.communicationAvailableTimePeriodList = communicationAvailableTimePeriodList;
    }

    public void setDerver(String derver) {
        this.derver = derver;
    }

    public void setEasemobName(String easemobName) {
        this.easemobName = easemobName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    @Override
    public String toString() {
        // Leaves out communicationAvailable and the period list, and wraps the int unreadNum in
        // quotes like the strings, so 3 prints as unreadNum='3'; a null string prints as 'null'.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PMsgListData{");
        stringBuilder.append("imgUrl='").append(this.imgUrl).append('\'');
        stringBuilder.append(", childName='").append(this.childName).append('\'');
        stringBuilder.append(", easemobName='").append(this.easemobName).append('\'');
        stringBuilder.append(", unreadNum='").append(this.unreadNum).append('\'');
        stringBuilder.append(", childUserId='").append(this.childUserId).append('\'');
        stringBuilder.append(", derver='").append(this.derver).append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing PMsgListData instance.
     * Begin and end are opaque strings that are never parsed or compared, so an end earlier than
     * the begin is accepted.
     */
    public class CommunicationAvailableTimePeriodList {
        private String beginTime;
        private String endTime;

        public CommunicationAvailableTimePeriodList() {
        }

        public String getBeginTime() {
            return this.beginTime;
        }

        public String getEndTime() {
            return this.endTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
