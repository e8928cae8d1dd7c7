package com.alipay.mobile.nebula.activity;

import android.content.Intent;

/**
 * Stand-in for the mPaaS Nebula API (not served): a plugin waiting for an activity result.
 */
public interface OnH5ActivityResult {

    void onGetResult(int requestCode, int resultCode, Intent intent);
}
