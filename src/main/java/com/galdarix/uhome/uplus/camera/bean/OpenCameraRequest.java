package com.galdarix.uhome.uplus.camera.bean;

import java.io.Serializable;

/**
 * What a page asks of the camera: the JPEG quality of the photo (0 means the default) and whether
 * the photo also goes to the photo album.
 */
public class OpenCameraRequest implements Serializable {

    private int quality;
    private boolean saveToPhotoAlbum;

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isSaveToPhotoAlbum() {
        return saveToPhotoAlbum;
    }

    public void setSaveToPhotoAlbum(boolean saveToPhotoAlbum) {
        this.saveToPhotoAlbum = saveToPhotoAlbum;
    }
}
