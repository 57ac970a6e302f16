// Stand-in for Google Play services vision (a camera is a device, not rebuilt here): while started, its detector receives scans.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * The surface is ignored and no IOException is thrown, unlike Vision.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        Detector.scanning = detector;
        return this;
    }

    public void stop() {
        if (Detector.scanning == detector) {
            Detector.scanning = null;
        }
    }

    // Stops the camera; the device's camera and detector resources are not kept here
    public void release() {
        stop();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        // No lens here: focus needs no setting
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
