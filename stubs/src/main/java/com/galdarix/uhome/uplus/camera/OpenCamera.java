/*
 * Stand-in for the code scanner library the app embeds (camera driver and QR decoder, not served by
 * any registry): the camera the driver opened.
 */
package com.galdarix.uhome.uplus.camera;

import android.hardware.Camera;

public class OpenCamera {
    private final int index;
    private final Camera camera;

    public OpenCamera(int index, Camera camera) {
        this.index = index;
        this.camera = camera;
    }

    public int getIndex() {
        return index;
    }

    public Camera getCamera() {
        return camera;
    }
}
