/*
 * Carries a single composition comment together with the integer type, level and type name it was
 * filed under. It is declared Serializable, as is the comment bean it wraps.
 */
package com.bralavio.user.Parent.Data;

import com.bralavio.user.Parent.Data.CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean;

import java.io.Serializable;

public class CompositionCommentData implements Serializable{
    private int type ;
    /**
     * level and typeName start as empty strings, so they read as "" rather than null until set.
     */
    private String level = "";
    private String typeName = "";
    private CompositionCommentListBean compositionComment ;

    public CompositionCommentListBean getCompositionComment() {
        return compositionComment ;
    }

    public String getLevel() {
        return level ;
    }

    public int getType() {
        return type ;
    }

    public String getTypeName() {
        return typeName ;
    }

    public void setCompositionComment(CompositionCommentListBean compositionComment) {
        this.compositionComment = compositionComment ;
    }

    public void setLevel(String level) {
        this.level = level ;
    }

    public void setType(int type) {
        this.type = type ;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName ;
    }

    /**
     * Prints type, level and the comment bean's own toString; typeName is left out.
     */
    @Override
    public String toString() {
        return "type:" + type + ",level:" + level + ",compositionComment:" + compositionComment ;
    }
}
