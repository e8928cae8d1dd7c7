/*
 * Declares an empty subclass of BestConnectController with no added members.
 */
package com.galdarix.uhome.usdk.api;

public class ProductionTestBase extends BestConnectController {
}
