/*
 * Pairs a jigsaw number string with an int count, and the accessors store and return both
 * unchanged.
 */
package com.bralavio.user.Parent.Data;

public class SelectJigsawListBean {

    private String jigsawNo;
    private int num;

    public String getJigsawNo() {
        return jigsawNo;
    }

    public int getNum() {
        return num;
    }

    public void setJigsawNo(String jigsawNo) {
        this.jigsawNo = jigsawNo;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
