package com.galdarix.uhome.uplus.foundation.operator;

/**
 * Arguments that say whether another run's arguments are the same, so that
 * {@link OperatorManager#operateCheckArgs} joins a running operation only when they are.
 */
public abstract class OperatorCheckEqualsArgs implements OperatorArgs {
    protected abstract boolean checkEquals(OperatorArgs operatorArgs);
}
