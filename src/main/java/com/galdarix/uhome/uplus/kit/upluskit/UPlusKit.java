/*
 * Startup contract for the app's base modules, with one method per module. Six methods take a
 * module-specific parameter object; push and common take none.
 */
package com.galdarix.uhome.uplus.kit.upluskit;

import com.galdarix.uhome.uplus.kit.upluskit.pagetrace.UPlusKitPageTraceParam;
import com.galdarix.uhome.uplus.kit.upluskit.upcloud.UPlusKitUpCloudParam;
import com.galdarix.uhome.uplus.kit.upluskit.uplog.UPlusKitUpLogParam;
import com.galdarix.uhome.uplus.kit.upluskit.upresource.UPlusKitResourceParam;
import com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.UPlusKitUpUserDomainParam;
import com.galdarix.uhome.uplus.kit.upluskit.upvdn.UPlusKitUpVdnParam;

/**
 * 应用启动时逐个初始化的基础模块。
 */
public interface UPlusKit {

    void initUpLog(UPlusKitUpLogParam param);

    void initUpCloud(UPlusKitUpCloudParam param);

    void initUpVdn(UPlusKitUpVdnParam param);

    void initPageTrace(UPlusKitPageTraceParam param);

    void initUpUserDomain(UPlusKitUpUserDomainParam param);

    void initUpResource(UPlusKitResourceParam param);

    /**
     * Takes no parameter. UPlusKitManager builds a fresh default parameter object for it on each
     * call.
     */
    void initUpPush();

    /**
     * Likewise parameterless; the manager passes an empty parameter object.
     */
    void initCommon();
}
