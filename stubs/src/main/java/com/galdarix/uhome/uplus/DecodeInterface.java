/*
 * Stand-in for the code scanner library the app embeds (camera driver and QR decoder, not served by
 * any registry): what a scanning screen implements: the
 * preview surface's callbacks and the decoded text (null when nothing could be read).
 */
package com.galdarix.uhome.uplus;

import android.view.SurfaceHolder;

public interface DecodeInterface extends SurfaceHolder.Callback {
    void decode(String result);
}
