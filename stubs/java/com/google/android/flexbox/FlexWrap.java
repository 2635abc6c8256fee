// Stand-in for Flexbox (com.google.android.flexbox) for the support library (the support build is not served;
// the served 3.0.0 is AndroidX):
// wrap modes.
package com.google.android.flexbox;

public interface FlexWrap {
    int NOWRAP = 0;
    int WRAP = 1;
}
