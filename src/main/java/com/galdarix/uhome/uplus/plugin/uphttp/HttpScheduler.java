package com.galdarix.uhome.uplus.plugin.uphttp;

import io.reactivex.Scheduler;

/**
 * Where the HTTP plugin does its work and where it answers.
 */
public interface HttpScheduler {
    Scheduler io();

    Scheduler ui();
}
