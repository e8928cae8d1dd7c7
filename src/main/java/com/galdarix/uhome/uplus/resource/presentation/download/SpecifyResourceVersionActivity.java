/*
 * Lets the user pick one version of a resource, then opens the target page with that version set.
 * onCreate decodes the URL-safe Base64 targetUrl page parameter, reads the resource type, name and
 * device flag from the decoded URI, asks SpecifyResourceVersionPatcher for matching entries and
 * reduces them to distinct versions for a picker. Confirming writes the chosen version into the
 * serverResourceVersion query of the decoded URL and navigates with the incoming page flag; any
 * dismissal of the picker finishes the activity.
 */
package com.galdarix.uhome.uplus.resource.presentation.download;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.galdarix.uhome.upbase.app.UpBaseActivity;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.presentation.R;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.navigator.PageUri;
import com.galdarix.uhome.vdn.util.VdnHelper;

import java.util.ArrayList;
import java.util.List;

public class SpecifyResourceVersionActivity extends UpBaseActivity {

    /**
     * Null until a non-blank targetUrl is decoded; used for parsing in onCreate and as the base of
     * the final URL.
     */
    private String mDecodeTargetUrl;
    private String mResourceName;
    private String mResourceType;
    private boolean mIsDeviceResource = false;

    /**
     * Page flag from the launching intent, passed unchanged to goToPage.
     */
    private long flag;
    private OptionsPickerView mPickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.upresource_specify_version_layout);

        Intent intent = this.getIntent();
        Bundle bundle = VdnHelper.getPageParameter(intent);
        flag = VdnHelper.getPageFlag(intent);

        // A missing bundle yields an empty string, which fails the blank check, so
        // mDecodeTargetUrl stays null.
        String targetUrl = (bundle != null) ? bundle.getString("targetUrl") : "";
        if (UpResourceHelper.isNotBlank(targetUrl)) {
            byte[] decodeTargetUrl = Base64.decode(targetUrl, Base64.URL_SAFE);
            mDecodeTargetUrl = new String(decodeTargetUrl);
        }

        try {
            PageUri pageUri = PageUri.create(mDecodeTargetUrl);
            mResourceName = pageUri.getHost();
            mResourceType = pageUri.getScheme();

            String isDeviceRes = pageUri.getQueryAttribute("isDeviceResource");
            mIsDeviceResource = "1".equals(isDeviceRes);

        } catch (Exception e) {
            // If parsing throws, the error is logged and the lookup below still runs with whatever
            // fields were set, possibly null type and name and a false device flag.
            UpResourceLog.logger().error("SpecifyResourceVersionPatcher Exception=" + e.getMessage());
        }

        List<UpResourceInfo> upResourceInfoList = SpecifyResourceVersionPatcher.getUpResourceInfoList(mDecodeTargetUrl,
                UpResourceType.fromText(mResourceType), mResourceName, mIsDeviceResource);
        List<String> versionList = getVersionList(upResourceInfoList);
        initPickView(versionList);
    }

    private void initPickView(final List<String> dataSource) {

        mPickerView = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {

            //返回的分别是三个级别的选中位置
            String version = dataSource.get(options1);
            String finalUrl = UpResourceDownloadHelper.appendOrReplaceQueryParameter(mDecodeTargetUrl,
                    "serverResourceVersion",
                    version);

            UpResourceLog.logger().info("select resource final url=" + finalUrl);

            VirtualDomain.getInstance().goToPage(finalUrl, flag);

            // Dismissing triggers the listener set after show, which finishes this activity.
            mPickerView.dismiss();

        })
                .setDecorView((RelativeLayout) this.findViewById(R.id.activity_rootview))
                .setOutSideCancelable(false)
                .setTitleText("请选择内测版本")
                .setTitleSize(16)
                .setTitleColor(getResources().getColor(R.color.pickerview_title_color))
                .setCancelText("取消")//取消按钮文字
                .setCancelColor(getResources().getColor(
                        R.color.pickerview_cancel_color))//取消按钮文字颜色
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(getResources().getColor(
                        R.color.pickerview_cancel_color))//确定按钮文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .setTextColorCenter(getResources().getColor(
                        R.color.pickerview_center_text_color))//设置选中项文字颜色

                .setTypeface(Typeface.SANS_SERIF)
                .setLineSpacingMultiplier(2.0f)
                .setDividerColor(getResources().getColor(R.color.pickerview_divider_color))
                .setSelectOptions(0)//设置默认选中项
                .build();
        mPickerView.setPicker(dataSource);
        mPickerView.show();
        // Finishes the activity on every dismissal, whether after a confirmed choice or the cancel
        // button, since outside taps are disabled.
        mPickerView.setOnDismissListener(o -> SpecifyResourceVersionActivity.this.finish());
    }

    /**
     * Keeps the first occurrence of each version in list order, e.g. [1.0.1, 1.0.0, 1.0.1] becomes
     * [1.0.1, 1.0.0].
     */
    private List<String> getVersionList(List<UpResourceInfo> upResourceInfoList) {
        List<String> versionList = new ArrayList<>();
        for (UpResourceInfo info : upResourceInfoList) {
            String version = info.getVersion();
            if (!versionList.contains(version)) {
                versionList.add(version);
            }
        }

        UpResourceLog.logger().info("showDialog versionList=" + versionList);

        return versionList;
    }
}
