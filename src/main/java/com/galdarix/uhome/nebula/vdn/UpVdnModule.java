/*
 * Bridges four page-navigation actions from the H5 container to one shared VDN plugin. onPrepare
 * registers the action names with the event filter; handleEvent claims those names and hands them
 * to execute. execute builds a fresh action from the creator map filled in the constructor, gives
 * it the activity when it supports that, points it at the shared plugin, and relays its callback
 * output back to the page as a fastjson bridge result. Other action names make handleEvent return
 * false, leaving the event unhandled here.
 */
package com.galdarix.uhome.nebula.vdn;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.nebula.vdn.action.NebulaGoBack;
import com.galdarix.uhome.nebula.vdn.action.NebulaGoBackWithResult;
import com.galdarix.uhome.nebula.vdn.action.NebulaGoToPage;
import com.galdarix.uhome.nebula.vdn.action.NebulaGoToPageForResult;
import com.galdarix.uhome.nebula.vdn.action.NebulaVdnPluginSetter;
import com.galdarix.uhome.uplus.plugins.core.UpPluginActionCreator;
import com.galdarix.uhome.uplus.plugins.core.UpPluginHelper;
import com.galdarix.uhome.uplus.plugins.vdn.UpVdnPlugin;
import com.galdarix.uhome.uplus.plugins.vdn.action.UpVdnPluginAction;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.HashMap;
import java.util.Map;

/**
 * vdn模块
 */
public class UpVdnModule extends H5SimplePlugin {

    public static final String VDN_GO_TO_PAGE = "goToPage";

    public static final String VDN_GO_BACK = "goBack";

    public static final String VDN_GO_TO_PAGE_FOR_RESULT = "goToPageForResult";

    public static final String VDN_GO_BACK_WITH_RESULT = "goBackWithResult";

    /**
     * Keyed by the same names used in onPrepare and handleEvent; adding an action means updating
     * all three.
     */
    private final Map<String, UpPluginActionCreator<UpVdnPluginAction>> actionCreatorMap = new HashMap<>();

    /**
     * One plugin, built over the VirtualDomain singleton, serves as delegate for every action this
     * module creates.
     */
    private final UpVdnPlugin upVdnPlugin;

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction(VDN_GO_TO_PAGE);
        filter.addAction(VDN_GO_BACK);
        filter.addAction(VDN_GO_TO_PAGE_FOR_RESULT);
        filter.addAction(VDN_GO_BACK_WITH_RESULT);
    }

    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        NebulaLog.logger().info("module: {}, action: {}, param: {}",
                this.getClass().getSimpleName(), event.getAction(), event.getParam());
        final String action = event.getAction();
        switch (action) {
            case VDN_GO_TO_PAGE:
                execute(event, context, VDN_GO_TO_PAGE);
                break;
            case VDN_GO_BACK:
                execute(event, context, VDN_GO_BACK);
                break;
            case VDN_GO_TO_PAGE_FOR_RESULT:
                execute(event, context, VDN_GO_TO_PAGE_FOR_RESULT);
                break;
            case VDN_GO_BACK_WITH_RESULT:
                execute(event, context, VDN_GO_BACK_WITH_RESULT);
                break;
            default:
                return false;
        }
        return true;
    }

    public UpVdnModule() {
        // Constructor references act as factories, and the map is filled before any event can
        // reach execute.
        actionCreatorMap.put(VDN_GO_TO_PAGE, NebulaGoToPage::new);
        actionCreatorMap.put(VDN_GO_BACK, NebulaGoBack::new);
        actionCreatorMap.put(VDN_GO_TO_PAGE_FOR_RESULT, NebulaGoToPageForResult::new);
        actionCreatorMap.put(VDN_GO_BACK_WITH_RESULT, NebulaGoBackWithResult::new);

        upVdnPlugin = new UpVdnPlugin(VirtualDomain.getInstance());
    }

    private void execute(H5Event event, H5BridgeContext context, String optName) {
        UpPluginActionCreator<UpVdnPluginAction> creator = actionCreatorMap.get(optName);
        // Reached only when a name is accepted by handleEvent but absent from the map; the page
        // still gets an invalid-result reply instead of none.
        if (creator == null) {
            com.alibaba.fastjson.JSONObject output = NebulaHelper.convertJsonObject(UpPluginHelper.createJsonResult(
                    UpPluginHelper.createInvalidResult("Not support action='" + optName + "'")));
            context.sendBridgeResult(output);
            return;
        }
        // A new action per event, so no action object is reused across calls.
        UpVdnPluginAction action = creator.create();
        // Only actions implementing NebulaVdnPluginSetter receive the event's activity.
        if (action instanceof NebulaVdnPluginSetter) {
            ((NebulaVdnPluginSetter) action).setActivity(event.getActivity());
        }
        action.setDelegate(upVdnPlugin);
        // 设置回调
        action.setCallback((success, output, param) -> {
            // Output is sent whatever the success flag, converted from org.json to fastjson for
            // the bridge; success and param are not used.
            NebulaLog.logger().info("H5 {}, out: {}", event.getAction(), output);
            context.sendBridgeResult(NebulaHelper.convertJsonObject(output));
        });
        // 执行
        action.execute(event, event);
    }

}
