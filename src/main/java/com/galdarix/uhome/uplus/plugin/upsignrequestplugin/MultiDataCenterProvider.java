/*
 * Supplies zone info and an identify string; UpSignRequestPluginManager keeps one instance.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin;

public interface MultiDataCenterProvider {

    String getZoneInfo();

    String getIdentify();

}
