/*
 * Describes one listening audio item: exercise, module and course names, an audio id, a file key
 * and a play flag set by the caller.
 */
package com.bralavio.user.Parent.Data;

public class ListenAudioData {
    private String exerciseName;
    private String moudleName;
    private String fileKey;
    private String audioId;
    private boolean play;
    private String courseName;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isPlay() {
        return play;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public String getMoudleName() {
        return moudleName;
    }

    public void setMoudleName(String moudleName) {
        this.moudleName = moudleName;
    }

    /**
     * Returns the stored key appended to a fixed base address, not the raw key. A key "a.mp3"
     * reads back as the base followed by "a.mp3", and a null key as the base followed by "null".
     * Passing the result back into setFileKey would add the prefix twice.
     */
    public String getFileKey() {
        return "https://img.media.example/"+fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }
}
