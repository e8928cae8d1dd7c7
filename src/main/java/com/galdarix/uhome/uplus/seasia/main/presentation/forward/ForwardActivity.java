/*
 * Acts as an invisible forwarding step. It reads the forwardTargetUrl extra, hands any non-blank
 * value to VirtualDomain.goToPage, and finishes during creation. Its base context is wrapped by
 * LocalManageUtil.setLocal.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.forward;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.vdn.VirtualDomain;

public class ForwardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("forwardTargetUrl");
        if (UpBaseHelper.isNotBlank(url)) {
            VirtualDomain.getInstance().goToPage(url);
        }
        // This runs on every path, so nothing is ever shown, and a blank or missing URL simply
        // closes the activity.
        finish();

    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Copying the attached base context's configuration keeps it from being replaced by the
        // override; a null override passes through unchanged.
        if (overrideConfiguration != null) {
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
