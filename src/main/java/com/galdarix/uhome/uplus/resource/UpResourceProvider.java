/*
 * Supplies the manager settings and the tracker that receives install-result reports.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.delegate.tracker.UpResourceTracker;

/**
 * 提供操作所需的配置与安装结果的统计上报。
 */
public interface UpResourceProvider {

    UpResourceManager.Settings getSettings();

    UpResourceTracker getResourceTracker();
}
