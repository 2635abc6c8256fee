/*
 * Describes one voice recording by key, duration and download path. It also has a local selection
 * flag that sits outside the documented keys and is not printed by toString.
 */
package com.bralavio.user.Parent.Data;

public class VoiceData {

    /**
     * voiceKey : 语音标识
     * duration : 录音时长
     * voiceDownPath : 录音文件的绝对URL
     */

    private String voiceKey;
    /**
     * Held as a String, so any arithmetic on the duration needs parsing first.
     */
    private String duration;
    private String voiceDownPath;
    /**
     * Starts false and changes only through setSelect; toString leaves it out.
     */
    private boolean select = false;

    public String getDuration() {
        return duration;
    }


    public String getVoiceDownPath() {
        return voiceDownPath;
    }



    public String getVoiceKey() {
        return voiceKey;
    }

    public boolean isSelect() {
        return select;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setVoiceDownPath(String voiceDownPath) {
        this.voiceDownPath = voiceDownPath;
    }

    public void setVoiceKey(String voiceKey) {
        this.voiceKey = voiceKey;
    }

    @Override
    public String toString() {
        return "VoiceData{" +
                "voiceKey='" + voiceKey + '\'' +
                ", duration='" + duration + '\'' +
                ", voiceDownPath='" + voiceDownPath + '\'' +
                '}';
    }
}
