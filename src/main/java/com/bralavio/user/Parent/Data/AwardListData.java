/*
 * Plain bean with six String fields (library name, name, address, image, detail URL and
 * sncodeImg), each with a getter and a setter and no default, so any field not set reads as null.
 */
package com.bralavio.user.Parent.Data;

public class AwardListData {

    private String libraryName;
    private String name;
    private String address;
    private String img;
    private String detailUrl;
    private String sncodeImg;

    public String getLibraryName() {
        return libraryName;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getImg() {
        return img;
    }

    /**
     * Returned exactly as stored; nothing here checks that it is a well-formed URL.
     */
    public String getDetailUrl() {
        return detailUrl;
    }

    public String getSncodeImg() {
        return sncodeImg;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setSncodeImg(String sncodeImg) {
        this.sncodeImg = sncodeImg;
    }
}
