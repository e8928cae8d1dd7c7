package com.galdarix.uhome.uplus.foundation.operator;

/**
 * The arguments of one run of an {@link Operator}.
 */
public interface OperatorArgs {
}
