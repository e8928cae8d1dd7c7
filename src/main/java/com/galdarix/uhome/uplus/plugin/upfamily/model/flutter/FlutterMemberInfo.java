package com.galdarix.uhome.uplus.plugin.upfamily.model.flutter;

import com.galdarix.uhome.uplus.plugin.upfamily.model.h5.H5MemberInfo;

/**
 * A family member shaped for the Flutter side: the same fields as the H5 model's member.
 */
public class FlutterMemberInfo extends H5MemberInfo {
}
