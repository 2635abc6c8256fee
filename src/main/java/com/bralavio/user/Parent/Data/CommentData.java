/*
 * Holds one homework comment record: free text, a link string, an integer status, an integer
 * composition flag and a list of raw JSON entries for composition comments. The flag is exposed as
 * a boolean through IsComposition. Both list getters create and keep an empty list on first
 * access, so callers never get null from them. The nested compositionItem pairs a module string
 * with its own list of JSON objects, but no member of the outer class refers to it.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CommentData {
    private String homeworkCommentUrl ;
    private int isComposition ;
    private int status ;
    private String homeworkComment ;
    private List<JsonElement> compositionCommentModuleList ;

    /**
     * Returns true only when the flag equals 1. The default 0 and any other value give false.
     */
    public boolean IsComposition(){
        if(isComposition == 1){
            return true ;
        }
        return false ;
    }

    /**
     * Replaces a null list with a new empty ArrayList and stores it, so items added to the
     * returned list persist. Passing null to the setter makes the next call create a fresh list
     * again.
     */
    public List<JsonElement> getCompositionCommentList() {
        if(compositionCommentModuleList == null){
            compositionCommentModuleList = new ArrayList<>() ;
        }
        return compositionCommentModuleList;
    }

    public String getHomeworkComment() {
        return homeworkComment ;
    }

    public String getHomeworkCommentUrl() {
        return homeworkCommentUrl ;
    }

    public int getStatus() {
        return status ;
    }

    public void setCompositionCommentList(List<JsonElement> compositionCommentModuleList) {
        this.compositionCommentModuleList = compositionCommentModuleList ;
    }

    public void setHomeworkComment(String homeworkComment) {
        this.homeworkComment = homeworkComment ;
    }

    public void setHomeworkCommentUrl(String homeworkCommentUrl) {
        this.homeworkCommentUrl = homeworkCommentUrl ;
    }

    public void setIsComposition(int isComposition) {
        this.isComposition = isComposition ;
    }

    public void setStatus(int status) {
        this.status = status ;
    }

    public static class compositionItem{
        private String module ;
        private List<JsonObject> compositionCommentList ;

        public List<JsonObject> getCompositionCommentList() {
            // Same lazy creation as the outer getter, so repeated calls return the same list
            // object until the setter replaces it.
            if(compositionCommentList == null){
                compositionCommentList = new ArrayList<>() ;
            }
            return compositionCommentList;
        }

        public String getModule() {
            return module ;
        }

        public void setCompositionCommentList(List<JsonObject> compositionCommentList) {
            this.compositionCommentList = compositionCommentList ;
        }

        public void setModule(String module) {
            this.module = module ;
        }
    }
}
