/*
 * Holds a two-level unit choice, with names and ids for the unit and second unit, plus an object
 * string, a subject, a type code and a selected flag. It is a plain mutable bean with no behaviour
 * beyond its accessors.
 */
package com.bralavio.user.Mode.Data;

public class ExcellentData {
    /**
     * Candidate values for type, written as hex literals equal to 1, 2 and 3. setType accepts any
     * int, and a type never set reads 0, which matches none of them.
     */
    public static final int TYPE_1 = 0x01;
    public static final int TYPE_2 = 0x02;
    public static final int TYPE_3 = 0x03;

    private String unitName;
    private String unitId;
    private String secondUnitName;
    private String secondUnitId;
    private String object;
    private int type;
    private String subject;     //科目
    /**
     * Starts false and changes only through setSelect.
     */
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getSecondUnitName() {
        return secondUnitName;
    }

    public void setSecondUnitName(String secondUnitName) {
        this.secondUnitName = secondUnitName;
    }

    public String getSecondUnitId() {
        return secondUnitId;
    }

    public void setSecondUnitId(String secondUnitId) {
        this.secondUnitId = secondUnitId;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
