package com.galdarix.uhome.uplus.plugin.upfamily;

import io.reactivex.Scheduler;

/**
 * The threads the family actions work on (io) and answer on (ui).
 */
public interface FamilyScheduler {
    Scheduler io();

    Scheduler ui();
}
