/*
 * Hands a binder to another process inside a cursor. The binder is wrapped in BinderParcelable and
 * stored under the key "binder" in the extras that getExtras returns, so a ContentProvider query
 * result can carry it.
 */
package com.galdarix.uhome.crash.monitor.ipc;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通过 ContentProvider 查询结果的 extras 把 binder 交给其他进程（键 "binder"）。
 */
public class BinderCursor extends MatrixCursor {
    /**
     * There is one Bundle per cursor, and getExtras returns this same instance each time.
     */
    private final Bundle extras = new Bundle();

    public BinderCursor(String[] columnNames, IBinder binder) {
        super(columnNames);
        // With a null binder the extras stay empty, so a reader finds no "binder" entry.
        if (binder != null) {
            extras.putParcelable("binder", new BinderParcelable(binder));
        }
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static class BinderParcelable implements Parcelable {
        public IBinder binder;

        public BinderParcelable(IBinder binder) {
            this.binder = binder;
        }

        protected BinderParcelable(Parcel in) {
            // This pairs with writeStrongBinder in writeToParcel; the binder is read back as the
            // same strong binder reference.
            binder = in.readStrongBinder();
        }

        public static final Creator<BinderParcelable> CREATOR = new Creator<BinderParcelable>() {
            @Override
            public BinderParcelable createFromParcel(Parcel in) {
                return new BinderParcelable(in);
            }

            @Override
            public BinderParcelable[] newArray(int size) {
                return new BinderParcelable[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStrongBinder(binder);
        }
    }
}
