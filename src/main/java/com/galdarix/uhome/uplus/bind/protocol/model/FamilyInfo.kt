/*
 * Wraps a family id, possibly null, fixed at construction.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

class FamilyInfo(val familyId: String?)
