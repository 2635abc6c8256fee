// Stand-in for Flexbox (com.google.android.flexbox) for the support library (the support build is not served;
// the served 3.0.0 is AndroidX):
// main-axis alignment of the items of a line.
package com.google.android.flexbox;

public interface JustifyContent {
    int FLEX_START = 0;
}
