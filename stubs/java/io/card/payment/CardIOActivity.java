/*
 * Stand-in for card.io's CardIOActivity (io.card:android-sdk): the camera screen that scans a bank
 * card. The real library's classes fail bytecode verification under Robolectric, and a camera is a
 * device, so this plain stand-in only keeps the extras the app passes and, having no camera to
 * read a card from, ends as a cancelled scan (no result).
 */
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

public class CardIOActivity extends Activity {
    public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";
    public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
    public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
    public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
    public static final String EXTRA_GUIDE_COLOR = "io.card.payment.guideColor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
