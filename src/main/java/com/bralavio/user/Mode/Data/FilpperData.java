/*
 * Holds an image URL, a link and a type code whose values the three constants below name.
 */
package com.bralavio.user.Mode.Data;

public class FilpperData {

    public static final int DEFAULT = 0; //不处理
    public static final int INTEGRAL = 1;  //积分商城，去积分商城选择钱包一栏
    public static final int ADVERT = 2;  //联网

     private String photoUrl;
     private String photoLink;
     /**
      * An unset type reads 0, the same value as DEFAULT.
      */
     private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhotoLink() {
        return photoLink;
    }

    public void setPhotoLink(String photoLink) {
        this.photoLink = photoLink;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
