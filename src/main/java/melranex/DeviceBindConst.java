/*
 * Adds two negative bind error codes and a default device-type string to the constants inherited
 * from Const.
 */
package melranex;

import com.galdarix.uhome.usdk.base.Const;

public class DeviceBindConst extends Const
{
    public static final int ERROR_BIND_FAILED = -318;
    public static final int ERROR_BIND_TIMEOUT = -23019;
    public static final String DEFAULT_DEVICE_TYPE = "126";
}
