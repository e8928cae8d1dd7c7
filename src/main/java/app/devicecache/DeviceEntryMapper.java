/*
 * Converts device entries to and from database rows: fromCursor copies the cursor's current row
 * into a new DeviceEntry, and toValues builds the ContentValues for writing one. Both use the same
 * 27 column names, and fromCursor also reads id, which toValues never writes.
 */
package app.devicecache;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;

import device.cache.EntryMapper;

/**
 * 转换类
 */
public class DeviceEntryMapper implements EntryMapper<DeviceEntry> {
  /**
   * Reads the row the cursor is positioned on without moving it, so the caller must position it
   * first; each column is found by name with getColumnIndex, which returns -1 when the query did
   * not select that column.
   */
  @Override
  public DeviceEntry fromCursor(Cursor cursor) {
    DeviceEntry entry = new DeviceEntry();
    // id is only read back here; toValues leaves it out, so values built from an entry never set
    // it.
    entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
    entry.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
    entry.setName(cursor.getString(cursor.getColumnIndex("name")));
    entry.setDevId(cursor.getString(cursor.getColumnIndex("dev_id")));
    entry.setDeviceTmpId(cursor.getString(cursor.getColumnIndex("dev_tmp_id")));
    entry.setUplusId(cursor.getString(cursor.getColumnIndex("uplus_id")));
    entry.setOnline(cursor.getInt(cursor.getColumnIndex("online")));
    entry.setMachineId(cursor.getString(cursor.getColumnIndex("machine_id")));
    entry.setProductCode(cursor.getString(cursor.getColumnIndex("product_code")));
    entry.setNetIdAddr(cursor.getString(cursor.getColumnIndex("net_id_addr")));
    // is_group is held as an integer and only 1 maps to true, so 0 or any other number gives
    // false.
    entry.setGroup(cursor.getInt(cursor.getColumnIndex("is_group")) == 1);
    entry.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
    entry.setChannel(cursor.getInt(cursor.getColumnIndex("channel")));
    entry.setParentDevId(cursor.getString(cursor.getColumnIndex("parent_dev_id")));
    entry.setDevVer(cursor.getString(cursor.getColumnIndex("dev_ver")));
    entry.setDevRole(cursor.getInt(cursor.getColumnIndex("dev_role")));
    entry.setMeshDevKey(cursor.getString(cursor.getColumnIndex("mesh_dev_key")));
    // bind_timestamp is read with getLong so the full 64-bit value survives; getInt would cut it
    // to 32 bits.
    entry.setBindTimestamp(cursor.getLong(cursor.getColumnIndex("bind_timestamp")));
    entry.setStateCode(cursor.getInt(cursor.getColumnIndex("state_code")));
    entry.setQualityLevel(cursor.getInt(cursor.getColumnIndex("quality_level")));
    entry.setControlStrategy(cursor.getString(cursor.getColumnIndex("control_strategy")));
    entry.setGroupAbility(cursor.getInt(cursor.getColumnIndex("group_ability")));
    entry.setGroupRole(cursor.getInt(cursor.getColumnIndex("group_role")));
    entry.setGroupIds(cursor.getString(cursor.getColumnIndex("group_ids")));
    entry.setIsBLEAutoConnect(cursor.getInt(cursor.getColumnIndex("is_ble_auto_connect")));
    entry.setPid(cursor.getString(cursor.getColumnIndex("pid")));
    entry.setDataFormat(cursor.getString(cursor.getColumnIndex("data_format")));
    entry.setUpRouter(cursor.getInt(cursor.getColumnIndex("up_router")));
    return entry;
  }

  @Override
  public ContentValues toValues(DeviceEntry entry) {
    // Columns are put in a different order than fromCursor reads them, which does not matter
    // because ContentValues is keyed by column name.
    ContentValues values = new ContentValues();
    values.put("user_id", entry.getUserId());
    values.put("uplus_id", entry.getUplusId());
    values.put("online", entry.getOnline());
    values.put("machine_id", entry.getMachineId());
    // SQLite stores a Boolean from ContentValues as 1 or 0, matching the == 1 test in fromCursor.
    values.put("is_group", entry.isGroup());
    values.put("channel", entry.getChannel());
    values.put("dev_role", entry.getDevRole());
    values.put("mesh_dev_key", entry.getMeshDevKey());
    values.put("bind_timestamp", entry.getBindTimestamp());
    values.put("state_code", entry.getStateCode());
    values.put("quality_level", entry.getQualityLevel());
    values.put("group_ability", entry.getGroupAbility());
    values.put("group_role", entry.getGroupRole());
    values.put("is_ble_auto_connect", entry.getIsBLEAutoConnect());
    values.put("name", entry.getName());
    values.put("dev_id", entry.getDevId());
    values.put("dev_tmp_id", entry.getDeviceTmpId());
    values.put("product_code", entry.getProductCode());
    values.put("net_id_addr", entry.getNetIdAddr());
    values.put("group_id", entry.getGroupId());
    values.put("parent_dev_id", entry.getParentDevId());
    values.put("dev_ver", entry.getDevVer());
    values.put("control_strategy", entry.getControlStrategy());
    values.put("group_ids", entry.getGroupIds());
    values.put("pid", entry.getPid());
    values.put("data_format", entry.getDataFormat());
    values.put("up_router", entry.getUpRouter());
    return values;
  }
}
