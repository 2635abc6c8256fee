/*
 * Holds one course's task-work entry as three strings: course name, time spent and completion.
 * Each value is stored and returned unchanged, with no parsing or validation.
 */
package com.bralavio.user.Parent.Data;

public class PTaskWorkResponse {
    private String completion;
    private String courseName;
    private String timeCost;

    public String getCompletion() {
        return completion;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getTimeCost() {
        return timeCost;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setTimeCost(String timeCost) {
        this.timeCost = timeCost;
    }

    @Override
    public String toString() {
        // Labels are joined with no separators, so course Math with time 30 and completion 1
        // prints as courseName:MathtimeCost:30completion:1.
        return "courseName:"+courseName+"timeCost:"+timeCost+"completion:"+completion;
    }
}
