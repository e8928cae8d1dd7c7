/*
 * Exposes app and user details (ids, channel, area codes, two flags) and an optional InitConfig
 * over Android binder, so one process can read them from another. Each getter has its own
 * transaction code. asInterface picks the path: in-process callers get the stub object itself, and
 * other callers get a proxy that writes a request Parcel, transacts, and reads the reply. On the
 * serving side, onTransact does the reverse: it checks the token, calls the concrete getter and
 * writes the result. The proxy and onTransact must agree on each code and on the order of every
 * reply field. ConfigProvider lets a plain implementation wrap itself in a stub so it can travel
 * as a binder.
 */
package repackage.com.haier.uhome.crash.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.galdarix.uhome.crash.monitor.config.InitConfig;

/**
 * Every member is a getter with no arguments, so each request Parcel carries only the interface
 * token, and all data flows in the reply.
 */
public interface CrashAppInfoDelegate extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class CrashAppInfoDelegateStub extends Binder implements CrashAppInfoDelegate {
        // Rethrows any throwable unchanged without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            // Because T is erased, the cast is unchecked and the throwable leaves as it is,
            // including a checked RemoteException. Callers infer T as RuntimeException, so no
            // throws clause is needed. The RuntimeException return type lets callers write throw
            // rethrow(th), which makes the compiler treat that branch as ending.
            throw (T) th;
        }

        /**
         * Used when the binder lives in another process. Each getter is one synchronous round trip
         * whose code must equal the matching case in onTransact, or the stub will run a different
         * getter.
         */
        public static class CrashAppInfoDelegateProxy implements CrashAppInfoDelegate {
            /**
             * Static, so it is shared by every proxy instance and read through getDefault. It is
             * consulted only when transact returns false.
             */
            public static CrashAppInfoDelegate defaultImpl = null;
            /**
             * The binder object received in the constructor. Each call on this proxy is sent
             * through it.
             */
            public IBinder remote;

            public CrashAppInfoDelegateProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Returns the wrapped remote binder rather than a new object, so passing this proxy
             * across binder again hands over the original remote stub.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public String getClientId() {
                // Both parcels come from a pool and go back in the finally block, so neither may
                // be kept or used after the method returns.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come before any argument, because the stub's enforceInterface
                    // reads it first and rejects a different descriptor.
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    // Flag 0 makes this a blocking call that returns after the remote onTransact
                    // has filled the reply. A false result means the code was not handled, and a
                    // set defaultImpl then answers locally.
                    if (!this.remote.transact(1, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getClientId();
                        }
                    }
                    // Reads the header written by writeNoException. If the remote side wrote an
                    // exception instead, it is thrown here before any value is read.
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    // This catches RemoteException from transact and anything thrown by
                    // readException. rethrow passes them on unchanged, although the method
                    // declares no exceptions.
                    throw rethrow(th);
                } finally {
                    // The finally block runs on every exit, including the early defaultImpl
                    // return, so both parcels always go back to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getUserId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    // Code 2 reaches case 2 in onTransact, which calls getUserId on the serving
                    // object.
                    if (!this.remote.transact(2, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getUserId();
                        }
                    }
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getAppChannel() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    // Code 3 is the getAppChannel case on the stub side.
                    if (!this.remote.transact(3, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getAppChannel();
                        }
                    }
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 5, not 4. getAppId uses 4, and case 5 in onTransact maps to getAppKey.
             */
            public String getAppKey() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    if (!this.remote.transact(5, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getAppKey();
                        }
                    }
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getAppId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    // Code 4 reaches case 4, which calls getAppId and writes a single string.
                    if (!this.remote.transact(4, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getAppId();
                        }
                    }
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getUpmAppId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    // Codes do not follow declaration order: getUpmAppId is 10, getUserArea 9,
                    // getUserAreaCode 8, getProductFlavors 7 and getLogRegion 6. Only the number
                    // links a proxy method to its stub case.
                    if (!this.remote.transact(10, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getUpmAppId();
                        }
                    }
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getUserArea() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    if (!this.remote.transact(9, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getUserArea();
                        }
                    }
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getUserAreaCode() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    if (!this.remote.transact(8, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getUserAreaCode();
                        }
                    }
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getProductFlavors() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    if (!this.remote.transact(7, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getProductFlavors();
                        }
                    }
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getLogRegion() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    if (!this.remote.transact(6, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getLogRegion();
                        }
                    }
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isGrayMode() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    if (!this.remote.transact(11, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.isGrayMode();
                        }
                    }
                    reply.readException();
                    // Any nonzero int reads as true. The serving side writes 1 or 0 under code 11.
                    return reply.readInt() != 0;
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 12. It is encoded like isGrayMode; the stub writes 1 or 0.
             */
            public boolean isPrivacyAgree() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    if (!this.remote.transact(12, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.isPrivacyAgree();
                        }
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Unlike the string getters, the reply carries a presence marker before the object, so
             * a null config can cross the boundary.
             */
            public InitConfig getInitConfig() {
                InitConfig initConfig;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                    if (!this.remote.transact(13, data, reply, 0)) {
                        CrashAppInfoDelegate defaultImpl = CrashAppInfoDelegateStub.getDefault();
                        if (defaultImpl != null) {
                            return defaultImpl.getInitConfig();
                        }
                    }
                    reply.readException();
                    // A marker of 0 yields null without touching CREATOR. A marker of 1 makes
                    // CREATOR read the InitConfig fields that follow, in the order the stub's
                    // writeToParcel wrote them.
                    if (reply.readInt() != 0) {
                        initConfig = InitConfig.CREATOR.createFromParcel(reply);
                    } else {
                        initConfig = null;
                    }
                    return initConfig;
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object under the descriptor, so queryLocalInterface on it returns the
         * stub. asInterface relies on that to recognize a same-process caller.
         */
        public CrashAppInfoDelegateStub() {
            attachInterface(this, "com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
        }

        /**
         * A null binder gives null. If the binder is this process's own stub, it is returned as it
         * is, and calls become direct Java calls with no parceling. Otherwise a new proxy wraps
         * the binder on each call.
         */
        public static CrashAppInfoDelegate asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof CrashAppInfoDelegate)) ? new CrashAppInfoDelegateProxy(iBinder) : (CrashAppInfoDelegate) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returning true tells binder that the code was handled and the reply is complete. Each
         * numbered case follows the same steps: check the token, call the subclass's getter, then
         * write the no-exception header and the value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // The reply to INTERFACE_TRANSACTION holds only the descriptor, without an exception
            // header.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        // Reads the token the proxy wrote first and throws SecurityException if
                        // the descriptor differs, so nothing else in the parcel is read.
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String clientId = getClientId();
                        // The header must come before the value, because the proxy calls
                        // readException before readString. Swapping them would make the proxy
                        // misread the reply.
                        reply.writeNoException();
                        reply.writeString(clientId);
                        return true;
                    case 2:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String userId = getUserId();
                        reply.writeNoException();
                        reply.writeString(userId);
                        return true;
                    case 3:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String appChannel = getAppChannel();
                        reply.writeNoException();
                        reply.writeString(appChannel);
                        return true;
                    case 4:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String appId = getAppId();
                        reply.writeNoException();
                        reply.writeString(appId);
                        return true;
                    case 5:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String appKey = getAppKey();
                        reply.writeNoException();
                        reply.writeString(appKey);
                        return true;
                    case 6:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String logRegion = getLogRegion();
                        reply.writeNoException();
                        reply.writeString(logRegion);
                        return true;
                    case 7:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String productFlavors = getProductFlavors();
                        reply.writeNoException();
                        reply.writeString(productFlavors);
                        return true;
                    case 8:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String userAreaCode = getUserAreaCode();
                        reply.writeNoException();
                        reply.writeString(userAreaCode);
                        return true;
                    case 9:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String userArea = getUserArea();
                        reply.writeNoException();
                        reply.writeString(userArea);
                        return true;
                    case 10:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        String upmAppId = getUpmAppId();
                        reply.writeNoException();
                        reply.writeString(upmAppId);
                        return true;
                    case 11:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        // Booleans travel as ints: true becomes 1 and false becomes 0, matching
                        // readInt() != 0 in the proxy.
                        int grayMode = isGrayMode() ? 1 : 0;
                        reply.writeNoException();
                        reply.writeInt(grayMode);
                        return true;
                    case 12:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        int privacyAgree = isPrivacyAgree() ? 1 : 0;
                        reply.writeNoException();
                        reply.writeInt(privacyAgree);
                        return true;
                    case 13:
                        data.enforceInterface("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
                        InitConfig initConfig = getInitConfig();
                        reply.writeNoException();
                        // The marker written here is what getInitConfig reads on the other side.
                        // A null config writes only the 0 marker.
                        if (initConfig != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE marks this as a return value. The
                            // request side writes with flag 0.
                            initConfig.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    // Codes 1 to 13 are handled above. Any other code goes to Binder.onTransact,
                    // which returns false for codes it does not know, and the proxy then sees
                    // transact return false. That method declares RemoteException, which rethrow
                    // passes on, because this override declares none.
                    default:
                        try {
                            return super.onTransact(code, data, reply, flags);
                        } catch (Throwable e) {
                            throw rethrow(e);
                        }
                }
            }
            // For INTERFACE_TRANSACTION the reply holds only the descriptor. A remote caller uses
            // this to learn which interface a binder implements.
            reply.writeString("com.galdarix.uhome.crash.tools.delegate.CrashAppInfoDelegate");
            return true;
        }

        /**
         * Returns the static fallback that every proxy instance consults when transact returns
         * false; it is null until assigned.
         */
        public static CrashAppInfoDelegate getDefault() {
            return CrashAppInfoDelegateProxy.defaultImpl;
        }
    }

    /**
     * The main process's answers, read afresh on each call; asBinder wraps them in a stub so the
     * tools side can call back across processes.
     */
    interface ConfigProvider extends CrashAppInfoDelegate {
        /**
         * Each call builds a new anonymous stub that holds this provider, so two calls return two
         * distinct binder objects. Every getter of that stub forwards to the same provider method.
         * ToolsInterface's proxy setDelegate calls asBinder to write the delegate into its
         * request.
         */
        default IBinder asBinder() {
            final ConfigProvider provider = this;
            return new CrashAppInfoDelegateStub() {
                public String getClientId() { return provider.getClientId(); }
                public String getUserArea() { return provider.getUserArea(); }
                public String getUserId() { return provider.getUserId(); }
                public String getUserAreaCode() { return provider.getUserAreaCode(); }
                public String getAppChannel() { return provider.getAppChannel(); }
                public String getAppId() { return provider.getAppId(); }
                public InitConfig getInitConfig() { return provider.getInitConfig(); }
                public String getLogRegion() { return provider.getLogRegion(); }
                public String getProductFlavors() { return provider.getProductFlavors(); }
                public String getUpmAppId() { return provider.getUpmAppId(); }
                public String getAppKey() { return provider.getAppKey(); }
                public boolean isPrivacyAgree() { return provider.isPrivacyAgree(); }
                public boolean isGrayMode() { return provider.isGrayMode(); }
            };
        }
    }

    String getClientId();

    String getUserArea();

    String getUserId();

    String getUserAreaCode();

    String getAppChannel();

    String getAppId();

    /**
     * May return null. Across binder, null is sent as a 0 marker with no object after it.
     */
    InitConfig getInitConfig();

    String getLogRegion();

    String getProductFlavors();

    String getUpmAppId();

    String getAppKey();

    boolean isPrivacyAgree();

    /**
     * Sent across binder as an int under code 11, where 1 means true.
     */
    boolean isGrayMode();
}
