// Stand-in for Flexbox (com.google.android.flexbox) for the support library (the support build is not served;
// the served 3.0.0 is AndroidX):
// main axis directions.
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}
