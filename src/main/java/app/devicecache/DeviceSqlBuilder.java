/*
 * Builds SQL fragments with ? placeholders and returns the text together with its bound values as
 * a SqlSegment. buildCriteria turns a DeviceEntryExample into a where clause, buildIn writes a
 * multi-row insert into cloud_device from the @JsonKey fields of DeviceEntry, and buildCondition
 * joins IN tests from a column-to-values map. Every value is bound as a string in placeholder
 * order, so each method adds text and values in the same loop.
 */
package app.devicecache;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntryExample;
import com.galdarix.uhome.control.cloud.cache.entity.SqlSegment;

import annotation.JsonKey;

import device.cache.SqlBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * app设备sql生成类
 */
public class DeviceSqlBuilder implements SqlBuilder<DeviceEntry, DeviceEntryExample> {

  @Override
  public SqlSegment buildCriteria(DeviceEntryExample example) {
    StringBuilder builder = new StringBuilder();
    List<String> valueList = new ArrayList<>();
    List<DeviceEntryExample.Criteria> criteriaList = example.getOredCriteria();
    for(DeviceEntryExample.Criteria criteria : criteriaList) {
      List<DeviceEntryExample.Criterion> crList = criteria.getCriteria();
      // groupStart marks where this group's text begins: text past it means a term of the same
      // group is already written, so the next joins with and; otherwise a nonzero start means an
      // earlier group wrote something, so it joins with or. Groups [a =, b =] and [c =] give "a =
      // ? and b = ? or c = ?", which SQL reads as (a and b) or c because and binds tighter.
      int groupStart = builder.length();
      for(int i = 0; i < crList.size(); i++) {
        DeviceEntryExample.Criterion t = crList.get(i);
        Object value = t.getValue();
        // A criterion whose value is null adds neither text nor a bound value.
        if (value != null) {
          if (value instanceof List) {
            List<?> values = (List<?>) value;
            // An empty list adds nothing, so no bare IN () appears.
            if (values.isEmpty()) {
              continue;
            }
            builder.append(builder.length() > groupStart ? " and " : groupStart > 0 ? " or " : "");
            builder.append(t.getCondition()).append(" (");
            for (int j = 0; j < values.size(); j++) {
              if (j != values.size() - 1) {
                builder.append("?,");
              } else {
                builder.append("?");
              }
              // Each list element gets its own ? and its own bound string, in list order.
              valueList.add("" + values.get(j));
            }
            builder.append(")");
          } else {
            builder.append(builder.length() > groupStart ? " and " : groupStart > 0 ? " or " : "");
            builder.append(t.getCondition()).append(" ?");
            valueList.add(value.toString());
          }
        }
      }
    }
    return new SqlSegment(builder.toString(), valueList.toArray(new String[0]));
  }

  @Override
  public SqlSegment buildIn(List<DeviceEntry> dataList) throws IllegalAccessException {
    StringBuilder builder = new StringBuilder();
    builder.append("insert into cloud_device(");
    // The field array is fetched once and reused for the column list and every row, so
    // placeholders line up with the columns in the same order.
    Field[] fields = DeviceEntry.class.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      if (field.isAnnotationPresent(JsonKey.class)) {
        String column = field.getAnnotation(JsonKey.class).value();
        // id is skipped here and in each row, so the insert never supplies it.
        if(StringUtil.equals(column, "id")) {
          continue;
        }
        // a comma before each column but the first: the fields after the last column carry no key
        builder.append(builder.charAt(builder.length() - 1) == '(' ? "" : ",").append(column);
      }
    }
    builder.append(") values ");
    List<String> valueList = new ArrayList<>();
    for (DeviceEntry t : dataList) {
      builder.append("(");
      for (int i = 0; i < fields.length; i++) {
        Field field = fields[i];
        if (field.isAnnotationPresent(JsonKey.class)) {
          String column = field.getAnnotation(JsonKey.class).value();
          if(StringUtil.equals(column, "id")) {
            continue;
          }
          // One ? per keyed field: with two entries and three columns the text ends in values
          // (?,?,?),(?,?,?) and six values follow, row by row.
          builder.append(builder.charAt(builder.length() - 1) == '(' ? "?" : ",?");
          // Needed so field.get can read fields that are not public.
          field.setAccessible(true);
          Object value = field.get(t);
          // Booleans are bound as "1" or "0" and nulls as empty strings, since every bound value
          // is a string.
          if(value instanceof Boolean) {
            valueList.add((boolean) value ? "1" : "0");
          }
          else {
            valueList.add(value == null ? "" : value.toString());
          }
        }
      }
      builder.append("),");
    }
    // Drops the comma left after the last row tuple.
    builder.deleteCharAt(builder.length() - 1);
    return new SqlSegment(builder.toString(), valueList.toArray(new String[0]));
  }

  @Override
  public SqlSegment buildCondition(Map<String, List<?>> cellMap) {
    StringBuilder builder = new StringBuilder();
    List<String> valueList = new ArrayList<>();
    // Each non-empty list becomes key IN (?,…) and the terms are joined by or; {dev_id: [a, b],
    // group_id: [g]} gives "dev_id IN (?,?) or group_id IN (?)" with values a, b, g, in the map's
    // iteration order.
    for (Map.Entry<String, List<?>> entryMap : cellMap.entrySet()) {
      List<?> valueLit = entryMap.getValue();
      // Null or empty lists add no term, so a map of only empty lists reaches the "0" branch
      // below.
      if (valueLit == null || valueLit.size() == 0) {
        continue;
      }

      // 拼接语句
      builder.append(entryMap.getKey()).append(" IN (");
      for (int j = 0; j < valueLit.size(); j++) {
        if (j != valueLit.size() - 1) {
          builder.append("?,");
        } else {
          builder.append("?");
        }
        valueList.add(valueLit.get(j).toString());
      }
      builder.append(") or ");
    }
    // 删除多余的字符
    if (builder.length() > 0) {
      // Removes the trailing " or ", exactly 4 characters.
      builder.delete(builder.length() - 4, builder.length());
    } else {
      // No values: match no row, since an empty where clause deletes every row.
      builder.append("0");
    }
    return new SqlSegment(builder.toString(), valueList.toArray(new String[0]));
  }
}
