/*
 * Pairs a listening exercise's id with its display name, both plain strings set and read through
 * unchecked accessors.
 */
package com.bralavio.user.Parent.Data;

/**
 * One listening unit.
 */
public class ListenUnitData {
    private String exerciseId;
    private String exerciseName;

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }
}
