package com.bralavio.user.Parent.Data;

/**
 * One knowledge module of the difficult-question list.
 */
public class PKnowHowData {
    private String module;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
