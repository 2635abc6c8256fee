package com.bralavio.user.Parent.Data;

/**
 * One selectable label of a lesson assessment. active 1 marks a label chosen before.
 */
public class CourseAssessmentLableDetailData {
    private String labelName;
    private int active;

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
