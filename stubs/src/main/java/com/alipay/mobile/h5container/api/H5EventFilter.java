package com.alipay.mobile.h5container.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the mPaaS H5 container API (not served): the actions a plugin answers, which it
 * adds in onPrepare.
 */
public class H5EventFilter {

    private final List<String> actions = new ArrayList<>();

    public void addAction(String action) {
        if (!actions.contains(action)) {
            actions.add(action);
        }
    }

    public List<String> actions() {
        return actions;
    }

    public Iterator<String> actionIterator() {
        return actions.iterator();
    }
}
