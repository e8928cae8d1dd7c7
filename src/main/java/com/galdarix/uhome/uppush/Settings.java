package com.galdarix.uhome.uppush;

import android.text.TextUtils;

import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.uppush.delegate.user.impl.UpSpDelegate;
import com.galdarix.uhome.uppush.delegate.user.impl.UpUserDelegate;
import com.galdarix.uhome.uppush.trace.PushMessageHandleInterface;

import java.util.List;
import java.util.Map;

/**
 * Settings of the push module set by the app: language of the messages, main activity, the
 * store-custom-messages-in-background mode and the app's message handler.
 */
public class Settings {

    public interface LanguageChangeListener {
        void onLanguageChanged(String language);
    }

    private static final Settings INSTANCE = new Settings();

    private UpSpDelegate spDelegate;
    private UpUserDelegate userDelegate;
    private volatile String language;
    private LanguageChangeListener languageChangeListener;
    private Class mainActivityClass;
    private String[] mainActivityVDNUrl;
    private boolean storeCustomMsgWhenAppInBack;
    private List<Class> skipResumeActivityClass;
    private PushMessageHandleInterface pushMessageHandler;

    private Settings() {
    }

    public static Settings getInstance() {
        return INSTANCE;
    }

    public void setDelegate(UpSpDelegate spDelegate, UpUserDelegate userDelegate) {
        this.spDelegate = spDelegate;
        this.userDelegate = userDelegate;
    }

    public UpSpDelegate getSpDelegate() {
        return spDelegate;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * A language other than the current one tells the listener (which registers the push id
     * again, so the servers send messages in the new language).
     */
    public void setLanguage(String language) {
        boolean changed = !TextUtils.equals(this.language, language);
        this.language = language;
        if (changed && languageChangeListener != null) {
            languageChangeListener.onLanguageChanged(language);
        }
    }

    public void setLanguageChangeListener(LanguageChangeListener listener) {
        this.languageChangeListener = listener;
    }

    public Class getMainActivityClass() {
        return mainActivityClass;
    }

    public void setMainActivityClass(Class mainActivityClass) {
        this.mainActivityClass = mainActivityClass;
    }

    public String[] getMainActivityVDNUrl() {
        return mainActivityVDNUrl;
    }

    public void setMainActivityVDNUrl(String... mainActivityVDNUrl) {
        this.mainActivityVDNUrl = mainActivityVDNUrl;
    }

    /**
     * Custom messages that arrive while the app is in the background are stored and dispatched
     * when an activity other than the skipped ones (the welcome screens) starts.
     */
    public void enableStoreCustomMsgMode(List<Class> mainActivityClassList, List<Class> skipResumeActivityClassList) {
        this.storeCustomMsgWhenAppInBack = true;
        this.skipResumeActivityClass = skipResumeActivityClassList;
    }

    public boolean isStoreCustomMsgWhenAppInBack() {
        return storeCustomMsgWhenAppInBack;
    }

    public List<Class> getSkipResumeActivityClass() {
        return skipResumeActivityClass;
    }

    public PushMessageHandleInterface getPushMessageHandler() {
        return pushMessageHandler;
    }

    public void setPushMessageHandler(PushMessageHandleInterface pushMessageHandler) {
        this.pushMessageHandler = pushMessageHandler;
    }

    public void traceEventWithVariable(String eventId, Map<String, Object> variable) {
        UpEventTrace.trace(eventId, variable);
    }
}
