package com.galdarix.uhome.uplus.plugin.basecore;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the activity results that ActivityResultManager forwards.
 */
public interface OnActivityResult {
    void onGetResult(Context context, int requestCode, int resultCode, Intent data);
}
