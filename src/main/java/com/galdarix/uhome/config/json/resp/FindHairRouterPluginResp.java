/*
 * Response describing a gateway plugin: a plugin version, an ability code, a brand code, a client
 * id, a model and a plugin identifier, each tied to a JSON key by its annotation. The accessors
 * copy values without checks. The brand value is stored in routerRand and reached through
 * getRouterRand and setRouterRand, while its JSON key and its toString label both read
 * routerBrand.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * json数据对象，查询网关插件应答结果
 */
public class FindHairRouterPluginResp extends BasicResp {

    @JSONField(name = "pluginVer")
    private String pluginVer;//网关插件版本号。
    /**
     * Plain int, 0 until set.
     */
    @JSONField(name = "routerAbility")
    private int routerAbility;//网关能力。
    /**
     * The annotation ties the key routerBrand to this field even though the field name differs, so
     * the accessors keep the field's spelling.
     */
    @JSONField(name = "routerBrand")
    private int routerRand;//网关品牌。
    @JSONField(name = "routerClientId")
    private String routerClientId;//网关id。
    @JSONField(name = "routerModel")
    private String routerModel;//网关型号。
    @JSONField(name = "routerPluginIdentifier")
    private String routerPluginIdentifier;//网关插件标识。

    public String getPluginVer() {
        return pluginVer;
    }

    public int getRouterAbility() {
        return routerAbility;
    }

    public int getRouterRand() {
        return routerRand;
    }

    public String getRouterClientId() {
        return routerClientId;
    }

    public String getRouterModel() {
        return routerModel;
    }

    public String getRouterPluginIdentifier() {
        return routerPluginIdentifier;
    }

    public void setPluginVer(String pluginVer) {
        this.pluginVer = pluginVer;
    }

    public void setRouterAbility(int routerAbility) {
        this.routerAbility = routerAbility;
    }

    public void setRouterRand(int routerRand) {
        this.routerRand = routerRand;
    }

    public void setRouterClientId(String routerClientId) {
        this.routerClientId = routerClientId;
    }

    public void setRouterModel(String routerModel) {
        this.routerModel = routerModel;
    }

    public void setRouterPluginIdentifier(String routerPluginIdentifier) {
        this.routerPluginIdentifier = routerPluginIdentifier;
    }

    @Override
    public String toString() {
        // routerBrand is printed inside quotes even though it is an int, while routerModel is
        // printed without them. For example, brand 3 and model X give routerBrand='3',
        // routerModel=X.
        final StringBuilder sb = new StringBuilder("FindHairRouterPluginResp{");
        sb.append("routerBrand='").append(routerRand).append('\'');
        sb.append(", routerModel=").append(routerModel);
        sb.append(", routerClientId='").append(routerClientId).append('\'');
        sb.append(", routerAbility=").append(routerAbility);
        sb.append(", routerPluginIdentifier='").append(routerPluginIdentifier).append('\'');
        sb.append(", pluginVer='").append(pluginVer).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
