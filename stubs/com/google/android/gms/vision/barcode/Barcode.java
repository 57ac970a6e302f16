// Stand-in for Google Play services vision barcode: a scanned code and its text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public String displayValue;
    public String rawValue;

    Barcode(String value) {
        // Both texts are the same here, while Vision may format displayValue.
        displayValue = value;
        rawValue = value;
    }
}
