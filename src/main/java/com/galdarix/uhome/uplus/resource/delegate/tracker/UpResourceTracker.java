/*
 * Sink for install-result reports; the provider exposes it alongside the settings.
 */
package com.galdarix.uhome.uplus.resource.delegate.tracker;

import com.galdarix.uhome.uplus.resource.domain.UpResourceReportInfo;

/**
 * 资源安装结果的统计上报。
 */
public interface UpResourceTracker {

    void reportInstallResult(UpResourceReportInfo reportInfo);
}
