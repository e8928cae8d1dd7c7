package com.galdarix.uhome.uplus;

import android.os.Bundle;

/**
 * The answer of a photo page: "data" is the list of chosen pictures (maps of path, size, ...).
 */
public interface PhotoResultCallBack {
    void onResult(Bundle bundle);
}
