/*
 * Startup task that configures the push SDK. It first names the home and welcome activities for
 * custom-message storage, then installs a push handler whose only non-empty callback reports
 * dialog button clicks. A click builds a Notifications_Click trace map from the message view's
 * show type, the business type, the title and the content, plus the button text and jump URL found
 * through the clicked callId. Optional values enter the map only when non-empty, and title,
 * content and URL pass through CommonUtil.handleTraceValue first.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.welcome.WelcomeActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.uppush.Settings;
import com.galdarix.uhome.uppush.model.ExtDataPage;
import com.galdarix.uhome.uppush.model.UpPushMessage;
import com.galdarix.uhome.uppush.model.View;
import com.galdarix.uhome.uppush.trace.PushMessageHandleInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageModuleInit extends Task {

    public static final String TASK_NAME = "MessageModuleInit";

    public MessageModuleInit(Context context) {
        super(TASK_NAME);
    }

    @Override
    protected void run(String picoTaskname) {
        initStoreCustomMsgConfig();
        initPushMsgListener();
    }

    /**
     * 推送：开启自动存储自定义消息
     */
    private void initStoreCustomMsgConfig() {
        List<Class> mainActivityClassList = new ArrayList<>();
        mainActivityClassList.add(HomePageActivity.class);
        List<Class> welcomeActivityClassList = new ArrayList<>();
        welcomeActivityClassList.add(WelcomeActivity.class);
        // The main and welcome activity classes are handed over in two separate one-element lists.
        Settings.getInstance().enableStoreCustomMsgMode(mainActivityClassList,
                welcomeActivityClassList);
    }

    /**
     * 推送：注册推送监听器，可通过监听器进行业务处理
     */
    private void initPushMsgListener() {
        Settings.getInstance().setPushMessageHandler(new PushMessageHandleInterface() {
            @Override
            public void onReceiveMessage() {
            }

            @Override
            public void onDialogButtonClick(UpPushMessage msg, int callId) {
                // callId identifies the pressed button; traceDialogClick matches it against both
                // the view's buttons and the extData pages.
                traceDialogClick(msg, callId);
            }

            @Override
            public void onReportPushHasReadSuccessful() {//通知服务器已读成功
            }

        });
    }

    /**
     * 数据采集Notifications_Click页面，按钮点击事件
     */
    private void traceDialogClick(UpPushMessage msg, int callId) {
        HashMap<String, Object> traceMap = new HashMap<>();
        traceMap.put("category", "notification_Send");
        // String.valueOf stores show type and business type as text whatever their declared types,
        // so a value of 2 goes in as "2".
        traceMap.put("content_type", String.valueOf(msg.getBody().getView().getShowType()));
        traceMap.put("msg_type", String.valueOf(msg.getBusinessType()));

        String title = msg.getBody().getView().getTitle();
        if (!TextUtils.isEmpty(title)) {
            traceMap.put("content_title", CommonUtil.handleTraceValue(title));
        }

        String content = msg.getBody().getView().getContent();
        if (!TextUtils.isEmpty(content)) {
            traceMap.put("content_text", CommonUtil.handleTraceValue(content));
        }

        // The button text goes into the map as is, without handleTraceValue, unlike title, content
        // and url.
        String btnName = getBtnNameOfCallId(msg, callId);
        if (!TextUtils.isEmpty(btnName)) {
            traceMap.put("label", btnName);
        }

        String jumpUrl = getJumpUrlOfCallId(msg, callId);
        if (!TextUtils.isEmpty(jumpUrl)) {
            traceMap.put("url", CommonUtil.handleTraceValue(jumpUrl));
        }

        UpEventTrace.executeTrace("Notifications_Click", traceMap);
    }

    /**
     * 获取callId对应的按钮文案
     */
    private String getBtnNameOfCallId(UpPushMessage msg, int callId) {
        // Returns the text of the first button whose callId matches, or "" when there are no
        // buttons or no match; an empty or null result makes traceDialogClick omit the label key.
        List<View.Btn> viewBtnList = msg.getBody().getView().getBtns();
        if (viewBtnList == null || viewBtnList.isEmpty()) {
            return "";
        }

        for (View.Btn btn : viewBtnList) {
            if (btn.getCallId() == callId) {
                return btn.getText();
            }
        }

        return "";
    }

    /**
     * 根据按钮的callId，获取callId对应的url
     */
    private String getJumpUrlOfCallId(UpPushMessage msg, int callId) {
        // Returns the URL of the first page whose callId matches. Missing extData, missing pages,
        // no match, or a match with an empty URL all give "", and traceDialogClick then omits the
        // url key.
        if (msg.getBody().getExtData() == null || msg.getBody().getExtData().getPages() == null) {
            return "";
        }

        List<ExtDataPage> pageList = msg.getBody().getExtData().getPages();
        for (int i = 0; i < pageList.size(); i++) {
            ExtDataPage page = pageList.get(i);
            if (page.getCallId() == callId) {
                // The search stops at the first matching page even when its URL is empty, so later
                // pages with the same callId are never checked.
                if (TextUtils.isEmpty(page.getUrl())) {
                    return "";
                }
                return page.getUrl();
            }
        }

        return "";
    }

}
