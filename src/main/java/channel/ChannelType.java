/*
 * String constants naming the CLOUD, P2P, FOTA, BIND and UNBIND channel types, added to those
 * inherited from TypeConstants.
 */
package channel;

import base.TypeConstants;

public class ChannelType extends TypeConstants {

    public static final String TYPE_CLOUD = "CLOUD";

    public static final String TYPE_P2P = "P2P";

    public static final String TYPE_FOTA = "FOTA";

    public static final String TYPE_BIND = "BIND";

    public static final String TYPE_UNBIND = "UNBIND";
}
