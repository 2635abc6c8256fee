package com.bralavio.user.Parent.Data;

import java.io.Serializable;

/**
 * A supported bank or one of the user's bank cards. rate is the withdrawal fee rate (fee = amount *
 * rate); resourcesid is a local drawable id. Serializable, as it travels in intent extras.
 */
public class BankData implements Serializable {
    private String id;
    private String bankName;
    private String bankIcon;
    private String cardNumber;
    private double rate;
    private int resourcesid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public void setBankIcon(String bankIcon) {
        this.bankIcon = bankIcon;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getResourcesid() {
        return resourcesid;
    }

    public void setResourcesid(int resourcesid) {
        this.resourcesid = resourcesid;
    }
}
