/*
 * Receiver for the common event broadcast that reports app pause or resume as a trace event,
 * chosen by the messageName extra. On resume it also tells the multi data center manager to update
 * its resources. A null context, intent or action ends the call early. Other actions and other
 * message names do nothing.
 */
package com.galdarix.uhome.uplus.seasia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdarix.uhome.uplus.seasia.baseinit.Log;
import com.galdarix.uhome.uplus.seasia.multi.manager.MultiDataCenterManager;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import java.util.HashMap;
import java.util.Map;

public class UpLaunchTimeReportReceiver extends BroadcastReceiver {
    private static final String APP_STATE_EVENT_ID = "AppChangePage_View";

    public static final String UP_COMMON_EVENT_MESSAGE = "com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE";
    public static final String UP_MESSAGE_NAME = "messageName";
    public static final String MESSAGE_APP_PAUSE = "AppPause";
    public static final String MESSAGE_APP_RESUME = "AppResume";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.logger().error("UpLaunchTimeReportReceiver, action = null, return");
            return;
        }
        Log.logger().debug("UpLaunchTimeReportReceiver, action = {}", action);
        switch (action) {
            case UP_COMMON_EVENT_MESSAGE:
                // The extra may be missing. Calling equals on the constants means a null
                // messageName does not throw; it simply matches neither branch and nothing is
                // reported.
                String messageName = intent.getStringExtra(UP_MESSAGE_NAME);
                if (MESSAGE_APP_PAUSE.equals(messageName)) {
                    Log.logger().debug("UpLaunchTimeReportReceiver receive " + MESSAGE_APP_PAUSE);
                    uploadAppState(false);
                } else if (MESSAGE_APP_RESUME.equals(messageName)) {
                    Log.logger().debug("UpLaunchTimeReportReceiver receive " + MESSAGE_APP_RESUME);
                    uploadAppState(true);
                    // This runs only for AppResume, after the resume report has been sent, and
                    // never on pause.
                    MultiDataCenterManager.getInstance().updateMultiDataCenterResource();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a payload with a fixed category and hands it to the trace library under the
     * page-change event id. For example, a resume sends category AppChangePage with status "1",
     * and a pause sends the same category with status "0".
     */
    private void uploadAppState(boolean isAppResume){
        Map<String, Object> appStatMap = new HashMap<>();
        appStatMap.put("category", "AppChangePage");
        appStatMap.put("status", isAppResume ? "1" : "0");
        UpEventTrace.executeTrace(APP_STATE_EVENT_ID, appStatMap);
    }
}
