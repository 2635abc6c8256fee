/*
 * Holds exchange home data: gold and silver coin counts, a list of awards and a list of boxes.
 * Each award carries a name, a stock count, an id, a detail link string, an integer jigsawTypeNum
 * and its own list of jigsaw entries. Each jigsaw entry is a jigsaw number string with a count,
 * and boxes are just a type code with a count. All nested classes are static, so they are built
 * without an outer instance. Every list getter returns null until its setter runs.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

public class ExchangeHomeInfoData {
    private int myGoldCoin ;
    private int mySilverCoin ;
    private List<AwardListBean> awardList ;
    private List<BoxListBean> boxList ;

    public List<AwardListBean> getAwardList() {
        return awardList ;
    }

    public List<BoxListBean> getBoxList() {
        return boxList ;
    }

    public int getMyGoldCoin() {
        return myGoldCoin ;
    }

    public int getMySilverCoin() {
        return mySilverCoin ;
    }

    public void setAwardList(List<AwardListBean> awardList) {
        this.awardList = awardList ;
    }

    public void setBoxList(List<BoxListBean> boxList) {
        this.boxList = boxList ;
    }

    public void setMyGoldCoin(int myGoldCoin) {
        this.myGoldCoin = myGoldCoin ;
    }

    public void setMySilverCoin(int mySilverCoin) {
        this.mySilverCoin = mySilverCoin ;
    }

    /**
     * type is an integer code that this class gives no meaning to, and num defaults to 0.
     */
    public static class BoxListBean {
        private int type ;
        private int num ;

        public int getNum() {
            return num ;
        }

        public int getType() {
            return type ;
        }

        public void setNum(int num) {
            this.num = num ;
        }

        public void setType(int type) {
            this.type = type ;
        }
    }

    public static class AwardListBean {
        private String awardName ;
        /**
         * stock is a plain int, and no lower bound is enforced.
         */
        private int stock ;
        private String awardId ;
        private String detailUrl ;
        /**
         * jigsawTypeNum is stored separately from jigsawList, and nothing here keeps it equal to
         * the list size, so do not infer one from the other.
         */
        private int jigsawTypeNum ;
        private List<JigsawListBean> jigsawList ;

        public String getAwardId() {
            return awardId ;
        }

        public String getAwardName() {
            return awardName ;
        }

        public String getDetailUrl() {
            return detailUrl ;
        }

        public List<JigsawListBean> getJigsawList() {
            return jigsawList ;
        }

        public int getJigsawTypeNum() {
            return jigsawTypeNum ;
        }

        public int getStock() {
            return stock ;
        }

        public void setAwardId(String awardId) {
            this.awardId = awardId ;
        }

        public void setAwardName(String awardName) {
            this.awardName = awardName ;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl ;
        }

        public void setJigsawList(List<JigsawListBean> jigsawList) {
            this.jigsawList = jigsawList ;
        }

        public void setJigsawTypeNum(int jigsawTypeNum) {
            this.jigsawTypeNum = jigsawTypeNum ;
        }

        public void setStock(int stock) {
            this.stock = stock ;
        }

        public static class JigsawListBean {
            private String jigsawNo ;
            /**
             * Count held for this jigsaw number; 0 until set.
             */
            private int jigsawNum ;

            public String getJigsawNo() {
                return jigsawNo ;
            }

            public int getJigsawNum() {
                return jigsawNum ;
            }

            public void setJigsawNo(String jigsawNo) {
                this.jigsawNo = jigsawNo ;
            }

            public void setJigsawNum(int jigsawNum) {
                this.jigsawNum = jigsawNum ;
            }
        }
    }
}
