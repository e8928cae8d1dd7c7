/*
 * Keeps one death recipient linked to the most recently attached binder service; when a linked
 * binder dies, the recipient unlinks from the service stored last.
 */
package repackage.com.haier.uhome.crash.monitor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.NoSuchElementException;

public class ServiceDeathWatcher<E extends IInterface> {
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            detach(service);
        }
    };

    volatile E service;

    /**
     * 添加死亡监听
     * @param obj binder
     */
    public synchronized void attach(E obj) {
        if (null == obj) {
            return;
        }

        service = obj;

        // Unlinking first means attaching the same object twice leaves one link; detach catches
        // the NoSuchElementException raised when nothing was linked yet.
        detach(obj);

        try {
            // A RemoteException means the remote process is already dead; it is swallowed and no
            // recipient remains linked.
            obj.asBinder().linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            e.getMessage();
        }
    }

    /**
     * 解除死亡监听
     * @param obj binder
     */
    public synchronized void detach(E obj) {
        if (null == obj) {
            return;
        }

        try {
            obj.asBinder().unlinkToDeath(deathRecipient, 0);
        } catch (NoSuchElementException e) {
            e.getMessage();
        }
    }
}
