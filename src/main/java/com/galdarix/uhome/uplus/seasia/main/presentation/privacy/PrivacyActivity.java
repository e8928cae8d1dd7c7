/*
 * Presents the first-run terms screen, where the user must tick a checkbox to enable the agree
 * button or else exit the app. onCreate binds the views, fills the localized texts and builds the
 * linked agreement sentence, in that order, because the later two steps use fields set in
 * initView. Agreeing records acceptance through PrivateUtil, starts initialization, sets the
 * agreement label and opens GuideActivity. The back key is ignored, and tapping the logo opens a
 * debug page through DebugUtils.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.presentation.guide.GuideActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.DebugUtils;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.NoUnderlineClickableSpan;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;

public class PrivacyActivity extends Activity {
    private TextView txtTitle;
    private TextView txtPrivacyContent;
    private CheckBox chkPrivacy;
    private TextView txtPrivacy;
    private TextView txtPrivacyConfirm;
    private TextView txtPrivacyCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        setContentView(R.layout.main_privacy_activity);
        initView();
        localization();
        initPrivacy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the counter in DebugUtils each time the screen returns to the foreground.
        DebugUtils.resetCount();
    }

    private void initView() {
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtPrivacyContent = (TextView) findViewById(R.id.txt_privacy_content);
        chkPrivacy = (CheckBox) findViewById(R.id.chk_privacy);
        // The lambda reads txtPrivacyConfirm only when the box changes, after the field is
        // assigned below, so the confirm button's enabled state follows the checkbox from the
        // first toggle on.
        chkPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> txtPrivacyConfirm.setEnabled(isChecked));
        txtPrivacy = (TextView) findViewById(R.id.txt_privacy);
        txtPrivacyConfirm = (TextView) findViewById(R.id.txt_privacy_confirm);
        txtPrivacyConfirm.setOnClickListener(v -> confirm());
        txtPrivacyCancel = (TextView) findViewById(R.id.txt_privacy_cancel);
        // Cancel ends the process outright instead of finishing the activity.
        txtPrivacyCancel.setOnClickListener(v -> System.exit(0));
        ImageView imageView = findViewById(R.id.img_logo);
        // Each logo tap hands this activity to DebugUtils.gotoDebugPage.
        imageView.setOnClickListener(v -> DebugUtils.gotoDebugPage(this));
    }

    private void confirm() {
        // Acceptance is recorded and initialization started before the agreement label is set and
        // the guide opens; confirm is reachable only after the checkbox has enabled the button.
        PrivateUtil.getInstance().userAccept(this);
        PrivateUtil.getInstance().startSeasiaInit();
        CommonUtil.setAgreementLabel(true);
        gotoGuidePage();
    }

    private void gotoGuidePage() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack, so returning from the guide does not
        // show the terms again.
        finish();
    }

    /**
     * Left empty so the back key neither closes the screen nor skips the terms; the user must
     * agree or exit.
     */
    @Override
    public void onBackPressed() {

    }

    private void localization() {
        txtTitle.setText(CommonUtil.localization("prompt_terms", getString(R.string.main_privacy_title)));
        txtPrivacyContent.setText(CommonUtil.localization("prompt_terms_content", getString(R.string.main_privacy_content)));
        txtPrivacyConfirm.setText(CommonUtil.localization("agree", getString(R.string.main_privacy_agree)));
        txtPrivacyCancel.setText(CommonUtil.localization("exit", getString(R.string.main_exit)));
    }

    private void initPrivacy() {
        txtPrivacy.setText(getPrivacyContent());
        // LinkMovementMethod is what lets taps reach the NoUnderlineClickableSpan links, and the
        // transparent highlight hides the selection color on tap.
        txtPrivacy.setHighlightColor(Color.TRANSPARENT);
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds "agreePrefix userAgreement conjunction privacyPolicy" with userAgreement linked as
     * span 0 and privacyPolicy as span 1. Example: agreePrefix has 10 chars and userAgreement has
     * 5, so the length is 16 and the span is [11,16).
     */
    private SpannableStringBuilder getPrivacyContent() {
        String agreePrefix = CommonUtil.localization("login_privacy1", getString(R.string.main_login_privacy1));
        String userAgreement = CommonUtil.localization("login_privacy2", getString(R.string.main_login_privacy2));
        String conjunction = CommonUtil.localization("login_privacy3", getString(R.string.main_login_privacy3));
        String privacyPolicy = CommonUtil.localization("login_privacy4", getString(R.string.main_login_privacy4));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(agreePrefix);
        // Span 0 is set while the builder still ends with userAgreement, which is why its end
        // offset is the current length.
        spannableStringBuilder.append(" ").append(userAgreement);
        int length = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(new NoUnderlineClickableSpan(0), length - userAgreement.length(), length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(" ").append(conjunction);
        spannableStringBuilder.append(" ").append(privacyPolicy);
        int length2 = spannableStringBuilder.length();
        // Measured after privacyPolicy is appended, so the span covers only privacyPolicy and not
        // the separator space.
        spannableStringBuilder.setSpan(new NoUnderlineClickableSpan(1), length2 - privacyPolicy.length(), length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
