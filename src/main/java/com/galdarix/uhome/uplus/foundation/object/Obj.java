package com.galdarix.uhome.uplus.foundation.object;

/**
 * Base of the user domain's value objects.
 */
public class Obj {
}
