/*
 * Lets callers register keyboard listeners against an activity's decor view. setListener wraps
 * each listener in a global-layout callback, keeps the pair in a map and attaches the callback
 * through the system plugin manager's provider. removeListener takes the pair out of the map and
 * detaches that same callback from the decor view of the activity it is given.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches an activity's visible frame: when it shrinks by more than a fifth of the window the soft
 * keyboard is taken as shown (with the height it covers), when it grows back as hidden.
 */
public class KeyBoardListenerHelper {

    /**
     * Keyed by the caller's listener; the value is the exact wrapper attached to the view tree,
     * which removal must hand back to detach it.
     */
    private final Map<OnSoftKeyBoardChangeListener, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = new HashMap<>();

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide();
    }

    public void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        // A listener already in the map is ignored, so one listener is never wrapped and attached
        // twice.
        if (activity == null || listener == null || layoutListeners.containsKey(listener)) {
            return;
        }
        final View rootView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Each wrapper keeps its own state, so events fire only on a change; repeated layouts
            // while the keyboard stays up send a single keyBoardShow.
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int rootHeight = rootView.getHeight();
                int covered = rootHeight - visible.bottom;
                // Example: a root 2000 high with the visible frame ending at 1200 gives covered
                // 800, above 2000 / 5 = 400, so it is shown with height 800; a 100 pixel gap stays
                // hidden. A zero height, as before the first layout, never counts as shown.
                boolean nowShown = rootHeight > 0 && covered > rootHeight / 5;
                if (nowShown && !shown) {
                    shown = true;
                    listener.keyBoardShow(covered);
                } else if (!nowShown && shown) {
                    shown = false;
                    listener.keyBoardHide();
                }
            }
        };
        layoutListeners.put(listener, layoutListener);
        UpSystemPluginManager.getInstance().getiProvider().addOnGlobalLayoutListener(rootView, layoutListener);
    }

    public void removeListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The entry is dropped before the null check, so the same listener can be registered again
        // afterwards.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = layoutListeners.remove(listener);
        if (activity == null || layoutListener == null) {
            return;
        }
        UpSystemPluginManager.getInstance().getiProvider().removeOnGlobalLayoutListener(activity.getWindow().getDecorView(), layoutListener);
    }
}
