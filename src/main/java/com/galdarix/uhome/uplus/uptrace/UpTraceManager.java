package com.galdarix.uhome.uplus.uptrace;

/**
 * The trace module's manager handed to the trace plugin's actions, which trace through
 * {@link UpEventTrace}.
 */
public class UpTraceManager {
}
