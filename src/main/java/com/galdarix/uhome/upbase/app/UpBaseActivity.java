/*
 * Base activity that wraps the incoming context with the app language and locale settings before
 * attaching. It also makes any override configuration match the resulting base context.
 */
package com.galdarix.uhome.upbase.app;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import com.galdarix.uhome.upbase.util.LangUtils;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;

public abstract class UpBaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        Context baseContext = LocalManageUtil.setLocal(LangUtils.setupAppLanguage(newBase));
        super.attachBaseContext(baseContext);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if(overrideConfiguration != null) {
            // Overwrites the requested override with the base context's configuration, so the
            // locale set up in attachBaseContext is what gets applied.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
