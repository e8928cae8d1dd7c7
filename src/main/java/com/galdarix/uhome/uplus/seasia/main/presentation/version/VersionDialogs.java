/*
 * Builds the two bottom-anchored upgrade dialogs, optional and forced, and reports their display
 * and button clicks to UpEventTrace. Both use the same layout pattern. The window is full width
 * and 336 dp tall, the release notes go in the content list, and the title is localized. The
 * subtitle is filled with the version from the version model MainRepository currently holds.
 * Neither dialog can be cancelled with back or an outside tap. The optional dialog dismisses
 * itself before handing a click to the caller's listener, while the forced dialog never dismisses
 * itself.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.version;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.domain.check.VersionModel;
import com.galdarix.uhome.uplus.seasia.main.domain.source.MainRepository;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import java.util.HashMap;

public class VersionDialogs {

    /**
     * Returns without showing anything if the activity is finishing. Both listeners are invoked
     * without a null check, so callers must pass real listeners.
     */
    public static void showUpgradeDialog(
            Activity activity,
            String content, String showPageName,
            View.OnClickListener cancelListener,
            View.OnClickListener onClickListener) {
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity, R.style.MainBottomDialog);
        dialog.setCancelable(false); //不可使用返回键取消对话框
        dialog.setCanceledOnTouchOutside(false); //不可触摸外部取消对话框

        // The view event is logged here, before the window is configured or shown. The fixed title
        // "New version" is sent as the content title.
        traceUpdateView(showPageName, "New version", content);

        Window window = dialog.getWindow();
        // Bottom gravity combined with MATCH_PARENT width makes the dialog a sheet along the
        // bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.main_upgrade_dialog, null);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                        LinearLayout.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is fixed at 336 dp converted to pixels, whatever the length of the notes.
        layoutParams.height = CommonUtil.dp2px(activity, 336);
        window.setAttributes(layoutParams);

        TextView contentTextView = dialogView.findViewById(R.id.uplus_main_content_list);
        contentTextView.setText(content);

        TextView cancelTextView = dialogView.findViewById(R.id.uplus_main_cancel);
        // The click is traced first, then the dialog is dismissed, and only then is control handed
        // to the caller, which may finish the activity.
        cancelTextView.setOnClickListener(view -> {
            traceUpdateClick(showPageName, "Cancel", "New version", content);
            dialog.dismiss();
            cancelListener.onClick(view);
        });

        TextView confirmTextView = dialogView.findViewById(R.id.uplus_main_update);
        confirmTextView.setOnClickListener(view -> {
            traceUpdateClick(showPageName, "Update", "New version", content);
            dialog.dismiss();
            onClickListener.onClick(view);
        });
        TextView tvTitle = dialogView.findViewById(R.id.uplus_main_title);
        TextView tvSubTitle = dialogView.findViewById(R.id.uplus_main_sub_title);

        tvTitle.setText(CommonUtil.localization("new_version_detected", activity.getString(R.string.main_new_version_detected)));
        // If the repository holds no model, the subtitle placeholder receives an empty version.
        String version = "";
        // The version comes from the repository rather than from a parameter, so the subtitle
        // reflects whatever model is held when the dialog is built.
        VersionModel versionModel = MainRepository.getInstance().getVersionCheck().getVersionModel();
        if (versionModel != null) {
            version = versionModel.getVersion();
        }

        tvSubTitle.setText(CommonUtil.localizationPlaceholder("version_title", activity.getString(R.string.main_version_title), version));

        confirmTextView.setText(CommonUtil.localization("update_now", activity.getString(R.string.main_update_now)));
        cancelTextView.setText(CommonUtil.localization("update_later", activity.getString(R.string.main_update_later)));

        dialog.show();
    }

    /**
     * Same construction as showUpgradeDialog, but it uses the forced layout and has no cancel
     * button.
     */
    public static void showForceUpgradeDialog(
            Activity activity, String content,
            String showPageName, View.OnClickListener onClickListener) {
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity, R.style.MainBottomDialog);
        dialog.setCancelable(false); //不可使用返回键取消对话框
        dialog.setCanceledOnTouchOutside(false); //不可触摸外部取消对话框

        traceUpdateView(showPageName, "New version", content);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.main_force_upgrade_dialog, null);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                        LinearLayout.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = CommonUtil.dp2px(activity, 336);
        window.setAttributes(layoutParams);

        TextView contentListTv = dialogView.findViewById(R.id.uplus_main_content_list);
        contentListTv.setText(content);

        TextView confirmTextView = dialogView.findViewById(R.id.uplus_main_update);
        // This listener does not dismiss the dialog, so after the update click the prompt stays on
        // screen until the activity goes away.
        confirmTextView.setOnClickListener(view -> {
            traceUpdateClick(showPageName, "Update", "New version", content);
            onClickListener.onClick(view);
        });

        TextView tvTitle = dialogView.findViewById(R.id.uplus_main_title);
        TextView tvSubTitle = dialogView.findViewById(R.id.uplus_main_sub_title);

        tvTitle.setText(CommonUtil.localization("new_version_detected", activity.getString(R.string.main_new_version_detected)));
        String version = "";
        VersionModel versionModel = MainRepository.getInstance().getVersionCheck().getVersionModel();
        if (versionModel != null) {
            version = versionModel.getVersion();
        }

        tvSubTitle.setText(CommonUtil.localizationPlaceholder("version_title", activity.getString(R.string.main_version_title), version));

        confirmTextView.setText(CommonUtil.localization("update_now", activity.getString(R.string.main_update_now)));
        dialog.show();
    }

    /**
     * The category is the page name passed in, which may be null when the intent had no extra.
     * content_text is added only for non-empty notes and is capped at 100 chars, so 250 chars of
     * notes sends chars 0 to 99.
     */
    private static void traceUpdateView(String pageName, String contentTitle, String contentText) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("category", pageName);
        values.put("content_title", contentTitle);
        if (!TextUtils.isEmpty(contentText)) {
            values.put("content_text",
                       (contentText.length() > 100) ? contentText.substring(0, 100) : contentText);
        }
        UpEventTrace.executeTrace("Popup_View", values);
    }

    /**
     * Builds the same map as traceUpdateView plus the button label ("Cancel" or "Update") and
     * sends it as a Popup_Click event.
     */
    private static void traceUpdateClick(String pageName,
                                         String label,
                                         String contentTitle,
                                         String contentText) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("category", pageName);
        values.put("label", label);
        values.put("content_title", contentTitle);
        if (!TextUtils.isEmpty(contentText)) {
            values.put("content_text",
                       (contentText.length() > 100) ? contentText.substring(0, 100) : contentText);
        }
        UpEventTrace.executeTrace("Popup_Click", values);
    }
}
