package repackage.com.haier.uhome.crash.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.galdarix.uhome.crash.monitor.config.InitConfig;

/**
 * Binder contract for the crash tool service. The proxy and the stub below must agree on the
 * descriptor string, on each transaction code and on the order in which arguments are written and
 * read. Changing any one of these on one side only breaks calls between processes.
 */
public interface ToolsInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class ToolsInterfaceStub extends Binder implements ToolsInterface {
        // Rethrows any throwable unchanged without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            // The cast is erased at run time, so the original throwable is thrown unchanged,
            // including checked ones such as RemoteException. The RuntimeException return type
            // only lets callers write "throw rethrow(th)"; the method never returns.
            throw (T) th;
        }

        /**
         * Client side, wrapping a binder that lives in another process. Each method writes the
         * descriptor token first, then its arguments, then calls transact. It reads the exception
         * header before any result.
         */
        public static class ToolsInterfaceProxy implements ToolsInterface {
            /**
             * Shared by every proxy of this interface and publicly writable. It is consulted only
             * when transact returns false; null means there is no fallback.
             */
            public static ToolsInterface defaultImpl = null;
            public IBinder remote;

            public ToolsInterfaceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public int lookupCode(int i, String str) {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The stub's enforceInterface checks this token before reading anything else.
                    // A different string makes the call fail on the receiving side.
                    obtain.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    // The default implementation is tried only when transact reports the code as
                    // unhandled. A remote exception does not trigger the fallback.
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            int lookupCode = defaultImpl.lookupCode(i, str);
                            return lookupCode;
                        }
                    }
                    // This rethrows any exception the remote side reported through its header. It
                    // must come before readInt because the header precedes the result.
                    obtain2.readException();
                    i = obtain2.readInt();
                    return i;
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    // Both parcels are recycled on every path, including the early fallback return
                    // and thrown exceptions. Neither may be touched after this.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The wire order is fixed: two flags, ten strings, two flags, then the InitConfig
             * presence marker and its body. Case 2 of onTransact reads in exactly this order, so
             * reordering the parameters here needs the same change there.
             */
            public void configure(boolean z, boolean z2, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, boolean z3, boolean z4, InitConfig initConfig) {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    int i = 0;
                    obtain.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    // Booleans travel as 1 or 0. The reader treats any non-zero int as true.
                    obtain.writeInt(z ? 1 : 0);
                    if (z2) {
                        i = 1;
                    }
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    obtain.writeString(str3);
                    obtain.writeString(str4);
                    obtain.writeString(str5);
                    obtain.writeString(str6);
                    obtain.writeString(str7);
                    obtain.writeString(str8);
                    obtain.writeString(str9);
                    obtain.writeString(str10);
                    obtain.writeInt(z3 ? 1 : 0);
                    obtain.writeInt(z4 ? 1 : 0);
                    // The 1 or 0 marker lets a null InitConfig cross. The reader checks it before
                    // calling CREATOR, so a null config comes back as null.
                    if (initConfig != null) {
                        obtain.writeInt(1);
                        initConfig.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(2, obtain, obtain2, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            defaultImpl.configure(z, z2, str, str2, str3, str4, str5, str6, str7, str8, str9, str10, z3, z4, initConfig);
                            return;
                        }
                    }
                    obtain2.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void setDelegate(CrashAppInfoDelegate crashAppInfoDelegate) {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    // A null delegate is sent as a null binder. The stub's asInterface then hands
                    // null to setDelegate.
                    obtain.writeStrongBinder(crashAppInfoDelegate != null ? crashAppInfoDelegate.asBinder() : null);
                    if (!this.remote.transact(3, obtain, obtain2, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            defaultImpl.setDelegate(crashAppInfoDelegate);
                            return;
                        }
                    }
                    obtain2.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void flush() {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    if (!this.remote.transact(4, obtain, obtain2, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            defaultImpl.flush();
                            return;
                        }
                    }
                    obtain2.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void start() {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    // start uses code 6 and clear uses code 5. Codes are part of the wire contract
                    // and do not follow source order.
                    if (!this.remote.transact(6, obtain, obtain2, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            defaultImpl.start();
                            return;
                        }
                    }
                    obtain2.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void clear() {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.galdarix.uhome.crash.tools.ToolsInterface");
                    if (!this.remote.transact(5, obtain, obtain2, 0)) {
                        ToolsInterface defaultImpl = ToolsInterfaceStub.getDefault();
                        if (defaultImpl != null) {
                            defaultImpl.clear();
                            return;
                        }
                    }
                    obtain2.readException();
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public ToolsInterfaceStub() {
            // This registers this object under the descriptor, so queryLocalInterface can return
            // it directly to callers in the same process.
            attachInterface(this, "com.galdarix.uhome.crash.tools.ToolsInterface");
        }

        /**
         * A null binder gives null. A binder whose local interface is found is returned as is,
         * with no parceling. Anything else is wrapped in a proxy.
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

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
            InitConfig createFromParcel;
            // This is IBinder.INTERFACE_TRANSACTION. Its reply carries only the descriptor string,
            // with no exception header.
            if (i != 1598968902) {
                switch (i) {
                    case 1:
                        parcel.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        i = lookupCode(parcel.readInt(), parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeInt(i);
                        return true;
                    case 2:
                        parcel.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        // i2 is reused here and only holds the first flag. From here on, local
                        // names are shifted against the parameters: z2 and z3 are the first two,
                        // z4 the third, and z the fourth.
                        i2 = parcel.readInt();
                        boolean z = false;
                        boolean z2 = i2 != 0;
                        boolean z3 = parcel.readInt() != 0;
                        String readString = parcel.readString();
                        String readString2 = parcel.readString();
                        String readString3 = parcel.readString();
                        String readString4 = parcel.readString();
                        String readString5 = parcel.readString();
                        String readString6 = parcel.readString();
                        String readString7 = parcel.readString();
                        String readString8 = parcel.readString();
                        String readString9 = parcel.readString();
                        String readString10 = parcel.readString();
                        boolean z4 = parcel.readInt() != 0;
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        if (parcel.readInt() != 0) {
                            // A marker of 0 yields a null config, matching the proxy's null case.
                            createFromParcel = InitConfig.CREATOR.createFromParcel(parcel);
                        } else {
                            createFromParcel = null;
                        }
                        InitConfig initConfig = createFromParcel;
                        configure(z2, z3, readString, readString2, readString3, readString4, readString5, readString6, readString7, readString8, readString9, readString10, z4, z, initConfig);
                        parcel2.writeNoException();
                        return true;
                    case 3:
                        parcel.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        setDelegate(CrashAppInfoDelegate.CrashAppInfoDelegateStub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case 4:
                        parcel.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        flush();
                        parcel2.writeNoException();
                        return true;
                    case 5:
                        parcel.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        clear();
                        parcel2.writeNoException();
                        return true;
                    case 6:
                        parcel.enforceInterface("com.galdarix.uhome.crash.tools.ToolsInterface");
                        start();
                        parcel2.writeNoException();
                        return true;
                    default:
                        try {
                            // Codes not listed here are handled by Binder itself.
                            return super.onTransact(i, parcel, parcel2, i2);
                        } catch (Throwable e) {
                            throw rethrow(e);
                        }
                }
            }
            parcel2.writeString("com.galdarix.uhome.crash.tools.ToolsInterface");
            return true;
        }

        public static ToolsInterface getDefault() {
            return ToolsInterfaceProxy.defaultImpl;
        }
    }

    void clear();

    void configure(boolean z, boolean z2, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, boolean z3, boolean z4, InitConfig initConfig);

    void flush();

    int lookupCode(int i, String str);

    void setDelegate(CrashAppInfoDelegate crashAppInfoDelegate);

    void start();
}
