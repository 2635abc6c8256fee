/*
 * Holds a picture entry's file key, a derver string and an is_feedback flag, all kept as raw
 * strings that the accessors pass through unchanged.
 */
package com.bralavio.user.Parent.Data;

public class PZhishiPicData {
    private String derver;
    private String file_key;
    private String is_feedback;

    public String getDerver() {
        return derver;
    }

    public String getFile_key() {
        return file_key;
    }

    public String getIs_feedback() {
        return is_feedback;
    }

    public void setDerver(String derver) {
        this.derver = derver;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public void setIs_feedback(String is_feedback) {
        this.is_feedback = is_feedback;
    }

    @Override
    public String toString() {
        // Labels are concatenated with no separator between entries.
        return "file_key:"+file_key+"derver:"+derver+"is_feedback:"+is_feedback;
    }
}
