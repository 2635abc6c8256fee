// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// the legend: one coloured form and label per labelled data set.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Both enums list only some of the library's constants, and setPosition here only stores the
     * value, whereas the library maps it onto alignment and orientation.
     */
    public enum LegendForm {
        SQUARE,
        CIRCLE
    }

    public enum LegendPosition {
        BELOW_CHART_LEFT,
        BELOW_CHART_CENTER
    }

    private LegendForm form = LegendForm.SQUARE;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float formSize = 8f;
    private float formToTextSpace = 5f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private boolean wordWrap;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    /** Size in dp. */
    public void setFormSize(float size) {
        this.formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormToTextSpace(float space) {
        this.formToTextSpace = space;
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }

    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrap = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrap;
    }
}
