/*
 * Declares an empty marker interface; implementing it adds no methods.
 */
package com.galdarix.uhome.usdk.api.interfaces;

public interface DoNotObfuscate {

}
