/*
 * Carries out a button press on a shown push message. The registered push handler is told of the
 * click first, then the page whose callId matches is looked up in the message's ext data, with the
 * first main-activity VDN URL as the fallback, and opened through VirtualDomain. When no URL is
 * found at all, the click is still reported and logged but nothing opens.
 */
package com.galdarix.uhome.pushui.common;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uppush.Log;
import com.galdarix.uhome.uppush.Settings;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.model.ExtDataPage;
import com.galdarix.uhome.uppush.model.UpPushMessage;
import com.galdarix.uhome.uppush.trace.PushMessageHandleInterface;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.List;

/**
 * Runs what a button of a shown message stands for: the page of its callId (VDN), else the app's
 * main page. The pages open from the activity on top (VDN), which is the dialog's.
 */
public class MessageDisplayParser {

    private final UpPushMessage msg;
    private final PushData msgData;

    public MessageDisplayParser(Activity activity, UpPushMessage msg, PushData msgData) {
        this.msg = msg;
        this.msgData = msgData;
    }

    /**
     * The handler is notified before any navigation and even when no page opens.
     */
    public void executeBtnByCallId(int callId) {
        PushMessageHandleInterface handler = Settings.getInstance().getPushMessageHandler();
        if (handler != null) {
            handler.onDialogButtonClick(msg, callId);
        }
        String url = pageUrl(callId);
        if (TextUtils.isEmpty(url)) {
            String[] mainUrls = Settings.getInstance().getMainActivityVDNUrl();
            // A null or empty main URL array leaves url null, so the log shows null and no page is
            // opened.
            url = mainUrls != null && mainUrls.length > 0 ? mainUrls[0] : null;
        }
        Log.logger().info("executeBtnByCallId {} of {} ({}) opens {}", callId, msg.getMsgId(),
                msgData == null ? null : msgData.getReceiveType(), url);
        if (!TextUtils.isEmpty(url)) {
            VirtualDomain.getInstance().goToPage(url);
        }
    }

    /**
     * Returns the URL of the first page whose callId matches. It returns null when the body, ext
     * data or page list is missing, or when nothing matches, which sends the caller to the
     * main-page fallback.
     */
    private String pageUrl(int callId) {
        if (msg.getBody() == null || msg.getBody().getExtData() == null) {
            return null;
        }
        List<ExtDataPage> pages = msg.getBody().getExtData().getPages();
        if (pages == null) {
            return null;
        }
        for (ExtDataPage page : pages) {
            if (page.getCallId() == callId) {
                return page.getUrl();
            }
        }
        return null;
    }
}
