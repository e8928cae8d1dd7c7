/*
 * Picks one resource record out of a list; the choosing rule is left to implementations.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import java.util.List;

/**
 * 从资源列表中选出一个资源。
 */
public interface UpResourceSelector {

    UpResourceInfo selectFrom(List<UpResourceInfo> infoList);
}
