/*
 * Empty base type that request classes such as BindRequest extend.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.data.safeguardserver.request;

public class IRequest {
}
