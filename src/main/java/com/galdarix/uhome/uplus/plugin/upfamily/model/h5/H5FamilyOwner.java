package com.galdarix.uhome.uplus.plugin.upfamily.model.h5;

import com.galdarix.uhome.uplus.plugin.upfamily.model.flutter.FlutterFamilyOwner;

/**
 * The family's owner in the H5 family model: the same fields as the Flutter model's owner.
 */
public class H5FamilyOwner extends FlutterFamilyOwner {
}
