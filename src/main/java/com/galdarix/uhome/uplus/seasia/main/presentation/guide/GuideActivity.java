/*
 * Shows a four-page swipeable introduction and then routes the user onward. initView inflates one
 * page per image with localized title and body text and binds the pages to the ViewPager through
 * an inline adapter. A page listener keeps the step label, indicator offset and button visibility
 * matched to the current page. Either Skip or the last-page button calls gotoPage, which records
 * that the guide was shown and picks the next screen from the stored country code and login state.
 * It then finishes this activity without a transition animation.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdarix.uhome.uplus.loginpatch.AuthHelper;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.presentation.country.SelectCountryActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.ArrayList;

public class GuideActivity extends Activity implements View.OnClickListener {
    private ViewPager mViewPager;
    private ArrayList<View> mViewList = new ArrayList<>();
    /**
     * Drawables are indexed by page position; the four entries must match the loop count in
     * initView and the hard-coded "/4" step labels.
     */
    private int[] imgArray = {R.drawable.main_guide_1, R.drawable.main_guide_2, R.drawable.main_guide_3, R.drawable.main_guide_4};
    private TextView txtSkip;
    private TextView txtNext;
    private TextView txtStep;
    /**
     * Page indicator view that onPageSelected slides horizontally by 12dp per page index.
     */
    private View viewItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        setContentView(R.layout.main_guide_activity);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        mViewPager = findViewById(R.id.view_pager);
        txtSkip = findViewById(R.id.txt_skip);
        txtNext = findViewById(R.id.txt_next);
        viewItem = findViewById(R.id.view_item);
        txtSkip.setOnClickListener(this);
        txtNext.setOnClickListener(this);
        // Skip starts hidden because the pager opens on page 0; onPageSelected toggles it after
        // that.
        txtSkip.setVisibility(View.GONE);
        txtStep = findViewById(R.id.txt_step);
        txtStep.setText("1/4");
        // All four pages are built up front and kept in mViewList, so the adapter attaches and
        // detaches the same View objects instead of recreating them.
        for (int i = 0; i < 4; i++) {
            View view = inflater.inflate(R.layout.main_guide, null);
            TextView txtTitle = view.findViewById(R.id.txt_guide_content_title);
            TextView txtInfo = view.findViewById(R.id.txt_guide_content_info);
            ImageView img = view.findViewById(R.id.img_guide);
            txtTitle.setText(localizationContentTitle(i));
            txtInfo.setText(localizationContentInfo(i));
            img.setImageResource(imgArray[i]);
            mViewList.add(view);
        }

        // The adapter uses each page View itself as its key object, which is why isViewFromObject
        // compares by identity.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            // Adds the prebuilt page to the pager and returns it as the key; destroyItem removes
            // that same view, so it can be added again when the user swipes back.
            @NonNull
            @Override
            public Object instantiateItem(@NonNull View container, int position) {
                ((ViewPager) container).addView(mViewList.get(position));
                return mViewList.get(position);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so index 2 shows "3/4" and moves the indicator by
                // dp2px(12) * 2, that is 24dp converted to pixels.
                txtStep.setText(position + 1 + "/4");
                float transitionX = CommonUtil.dp2px(GuideActivity.this, 12) * position;
                viewItem.setTranslationX(transitionX);
                // Skip appears from the second page on, and the experience button only on the last
                // page (index 3); both lead to gotoPage.
                if (position == 0) {
                    txtSkip.setVisibility(View.GONE);
                } else {
                    txtSkip.setVisibility(View.VISIBLE);
                }
                if (position == 3) {
                    txtNext.setVisibility(View.VISIBLE);
                } else {
                    txtNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Sets the button texts, which relies on txtSkip and txtNext having been found above.
        localization();
    }

    /**
     * Page 0 uses its string resource directly, while pages 1 to 3 pass a key plus the resource
     * string to CommonUtil.localization; any other index yields an empty string.
     */
    private String localizationContentTitle(int index) {
        String content = "";
        switch (index) {
            case 0:
                content = getString(R.string.main_guide_1_title);
                break;
            case 1:
                content = CommonUtil.localization("device_card", getString(R.string.main_guide_2_title));
                break;
            case 2:
                content = CommonUtil.localization("ai_life", getString(R.string.main_guide_3_title));
                break;
            case 3:
                content = CommonUtil.localization("service", getString(R.string.main_guide_4_title));
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * Uses the same index mapping for the body text, but every page goes through
     * CommonUtil.localization; indexes outside 0 to 3 give an empty string.
     */
    private String localizationContentInfo(int index) {
        String content = "";
        switch (index) {
            case 0:
                content = CommonUtil.localization("smart_life_extraordinary", getString(R.string.main_guide_1_info));
                break;
            case 1:
                content = CommonUtil.localization("check_device_status_for_control", getString(R.string.main_guide_2_info));
                break;
            case 2:
                content = CommonUtil.localization("show_battery_for_saving", getString(R.string.main_guide_3_info));
                break;
            case 3:
                content = CommonUtil.localization("convinient_repair", getString(R.string.main_guide_4_info));
                break;
            default:
                break;
        }
        return content;
    }

    private void localization() {
        txtSkip.setText(CommonUtil.localization("skip", getString(R.string.main_skip)));
        txtNext.setText(CommonUtil.localization("to_experience", getString(R.string.main_guide_to_experience)));
    }

    @Override
    public void onClick(View view) {
        // Both buttons lead to the same routing, so skipping and finishing the guide behave
        // identically.
        int viewId = view.getId();
        if (viewId == R.id.txt_skip) {
            gotoPage();
        } else if (viewId == R.id.txt_next) {
            gotoPage();
        }
    }

    private void gotoPage() {
        // The guide_showed flag is stored before any routing, so it is set on every exit path from
        // this screen.
        UpStorageInjection.INSTANCE.getStorage().putBooleanValue("guide_showed", true);
        String countryCode = CountryUtil.getCountryCode();
        // With no stored country code the user must choose one first; only once a code exists does
        // login state decide between the home page and the login route.
        if (TextUtils.isEmpty(countryCode)) {
            gotoSelectCountryPage();
        } else {
            boolean isLogin = AuthHelper.isLogin();
            if (isLogin) {
                gotoMainPage();
            } else {
                gotoLoginRegisterPage();
            }
        }
    }

    private void gotoSelectCountryPage() {
        Intent intent = new Intent(this, SelectCountryActivity.class);
        startActivity(intent);
        // Zero animation resources suppress the transition, and finish removes the guide from the
        // back stack; the other two routes follow the same pattern.
        overridePendingTransition(0, 0);
        finish();
    }

    private void gotoLoginRegisterPage() {
        // This route navigates through VirtualDomain with a fixed URL rather than an Intent.
        VirtualDomain.getInstance().goToPage("mpaas://sealogin");
        overridePendingTransition(0, 0);
        finish();
    }

    private void gotoMainPage() {
        Intent intent = new Intent(this, HomePageActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
