/*
 * Immutable value object holding screen width, height, density and densityDpi, all fixed in the
 * constructor.
 */
package com.galdarix.uhome.uplus.upsystem.model;

/**
 * 屏幕宽高（像素）与密度。
 */
public class ScreenInfo {
    private final int screenWidth;
    private final int screenHeight;
    private final float density;
    private final int densityDpi;

    /**
     * Stores the values exactly as given, without range checks.
     */
    public ScreenInfo(int screenWidth, int screenHeight, float density, int densityDpi) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.density = density;
        this.densityDpi = densityDpi;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }
}
