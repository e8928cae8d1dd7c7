/*
 * Hosts the resource screens as tabs over a ViewPager fed by UpResourcePagerAdapter, and offers a
 * switch that stores whether test data should be used. The label reflects the mode currently in
 * effect while the switch reflects the stored setting, so the two can differ after the switch is
 * toggled.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galdarix.uhome.upbase.app.UpBaseActivity;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;

/**
 * A activity for test using (@link UpResourceManager).
 */
public class UpResourceMainActivity extends UpBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upresource_activity_main);

        FragmentManager fm = getSupportFragmentManager();
        ViewPager vpContainer = findViewById(R.id.upresource_vp_container);
        vpContainer.setAdapter(new UpResourcePagerAdapter(fm));

        TabLayout tlTabs = findViewById(R.id.upresource_tl_tabs);
        tlTabs.setupWithViewPager(vpContainer);

        TextView tvTestData = findViewById(R.id.upresource_tv_test_data);
        Switch swTestData = findViewById(R.id.upresource_sw_test_data);
        // Shows 测试 (test) or 正式 (production) for the mode in effect now.
        tvTestData.setText(UpResourceInjection.isTestDataEnabled() ? "测试" : "正式");
        swTestData.setChecked(UpResourceInjection.getTestDataConfig(this));
        // The restart toast appears only when setTestDataConfig reports the setting as saved; the
        // label is not updated here.
        swTestData.setOnCheckedChangeListener((compoundButton, enable) -> {
            if (UpResourceInjection.setTestDataConfig(this, enable)) {
                String msg = "测试模式已" + (enable ? "开启" : "关闭") + "，请重启应用";
                UpResourceToastMaker.showToast(this, msg);
            }
        });
    }
}
