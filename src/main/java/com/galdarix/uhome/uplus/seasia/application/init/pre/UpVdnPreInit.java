/*
 * Startup task that initializes the virtual-domain (VDN) module and then registers two logic
 * patches on its settings. The kit is initialized first with the default launcher removed; the
 * address-link patch and then the bind-switch patch are registered afterwards, in that order.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.kit.upluskit.upvdn.UPlusKitUpVdnParam;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.features.abtest.BindSwitchPatch;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.autopatch.AddressLinkTranslatePatch;
import com.galdarix.uhome.vdn.autopatch.AssetFileLoad;

public class UpVdnPreInit extends Task {
    public static final String TASK_NAME = "UpVdnPreInit";

    private final Application application;

    public UpVdnPreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String name) {
        UPlusKitUpVdnParam param = new UPlusKitUpVdnParam();
        param.setRemoveDefaultLauncher(true);
        UPInitKitInjection.getInstance().getUplusKit(application).initUpVdn(param);
        // 地址链接映射
        registerAddressLinkPatch();

        // 绑定设备功能切换
        registerBindPatch();
    }

    /**
     * 注册地址链接映射补丁，映射表从 assets/vdnconfig/addressLinkMap.json 读取
     */
    private void registerAddressLinkPatch(){
        // The map is attached to the patch singleton before registration, so the patch already
        // holds it from the moment it is registered.
        AssetFileLoad assetFileLoad = new AssetFileLoad(application,"vdnconfig", "addressLinkMap.json");
        AddressLinkTranslatePatch.getInstance().setAddressLinkMap(assetFileLoad);
        VirtualDomain.getInstance().getSettings().registerLogicPatch(AddressLinkTranslatePatch.getInstance());
    }

    /**
     * 注册绑定功能切换补丁
     */
    private void registerBindPatch(){
        // A new BindSwitchPatch instance is created on each call, unlike the singleton used for
        // the address-link patch.
        VirtualDomain.getInstance().getSettings().registerLogicPatch(new BindSwitchPatch());
    }
}
