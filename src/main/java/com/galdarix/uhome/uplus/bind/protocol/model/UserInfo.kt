/*
 * Immutable pair of user id and token; either may be null.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

class UserInfo(val userId: String?, val token: String?)
