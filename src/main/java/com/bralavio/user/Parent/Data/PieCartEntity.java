/*
 * Supplies one pie-chart slice to PieChartView through its SliceData interface. The slice is a
 * description, a float value and a colour string, each set by the caller and returned unchanged.
 */
package com.bralavio.user.Parent.Data;

import com.bralavio.user.View.PieChartView;

public class PieCartEntity implements PieChartView.SliceData {
    private String mDescription;
    private float mValue;
    private String mColor;

    @Override
    public String getColor() {
        return mColor;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public float getValue() {
        return mValue;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setValue(float value) {
        // No range check is made, so zero or negative values are stored exactly as passed.
        this.mValue = value;
    }
}
