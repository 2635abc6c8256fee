/*
 * Wraps one item of a selection page as a type code plus an untyped payload, with currentIndex
 * marking its place on the page. The TYPE_ constants give the codes 1 to 7.
 */
package com.bralavio.user.Parent.Data;

public class SelectItemData {
    public static final int TYPE_SUBJECT = 1;//科目
    public static final int TYPE_ANALYS = 2;//解析
    public static final int TYPE_VERSION = 3;//版本
    public static final int TYPE_PROVINCE = 4;//省级
    public static final int TYPE_CITY = 5;//城市
    public static final int TYPE_ZONE = 6;//区域
    public static final int TYPE_YEAR = 7;//年级

    private int type;
    /**
     * Untyped, so a reader must cast it according to type; a mismatched cast fails at run time
     * with ClassCastException.
     */
    private Object object;

    /**
     * Starts at 0, so an item never given an index reports the first position.
     */
    private int currentIndex = 0;//此页面的第几个

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public Object getObject() {
        return object;
    }

    public int getType() {
        return type;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setType(int type) {
        this.type = type;
    }
}
