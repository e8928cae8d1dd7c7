/*
 * Obtains a remote binder service by querying a content provider whose cursor extras carry a
 * BinderCursor.BinderParcelable under "binder", then wraps it with the subclass's asInterface.
 * State moves between DISCONNECTED, CONNECTING and CONNECTED; each change is queued on a Handler
 * built on the subclass's looper, which then notifies StateListeners there. A death recipient
 * linked to the binder clears the service and schedules a reconnect one second later on that same
 * handler.
 */
package repackage.com.haier.uhome.crash.monitor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;

import com.galdarix.uhome.crash.monitor.ipc.BinderCursor;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ProviderConnector<ServiceInterface extends IInterface> {
    private static final int MSG_CONNECT = 1;
    private static final int MSG_CONNECTION_STATE_CHANGED = 2;

    public static final int DISCONNECTED = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;

    protected String name;
    private Context context;
    private ServiceInterface service;

    /**
     * Changed only inside the synchronized setConnectionState, which queues a notification only
     * when the value actually differs.
     */
    private final AtomicInteger connectionState = new AtomicInteger(DISCONNECTED);
    private final ListenerRegistry<StateListener> listeners = new ListenerRegistry<>();

    private final Handler handler;

    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            CrashLog.warn("ProviderConnector", "[%s] binderDied", name);

            try {
                final ServiceInterface current = service;
                if (current != null) {
                    boolean isUnlink = current.asBinder().unlinkToDeath(this, 0);
                    CrashLog.debug("ProviderConnector", "[%s] unlinkToDeath %b", name, isUnlink);
                }
            } catch (Exception e) {
                CrashLog.warn("ProviderConnector", "[%s] unlinkToDeath error", e, name);
            }

            disconnect();
            // disconnect removes pending MSG_CONNECT messages, so this reconnect has to be
            // scheduled after it or it would be cancelled.
            handler.sendEmptyMessageDelayed(MSG_CONNECT, 1000);
        }
    };

    protected abstract Uri getProviderUri();
    protected abstract ServiceInterface asInterface(IBinder service);
    protected abstract Looper getLooper();

    public ProviderConnector(Context context, String name) {
        this.context = context.getApplicationContext();
        this.name = name;

        // getLooper is called from this constructor, so a subclass's implementation runs before
        // that subclass's own fields are initialized and must not depend on them.
        this.handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 延时重连
                    case MSG_CONNECT:
                        CrashLog.debug("ProviderConnector", "[%s] delayed reconnect fires...", name);
                        connect();
                        break;
                    case MSG_CONNECTION_STATE_CHANGED:
                        // The new state travels in arg1; listeners receive states in the order
                        // they were queued.
                        final int state = msg.arg1;
                        // 通知监听器
                        listeners.forEach(listener -> listener.onStateChanged(state));
                        break;
                }
            }
        };
    }

    /**
     * 断开服务连接，取消待处理的消息，并更新状态为断开
     */
    public void disconnect() {
        CrashLog.info("ProviderConnector", "[%s] disconnect service...", name);

        // Dropping queued state messages means listeners may miss states set before this call and
        // see only the DISCONNECTED notification below, sent if the state actually changes.
        handler.removeMessages(MSG_CONNECT);
        handler.removeMessages(MSG_CONNECTION_STATE_CHANGED);

        this.service = null;

        setConnectionState(DISCONNECTED);
    }

    /**
     * 获取服务
     * @return null 服务不存在
     */
    public ServiceInterface getService() {
        return service;
    }

    /**
     * 试图连接服务
     */
    public void connect() {
        // connect runs synchronously on the calling thread, provider query included, and only when
        // no service is held.
        if (service != null) {
            CrashLog.debug("ProviderConnector", "[%s] service is connected", name);
            return;
        }

        setConnectionState(CONNECTING);

        Cursor cursor = context.getContentResolver().query(getProviderUri(), null, null, null, null);
        if (cursor != null) {
            Bundle bundle = cursor.getExtras();
            cursor.close();

            // The class loader must be set before getParcelable so the bundle can unparcel the
            // BinderParcelable type.
            bundle.setClassLoader(BinderCursor.BinderParcelable.class.getClassLoader());
            BinderCursor.BinderParcelable p = bundle.getParcelable("binder");
            if (p != null) {
                // If linkToDeath fails below, this field is cleared again.
                service = asInterface(p.binder);
                if (service != null) {
                    try {
                        // linkToDeath throws if the remote process has already died; the catch
                        // then clears service so a later connect can retry.
                        service.asBinder().linkToDeath(deathRecipient, 0);

                        CrashLog.debug("ProviderConnector", "[%s] service connected", name);
                        setConnectionState(CONNECTED);
                        return;
                    } catch (Exception e) {
                        CrashLog.warn("ProviderConnector", "[%s] connect error", e, name);
                        service = null;
                    }
                } else {
                    CrashLog.debug("ProviderConnector", "[%s] binder as interface is null", name);
                }
            } else {
                CrashLog.debug("ProviderConnector", "[%s] p is null", name);
            }
        } else {
            CrashLog.debug("ProviderConnector", "[%s] cursor is null", name);
        }

        // 连接失败，重置状态为断开
        setConnectionState(DISCONNECTED);
    }

    /**
     * 设置连接状态，状态发生改变时通知监听器
     * @param expect 待设置的状态
     */
    private synchronized void setConnectionState(int expect) {
        if (connectionState.get() != expect) {
            connectionState.set(expect);
            handler.obtainMessage(MSG_CONNECTION_STATE_CHANGED, expect, 0).sendToTarget();
        }
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }
}
