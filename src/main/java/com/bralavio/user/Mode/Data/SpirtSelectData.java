/*
 * Holds a selection: an int type meant to match TYPE_1 to TYPE_3, which setType does not check,
 * and an analysis flag that defaults to false.
 */
package com.bralavio.user.Mode.Data;

public class SpirtSelectData {
    private int type ;
    public static final int TYPE_1=1;
    public static final int TYPE_2=2;
    public static final int TYPE_3=3;
    private boolean analysis;

    public int getType() {
        return type;
    }

    public boolean isAnalysis() {
        return analysis;
    }

    public void setAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    public void setType(int type) {
        this.type = type;
    }

}
