/*
 * Lets the user pick a country from CountryUtil's name list, with a search box that filters names
 * by case-insensitive substring, then moves on to login. Two codes are tracked:
 * currentCountryCode, set from the default on open or by a tap in the full list, and
 * searchCountryCode, set by any tap and cleared when the search text is emptied or cancelled;
 * confirm prefers the search code. Codes that CountryUtil.isAdditionalCountryCode accepts open a
 * data-rule page with the code in the query instead of being saved here. A listener on the
 * "sea_country_code" storage node starts crash reporting and start upload, then closes the screen,
 * whenever that node changes. Text is also kept at the default font scale.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.country;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.storage.OnDataChangeListener;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.ArrayList;

public class SelectCountryActivity extends Activity implements SelectCountryAdapter.OnItemClickListener, View.OnClickListener, OnDataChangeListener {
    private static final String TAG = "SelectCountryActivity";
    private SelectCountryAdapter countryAdapter;
    /**
     * Full, unfiltered list; the adapter gets a copy because updateItems clears and refills the
     * list it holds.
     */
    private ArrayList<String> countryNameList;
    private String currentCountryCode;
    private String searchCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        setContentView(R.layout.main_select_country_activity);
        initView();
        registerNodeChangeListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called only for its side effect of resetting the font scale.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * setting on system font large, disabling font zoom, restore default font
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // On every call, a font scale other than 1, such as 1.3, swaps the configuration for
        // defaults so text sizes ignore the system font setting.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//set default font config
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so storage stops calling back into a destroyed
        // activity.
        unregisterNodeChangeListener();
    }

    private void initView() {
        initCountryLayout();
        localization();
    }

    private void registerNodeChangeListener() {
        UpStorageInjection.INSTANCE.getStorage().registerNodeChangeListener("sea_country_code", this);
    }

    private void unregisterNodeChangeListener() {
        UpStorageInjection.INSTANCE.getStorage().unregisterNodeChangeListener("sea_country_code", this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    private void localization() {
        TextView txtTitle = findViewById(R.id.txt_select_country);
        txtTitle.setText(CommonUtil.localization("country_region", getString(R.string.main_select_country_title)));
        TextView txtCancel = findViewById(R.id.txt_cancel);
        txtCancel.setText(CommonUtil.localization("cancel", getString(R.string.main_cancel)));
        TextView txtNoResult = findViewById(R.id.txt_no_result);
        txtNoResult.setText(CommonUtil.localization("no_result", getString(R.string.main_no_result)));
        TextView txtNext = findViewById(R.id.txt_next);
        txtNext.setText(CommonUtil.localization("next_step", getString(R.string.main_next)));
        EditText editSearch = findViewById(R.id.edit_search);
        editSearch.setHint(CommonUtil.localization("searching_country", getString(R.string.main_search_country_hint)));
    }

    private void onPrivacyAgree() {
        // A null or empty search code falls back to the current choice.
        if (TextUtils.isEmpty(searchCountryCode)) {
            CountryUtil.setCountryCode(currentCountryCode);
        } else {
            CountryUtil.setCountryCode(searchCountryCode);
        }
    }

    private void gotoLoginRegisterPage() {
        VirtualDomain.getInstance().goToPage("mpaas://sealogin");
        // Zero animation resources turn off the transition before the activity finishes.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txt_next) {
            confirm();
        }
    }

    private void confirm() {
        String countryCodeStr;
        if (TextUtils.isEmpty(searchCountryCode)) {
            countryCodeStr = currentCountryCode;
        } else {
            countryCodeStr = searchCountryCode;
        }
        // For these codes nothing is saved here and the activity stays open; it closes only when
        // the storage listener fires.
        if (CountryUtil.isAdditionalCountryCode(countryCodeStr)) {
            String url = "mpaas://sealogin?isCloseH5Container=1&countryCode=" + countryCodeStr + "#/dataRule";
            VirtualDomain.getInstance().goToPage(url);
        } else {
            onPrivacyAgree();
            gotoLoginRegisterPage();
        }
    }

    @Override
    public void onItemClick(String name, int position, boolean isCompleteData) {
        if (null == countryNameList) {
            return;
        }
        // The name's position in the full list indexes COUNTRY_INFO_ARRAY, so both must share the
        // same order.
        String code = CountryUtil.COUNTRY_INFO_ARRAY[countryNameList.indexOf(name)].getCode();
        searchCountryCode = code;
        // Taps in a filtered list change only searchCountryCode, so clearing the search brings
        // back the earlier full-list choice.
        if (isCompleteData) {
            currentCountryCode = code;
        }
    }

    private void initCountryLayout() {
        countryNameList = CountryUtil.getCountryNameList();
        RecyclerView recyclerView = findViewById(R.id.seasia_country_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        countryAdapter = new SelectCountryAdapter(this, new ArrayList<String>(countryNameList));
        recyclerView.setAdapter(countryAdapter);
        countryAdapter.setOnItemClickListener(this);

        // If the default code is not found, no row is checked and currentCountryCode stays unset.
        String countryCode = CountryUtil.getDefaultCountryCode(this);
        int index = CountryUtil.getIndex(countryCode);
        if (index >= 0) {
            currentCountryCode = countryCode;
            countryAdapter.setSelectedPosition(index);
            recyclerView.scrollToPosition(index);
        }

        EditText editSearch = findViewById(R.id.edit_search);
        TextView txtCancel = findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers onTextChanged, which restores the full list through
                // the empty-input branch of searchCountry.
                searchCountryCode = "";
                editSearch.setText("");
                editSearch.clearFocus();
                CommonUtil.hideSoftInput(SelectCountryActivity.this, editSearch);
                txtCancel.setVisibility(View.GONE);
            }
        });
        View layoutNoResult = findViewById(R.id.layout_no_result);
        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Cancel appears on focus and is hidden again only by tapping it.
                if (hasFocus) {
                    txtCancel.setVisibility(View.VISIBLE);
                }
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchCountry(s.toString(), recyclerView, layoutNoResult);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextView txtNext = findViewById(R.id.txt_next);
        txtNext.setOnClickListener(this);
        TextView txtSelectCountry = findViewById(R.id.txt_select_country);
        // Focus goes to the title so the search box, whose focus would show Cancel, is not focused
        // first.
        txtSelectCountry.requestFocus();
    }

    private void searchCountry(String inputText, RecyclerView recyclerView, View layoutNoResult) {
        // Empty input clears the search code and restores the full list with the current country
        // checked.
        if (TextUtils.isEmpty(inputText)) {
            searchCountryCode = "";
            int position = CountryUtil.getIndex(currentCountryCode);
            countryAdapter.updateItems(new ArrayList<String>(countryNameList), true, position);
            recyclerView.setVisibility(View.VISIBLE);
            layoutNoResult.setVisibility(View.GONE);
        } else {
            // For example, "ma" keeps both "Malaysia" and "Myanmar", since each lowercased name
            // contains it.
            String lowerCaseText = inputText.toLowerCase();
            ArrayList<String> newList = new ArrayList<>();
            for (String name : countryNameList) {
                String countryName = name.toLowerCase();
                if (countryName.contains(lowerCaseText)) {
                    newList.add(name);
                }
            }

            // Keeps the current country checked if it survives the filter: its full-list name is
            // looked up in newList, giving -1 when it was filtered out.
            int position = -1;
            if (!TextUtils.isEmpty(currentCountryCode)) {
                int index = CountryUtil.getIndex(currentCountryCode);
                if (index >= 0) {
                    position = newList.indexOf(countryNameList.get(index));
                }
            }
            // Passing false marks the list as filtered, so taps here won't change
            // currentCountryCode.
            countryAdapter.updateItems(newList, false, position);

            if (newList.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                layoutNoResult.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                layoutNoResult.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDataChanged(UpStorage upStorage, String nodePath, String nodeName) {
        // Logs the new node value through LogDebugHook directly, which follows its print-or-hook
        // rule.
        LogDebugHook.debug(TAG, "SEA_COUNTRY_CODE onDataChanged:" + upStorage.getStringValue(nodeName, ""));
        // Crash reporting and start upload are initialised before the screen finishes.
        initUpCrash();
        finish();
    }

    private void initUpCrash() {
        UPInitKitInjection.getInstance().initUpCrash(this.getApplication());
        UPInitKitInjection.getInstance().uploadAppStart(this.getApplication());
    }
}
