/*
 * Compares the server's privacy and user agreement versions with the locally stored ones and shows
 * a non-cancelable bottom dialog for each changed agreement in turn, privacy first.
 * showPrivacyUpdateDialog sets the two changed flags, and privacyAgreementAgree reads them to
 * decide whether to chain the user-agreement dialog. Each agree step stores that agreement's
 * version, and the last one also sets the agreement label and finishes. When nothing changed or
 * the version data is incomplete, the activity finishes at once. While resumed it sets the
 * block-alert flag to "1", and on pause it sets it back to "0".
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.domain.privacy.PrivacyVersionInfoResult;
import com.galdarix.uhome.uplus.seasia.main.domain.source.MainRepository;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.NoUnderlineClickableSpan;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;

public class PrivacyUpdateActivity extends Activity {
    /**
     * Set once in showPrivacyUpdateDialog and read when the privacy dialog is agreed, to decide
     * whether a second dialog follows.
     */
    private boolean privacyAgreementChanged = false;
    private boolean userAgreementChanged = false;
    /**
     * The agree callbacks and showDialog read this cached result again, relying on the null checks
     * in showPrivacyUpdateDialog having passed before any dialog is shown.
     */
    private PrivacyVersionInfoResult privacyVersionInfoResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPrivacyUpdateDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtil.setShouldBlockAlert("1");
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonUtil.setShouldBlockAlert("0");
    }

    /**
     * Left empty so the back key cannot end the update flow; only agree or exit leave it.
     */
    @Override
    public void onBackPressed() {

    }

    private void finishActivity() {
        finish();
    }

    private void showPrivacyUpdateDialog() {
        privacyVersionInfoResult = MainRepository.getInstance().getPrivacyVersionInfoResult();
        // A missing result or either missing agreement object ends the flow with no dialog, so the
        // code below can dereference both agreements.
        if (privacyVersionInfoResult == null || privacyVersionInfoResult.getPrivacyAgreement() == null || privacyVersionInfoResult.getUserAgreement() == null) {
            finishActivity();
            return;
        }
        String privacyAgreementVersion = privacyVersionInfoResult.getPrivacyAgreement().getVersion();
        String userAgreementVersion = privacyVersionInfoResult.getUserAgreement().getVersion();
        String localPrivacyAgreementVersion = CommonUtil.getPrivacyAgreementVersion();
        String localUserAgreementVersion = CommonUtil.getUserAgreementVersion();
        // A version counts as changed only when the server sends a non-empty one that differs from
        // the stored one. A server "2" against a stored "1" shows the dialog, while an empty
        // server version never does.
        if (!TextUtils.isEmpty(privacyAgreementVersion) && !privacyAgreementVersion.equals(localPrivacyAgreementVersion)) {
            privacyAgreementChanged = true;
        }
        if (!TextUtils.isEmpty(userAgreementVersion) && !userAgreementVersion.equals(localUserAgreementVersion)) {
            userAgreementChanged = true;
        }

        // Privacy takes priority; when both changed, the user-agreement dialog is shown later from
        // privacyAgreementAgree.
        if (privacyAgreementChanged) {
            showDialog(true, v -> privacyAgreementAgree());
        } else if (userAgreementChanged) {
            showDialog(false, v -> userAgreementAgree());
        } else {
            finishActivity();
        }
    }

    private void privacyAgreementAgree() {
        // The accepted privacy version is stored before either chaining or finishing, so it
        // persists even if the user then exits on the second dialog.
        CommonUtil.setPrivacyAgreementVersion(privacyVersionInfoResult.getPrivacyAgreement().getVersion());
        if (userAgreementChanged) {
            showDialog(false, v -> userAgreementAgree());
        } else {
            CommonUtil.setAgreementLabel(true);
            finishActivity();
        }
    }

    private void userAgreementAgree() {
        CommonUtil.setUserAgreementVersion(privacyVersionInfoResult.getUserAgreement().getVersion());
        CommonUtil.setAgreementLabel(true);
        finishActivity();
    }

    private void showDialog(boolean isPrivacy, View.OnClickListener btnListener) {
        // Skips showing a dialog once the activity has already begun finishing.
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.MainBottomDialog);
        // Neither back nor an outside tap can close the dialog, matching the empty onBackPressed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.main_privacy_update_dialog, null);
        dialog.setContentView(rootView, new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        // The window attributes are set after setContentView so the dialog spans the window width
        // at the bottom and wraps its content height.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        String content = "";
        if (isPrivacy) {
            content = privacyVersionInfoResult.getPrivacyAgreement().getResignContent();
        } else {
            content = privacyVersionInfoResult.getUserAgreement().getResignContent();
        }
        TextView txtContent = (TextView) rootView.findViewById(R.id.txt_content);
        txtContent.setText(content);
        txtContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a layout pass with a positive line height, then removes itself so the
                // calculation runs once.
                int lineHeight = txtContent.getLineHeight();
                if (lineHeight <= 0) {
                    return;
                }
                txtContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Limits the text to the lines that fit in its max height. For example, a 600px
                // max height with 40px lines gives 15 lines; integer division drops a partial
                // line, and the post redraws with the new limit.
                int lines = txtContent.getMaxHeight() / lineHeight;
                txtContent.setMaxLines(lines);
                txtContent.post(() -> txtContent.invalidate());
            }
        });
        TextView txtPrivacy = (TextView) rootView.findViewById(R.id.txt_privacy);
        txtPrivacy.setText(getPrivacyContent(isPrivacy));
        txtPrivacy.setHighlightColor(Color.TRANSPARENT);
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        TextView txtExit = (TextView) rootView.findViewById(R.id.main_exit);
        txtExit.setOnClickListener(v -> {
            // Exit closes the activities tracked by ActivityLifecycle before ending the process.
            ActivityLifecycle.getInstance().destroyActivities();
            System.exit(0);
        });
        TextView txtAgree = (TextView) rootView.findViewById(R.id.main_agree);
        txtAgree.setOnClickListener(view -> {
            // The dialog is dismissed before the callback runs, so a chained second dialog does
            // not stack on top of this one.
            dialog.dismiss();
            btnListener.onClick(view);
        });
        CheckBox chkPrivacy = (CheckBox) rootView.findViewById(R.id.chk_privacy);
        // Agree is enabled or disabled on each change of the checkbox.
        chkPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> txtAgree.setEnabled(isChecked));

        TextView txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        txtTitle.setText(CommonUtil.localization("agreement_update", getString(R.string.main_privacy_update)));
        txtExit.setText(CommonUtil.localization("exit", getString(R.string.main_exit)));
        txtAgree.setText(CommonUtil.localization("agree", getString(R.string.main_privacy_agree)));
        dialog.show();
    }

    private SpannableStringBuilder getPrivacyContent(boolean isPrivacy) {
        String readAndAgree = CommonUtil.localization("read_and_agree", getString(R.string.main_privacy_read_and_agree));
        String agreement = "";
        NoUnderlineClickableSpan clickableSpan = null;
        // The span indexes match PrivacyActivity: 1 for the privacy policy text and 0 for the user
        // agreement.
        if (isPrivacy) {
            agreement = CommonUtil.localization("login_privacy4", getString(R.string.main_login_privacy4));
            clickableSpan = new NoUnderlineClickableSpan(1);
        } else {
            agreement = CommonUtil.localization("login_privacy2", getString(R.string.main_login_privacy2));
            clickableSpan = new NoUnderlineClickableSpan(0);
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(readAndAgree).append(" ").append(agreement);
        // The span covers only the trailing agreement text. For example, a 12-character prefix and
        // an 8-character agreement give length 21 and the span [13, 21).
        spannableStringBuilder.setSpan(clickableSpan, spannableStringBuilder.length() - agreement.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
