// Stand-in for Google Play services vision (a camera is a device, not rebuilt here): hands what the camera sees to the processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    // The detector fed by the started camera (the device has one), set by CameraSource
    protected static Detector<?> scanning;

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    // Shuts the detector down: its processor is released
    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    protected void detect(SparseArray<T> items) {
        processor.receiveDetections(new Detections<T>(items));
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        private Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
