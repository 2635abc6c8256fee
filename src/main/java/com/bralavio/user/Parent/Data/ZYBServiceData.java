/*
 * Holds one service of a child: name, dates as text, int codes for type and status, and a separate
 * validity flag, all stored and returned unchanged.
 */
package com.bralavio.user.Parent.Data;

/**
 * One service of a child. status -1 not opened, 0 expired, 1 opened.
 */
public class ZYBServiceData {
    private String name;
    private String beginDate;
    private String endDate;
    /**
     * type is a raw int code passed through unchanged.
     */
    private int type;
    /**
     * An unset bean holds 0 here, which reads as expired rather than not opened.
     */
    private int status;
    private String leagueName;
    /**
     * isValid is a separate flag; nothing here keeps it in line with status.
     */
    private boolean isValid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }
}
