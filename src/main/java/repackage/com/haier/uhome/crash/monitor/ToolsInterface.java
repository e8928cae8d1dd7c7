/*
 * Lets one process control a component in another over binder. lookupCode returns an int for a
 * code and a path. configure passes fifteen settings, including an optional InitConfig.
 * setDelegate hands over a CrashAppInfoDelegate binder that the receiver can call back, and flush,
 * clear and start carry no arguments. asInterface returns the stub itself in-process and a proxy
 * otherwise. The proxy writes the token and arguments in a fixed order, transacts with the
 * method's code and reads the reply, while onTransact reads the arguments in the same order, calls
 * the implementation and writes the reply.
 */
package repackage.com.haier.uhome.crash.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.galdarix.uhome.crash.monitor.config.InitConfig;

/**
 * Methods 2 to 6 return nothing, yet their proxies still wait for a reply so that remote
 * exceptions reach the caller.
 */
public interface ToolsInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class ToolsInterfaceStub extends Binder implements ToolsInterface {
        // Rethrows any throwable unchanged without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            // Erasure makes the cast unchecked, so a checked RemoteException is thrown as it is
            // from methods that declare none. The RuntimeException return lets callers write throw
            // rethrow(th).
            throw (T) th;
        }

        /**
         * Used for a binder from another process. Each call is one blocking transaction whose code
         * must match the case in onTransact.
         */
        public static class ToolsInterfaceProxy implements ToolsInterface {
            /**
             * A static field, shared by all proxy instances and read via getDefault. It is used
             * only when transact returns false.
             */
            public static ToolsInterface defaultImpl = null;
            public IBinder remote;

            public ToolsInterfaceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Returns the wrapped binder, so passing the proxy on forwards the original remote
             * object.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public int lookupCode(int code, String path) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    // The code goes in before the path. Case 1 reads them with readInt and
                    // readString as arguments of one call, which works because Java evaluates
                    // arguments left to right.
                    data.writeInt(code);
                    data.writeString(path);
                    if (!this.remote.transact(1, data, reply, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.lookupCode(code, path);
                        }
                    }
                    reply.readException();
                    // The int written by the stub's case 1, read after the exception header.
                    return reply.readInt();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void configure(boolean crashEnable, boolean anrEnable, String logUrl, String topic, String topicSec, String mqttUrl, String versionName, String commitId, String env, String userId, String accountId, String appId, boolean enable, boolean logLogger, InitConfig initConfig) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    // Booleans are sent as 1 or 0. For example, configure(true, false, ...) starts
                    // the payload with 1, then 0, then the ten strings in parameter order, then
                    // the two remaining flags.
                    data.writeInt(crashEnable ? 1 : 0);
                    data.writeInt(anrEnable ? 1 : 0);
                    data.writeString(logUrl);
                    data.writeString(topic);
                    data.writeString(topicSec);
                    data.writeString(mqttUrl);
                    data.writeString(versionName);
                    data.writeString(commitId);
                    data.writeString(env);
                    data.writeString(userId);
                    data.writeString(accountId);
                    data.writeString(appId);
                    data.writeInt(enable ? 1 : 0);
                    data.writeInt(logLogger ? 1 : 0);
                    // A marker of 1 followed by the fields means present, and a lone 0 means null.
                    // Flag 0 is the plain request-side write.
                    if (initConfig != null) {
                        data.writeInt(1);
                        initConfig.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 must stay matched to case 2, whose reads mirror every write above one
                    // for one. Adding or reordering a parameter means changing both sides.
                    if (!this.remote.transact(2, data, reply, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            // The fallback receives the original arguments, not the parcel, so the
                            // data written above is discarded.
                            defaultImpl.configure(crashEnable, anrEnable, logUrl, topic, topicSec, mqttUrl, versionName, commitId, env, userId, accountId, appId, enable, logLogger, initConfig);
                            return;
                        }
                    }
                    // Nothing is returned, but reading the header still surfaces an exception
                    // thrown by the remote configure.
                    reply.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setDelegate(CrashAppInfoDelegate crashAppInfoDelegate) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    // A null delegate writes a null binder. Otherwise asBinder supplies it: a
                    // ConfigProvider builds a new stub, while a CrashAppInfoDelegate proxy yields
                    // the remote binder it wraps.
                    data.writeStrongBinder(crashAppInfoDelegate != null ? crashAppInfoDelegate.asBinder() : null);
                    if (!this.remote.transact(3, data, reply, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            defaultImpl.setDelegate(crashAppInfoDelegate);
                            return;
                        }
                    }
                    reply.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void flush() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    // flush uses code 4, start uses 6 and clear uses 5, so proxy order does not
                    // follow the codes.
                    if (!this.remote.transact(4, data, reply, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            defaultImpl.flush();
                            return;
                        }
                    }
                    reply.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void start() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    // Code 6 reaches case 6, which calls start.
                    if (!this.remote.transact(6, data, reply, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            defaultImpl.start();
                            return;
                        }
                    }
                    reply.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void clear() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    // Code 5 reaches case 5, which calls clear.
                    if (!this.remote.transact(5, data, reply, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            defaultImpl.clear();
                            return;
                        }
                    }
                    reply.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public ToolsInterfaceStub() {
            // Registers this object under the descriptor, so asInterface returns it directly to
            // callers in the same process.
            attachInterface(this, "com.galdarix.uhome.crash.tools.ToolsInterface");
        }

        /**
         * Null gives null. A local stub is returned as it is, with no parceling. A foreign binder
         * gets a new proxy on every call.
         */
        public static ToolsInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ToolsInterface)) ? new ToolsInterfaceProxy(iBinder) : (ToolsInterface) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true once a case has written its reply. Unknown codes fall to Binder's own
         * handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            InitConfig initConfig;
            // The reply to INTERFACE_TRANSACTION carries only the descriptor string, with no
            // exception header.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        // readInt runs before readString because arguments are evaluated left to
                        // right, which matches the proxy's write order.
                        int result = lookupCode(data.readInt(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    case 2:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        // Each read mirrors one write in the proxy's configure. Any mismatch
                        // shifts every later field, for example turning a string read into
                        // garbage.
                        boolean crashEnable = data.readInt() != 0;
                        boolean anrEnable = data.readInt() != 0;
                        String logUrl = data.readString();
                        String topic = data.readString();
                        String topicSec = data.readString();
                        String mqttUrl = data.readString();
                        String versionName = data.readString();
                        String commitId = data.readString();
                        String env = data.readString();
                        String userId = data.readString();
                        String accountId = data.readString();
                        String appId = data.readString();
                        boolean enable = data.readInt() != 0;
                        boolean logLogger = data.readInt() != 0;
                        // The presence marker. A value of 0 leaves initConfig null without calling
                        // CREATOR.
                        if (data.readInt() != 0) {
                            initConfig = InitConfig.CREATOR.createFromParcel(data);
                        } else {
                            initConfig = null;
                        }
                        configure(crashEnable, anrEnable, logUrl, topic, topicSec, mqttUrl, versionName, commitId, env, userId, accountId, appId, enable, logLogger, initConfig);
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        // A null binder makes asInterface return null, so setDelegate receives
                        // null. A binder from this process comes back as the local stub, and one
                        // from another process comes back wrapped in a CrashAppInfoDelegate proxy.
                        setDelegate(CrashAppInfoDelegate.CrashAppInfoDelegateStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        flush();
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        clear();
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        start();
                        reply.writeNoException();
                        return true;
                    // Binder.onTransact returns false for codes it does not know, which the proxy
                    // sees as transact returning false. rethrow passes on its declared
                    // RemoteException.
                    default:
                        try {
                            return super.onTransact(code, data, reply, flags);
                        } catch (Throwable e) {
                            throw rethrow(e);
                        }
                }
            }
            // The INTERFACE_TRANSACTION reply holds only the descriptor, with no exception header.
            reply.writeString("com.galdarix.uhome.crash.tools.ToolsInterface");
            return true;
        }

        /**
         * Returns the static fallback shared by all proxy instances, null until assigned.
         */
        public static ToolsInterface getDefault() {
            return ToolsInterfaceProxy.defaultImpl;
        }
    }

    void clear();

    /**
     * Over binder, the parameters travel in exactly this order, with booleans as ints and
     * initConfig behind a presence marker.
     */
    void configure(boolean crashEnable, boolean anrEnable, String logUrl, String topic, String topicSec, String mqttUrl, String versionName, String commitId, String env, String userId, String accountId, String appId, boolean enable, boolean logLogger, InitConfig initConfig);

    void flush();

    int lookupCode(int code, String path);

    /**
     * Across processes the receiver gets a proxy, so each getter it calls becomes a blocking call
     * back into the sending process.
     */
    void setDelegate(CrashAppInfoDelegate crashAppInfoDelegate);

    void start();
}
