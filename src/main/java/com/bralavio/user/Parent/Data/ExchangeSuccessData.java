/*
 * Holds the result of one exchange: a jigsaw number string, an integer count, a name, a title and
 * an image string, all set through plain setters with no validation. It has no toString override,
 * so printing it shows the class name and hash code.
 */
package com.bralavio.user.Parent.Data;

public class ExchangeSuccessData {
    private String jigsawNo ;
    private int num ;
    private String name ;
    private String title ;
    private String img ;

    public String getImg() {
        return img ;
    }

    public String getJigsawNo() {
        return jigsawNo ;
    }

    public String getName() {
        return name ;
    }

    public int getNum() {
        return num ;
    }

    public String getTitle() {
        return title ;
    }

    public void setImg(String img) {
        this.img = img ;
    }

    public void setJigsawNo(String jigsawNo) {
        this.jigsawNo = jigsawNo ;
    }

    public void setName(String name) {
        this.name = name ;
    }

    public void setNum(int num) {
        this.num = num ;
    }

    public void setTitle(String title) {
        this.title = title ;
    }

}
