/*
 * Holds the version reported by the server and compares it with the installed app's version name
 * to decide whether an upgrade is offered.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.check;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;

public class VersionCheck {

    private VersionModel versionModel;

    public VersionModel getVersionModel() {
        return versionModel;
    }

    public void setVersionModel(VersionModel versionModel) {
        this.versionModel = versionModel;
    }

    /**
     * 判断是否有新版本。
     *
     * @return 根据版本信息，决定是否有新版本。
     */
    public boolean hasNewVersion() {
        final String curVerName = AppUtils.getVersionName();
        // A blank local version, a missing model or a blank server version each count as "no new
        // version" rather than as an error.
        if (UpBaseHelper.isBlank(curVerName)) return false;
        if (null == versionModel || UpBaseHelper.isBlank(versionModel.getVersion())) return false;

        // 根据两版本对比结果提示
        return CommonUtil.compareVersion(curVerName, versionModel.getVersion()) > 0;
    }

    @Override
    public String toString() {
        return "VersionCheck{" + ", versionModel=" + versionModel + '}';
    }
}
