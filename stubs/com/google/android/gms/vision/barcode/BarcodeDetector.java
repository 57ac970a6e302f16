// Stand-in for Google Play services vision barcode (a camera is a device, not rebuilt here): reads the codes a run hands it.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    // Test hook: the started camera sees a code with this text; ignored while no camera is started
    public static void deliver(String value) {
        if (scanning instanceof BarcodeDetector) {
            SparseArray<Barcode> barcodes = new SparseArray<>();
            barcodes.append(0, new Barcode(value));
            ((BarcodeDetector) scanning).detect(barcodes);
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        // Every code handed in is taken as the wanted format
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
