/*
 * Mutable record of one device's identifiers: ids, MAC, uuid, name, long product code, net id and
 * a timestamp, held in public fields with matching get/set pairs. Nothing validates or copies the
 * values. Unset strings stay null, and netId and timestamp default to 0.
 */
package ble.config2;

public class DeviceInfoRecord
{
	public String uplusId;

	public String deviceMac;

	public String uuid;

	public String deviceName;

	public String longProductCode;

	public int netId;

    public long timestamp;

	public String getUplusId ()
	{
		return uplusId;
	}

	public void setUuid (String uuid)
	{
		this.uuid = uuid;
	}

	public String getDeviceMac ()
	{
		return deviceMac;
	}

	public void setDeviceMac (String deviceMac)
	{
		this.deviceMac = deviceMac;
	}

	public String getUuid ()
	{
		return uuid;
	}

	public void setUplusId (String uplusId)
	{
		this.uplusId = uplusId;
	}

	public String getLongProductCode ()
	{
		return longProductCode;
	}

	public void setNetId (int netId)
	{
		this.netId = netId;
	}

	public String getDeviceName ()
	{
		return deviceName;
	}

	public void setDeviceName (String deviceName)
	{
		this.deviceName = deviceName;
	}

	public void setLongProductCode (String longProductCode)
	{
		this.longProductCode = longProductCode;
	}

	public int getNetId ()
	{
		return netId;
	}

	public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
