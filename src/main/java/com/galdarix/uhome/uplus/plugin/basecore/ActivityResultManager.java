/*
 * Keeps one process-wide list of result listeners and forwards each activity result to every
 * listener in the order they were added.
 */
package com.galdarix.uhome.uplus.plugin.basecore;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For Activity callback(onActivityResult(int requestCode, int resultCode, Intent data)) etc
 *
 */
public class ActivityResultManager {
    private static ActivityResultManager instance;
    /**
     * Copy-on-write list, so a listener may put or remove itself inside onGetResult while
     * sendActivityResult's loop continues over its snapshot.
     */
    private List<OnActivityResult> list = new CopyOnWriteArrayList<>();

    private ActivityResultManager() {

    }

    public static synchronized ActivityResultManager getInstance() {
        if (instance == null) {
            instance = new ActivityResultManager();
        }
        return instance;
    }

    public void put(OnActivityResult onActivityResult) {
        // Duplicates are judged by equals, so a listener put twice still gets one call per result.
        if(!list.contains(onActivityResult)) {
            list.add(onActivityResult);
        }
    }

    public void remove(OnActivityResult onActivityResult){
        list.remove(onActivityResult);
    }

    public void sendActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (!list.isEmpty()) {
            for (OnActivityResult onActivityResult : list) {
                onActivityResult.onGetResult(context, requestCode, resultCode, data);
            }
        }
    }

}
