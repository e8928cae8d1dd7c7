/*
 * Binder IPC contract with one call, basicTypes, which carries an int, long, boolean, float,
 * double and String. Stub is the receiving side: it registers itself under DESCRIPTOR and unpacks
 * incoming parcels in onTransact. Proxy is the calling side: it packs the same arguments in the
 * same order and calls transact. asInterface picks between the two. It returns the object itself
 * when the binder lives in the same process and a Proxy otherwise, so callers use one type either
 * way.
 */
package com.galdarix.uhome.uplus.downloader.service;

public interface IUpDownloaderInterface extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends android.os.Binder implements com.galdarix.uhome.uplus.downloader.service.IUpDownloaderInterface {
        private static final java.lang.String DESCRIPTOR = "com.galdarix.uhome.uplus.downloader.service.IUpDownloaderInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface return
            // this object directly for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galdarix.uhome.uplus.downloader.service.IUpDownloaderInterface interface,
         * generating a proxy if needed.
         */
        public static com.galdarix.uhome.uplus.downloader.service.IUpDownloaderInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local match skips parceling entirely; a remote binder has no local interface, so
            // calls go through a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.galdarix.uhome.uplus.downloader.service.IUpDownloaderInterface))) {
                return ((com.galdarix.uhome.uplus.downloader.service.IUpDownloaderInterface) iin);
            }
            return new com.galdarix.uhome.uplus.downloader.service.IUpDownloaderInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION lets a client ask for the descriptor; the reply holds only
                // the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // enforceInterface checks the interface token that Proxy writes first, and the
                    // reads that follow must keep Proxy's write order exactly.
                    data.enforceInterface(DESCRIPTOR);
                    int anInt;
                    anInt = data.readInt();
                    long aLong;
                    aLong = data.readLong();
                    boolean aBoolean;
                    // Booleans travel as an int, so any non-zero value reads as true; Proxy writes
                    // 1 or 0.
                    aBoolean = (0 != data.readInt());
                    float aFloat;
                    aFloat = data.readFloat();
                    double aDouble;
                    aDouble = data.readDouble();
                    java.lang.String aString;
                    aString = data.readString();
                    this.basicTypes(anInt, aLong, aBoolean, aFloat, aDouble, aString);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes are passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each method needs its own code counted from FIRST_CALL_TRANSACTION, and a new method
         * would take the next offset.
         */
        static final int TRANSACTION_basicTypes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements com.galdarix.uhome.uplus.downloader.service.IUpDownloaderInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flag 0 makes this a two-way call: the thread blocks until the remote
                    // onTransact returns a reply.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    // An exception recorded by the remote side's reply is rethrown here in the
                    // caller.
                    _reply.readException();
                } finally {
                    // Both parcels come from Parcel.obtain, and the finally block returns them
                    // even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;
}
