package com.bralavio.user.Mode.Data;

/**
 * One knowledge point of an atlas node, one element of data.points.
 */
public class AtalasPointData {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
