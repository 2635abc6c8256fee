/*
 * Serializable holder for a composition-comment result: a module string, a list of
 * CompositionCommentData entries and a type name.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * description:作文批改返回实体
 */
public class CallBackCompsData implements Serializable {

    private String compositionCommentModule;
    /**
     * Starts as an empty list, and typeName as an empty string, so both stay non-null unless a
     * setter passes null; compositionCommentModule starts as null.
     */
    private List<CompositionCommentData> mCommentDatas=new ArrayList<>();
    private String typeName="";

    public List<CompositionCommentData> getCommentDatas() {
        return mCommentDatas;
    }

    public void setCommentDatas(List<CompositionCommentData> mCommentDatas) {
        this.mCommentDatas = mCommentDatas;
    }

    public String getCompositionCommentModule() {
        return compositionCommentModule;
    }

    public void setCompositionCommentModule(String compositionCommentModule) {
        this.compositionCommentModule = compositionCommentModule;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Prints the list through its own toString, so each CompositionCommentData appears the way
     * that class formats itself.
     */
    @Override
    public String toString() {
        return "mCommentDatas:"+mCommentDatas+",compositionCommentModule:"+
                compositionCommentModule+",typeName:"+typeName;
    }
}
