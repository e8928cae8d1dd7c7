/*
 * Stand-in for the SVGA animation player the app embeds under this package (the SVGA player is not
 * served by any registry): a parsed animation, read from the
 * movie.spec entry of an SVGA 1.x file (a zip): view box, frame rate and frame count. Sprites
 * and images are not drawn.
 */
package com.galdarix.uhome.uplus.svgaplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SVGAVideoEntity {
    private final double width;
    private final double height;
    private final int fps;
    private final int frames;

    SVGAVideoEntity(JSONObject spec) throws JSONException {
        JSONObject movie = spec.getJSONObject("movie");
        JSONObject viewBox = movie.getJSONObject("viewBox");
        width = viewBox.getDouble("width");
        height = viewBox.getDouble("height");
        fps = movie.optInt("fps", 20);
        frames = movie.optInt("frames", 0);
    }

    public double getVideoWidth() {
        return width;
    }

    public double getVideoHeight() {
        return height;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
