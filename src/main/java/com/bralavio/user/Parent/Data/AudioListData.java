/*
 * Bean pairing a module name with its list of ListenAudioData items; the getter returns the stored
 * list, which stays null until it is set.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

public class AudioListData {
    private String moudleName;
    private List<ListenAudioData> moudleList;

    public List<ListenAudioData> getMoudleList() {
        return moudleList;
    }

    public String getMoudleName() {
        return moudleName;
    }

    public void setMoudleList(List<ListenAudioData> moudleList) {
        this.moudleList = moudleList;
    }

    public void setMoudleName(String moudleName) {
        this.moudleName = moudleName;
    }
}
