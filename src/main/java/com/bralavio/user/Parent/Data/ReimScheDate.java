/*
 * Holds one refund's progress: three time texts, the money and account as text, and an int status
 * code, each stored and returned unchanged.
 */
package com.bralavio.user.Parent.Data;

/**
 * Progress of a refund. refundStatus 1 waiting for review, 2 reviewed, 3 refunded.
 */
public class ReimScheDate {
    /**
     * The three times are plain text. This class fills none of them in from refundStatus, so a
     * time can be null whatever the status.
     */
    private String sendRefundTime;
    private String reviewTime;
    private String refundTime;
    private String refundMoney;
    private String refundAccount;
    /**
     * An unset bean holds 0, which is none of the codes 1 to 3.
     */
    private int refundStatus;

    public String getSendRefundTime() {
        return sendRefundTime;
    }

    public void setSendRefundTime(String sendRefundTime) {
        this.sendRefundTime = sendRefundTime;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getRefundMoney() {
        return refundMoney;
    }

    public void setRefundMoney(String refundMoney) {
        this.refundMoney = refundMoney;
    }

    public String getRefundAccount() {
        return refundAccount;
    }

    public void setRefundAccount(String refundAccount) {
        this.refundAccount = refundAccount;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }
}
