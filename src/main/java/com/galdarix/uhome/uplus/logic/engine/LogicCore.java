/*
 * Keeps one device's logic state, built from its DeviceConfig, and runs traffic in both directions
 * through it. Reports enter through updateAttributes and updateCautions. Each first restores every
 * attribute's default value, value range and writability from the config, converts raw values to
 * display values, and then lets every modifier whose trigger matches rewrite those rules in the
 * live attributeMap. Control requests go through calculate, which merges commands into the pending
 * deviceCommandRef and attributeCacheMap. prepareDeviceCommand then applies the best matching
 * constraint, converts display values back to device form and joins split attributes. Business
 * functions share those last steps but use their own caches: startBusinessFunction sets them,
 * modifyBusinessAttribute edits them and prepareBusinessFunctionCommand sends them.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult.ErrorCode;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.Action;
import com.galdarix.uhome.uplus.logic.model.AdditionalCommands;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.BusinessAttr;
import com.galdarix.uhome.uplus.logic.model.BusinessAttrName;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.logic.model.Constraint;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.logic.model.GroupCommand;
import com.galdarix.uhome.uplus.logic.model.Modifier;
import com.galdarix.uhome.uplus.logic.model.PendingCondition;
import com.galdarix.uhome.uplus.logic.model.ReportValue;
import com.galdarix.uhome.uplus.logic.model.Splitter;
import com.galdarix.uhome.uplus.logic.model.ValueRange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The broker supplies the log prefix and the latest raw device attributes; condition and
 * report-value matching also read from it, so results depend on what the broker last received.
 */
class LogicCore {

    /**
     * Source of the attribute, caution, modifier, splitter, group-command and constraint
     * definitions; its attributes are cloned into attributeMap, while its modifier and constraint
     * lists are sorted in place when used.
     */
    private final DeviceConfig deviceConfig;
    private final LogicEngineBroker engineBroker;
    /**
     * Name to working clone of each configured attribute; reports and modifier actions change
     * these objects directly, and resetAttributeLogic restores their rules from the config before
     * each update.
     */
    private final Map<String, Attribute> attributeMap = new HashMap<String, Attribute>();
    /**
     * Name to the configuration's own Caution objects; lookups hand out clones, so stamping a
     * report time never touches these entries.
     */
    private final Map<String, Caution> declaredCautionMap = new HashMap<String, Caution>();
    /**
     * Cautions from the latest report; each updateCautions call replaces it as a whole, and it is
     * emptied when the clear caution is among them.
     */
    private final List<Caution> activeCautionList = new CopyOnWriteArrayList<Caution>();
    /**
     * Plain field, unlike the atomic references around it; updateConnection is its only writer
     * here.
     */
    private UpDeviceConnection connection = UpDeviceConnection.DISCONNECTED;
    private final AtomicReference<UpDeviceRealOnlineV2> onlineStatusV2Ref = new AtomicReference<UpDeviceRealOnlineV2>(
            UpDeviceRealOnlineV2.OFFLINE);
    /**
     * First configured caution flagged as clear; when it is reported, all active cautions are
     * dropped. Null when no caution is flagged.
     */
    private Caution cautionCancel;
    /**
     * Holds whether activeCautionList was non-empty after the last updateWarningState.
     */
    private AtomicBoolean warning = new AtomicBoolean();
    /**
     * Starts as DISCONNECTED; setBleState may store null, which getBleState then returns as is.
     */
    private final AtomicReference<UpDeviceConnection> bleStateRef = new AtomicReference<UpDeviceConnection>(
            UpDeviceConnection.DISCONNECTED);

    // 下发属性的缓存. （在等待计算结果过程中使用。）
    private final Map<String, Attribute> attributeCacheMap = new ConcurrentHashMap<String, Attribute>();
    /**
     * Command being built by calculate; null means none is pending, and clearDeviceCommand resets
     * it together with attributeCacheMap so a new command starts with both empty.
     */
    private final AtomicReference<DeviceCommand> deviceCommandRef = new AtomicReference<DeviceCommand>();

    /**
     * Business function name to a validated, normalised clone of its configuration, rebuilt
     * whenever the attribute map is reset.
     */
    private final Map<String, BusinessAttr> businessAttrMap = new HashMap<String, BusinessAttr>();
    /**
     * Clone of the business function started last; it is set before its command is built, so it
     * can be non-null while businessCommandCacheRef is still null after a failed start.
     */
    private final AtomicReference<BusinessAttr> businessAttrCacheRef = new AtomicReference<BusinessAttr>();
    /**
     * Command for the started business function; modifyBusinessAttribute edits it and
     * prepareBusinessFunctionCommand reads it.
     */
    private final AtomicReference<DeviceCommand> businessCommandCacheRef = new AtomicReference<DeviceCommand>();
    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    private final AtomicReference<UpDeviceOfflineCause> offlineCauseAtomicReference = new AtomicReference<UpDeviceOfflineCause>();

    /**
     * Builds the working attribute map, the business functions and the caution tables from the
     * config alone; no reported data is needed yet.
     */
    LogicCore(DeviceConfig deviceConfig, LogicEngineBroker engineBroker) {
        this.deviceConfig = deviceConfig;
        this.engineBroker = engineBroker;
        this.resetAttributeMap();
        this.resetCautionList();
    }

    DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * Searches the configuration, not the working map, so the clone carries the configured rules
     * without modifier changes; null when no attribute has that name.
     */
    Attribute getInitAttrByName(String name) {
        Attribute one = null;
        for (Attribute attr : deviceConfig.getAttributes()) {
            if (CommonHelper.equals(attr.getName(), name)) {
                one = LogicEngineUtils.clone(attr);
                break;
            }
        }
        return one;
    }

    /**
     * Only attributes marked visible are returned, in configuration order, each as a fresh clone
     * so callers cannot alter the configuration.
     */
    List<Attribute> getInitAttrList() {
        List<Attribute> list = new ArrayList<Attribute>();
        for (Attribute attr : deviceConfig.getAttributes()) {
            if (attr.isVisible()) {
                Attribute one = LogicEngineUtils.clone(attr);
                if (one != null)
                    list.add(one);
            }
        }
        return list;
    }

    List<Caution> getInitCautionList() {
        List<Caution> list = new ArrayList<Caution>();
        for (Caution caution : deviceConfig.getCautions()) {
            Caution one = LogicEngineUtils.clone(caution);
            if (one != null)
                list.add(one);
        }
        return list;
    }

    /**
     * A CloneNotSupportedException ends the loop, so the list then holds only the group commands
     * cloned before the failure.
     */
    List<GroupCommand> getInitGroupCommands() {
        List<GroupCommand> groupCommandList = new ArrayList<GroupCommand>();
        try {
            for (GroupCommand gc : deviceConfig.getGroupCommands())
                groupCommandList.add(gc.clone());
        } catch (CloneNotSupportedException e) {
            Log.logger().error(e.getMessage(), e);
        }
        return groupCommandList;
    }

    private Attribute getAttributeByName(String name) {
        return attributeMap.get(name);
    }

    /**
     * Matches when the attribute's code array contains the given code; HashMap iteration order is
     * unspecified, so when two attributes share a code either may be returned.
     */
    private Attribute getAttributeByCode(String code) {
        Attribute one = null;
        for (Attribute attr : attributeMap.values()) {
            if (CommonHelper.contains(attr.getCode(), code)) {
                one = attr;
                break;
            }
        }
        return one;
    }

    Attribute getClonedAttributeByName(String name) {
        Attribute one = attributeMap.get(name);
        return LogicEngineUtils.clone(one);
    }

    /**
     * Without a filter the list holds the working map's own Attribute objects; with a filter only
     * accepted attributes are returned, each cloned, and null entries are skipped.
     */
    List<Attribute> getClonedAttributeList(AttributeFilter filter) {
        if (filter == null)
            return new ArrayList<Attribute>(attributeMap.values());
        else {
            List<Attribute> list = new ArrayList<Attribute>();
            for (Attribute attr : attributeMap.values())
                if (attr != null && filter.accept(attr)) {
                    Attribute one = LogicEngineUtils.clone(attr);
                    if (one != null)
                        list.add(one);
                }
            return list;
        }
    }

    /**
     * Clones are returned, so callers cannot change the active list's objects or their report
     * times.
     */
    List<Caution> getClonedCautionList() {
        List<Caution> list = new ArrayList<Caution>();
        for (Caution caution : activeCautionList) {
            Caution one = LogicEngineUtils.clone(caution);
            if (one != null)
                list.add(one);
        }
        return list;
    }

    private Caution getClonedCautionByName(String name) {
        Caution one = declaredCautionMap.get(name);
        return LogicEngineUtils.clone(one);
    }

    /**
     * Unlike attribute lookup by code, a caution code must be equal rather than contained; the
     * first match in HashMap order is cloned.
     */
    private Caution getClonedCautionByCode(String code) {
        Caution one = null;
        for (Caution caution : declaredCautionMap.values()) {
            if (caution != null && CommonHelper.equals(caution.getCode(), code)) {
                one = LogicEngineUtils.clone(caution);
                break;
            }
        }
        return one;
    }

    boolean isWarning() {
        return warning.get();
    }

    UpDeviceConnection getConnection() {
        return connection;
    }

    private void setConnection(UpDeviceConnection connection) {
        this.connection = connection;
    }

    /**
     * Only stores the value; nothing is recomputed when the connection changes.
     */
    void updateConnection(UpDeviceConnection connection) {
        setConnection(connection);
    }

    // ---------------------对设备的状态监听改动 ----------------------------

    /**
     * 获取设备的联机状态 该值是设备和云端的真实联机
     * 
     * @return 设备的联机状态
     */
    UpDeviceRealOnlineV2 getOnlineStatusV2() {
        return onlineStatusV2Ref.get();
    }

    /**
     * 设置设备的联机状态
     * 
     * @param onlineStatusV2 设备的联机状态
     */
    void setOnlineStatusV2(UpDeviceRealOnlineV2 onlineStatusV2) {
        onlineStatusV2Ref.set(onlineStatusV2);
    }

    // ---------------------对设备的状态监听改动 ----------------------------

    /**
     * 获取蓝牙连接状态。
     * 
     * @return 注意，可能为null。如果为null，表示空状态。
     */
    public UpDeviceConnection getBleState() {
        return bleStateRef.get();
    }

    /**
     * 设置蓝牙连接状态。
     * 
     * @param connection 蓝牙连接状态
     */
    public void setBleState(UpDeviceConnection connection) {
        bleStateRef.set(connection);
    }

    // -----------------------------------------------------------------------

    private ValueRange.DataItem chooseDataItem(ValueRange vr, String value) {
        // Matches a reported value against item codes first and only then against item data, so a
        // code wins over an equal data value. Example: with items {code "1", data "on"} and {code
        // "2", data "1"}, the value "1" picks the first item and is shown as "on".
        ValueRange.DataItem one = null;
        for (ValueRange.DataItem item : vr.getDataList())
            if (item != null && CommonHelper.equals(item.getCode(), value)) {
                one = item;
                break;
            }
        if (one == null)
            for (ValueRange.DataItem item : vr.getDataList())
                if (item != null && CommonHelper.equals(item.getData(), value)) {
                    one = item;
                    break;
                }
        return one;
    }

    private int precision(BigDecimal... values) {
        // Returns the largest precision or scale among the values, or -1 when called with none.
        // Example: "12.5" has precision 3 and scale 1, "0.05" has precision 1 and scale 2, so the
        // pair gives 3.
        int max = -1;
        for (BigDecimal one : values)
            max = Math.max(max, Math.max(one.precision(), one.scale()));
        return max;
    }

    /**
     * 将设备上报的值按步长值域的变换规则转换为显示值。
     */
    private String transformToDisplay(ValueRange valueRange, String attrValue) {
        // Computes (value - c) / k with HALF_UP rounding, k defaulting to 1 and c to 0, then
        // replaces an out-of-range result with the fallback string if one is set, or clamps it to
        // min..max. Example: value "130", c "40", k "0.5", step "1", range "0".."100": 90 / 0.5 =
        // 180.000 lies above 100, so the fallback, or 100 before formatting, is returned. Bounds
        // and value must parse as BigDecimal, and a k of zero makes divide throw.
        ValueRange.DataStep ds = valueRange.getDataStep();
        ValueRange.Transform transform = ds.getTransform();

        String fallback = ds.getFallback();
        BigDecimal minValue = new BigDecimal(ds.getMinValue());
        BigDecimal maxValue = new BigDecimal(ds.getMaxValue());

        BigDecimal transformed;
        if (transform != null) {
            BigDecimal stepDecimal = new BigDecimal(ds.getStep());
            BigDecimal valueBigDecimal = new BigDecimal(attrValue);
            // The larger of each value's significant-digit count and scale is used below as the
            // scale of the division. Example: min "0", max "100", step "1", value "250" give
            // 3, so 250 / 10 becomes 25.000 before getValidString formats it.
            int precision = precision(minValue, maxValue, stepDecimal, valueBigDecimal);
            // 应用配置规则。
            BigDecimal k = transform.getK() != null ? new BigDecimal(transform.getK()) : new BigDecimal(1);
            BigDecimal c = transform.getC() != null ? new BigDecimal(transform.getC()) : new BigDecimal(0);
            transformed = valueBigDecimal.subtract(c).divide(k, precision, RoundingMode.HALF_UP);
            if (!ValueRangeUtils.contains(minValue, maxValue, transformed)) {
                if (fallback != null)
                    return fallback;
                // 不在值范围内的值，进行强制矫正。
                transformed = transformed.min(maxValue).max(minValue);
            }
        } else {
            // Without a transform the reported number is already a display value, so it is only
            // clamped; the fallback is not used on this branch.
            transformed = new BigDecimal(attrValue);
            // 不在值范围内的值，进行强制矫正。
            if (!ValueRangeUtils.contains(minValue, maxValue, transformed))
                transformed = transformed.min(maxValue).max(minValue);
        }

        // 返回有效范围内的值。
        return ValueRangeUtils.getValidString(ds, transformed);
    }

    /**
     * 将显示值按步长值域的变换规则转换为设备实际值。
     */
    private String transformForActual(ValueRange valueRange, String attrValue) {
        // Inverse of transformToDisplay: display * k + c. Example: display "25" with k "10" and c
        // "0" becomes 250 before getValidString formats it. The range check runs on the display
        // value, so an out-of-range value is replaced by the fallback before multiplying; without
        // a fallback it is converted unclamped, and without a transform the input string is
        // returned unchanged.
        ValueRange.DataStep ds = valueRange.getDataStep();
        ValueRange.Transform transform = ds.getTransform();
        String fallback = ds.getFallback();

        if (transform != null) {
            BigDecimal minValue = new BigDecimal(ds.getMinValue());
            BigDecimal maxValue = new BigDecimal(ds.getMaxValue());
            BigDecimal value = new BigDecimal(attrValue);
            if (!ValueRangeUtils.contains(minValue, maxValue, value) && fallback != null)
                value = new BigDecimal(fallback);

            BigDecimal k = transform.getK() != null ? new BigDecimal(transform.getK()) : new BigDecimal(1);
            BigDecimal c = transform.getC() != null ? new BigDecimal(transform.getC()) : new BigDecimal(0);
            BigDecimal newValue = value.multiply(k).add(c);
            attrValue = ValueRangeUtils.getValidString(ds, newValue);
        }

        return attrValue;
    }

    /**
     * 更新设备属性状态。可能包含智控逻辑计算。
     * 
     * @param attributeList 从设备上报的属性值。
     * @return 计算的执行结果。
     */
    CalcLogicResult updateAttributes(List<UpDeviceAttribute> attributeList) {

        // 重置属性的值状态处理规则。
        resetAttributeLogic(deviceConfig.getAttributes(), attributeMap);
        // 属性拆分
        handleAttrSplit(attributeList);

        // By here every attribute's rules are back to the configured ones and split parts have
        // been appended to attributeList, so the loop below converts those parts too; the caller's
        // list grows by them.
        List<Attribute> changedList = new ArrayList<Attribute>();
        int visibleCount = 0;
        for (UpDeviceAttribute deviceAttr : attributeList) {
            String name = deviceAttr.name();

            // A report key may be an attribute name or one of its device codes; the name lookup is
            // tried first.
            Attribute attr = getAttributeByName(name);
            if (attr == null)
                attr = getAttributeByCode(name);

            if (attr != null) {
                // 部分设备没有状态上报，需要使用上一次保存的属性/故障，
                // 因此需要过滤重复后续上报属性值为空的大部分。
                if (!filterRepeatedUpdateEmptyValue(attr, changedList, deviceAttr.value()))
                    continue;

                // updateAttrValue returns false only when it declines the value, so only stored
                // values count as changes, and visible ones are tallied for the result.
                if (updateAttrValue(attr, deviceAttr.value())) {
                    changedList.add(attr);
                    if (attr.isVisible())
                        ++visibleCount;
                }
            }
        }

        // Modifiers run on the live map here, so the ranges and defaults they set stay until the
        // next resetAttributeLogic, and their triggers see the values just stored.
        CalcLogicResult result = processModifyingLogic(attributeMap, activeCautionList);
        result.getChangedAttrSet().addAll(changedList);
        // Adds the number of visible reported changes to the count the modifiers produced.
        result.setVisibleAttrCount(result.getVisibleAttrCount() + visibleCount);

        // Modifiers may have swapped value ranges, so the reported values are applied again and
        // converted under the ranges now in force.
        refreshModifiedAttributes(attributeList, result.getChangedAttrSet());

        return result;
    }

    private boolean filterRepeatedUpdateEmptyValue(Attribute attr, List<Attribute> changedList, String value) {
        // True unless the attribute already changed in this batch and the new value is blank, so a
        // later blank report for the same attribute, for example under both its name and a code,
        // cannot overwrite the value already stored.
        return !changedList.contains(attr) || changedList.contains(attr) && !CommonHelper.isBlank(value);
    }

    /**
     * 当智控属性逻辑刷新后，需要再次反映到属性映射中。
     * 
     * @param lastChanges 上次属性状态改变集。
     */
    private void refreshModifiedAttributes(List<UpDeviceAttribute> attrList, Set<Attribute> lastChanges) {
        // Runs the same lookup, blank filter and update steps as updateAttributes, now against the
        // ranges the modifiers left in place.
        if (lastChanges == null)
            return;

        List<Attribute> changedList = new ArrayList<Attribute>();
        for (UpDeviceAttribute deviceAttr : attrList) {
            String name = deviceAttr.name();

            Attribute attr = getAttributeByName(name);
            if (attr == null)
                attr = getAttributeByCode(name);

            if (attr != null) {
                // 部分设备没有状态上报，需要使用上一次保存的属性/故障，
                // 因此需要过滤重复后续上报属性值为空的大部分。
                if (!filterRepeatedUpdateEmptyValue(attr, changedList, deviceAttr.value()))
                    continue;
                if (updateAttrValue(attr, deviceAttr.value()))
                    changedList.add(attr);
            }
        }
        // 顺便暂时不处理这里面的任何改变了。
    }

    private boolean updateAttrValue(Attribute attr, String attrValue) {

        // LIST values are mapped to the matching item's data, or kept as reported when no item
        // matches; STEP values must be numeric and go through transformToDisplay; other types only
        // get the default for a blank value. A blank LIST or non-numeric STEP value is replaced by
        // the default, and returning false keeps the previous value. Example: LIST item {code "0",
        // data "false"} stores "false" for a reported "0".
        ValueRange valueRange = attr.getValueRange();
        if (valueRange.getType() == ValueRange.Type.LIST) {
            if (CommonHelper.isBlank(attrValue)) {
                if (!CommonHelper.isBlank(attr.getDefaultValue()))
                    attrValue = attr.getDefaultValue();
                else
                    // 放弃使用当前状态值。
                    return false;
            }

            ValueRange.DataItem dataItem = chooseDataItem(valueRange, attrValue);
            if (dataItem != null)
                attrValue = dataItem.getData();

        } else if (valueRange.getType() == ValueRange.Type.STEP) {

            if (!isValidNumeric(attrValue)) {
                if (isValidNumeric(attr.getDefaultValue()))
                    attrValue = attr.getDefaultValue();
                else
                    // 放弃使用当前状态值。
                    return false;
            }

            attrValue = transformToDisplay(valueRange, attrValue);

        } else if (CommonHelper.isBlank(attrValue) && !CommonHelper.isBlank(attr.getDefaultValue())) {
            attrValue = attr.getDefaultValue();
        }

        attr.setValue(attrValue);
        return true;
    }

    private boolean isValidNumeric(String text) {
        // Both checks must pass; blank text is rejected before the numeric test.
        return !CommonHelper.isBlank(text) && CommonHelper.isNumeric(text);
    }

    /**
     * 属性拆分，用于设备上报的属性字段是拼接在一起的情况。
     * 
     * @param attributes 设备上报的属性，拆分结果追加到其中
     */
    private void handleAttrSplit(List<UpDeviceAttribute> attributes) {
        // Each splitter is keyed by the composite name the device reports; a later splitter with
        // the same name replaces an earlier one.
        List<Splitter> splitters = deviceConfig.getSplitters();
        if (splitters == null) {
            Log.logger().info("handleAttrSplit, 未配置需要拆分的属性，无需解析");
            return;
        }
        Map<String, Splitter> splitterMap = new HashMap<String, Splitter>();
        for (Splitter splitter : splitters) {
            splitterMap.put(splitter.getDeviceAttrName(), splitter);
        }
        // Parts are collected separately and added after the loop, since adding to attributes
        // while iterating it would throw ConcurrentModificationException.
        List<UpDeviceAttribute> separators = new ArrayList<UpDeviceAttribute>();
        for (UpDeviceAttribute deviceAttribute : attributes) {
            String attrKey = deviceAttribute.name();
            String attrValue = deviceAttribute.value();
            if (splitterMap.size() == 0 || splitterMap.get(attrKey) == null) {
                continue;
            }

            handleAttrSplitEvaluation(splitterMap, attrKey, attrValue, separators);
        }
        attributes.addAll(separators);
    }

    private void handleAttrSplitEvaluation(Map<String, Splitter> splitterMap, String attrKey, String attrValue,
            List<UpDeviceAttribute> separators) {
        Splitter splitter = splitterMap.get(attrKey);
        if (!attrKey.equals(splitter.getDeviceAttrName())) {
            return;
        }
        String separator = splitter.getSeparator();
        List<String> attrNames = splitter.getAttrNames();
        String[] separatorValues = null;
        if (attrValue != null) {
            // String.split treats the separator as a regular expression and drops trailing empty
            // strings, so "1,2," with separator "," yields two parts, and a separator such as "|"
            // or "." splits literally only when escaped in the configuration.
            separatorValues = attrValue.split(separator);
        }
        Log.logger().info("handleAttrSplit, 拆分内容：attrKey = {}, attrValue = {}, separator is [{}] ", attrKey,
                attrValue, separator);
        // Parts are matched to names by position only, so a null value or any count mismatch adds
        // nothing. Example: names [hour, minute] and value "8,30" with separator "," add hour=8
        // and minute=30.
        if (attrNames == null || separatorValues == null || attrNames.size() != separatorValues.length) {
            Log.logger().error("handleAttrSplit, 拆分器中配置的attrNames长度与上报的属性值拆分的结果数组长度不一致, 无法拆分该属性");
            return;
        }
        for (int i = 0; i < attrNames.size(); i++) {
            Log.logger().info("handleAttrSplit, 拆分结果：itemKey = {}, itemValue = {}, {}:{}", attrNames.get(i),
                    separatorValues[i], attrNames.get(i), separatorValues[i]);
            UpDeviceAttribute upDeviceAttribute = new DeviceAttribute(attrNames.get(i), separatorValues[i]);
            separators.add(upDeviceAttribute);
        }
    }

    /**
     * 更新故障。可能包含智控逻辑计算。
     * 
     * @param cautionList 从设备上报的故障。
     * @return 计算的执行结果。
     */
    public synchronized CalcLogicResult updateCautions(List<UpDeviceCaution> cautionList) {
        // The report replaces the active set as a whole, so a caution missing from this report is
        // no longer active.
        this.activeCautionList.clear();
        // Rules go back to the configuration so that modifier effects from the previous round do
        // not linger when the caution set changes.
        resetAttributeLogic(deviceConfig.getAttributes(), attributeMap);

        for (UpDeviceCaution caution : cautionList) {
            String name = caution.name();
            // Reported cautions are matched by name, then by code; unknown ones are dropped, and
            // each kept one is a clone stamped with the reported time.
            Caution declaredCaution = getClonedCautionByName(name);
            if (declaredCaution == null)
                declaredCaution = getClonedCautionByCode(name);
            if (declaredCaution != null) {
                declaredCaution.setTime(caution.time());
                this.activeCautionList.add(declaredCaution);
            }
        }

        // The clear caution is handled before the modifiers run, so their triggers see an empty
        // caution list when it was reported.
        updateWarningState();

        // Modifiers may depend on cautions as well as attributes, so they are re-evaluated against
        // the live map after every caution report.
        return processModifyingLogic(attributeMap, activeCautionList);
    }

    /**
     * 更新警告（故障）的状态。
     */
    synchronized private void updateWarningState() {
        // The assignment inside the condition keeps the latest comparison, and the loop stops at
        // the first active caution equal to cautionCancel.
        boolean canCancel = false;
        for (Caution caution : this.activeCautionList)
            if (canCancel = caution.equals(cautionCancel))
                break;

        // Reporting the clear caution drops every active caution, including ones reported with it,
        // so the warning flag below becomes false.
        if (canCancel)
            this.activeCautionList.clear();

        warning.set(!activeCautionList.isEmpty());
    }

    private Map<String, Attribute> cloneAttributeMap() {
        // Command calculation runs the modifiers on this copy, so rules computed for a pending
        // command never change the live attributes; entries are keyed by the clone's name.
        Map<String, Attribute> clonedMap = new HashMap<String, Attribute>();
        for (Attribute attr : attributeMap.values()) {
            Attribute one = LogicEngineUtils.clone(attr);
            if (one != null)
                clonedMap.put(one.getName(), one);
        }
        return clonedMap;
    }

    private void resetAttributeMap() {
        // A CloneNotSupportedException stops the loop, leaving only the attributes cloned before
        // it.
        List<Attribute> attributeList = deviceConfig.getAttributes();
        attributeMap.clear();
        try {
            for (Attribute attr : attributeList) {
                String name = attr.getName();
                Attribute one = attr.clone();
                attributeMap.put(name, one);
            }
        } catch (CloneNotSupportedException e) {
            Log.logger().error(e.getMessage(), e);
        }

        // 当重置属性映射时，业务功能也随之重置。
        resetBusinessAttrs();
    }

    private void resetBusinessAttrs() {
        // Business functions failing checkBusinessAttr are logged and left out; kept ones are
        // cloned and normalised, keyed by name so a later duplicate wins.
        List<BusinessAttr> businessAttrList = deviceConfig.getBusinessAttr();
        businessAttrMap.clear();
        if (businessAttrList == null || businessAttrList.size() == 0) {
            return;
        }
        for (BusinessAttr businessAttr : businessAttrList) {
            if (checkBusinessAttr(businessAttr)) {
                try {
                    businessAttrMap.put(businessAttr.getName(), getValidBusinessAttr(businessAttr.clone()));
                } catch (CloneNotSupportedException e) {
                    Log.logger().error(e.getMessage(), e);
                }
            }
        }
    }

    private BusinessAttr getValidBusinessAttr(BusinessAttr businessAttr) {
        // Types "1" and "2" carry no value range; type "3" without its own range takes the range
        // of the working attribute with the same name, which is why attributeMap is filled before
        // this runs.
        for (BusinessAttrName businessAttrName : businessAttr.getCmdPara().getBusinessAttrNameList()) {
            if ("1".equals(businessAttrName.getValueType()) || "2".equals(businessAttrName.getValueType())) {
                businessAttrName.setValueRange(null);
            } else if ("3".equals(businessAttrName.getValueType()) && businessAttrName.getValueRange() == null) {
                if (attributeMap.containsKey(businessAttrName.getName())) {
                    businessAttrName.setValueRange(attributeMap.get(businessAttrName.getName()).getValueRange());
                }
            }
        }
        return businessAttr;
    }

    private boolean checkBusinessAttr(BusinessAttr businessAttr) {
        // A business function needs a name, a command parameter with a command name, and a
        // non-empty attribute list whose entries each have a name, a value type and, except for
        // type "2", a default value.
        if (CommonHelper.isEmpty(businessAttr.getName())) {
            Log.logger().info("{}: 业务功能名称不能为空！", engineBroker.getEnginePrefix());
            return false;
        } else if (CommonHelper.isEmpty(businessAttr.getCmdPara()) || CommonHelper.isEmpty(businessAttr.getCmdPara().getCmdName())) {
            Log.logger().info("{}: 业务功能{},组命令名称不能为空！", engineBroker.getEnginePrefix(), businessAttr.getName());
            return false;
        }
        BusinessAttrName[] businessAttrNameList = businessAttr.getCmdPara().getBusinessAttrNameList();
        if (CommonHelper.isEmpty(businessAttrNameList)) {
            Log.logger().info("{}: 业务功能{},属性列表不能为空！", engineBroker.getEnginePrefix(), businessAttr.getName());
            return false;

        } else {
            for (BusinessAttrName businessAttrName : businessAttrNameList) {
                if (CommonHelper.isEmpty(businessAttrName.getName()) || CommonHelper.isEmpty(businessAttrName.getValueType()) || isInvalidDefaultValue(businessAttrName)) {
                    Log.logger().info("{}: 业务功能{},属性{}的取值类型，首选值不能为空！", engineBroker.getEnginePrefix(), businessAttr.getName(),
                            CommonHelper.isEmpty(businessAttrName.getName()) ? "None" : businessAttrName.getName());
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isInvalidDefaultValue(BusinessAttrName businessAttrName) {
        // Type "2" may lack a default because calculateBusinessAttr uses the attribute's current
        // value for it.
        return CommonHelper.isEmpty(businessAttrName.getDefaultValue()) && !"2".equals(businessAttrName.getValueType());
    }

    private void resetCautionList() {
        // The map keeps the configuration's objects, so a later caution with the same name
        // replaces an earlier one; only the first caution flagged as clear becomes cautionCancel.
        this.activeCautionList.clear();
        this.declaredCautionMap.clear();
        this.cautionCancel = null;
        for (Caution caution : deviceConfig.getCautions()) {
            this.declaredCautionMap.put(caution.getName(), caution);
            if (cautionCancel == null && caution.isClear())
                cautionCancel = caution;
        }
    }

    private CalcLogicResult processModifyingLogic(Map<String, Attribute> attributeMap, List<Caution> cautionList) {
        // The result is always marked successful; only its changed set and visible count vary.
        CalcLogicResult result = new CalcLogicResult(ErrorCode.SUCCESS, "修正逻辑处理成功。");
        List<Modifier> modifierList = deviceConfig.getModifiers();
        if (modifierList != null) {
            // Sorting happens in place on the configuration's own list, in Modifier's natural
            // order, and sets precedence: a later modifier touching the same attribute overwrites
            // what an earlier one set.
            Collections.sort(modifierList);
            for (Modifier modifier : modifierList) {
                if (ConditionMatcher.match(modifier.getTrigger(), attributeMap, cautionList)) {
                    List<Attribute> changed = performActions(modifier.getActions(), attributeMap);
                    result.getChangedAttrSet().addAll(changed);
                }
            }
        }

        // Recounted from the set, so an attribute touched by several modifiers counts once.
        int visibleCount = 0;
        for (Attribute changedAttr : result.getChangedAttrSet())
            if (changedAttr.isVisible())
                ++visibleCount;
        result.setVisibleAttrCount(visibleCount);

        return result;
    }

    private void resetAttributeLogic(List<Attribute> attributeList, Map<String, Attribute> toMap) {
        // Does nothing when either argument is null.
        if (attributeList == null || toMap == null)
            return;

        // Attributes missing from the target map are skipped; the value itself is kept, but
        // changeValueRange recomputes it from the raw report when the current range is a step
        // range.
        for (Attribute attr : attributeList) {
            Attribute one = toMap.get(attr.getName());
            if (one == null)
                continue;
            // 将默认值、值域和可写权限恢复为设备配置中的值。
            one.setDefaultValue(attr.getDefaultValue());
            changeValueRange(one, attr.getValueRange());
            one.setWritable(attr.isWritable());
        }
    }

    private void changeValueRange(Attribute attr, ValueRange restValueRange) {
        // A null range leaves the attribute untouched, which is how a failed STEPPROP conversion
        // keeps the previous range.
        if (restValueRange == null)
            return;
        // The value used is the raw one the broker last received, not the stored display value, so
        // the new range's transform starts from device units. Example: raw "250" under a new range
        // with k "10" becomes display "25".
        String value = getActualValue(attr);
        ValueRange currentValueRange = attr.getValueRange();
        // 当前为步长值域时，按新值域重新计算显示值。
        if (!CommonHelper.isBlank(value) && currentValueRange.getType() == ValueRange.Type.STEP && CommonHelper
                .isNumeric(value)) {
            Log.logger().info("LogicCore changeValueRange CommonHelper.isBlank: currentValue={}", value);
            // 获取原来属性的VALUE知否为空,为空就根据属性值域转换1次
            String actualValue = getActualValue(attr);
            if (CommonHelper.isBlank(actualValue)) {
                Log.logger().info("LogicCore changeValueRange CommonHelper.isBlank: actualValue={}", actualValue);
                actualValue = transformForActual(currentValueRange, value);
            }
            Log.logger().info("LogicCore changeValueRange:actualValue={}", actualValue);
            attr.setValue(transformToDisplay(restValueRange, actualValue));
        }
        // The new range replaces the old one whether or not the value was recomputed.
        attr.setValueRange(restValueRange);
    }

    /**
     * 对 LIST 修正器里面的配置进行过滤，
     * 说明：valSupport属性为一个属性名称。
     * 1.如果该dataItem里面的valSupport属性为空，就不进行过滤，直接返回这个dataItem;
     * 2.如果配置了valSupport字段，查看这个列表里面是否有这个属性，
     * 如果有这个属性，查看属性值，如果不为空，就判断这个值是不是false
     * 如果是false，表示不要这个dataItem，如果是其他，就要这个dataItem;
     * 如果为空，就保留这个dataItem;
     * 如果这个列表里面没有这个属性，就保留这个dataItem;
     * @param valueRange 值域对象
     * @param attrMap 设备当前属性映射
     * @return 过滤后的值域对象
     */
    private ValueRange filterDataItemsByValSupport(ValueRange valueRange, Map<String, Attribute> attrMap) {
        // 1. 前置校验：值域为空、类型非LIST，直接返回原值域
        if (valueRange == null || valueRange.getType() != ValueRange.Type.LIST) {
            return valueRange;
        }

        // 2. 获取数据项列表并校验（为空则返回原值域）
        ValueRange.DataItem[] dataItemList = valueRange.getDataList();
        if (dataItemList == null || dataItemList.length == 0) {
            Log.logger().info("LIST 修正器的 dataItemList 为空，跳过修正");
            return valueRange;
        }

        // 3. 快速检查是否需要进行过滤（所有元素都没有 valSupport 字段）
        boolean hasValSupportField = false;
        for (ValueRange.DataItem dataItem : dataItemList) {
            if (dataItem.getValSupport() != null && !dataItem.getValSupport().isEmpty()) {
                hasValSupportField = true;
                break;
            }
        }

        // 如果没有元素包含 valSupport 字段，直接返回原值域
        if (!hasValSupportField) {
            Log.logger().info("LIST 修正器的 hasValSupportField 为 false，跳过修正");
            return valueRange;
        }

        // 4. 遍历过滤数据项
        Log.logger().info("LIST 修正器的 dataItemList size:'{}' 开始修正", dataItemList.length);
        // Example: items A with valSupport "x" and B with none, while attribute x holds "FALSE",
        // leave only B, since the comparison ignores case; if x holds "true", is blank or is
        // missing, both stay, in their original order.
        List<ValueRange.DataItem> filteredList = new ArrayList<ValueRange.DataItem>();
        for (ValueRange.DataItem dataItem : dataItemList) {
            boolean shouldKeep = true;
            if (dataItem.getValSupport() != null && !dataItem.getValSupport().isEmpty()) {
                String filterAttrName = dataItem.getValSupport();
                Attribute attr = attrMap.get(filterAttrName);

                if (attr != null) {
                    // 如果配置了valSupport，查看这个列表里面是否有这个属性：
                    // 如果有这个属性，查看属性值：
                    // 如果不为空，就判断这个值是不是false，如果是false，表示不要这个dataItem；
                    // 如果为空，就保留这个dataItem;
                    // 如果这个列表里面没有这个属性，就保留这个dataItem;
                    String valSupportValue = attr.getValue();
                    if (valSupportValue != null && !valSupportValue.isEmpty()) {
                        shouldKeep = !"false".equalsIgnoreCase(valSupportValue);
                    } else {
                        shouldKeep = true;
                    }
                } else {
                    shouldKeep = true;
                }
            }
            if (shouldKeep) {
                filteredList.add(dataItem);
            }

        }
        Log.logger().info("LIST 修正器的 dataItemList size:'{}' 修正完毕", filteredList.size());
        // 5. 用过滤后的数据项创建新的值域
        ValueRange resultValueRange = new ValueRange();
        resultValueRange.setType(ValueRange.Type.LIST);
        resultValueRange.setDataList(filteredList.toArray(new ValueRange.DataItem[0]));
        return resultValueRange;
    }

    /**
     * 将 STEPPROP 类型的值域转化为 STEP 类型的值域
     * 说明：minProp 与 maxProp 为两个属性名称，其值作为新的最小值和最大值。
     * 值域为空、类型非 STEPPROP 或属性名称为空时，直接返回原值域；
     * 以下情况跳过修正，返回 null：
     * 1.未配置 dataStepProp；
     * 2.当前设备中不存在 minProp 或 maxProp 属性，或其值为空、非数字；
     * 3.目标属性、其值域或步长配置不存在，或其最大值、最小值非数字；
     * 4.minProp 或 maxProp 的值不在目标属性的最小值和最大值范围内；
     * 5.minProp 的值大于 maxProp 的值。
     * 否则根据 minProp 的值和 maxProp 的值组装新的 STEP 值域。
     * @param valueRange 值域对象
     * @param attributeName 当前属性名称
     * @param attrMap 设备当前属性映射
     * @return 转化后的值域对象
     */
    private ValueRange convertStepPropToStep(ValueRange valueRange, String attributeName, Map<String, Attribute> attrMap) {
        // 1. 前置校验：值域为空、类型非STEPPROP，直接返回原值域
        if (valueRange == null || valueRange.getType() != ValueRange.Type.STEPPROP || attributeName == null) {
            return valueRange;
        }

        // 2. 获取 STEPPROP 配置并校验
        ValueRange.DataStepProp dataStepProp = valueRange.getDataStepProp();
        if (dataStepProp == null) {
            Log.logger().info("STEPPROP 修正器的 dataStepProp 为空，跳过修正");
            return null;
        }

        String minProp = dataStepProp.getMinProp();
        String maxProp = dataStepProp.getMaxProp();

        Attribute minPropAttr = attrMap.get(minProp);
        Attribute maxPropAttr = attrMap.get(maxProp);
        if (minPropAttr != null && maxPropAttr != null) {

            String minPropValue = minPropAttr.getValue();
            String maxPropValue = maxPropAttr.getValue();
            if(CommonHelper.isBlank(minPropValue) || CommonHelper.isBlank(maxPropValue)) {
                Log.logger().info("STEPPROP 修正器的 minProp or maxProp 属性'{}' '{}' 值未上报，跳过修正", minProp, maxProp);
                return null;
            }

            if(!CommonHelper.isNumeric(minPropValue) || !CommonHelper.isNumeric(maxPropValue)) {
                Log.logger().info("STEPPROP 修正器的 minProp 属性 '{}' 值 '{}' or maxProp 属性 '{}' 值 '{}' 非数字类型，跳过修正", minProp, minPropValue, maxProp, maxPropValue);
                return null;
            }

            // 当前属性的最大和最小值
            Attribute currentAttribute = attrMap.get(attributeName);
            if(currentAttribute == null) {
                Log.logger().info("未找到目标属性'{}' STEP 修正器的配置，跳过修正(targetAttribute == null)", attributeName);
                return null;
            }

            // Bounds are checked against the target's range as it stands now, which an earlier
            // modifier in the same pass may already have replaced.
            ValueRange currentValueRange = currentAttribute.getValueRange();
            if(currentValueRange == null) {
                Log.logger().info("未找到目标属性'{}' STEP 修正器的配置，跳过修正(targetValueRange == null)", attributeName);
                return null;
            }

            ValueRange.DataStep targetDataStep = currentValueRange.getDataStep();
            if(targetDataStep == null) {
                Log.logger().info("未找到目标属性'{}' STEP 修正器的配置，跳过修正(targetDataStep == null)", attributeName);
                return null;
            }

            String targetMinValue = targetDataStep.getMinValue();
            String targetMaxValue = targetDataStep.getMaxValue();
            if (!CommonHelper.isNumeric(targetMinValue) || !CommonHelper.isNumeric(targetMaxValue)) {
                Log.logger().info("目标属性'{}' STEP 修正器的 minValue 值 '{}' or maxValue 值 '{}' 非数字类型，跳过修正", attributeName, targetMinValue, targetMaxValue);
                return null;
            }

            BigDecimal currentMinValue = new BigDecimal(targetMinValue);
            BigDecimal currentMaxValue = new BigDecimal(targetMaxValue);

            BigDecimal currentMinPropValue = new BigDecimal(minPropValue);
            BigDecimal currentMaxPropValue = new BigDecimal(maxPropValue);
            if (!(currentMinValue.compareTo(currentMinPropValue) <= 0 && currentMinPropValue.compareTo(currentMaxValue) <= 0) ||
                    !(currentMinValue.compareTo(currentMaxPropValue) <= 0 && currentMaxPropValue.compareTo(currentMaxValue) <= 0)) {
                Log.logger().info("目标属性'{}' STEP 属性的值域，minValue and maxValue ('{}','{}'), 待修正范围：minValue and maxValue ('{}','{}')，跳过修正",
                        attributeName, targetMinValue, targetMaxValue, minPropValue, maxPropValue);
                return null;
            }

            if(currentMinPropValue.compareTo(currentMaxPropValue) > 0) {
                Log.logger().info("STEPPROP 修正器的 minValue '{}' 大于 maxValue '{}'，跳过修正", minPropValue, maxPropValue);
                return null;
            }

            // Example: the target's step range is "16".."30", minProp holds "18" and maxProp "26",
            // so a STEP range 18..26 is built, taking step, data type, transform, fallback and
            // unit from dataStepProp; the bounds keep the attributes' strings.
            ValueRange newValueRange = new ValueRange();
            newValueRange.setType(ValueRange.Type.STEP);

            // 3. 组装新的 STEP 配置
            ValueRange.DataStep newDataStep = new ValueRange.DataStep();
            newDataStep.setMinValue(minPropValue);
            newDataStep.setMaxValue(maxPropValue);
            newDataStep.setStep(dataStepProp.getStep());
            newDataStep.setDataType(dataStepProp.getDataType());
            newDataStep.setTransform(dataStepProp.getTransform());
            newDataStep.setFallback(dataStepProp.getFallback());
            newDataStep.setUnit(dataStepProp.getUnit());
            newValueRange.setDataStep(newDataStep);

            Log.logger().info("STEPPROP 修正器成功，创建新的 STEP 范围: minValue={}, maxValue={}, step={}", minPropValue, maxPropValue, dataStepProp.getStep());

            return newValueRange;
        } else {
            Log.logger().info("STEPPROP 修正器的 minProp or maxProp 属性'{}' '{}' 不存在，跳过修正", minProp, maxProp);
            return null;
        }
    }

    /**
     * 获取属性实际值
     * @param attr 属性
     * @return 设备上报的实际值，可能为null
     */
    private String getActualValue(Attribute attr) {
        // With codes, the first code whose reported value is not blank supplies the value, and
        // codes with blank values are passed over; without codes the attribute name is the key.
        // Null when nothing matching was reported.
        String[] codes = attr.getCode();
        String value = null;
        if (codes != null && codes.length > 0) {
            for (String code : codes) {
                UpDeviceAttribute specialBitDeviceAttr = engineBroker.getDeviceAttributeByName(code);
                if (specialBitDeviceAttr != null) {
                    value = specialBitDeviceAttr.value();
                }
                if (!CommonHelper.isBlank(value)) {
                    break;
                }
            }
        } else {
            String name = attr.getName();
            UpDeviceAttribute deviceAttr = engineBroker.getDeviceAttributeByName(name);
            if (deviceAttr != null) {
                value = deviceAttr.value();
            }
        }
        return value;
    }

    /**
     * 执行修正器的所有动作，返回受影响的属性。
     */
    private List<Attribute> performActions(List<Action> actions, Map<String, Attribute> attributeMap) {
        // performAction returns null only for an action naming an unknown attribute, so each known
        // attribute an action names counts as changed, even when nothing about it changed.
        List<Attribute> affected = new ArrayList<Attribute>();
        for (Action action : actions) {
            Attribute changed = performAction(action, attributeMap);
            if (changed != null)
                affected.add(changed);
        }
        return affected;
    }

    /**
     * 按动作的改写字段（D:默认值，V:值域，W:可写）修改对应属性。
     */
    private Attribute performAction(Action action, Map<String, Attribute> attributeMap) {
        // Rewrite fields are matched as substrings: "D" sets the default value, "V" the value
        // range and "W" writability, so "DW" rewrites two and leaves the range; a null field
        // string changes nothing.
        Attribute attr = attributeMap.get(action.getName());
        if (attr != null) {
            String rewriteFields = action.getRewriteFields();
            if (rewriteFields == null)
                return attr;
            if (rewriteFields.contains("D"))
                attr.setDefaultValue(action.getDefaultValue());
            if (rewriteFields.contains("V")) {
                ValueRange valueRange = action.getValueRange();
                // 需要将STEPPROP类型转为STEP类型
                if (valueRange != null && valueRange.getType() == ValueRange.Type.STEPPROP) {
                    // A STEPPROP range becomes a STEP range bounded by two other attributes'
                    // current values; a null result leaves the range unchanged.
                    valueRange = convertStepPropToStep(valueRange, attr.getName(), attributeMap);
                } else if (valueRange != null && valueRange.getType() == ValueRange.Type.LIST) {
                    // 该工具用于：LIST 过滤dataItemList列表里面不符合条件的列表项
                    valueRange = filterDataItemsByValSupport(valueRange, attributeMap);
                }
                // Besides swapping the range, this recomputes the display value from the raw
                // report when the current range is a step range.
                changeValueRange(attr, valueRange);
            }
            if (rewriteFields.contains("W"))
                attr.setWritable(action.getWritable());
        }

        return attr;
    }

    /**
     * 中控计算。
     * 
     * @param commandList 数据
     * @return 计算的执行结果。
     */
    CalcLogicResult calculate(List<Command> commandList, boolean newCommand) {
        // An empty or null list fails before anything is cleared.
        if (commandList == null || commandList.isEmpty())
            return new CalcLogicResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + "指令列表不能为空。");

        // Only the first command may clear the cache, so the rest merge into the same device
        // command; the flag is read and reset on each pass.
        AtomicBoolean isFirstRef = new AtomicBoolean(newCommand);
        CalcLogicResult result = null;
        for (Command command : commandList) {
            boolean isFirst = isFirstRef.getAndSet(false);
            // Stops at the first failed command; the returned result is that failure or, when all
            // succeed, the last command's result.
            result = calculate(command, isFirst);
            if (result == null) {
                result = new CalcLogicResult(ErrorCode.FAILURE, "指令['" + command + "']运算异常。");
                break;
            } else if (!result.isSuccessful()) {
                break;
            }
        }

        return result;
    }

    /**
     * 中控计算。
     * 
     * @param command 数据
     * @param newCommand 是否是新建中控指令
     * @return 计算的执行结果。
     */
    CalcLogicResult calculate(Command command, boolean newCommand) {
        // A null command or blank name is INVALID and leaves the pending command as it was.
        if (command == null || CommonHelper.isBlank(command.getName()))
            return new CalcLogicResult(ErrorCode.INVALID, engineBroker.getEnginePrefix() + "：指令不能为空。 command=" + command);

        // A new command discards the pending device command and the attribute cache; otherwise it
        // merges into what is pending. Range checks apply on this path, and writability checks too
        // for manual commands.
        if (newCommand)
            clearDeviceCommand();

        return calculateInternal(deviceCommandRef, command, true);
    }

    /**
     * 启动业务功能
     * 
     * @param name 业务功能名称
     * @param newCommand 是否是新建业务功能指令
     * @return 是否启动成功
     */
    OperationResult startBusinessFunction(String name, boolean newCommand) {
        if (name == null) {
            return new OperationResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + ":业务功能名称不能为空");
        }
        // A new start discards any earlier business function; otherwise a start is refused while
        // one is cached, even one whose command failed to build.
        if (newCommand) {
            clearBusinessFunctionCache();
        } else if (businessAttrCacheRef.get() != null) {
            return new OperationResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + ":请清除或执行完成业务功能缓存");
        }
        return calculateBusinessFunction(name);
    }

    /**
     * 在调用startBusinessFunction成功之后才能修改业务功能属性
     * 
     * @param deviceAttribute 待修改的属性
     * @return 是否修改成功
     */
    OperationResult modifyBusinessAttribute(DeviceAttribute deviceAttribute) {
        // Checks run in order: non-empty input, a started function with a built command, the name
        // present in that command, the name declared by the started function, value type "3", and
        // for a TIME range a value inside it.
        if (deviceAttribute == null || CommonHelper.isEmpty(deviceAttribute.getName()) || CommonHelper.isEmpty(deviceAttribute.getValue())) {
            return new OperationResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + ":修改的属性与属性名、属性值不能为空");
        }

        Log.logger().info("{}: 修改业务功能属性{},值为{}！", engineBroker.getEnginePrefix(), deviceAttribute.getName(), deviceAttribute.getValue());
        if (businessAttrCacheRef.get() == null || businessCommandCacheRef.get() == null) {
            return new OperationResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + ":未启用业务功能，不能做属性修改");
        }
        if (!businessCommandCacheRef.get().attributes().containsKey(deviceAttribute.getName())) {
            return new OperationResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + ":未在缓存中找到所修改的属性");
        }
        BusinessAttrName modifyBusinessAttrName = null;
        for (BusinessAttrName businessAttrName : businessAttrCacheRef.get().getCmdPara().getBusinessAttrNameList()) {
            if (deviceAttribute.getName().equals(businessAttrName.getName())) {
                modifyBusinessAttrName = businessAttrName;
                break;
            }
        }
        if (modifyBusinessAttrName == null) {
            return new OperationResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + ":未找到可修改的业务属性，修改失败");
        }
        if (!"3".equals(modifyBusinessAttrName.getValueType())) {
            return new OperationResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + ":修改的属性非用户填写类型，修改失败");
        }
        if (modifyBusinessAttrName.getValueRange() != null && ValueRange.Type.TIME.equals(modifyBusinessAttrName.getValueRange().getType())
                && !ValueRangeUtils.contains(modifyBusinessAttrName.getValueRange().getDataTime(), deviceAttribute.value())) {
            return new OperationResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + ":修改的业务时间属性不符合规则");
        }

        // Only the cached command changes; the cached BusinessAttr keeps its defaults, and the
        // value stays in display form until processStandardCommand converts it.
        businessCommandCacheRef.get().putAttribute(deviceAttribute.getName(), deviceAttribute.getValue());
        return new OperationResult(ErrorCode.SUCCESS, engineBroker.getEnginePrefix() + ":修改成功");
    }

    /**
     * 校验指令有效性。
     * 
     * @param control 是否检测isWritable字段
     * @param haleCheck 是否校验取值范围与可写性
     */
    private boolean validateCommand(Attribute attribute, Command command, boolean control, boolean haleCheck) {
        if (attribute == null) {
            Log.logger().warn("{}，设置的属性不存在。 command={}", engineBroker.getEnginePrefix(), command);
            return false;
        } else {
            String type = attribute.getOperationType();
            // The operation type must contain "I" or "G"; without "I" the attribute is later sent
            // through a group command.
            if (CommonHelper.isBlank(type) || !type.contains("I") && !type.contains("G")) {
                Log.logger().warn("{}，设置的属性缺少操作类型。 command={}, attribute={}", engineBroker.getEnginePrefix(),
                        command, attribute);
                return false;
            }

            if (haleCheck) {
                if (!ValueRangeUtils.contains(attribute.getValueRange(), command.getValue())) {
                    Log.logger().warn("{}，设置的属性值已超出当前取值范围。 command={}, attribute={}", engineBroker.getEnginePrefix(),
                            command, attribute);
                    return false;
                } else if (control && !attribute.isWritable()) {
                    Log.logger().warn("{}，设置的属性不可写。 command={}, attribute={}", engineBroker.getEnginePrefix(),
                            command, attribute);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    private CalcLogicResult calculateInternal(AtomicReference<DeviceCommand> deviceCommandRef, Command command,
            boolean haveCheck) {
        CalcLogicResult result;
        // The reference is either the field calculate uses or a local one in prepareDeviceCommand,
        // so the same merge rules build both the pending command and recomputed batches.
        DeviceCommand deviceCommand = deviceCommandRef.get();
        if (deviceCommand == null) {
            deviceCommand = new DeviceCommand();
            deviceCommandRef.set(deviceCommand);
            result = calculateFreshCommand(deviceCommand, command, haveCheck);
        } else {
            DeviceCommand newDeviceCommand = deviceCommand;
            // 缓存不空有下发指令。合并在一起。
            result = calculateExistCommand(newDeviceCommand, command, haveCheck);
        }
        return result;
    }

    /**
     * 场景1 Command:非业务，非中控，未手动，指令缓存空，缓存map空
     *
     * @param deviceCommand deviceCommand
     * @param command command
     * @param haveCheck 是否需要校验
     * @return 是否成功
     */
    private CalcLogicResult calculateFreshCommand(DeviceCommand deviceCommand, Command command, boolean haveCheck) {
        Attribute attribute = validateAndClone(command, haveCheck);
        if (attribute == null) {
            return new CalcLogicResult(ErrorCode.INVALID, engineBroker.getEnginePrefix()
                    + "：设置属性查找，校验或复制出错。 command=" + command);
        }
        attributeCacheMap.put(attribute.getName(), attribute);
        deviceCommand.putAttribute(attribute.getName(), attribute.getValue());
        // validateAndClone has already required a non-blank operation type. Without "I" the
        // attribute cannot go out alone, so the group command found for it alone names the device
        // command.
        if (!attribute.getOperationType().contains("I")) {
            // 有组命令，需要找到组命令名称
            List<String> attrList = new ArrayList<String>();
            attrList.add(command.getName());
            GroupCommand tmpGroupCommand = LogicEngineUtils.getGroupCommandByAttrList(deviceConfig.getGroupCommands(),
                    attrList);
            if (tmpGroupCommand == null) {
                return new CalcLogicResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix()
                        + "：属性的操作类型为组命令，但未找到组命令配置，请检查配置文件是否正确。" + " command="
                        + command + ", attribute=" + attribute);
            }
            deviceCommand.setGroupName(tmpGroupCommand.getName());
        }
        // Modifiers run on a copy of the live attributes, and their changes reach the cache
        // through mergeLogicResult.
        return mergeLogicResult(processModifyingLogic(cloneAttributeMap(), activeCautionList), command);
    }

    /**
     * 执行业务功能：查找并复制业务功能配置，缓存后生成业务功能指令。
     */
    private OperationResult calculateBusinessFunction(String name) {
        BusinessAttr businessAttr = businessAttrMap.get(name);
        if (businessAttr == null) {
            return new CalcLogicResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + "：未找到业务功能" + name);
        }
        // Value types must be "1", "2" or "3"; checkBusinessAttr only required them to be
        // non-empty.
        if (!checkValidValueType(businessAttr.getCmdPara().getBusinessAttrNameList())) {
            return new CalcLogicResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + "：配置文件ValueType配置错误");
        }
        // The started function is a clone, so the entry in businessAttrMap stays as configured.
        BusinessAttr cachedBusinessAttr = LogicEngineUtils.clone(businessAttr);
        if (cachedBusinessAttr == null) {
            return new CalcLogicResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + "：复制业务属性" + name + "失败");
        }
        businessAttrCacheRef.set(cachedBusinessAttr);

        return calculateBusinessAttr(name, cachedBusinessAttr);
    }

    private boolean checkValidValueType(BusinessAttrName[] businessAttrNameList) {
        List<String> valueTypeList = Arrays.asList(new String[] { "1", "2", "3" });
        for (BusinessAttrName businessAttrName : businessAttrNameList) {
            if (!valueTypeList.contains(businessAttrName.getValueType())) {
                return false;
            }
        }
        return true;
    }

    private OperationResult calculateBusinessAttr(String name, BusinessAttr businessAttr) {
        // The old command cache is cleared first, so after a failure no command is cached while
        // businessAttrCacheRef still holds the started function.
        businessCommandCacheRef.set(null);
        DeviceCommand tmpDeviceCommand = new DeviceCommand();
        tmpDeviceCommand.setGroupName(businessAttr.getCmdPara().getCmdName());
        // Every entry starts with its default value; type "2" entries switch to the attribute's
        // stored display value when there is one, and fail the start only when both are missing.
        // Example: a type "2" entry "temp" with default "" and stored value "26" is sent as "26".
        for (BusinessAttrName businessAttrName : businessAttr.getCmdPara().getBusinessAttrNameList()) {
            tmpDeviceCommand.putAttribute(businessAttrName.getName(), businessAttrName.getDefaultValue());
            if ("2".equals(businessAttrName.getValueType())) {
                if (attributeMap.containsKey(businessAttrName.getName()) && attributeMap.get(businessAttrName.getName()).getValue() != null) {
                    tmpDeviceCommand.putAttribute(businessAttrName.getName(), attributeMap.get(businessAttrName.getName()).getValue());
                } else if (CommonHelper.isEmpty(businessAttrName.getDefaultValue())) {
                    // 上报值与首选值都为空，启动失败
                    Log.logger().info("{}: 业务功能{},属性{}为设备上报属性，首选值与上报值都为空，启动失败！", engineBroker.getEnginePrefix(), businessAttr.getName(),
                            businessAttrName.getName());
                    return new CalcLogicResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + "：启动业务功能" + name + "失败");
                }
            }

        }
        businessCommandCacheRef.set(tmpDeviceCommand);
        return new CalcLogicResult(ErrorCode.SUCCESS, engineBroker.getEnginePrefix() + "：启动业务功能" + name + "成功");
    }

    /**
     * 场景2 Command:非业务，非中控，未手动，指令缓存空，缓存map非空
     * 场景3 Command:非业务，手动，指令缓存空，缓存map空
     * 
     * @param deviceCommand deviceCommand
     * @param command command
     * @param haveCheck 是否需要校验
     * @return 是否成功
     */
    private CalcLogicResult calculateExistCommand(DeviceCommand deviceCommand, Command command, boolean haveCheck) {
        Attribute attribute = validateAndClone(command, haveCheck);
        if (attribute == null) {
            return new CalcLogicResult(ErrorCode.INVALID, engineBroker.getEnginePrefix()
                    + "：设置属性查找，校验或复制出错。 command=" + command);
        }
        // 能与已有指令合并为组命令时按组命令处理，
        // 否则必须能找到包含这些属性的拆分器
        Set<String> tmpSet = deviceCommand.getAttrNameSet();
        // Example: with "temp" already pending and "mode" added, a group command found for [temp,
        // mode] names the command; otherwise a splitter whose parts include both names must exist,
        // or the command is refused and the caches stay unchanged.
        List<String> tmpList = new ArrayList<String>(tmpSet);
        tmpList.add(command.getName());
        GroupCommand tmpGroupCommand = LogicEngineUtils.getGroupCommandByAttrList(deviceConfig.getGroupCommands(),
                tmpList);
        if (tmpGroupCommand != null) {
            attributeCacheMap.put(attribute.getName(), attribute);
            deviceCommand.setGroupName(tmpGroupCommand.getName());
            deviceCommand.putAttribute(attribute.getName(), attribute.getValue());

        } else {
            Splitter splitter = searchSplitter(tmpList);
            if (splitter == null) {
                return new CalcLogicResult(ErrorCode.FAILURE, engineBroker.getEnginePrefix() + "已存在缓存指令 deviceCommand="
                        + deviceCommand + "，且不能与当前指令合并为组命令。" + " command=" + command + ", attribute=" + attribute);
            }
            attributeCacheMap.put(attribute.getName(), attribute);

            deviceCommand.putAttribute(attribute.getName(), attribute.getValue());
        }
        return mergeLogicResult(processModifyingLogic(cloneAttributeMap(), activeCautionList), command);
    }

    /**
     * 1. 在下发属性缓存中找属性； 2. 在属性映射中找； 3. 找原始配置项；
     * 找到后校验并复制，复制的属性使用指令中的值。
     * 
     * @param command 指令数据
     * @param haveCheck 是否校验数据
     * @return 属性对象
     */
    private Attribute validateAndClone(Command command, boolean haveCheck) {
        // The attribute cache comes first, so a later command in the same calculation sees ranges
        // and values set earlier in it; the live map and then the configuration are the fallbacks.
        Attribute attr = attributeCacheMap.get(command.getName());
        if (attr == null) {
            attr = getAttributeByName(command.getName());
        }
        if (attr == null) {
            attr = getInitAttrByName(command.getName());
        }
        // The command's manual flag decides whether writability is checked.
        if (!validateCommand(attr, command, command.isManual(), haveCheck)) {
            return null;
        }
        Attribute attrClone = LogicEngineUtils.clone(attr);
        // 需要采用新的属性值，不能使用已有的。可能属性相同，但属性值不同，导致logic异常。
        if (attrClone != null) {
            attrClone.setValue(command.getValue());
        }
        return attrClone;
    }

    private CalcLogicResult mergeLogicResult(CalcLogicResult result, Command command) {
        // Modifier changes are cached only for names not already present, so a value the user set
        // earlier in this calculation is not replaced by a computed one; the new result lists
        // every cached attribute, not only this step's changes.
        if (result.isSuccessful()) {
            // 把改变的属性都缓存起来，防止界面属性状态还原
            for (Attribute attr : result.getChangedAttrSet()) {
                if (!attributeCacheMap.containsKey(attr.getName())) {
                    attributeCacheMap.put(attr.getName(), attr);
                }
            }
            // mergedAttrMap包含用户选择项和智控计算项
            result = new CalcLogicResult(ErrorCode.SUCCESS, engineBroker.getEnginePrefix() + "：下发属性计算完成。");
            result.getChangedAttrSet().addAll(attributeCacheMap.values());
        }
        return result;
    }

    private Splitter searchSplitter(List<String> tmpList) {
        // The first splitter whose parts contain all the names is returned; null entries are
        // skipped.
        List<Splitter> splitters = this.deviceConfig.getSplitters();
        if (splitters == null || splitters.isEmpty()) {
            return null;
        }
        for (Splitter splitter : splitters) {
            if (splitter == null) {
                continue;
            }
            if (splitter.getAttrNames().containsAll(tmpList)) {
                return splitter;
            }
        }
        return null;
    }

    Queue<DeviceCommand> prepareDeviceCommand() {
        // Throws when calculate has not built a command.
        DeviceCommand deviceCommand = deviceCommandRef.get();
        if (deviceCommand == null)
            throw new NullPointerException(engineBroker.getEnginePrefix() + "：指令为空");

        AdditionalCommands commands = searchMatchedConstraint(deviceCommand);

        Queue<DeviceCommand> queue = new LinkedList<DeviceCommand>();

        // 无补丁。检查或补齐流程都只需要返回简单的标准命令集。
        if (commands == null) {
            queue.offer(processStandardCommand(deviceCommand));
        }
        // 有补丁，则需要检查或者补齐
        else {
            // Once a constraint applies, the pending command is dropped and rebuilt from the
            // merged list, without range or writability checks.
            clearDeviceCommand();

            // 新合并的命令需要走一遍新规则的计算，相当于把下发指令和补足的命令一起发送到逻辑引擎计算。
            List<Command> mergeCommands = mergeAdditionalCommands(deviceCommand, commands, false);

            AtomicReference<DeviceCommand> deviceCommandRef = new AtomicReference<DeviceCommand>();

            CalcLogicResult result = null;
            // The index advances only after a successful merge, so a command that cannot join the
            // current batch causes the batch to be emitted and then starts a fresh one. Example:
            // with [a, b, c], where a and b share a group command and c fits neither, a and b
            // build one command, c fails and {a, b} is emitted, then c builds and emits a second.
            for (int i = 0; i < mergeCommands.size(); ) {
                Command mergeCommand = mergeCommands.get(i);
                result = calculateInternal(deviceCommandRef, mergeCommand, false);
                // deviceCommand指令已达到目标，或者已是最后一个指令。
                if (!result.isSuccessful() || ++i == mergeCommands.size()) {
                    deviceCommand = deviceCommandRef.getAndSet(null);
                    // An empty batch means the first command of that batch failed, so the result's
                    // extra data is put into the exception.
                    if (deviceCommand.attributes().isEmpty())
                        throw new RuntimeException(engineBroker.getEnginePrefix() + " 使用附加指令补全控制逻辑后，重新计算指令失败： "
                                + result.getExtraData());
                    // 处理标准指令。
                    deviceCommand = processStandardCommand(deviceCommand);
                    queue.offer(deviceCommand);
                }
            }
        }
        // Split parts are joined into their composite attributes only after all batches are built.
        return handleAttrMerge(queue);
    }

    /**
     * 补丁指令的值不在当前值域内时，按原始配置的列表项把值换成对应的编码（无编码时用数据值）。
     */
    private void reviseAdditionalCommandForCode(List<Command> mergeCommands) {
        if (mergeCommands == null || mergeCommands.size() == 0)
            return;
        for (Command mergeCommand : mergeCommands) {
            if (mergeCommand == null || mergeCommand.getName() == null || mergeCommand.getValue() == null)
                continue;
            Attribute attr = attributeCacheMap.get(mergeCommand.getName());
            if (attr == null) {
                attr = getAttributeByName(mergeCommand.getName());
            }
            if (attr == null) {
                attr = getInitAttrByName(mergeCommand.getName());
            }
            if (attr == null) {
                // Throws for a patch command naming no known attribute.
                throw new IllegalArgumentException(engineBroker.getEnginePrefix() + ":在配置文件中无法找到属性" + mergeCommand.getName());
            }

            ValueRange valueRange = attr.getValueRange();
            if (valueRange == null) {
                continue;
            }
            String[] codes = attr.getCode();
            boolean hasCode = (codes != null && codes.length > 0);
            boolean isList = (ValueRange.Type.LIST == valueRange.getType());
            String value = mergeCommand.getValue();
            // Only LIST attributes that have device codes are revised, and only when the value
            // lies outside the current range, for example after a modifier removed it; the
            // configured list is then searched so the value can still be sent. Example: a
            // configured item with data "on" and code "1" turns "on" into "1".
            if (isList && hasCode && !ValueRangeUtils.contains(attr.getValueRange(), value)) {
                Attribute attrTem = getInitAttrByName(attr.getName());
                if (attrTem == null || attrTem.getValueRange() == null) {
                    continue;
                }
                ValueRange.DataItem dataItem = LogicEngineUtils.getDataItem(attrTem.getValueRange().getDataList(), value);
                if (dataItem == null) {
                    continue;
                }
                if (dataItem.getCode() != null) {
                    mergeCommand.setValue(dataItem.getCode());
                } else {
                    mergeCommand.setValue(dataItem.getData());
                }
            }
        }
    }

    Queue<DeviceCommand> prepareBusinessFunctionCommand() {
        BusinessAttr businessAttr = businessAttrCacheRef.get();
        DeviceCommand deviceCommand = businessCommandCacheRef.get();
        if (businessAttr == null || deviceCommand == null) {
            throw new NullPointerException(engineBroker.getEnginePrefix() + ":业务功能指令为空");
        }
        AdditionalCommands commands = searchMatchedConstraint(deviceCommand);
        Queue<DeviceCommand> queue = new LinkedList<DeviceCommand>();
        // 无补丁。检查或补齐流程都只需要返回简单的标准命令集。
        if (commands == null) {
            queue.offer(processStandardCommand(deviceCommand));
        }
        // 有补丁，则需要检查或者补齐
        else {
            // When a constraint applies, the business caches are cleared, so the function has to
            // be started again before another send.
            clearBusinessFunctionCache();
            // 新合并的命令需要走一遍新规则的计算，相当于把下发指令和补足的命令一起发送到逻辑引擎计算。
            List<Command> mergeCommands = mergeAdditionalCommands(deviceCommand, commands, true);
            AtomicReference<DeviceCommand> deviceCommandRef = new AtomicReference<DeviceCommand>();
            for (int index = 0; index < mergeCommands.size(); ) {
                // As in prepareDeviceCommand, the index does not advance when a command cannot
                // join the current batch, so that command starts the next one.
                boolean calculateResult = calculateBusinessDeviceCommand(mergeCommands.get(index), deviceCommandRef);
                // deviceCommand指令已达到目标，或者已是最后一个指令。
                if (!calculateResult || ++index == mergeCommands.size()) {
                    // 处理标准指令。
                    queue.offer(processStandardCommand(deviceCommandRef.getAndSet(null)));
                }
            }
        }
        return handleAttrMerge(queue);
    }

    /**
     * 业务功能独立于物模型，需要独立计算成组命令和拆分器，另外界面不需要展示补丁的值
     * 
     * @param mergeCommand 待合并的指令
     * @param deviceCommandRef 正在组装的设备指令
     * @return 是否能合并到当前设备指令中
     */
    private boolean calculateBusinessDeviceCommand(Command mergeCommand, AtomicReference<DeviceCommand> deviceCommandRef) {
        // Business commands use neither attributeCacheMap nor the modifiers, only the working
        // attribute configuration. A first command is either accepted or throws: an unknown
        // attribute or a missing group command raises an exception instead of returning false.
        boolean isFirstCommand = false;
        if (deviceCommandRef.get() == null) {
            deviceCommandRef.set(new DeviceCommand());
            isFirstCommand = true;
        }

        DeviceCommand deviceCommand = deviceCommandRef.get();
        if (isFirstCommand) {
            deviceCommand.putAttribute(mergeCommand.getName(), mergeCommand.getValue());
            Set<String> tmpSet = deviceCommand.getAttrNameSet();
            Attribute attribute = attributeMap.get(mergeCommand.getName());
            if (attribute == null) {
                throw new NullPointerException(engineBroker.getEnginePrefix() + ":下发业务功能，未找到配置属性" + mergeCommand.getName());
            }
            if (!attribute.getOperationType().contains("I")) {
                // 有组命令，需要找到组命令名称
                GroupCommand tmpGroupCommand = LogicEngineUtils.getGroupCommandByAttrList(deviceConfig.getGroupCommands(), tmpSet);
                if (tmpGroupCommand == null) {
                    throw new RuntimeException(engineBroker.getEnginePrefix() + ":下发业务功能，未找到属性" + mergeCommand.getName() + "的组命令配置");
                }
                deviceCommand.setGroupName(tmpGroupCommand.getName());
            }
        } else { // 不是第一个拆分的指令，需要从上个指令中找组名取值
            // A later command joins only through a group command found for the grown name list or
            // a splitter containing all of them; false leaves the current command untouched.
            Set<String> tmpSet = deviceCommand.getAttrNameSet();
            List<String> tmpList = new ArrayList<String>(tmpSet);
            tmpList.add(mergeCommand.getName());
            GroupCommand tmpGroupCommand = LogicEngineUtils.getGroupCommandByAttrList(deviceConfig.getGroupCommands(), tmpList);
            if (tmpGroupCommand != null) {
                deviceCommand.setGroupName(tmpGroupCommand.getName());
                deviceCommand.putAttribute(mergeCommand.getName(), mergeCommand.getValue());
            } else {
                Splitter splitter = searchSplitter(tmpList);
                if (splitter == null) { // 不能组合
                    return false;
                } else {
                    deviceCommand.putAttribute(mergeCommand.getName(), mergeCommand.getValue());
                }
            }
        }
        return true;
    }

    private Queue<DeviceCommand> handleAttrMerge(Queue<DeviceCommand> queue) {
        List<Splitter> splittersList = deviceConfig.getSplitters();
        if (splittersList == null || splittersList.isEmpty()) {
            // 无拆分器，不处理
            Log.logger().info("mergeSplitterAttr, 未配置需要拆分的属性，无需解析");
            return queue;
        }
        // <attrName, splitter>
        Map<String, Splitter> splitterMap = obtainMapSplitterMap(splittersList);
        // 剔除修正指令集
        Queue<DeviceCommand> tmp = trimCommandQueue(queue, splitterMap);
        for (DeviceCommand cmd : tmp) {
            Set<String> removeSet = new LinkedHashSet<String>(); // 待移除指令属性集合
            Map<String, String> backupValueMap = null;
            Map<String, String> valueMapTmp = cmd.attributes();
            Set<String> keySet = new LinkedHashSet<String>(valueMapTmp.keySet());
            // Example, for parts without codes: a splitter "timer" with separator "," and parts
            // [hour, minute]; a command holding hour "8" while minute's stored value is "30" gets
            // timer "8,30", and hour and minute are removed. Parts already folded into a composite
            // are skipped.
            for (String key : keySet) {
                // 已处理
                if (removeSet.contains(key)) {
                    continue;
                }
                // 当前属性键不在拆分器中，不处理
                if (!splitterMap.containsKey(key)) {
                    continue;
                }

                Splitter splitter = splitterMap.get(key);
                // 校验拆分器
                if (!checkSplitterValid(splitter)) {
                    // An invalid splitter stops all merging and returns the trimmed queue, so this
                    // and later commands keep their parts separate.
                    return tmp;
                }

                List<String> tmpAttrNames = splitter.getAttrNames();
                // 初始化备份属性 Map
                backupValueMap = getBackupValueMap(tmpAttrNames);
                // 合并并获取目标属性的值
                String targetValue = mergeAttrValue(tmpAttrNames, valueMapTmp, backupValueMap, splitter.getSeparator());
                cmd.putAttribute(splitter.getDeviceAttrName(), targetValue);
                // 添加至待移除指令属性集合
                removeSet.addAll(tmpAttrNames);
            }
            // Removal waits until the keys have been walked; the composite key is removed only if
            // it is also a part name.
            for (String key : removeSet) {
                valueMapTmp.remove(key);
            }
        }
        return tmp;
    }

    /**
     * 校验拆分器的有效性
     * 
     * @param splitter 待校验的 Splitter 对象
     * @return 是否有效
     */
    private boolean checkSplitterValid(Splitter splitter) {
        // Valid means a non-blank separator, a non-blank composite name and parts that are all
        // attributes of the working map; an empty part list passes.
        if (CommonHelper.isBlank(splitter.getSeparator())) {
            return false;
        }

        if (CommonHelper.isBlank(splitter.getDeviceAttrName())) {
            return false;
        }

        if (!splitter.getAttrNames().isEmpty()) {
            for (String attrName : splitter.getAttrNames()) {
                if (!attributeMap.containsKey(attrName)) {
                    return false;
                }
            }
        }

        Log.logger().warn("checkSplitterValid, Splitter is valid.");
        return true;
    }

    /**
     * 剔除修正指令集
     * 
     * @param queue 原始指令集
     * @param splitterMap 拆分器 Map
     * @return 整理后的指令集
     */
    private Queue<DeviceCommand> trimCommandQueue(Queue<DeviceCommand> queue, Map<String, Splitter> splitterMap) {
        // With fewer than two commands there is nothing to fold.
        if (queue.size() < 2) {
            return queue;
        }

        Set<DeviceCommand> completedCommands = new HashSet<DeviceCommand>();
        Queue<DeviceCommand> tmp = new LinkedList<DeviceCommand>();
        // Commands already folded into another are skipped, grouped commands not yet handled are
        // kept as they are, and for an ungrouped command the first key belonging to a splitter
        // decides which splitter gathers the missing parts.
        for (DeviceCommand deviceCommand : queue) {
            // 已处理的指令，直接跳过
            if (completedCommands.contains(deviceCommand)) {
                continue;
            }

            // 非拆分指令，直接封装
            if (UpDeviceHelper.isNotBlank(deviceCommand.getGroupName())) {
                tmp.add(deviceCommand);
                completedCommands.add(deviceCommand);
                continue;
            }

            // 寻找当前指令中是否存在拆分属性类型
            Splitter splitter = null;
            Map<String, String> attributes = deviceCommand.getAttributes();
            for (String key : attributes.keySet()) {
                splitter = splitterMap.get(key);
                if (splitter == null) {
                    continue;
                }
                break;
            }

            // 查找该拆分属性类型的补丁指令，加入该指令集
            if (splitter != null) {
                // completeSplitCommand marks the commands it draws from, and grouped ones it
                // passes, as handled, so the loop skips them afterwards and they are not added to
                // the returned queue.
                completeSplitCommand(deviceCommand, splitter, queue, completedCommands);
            }
            tmp.add(deviceCommand);
            completedCommands.add(deviceCommand);
        }
        return tmp;
    }

    /**
     * 查找属性拆分需要的补丁指令，插入指令原指令当中
     * 
     * @param basicCommand 拆分指令集合
     * @param splitter 拆分器
     * @param queue 所有指令集合
     * @param completedCommands 已经处理过的补丁指令
     */
    private void completeSplitCommand(DeviceCommand basicCommand, Splitter splitter, Queue<DeviceCommand> queue,
            Set<DeviceCommand> completedCommands) {
        // 当前指令所有属性名称
        Set<String> commandAttrSet = basicCommand.getAttrNameSet();
        // 组装拆分器必须的属性名称
        List<String> splitterAttrs = splitter.getAttrNames();
        // 缺失的拆分属性名称
        Set<String> commandLackAttr = new HashSet<String>();
        // Only parts absent from the base command are sought; when it already holds all of them
        // nothing is searched.
        for (String splitterAttr : splitterAttrs) {
            if (commandAttrSet.contains(splitterAttr)) {
                continue;
            }
            commandLackAttr.add(splitterAttr);
        }

        if (commandLackAttr.isEmpty()) {
            return;
        }

        // Each unhandled ungrouped command gives the missing parts it holds to the base command
        // and is then marked handled, so its other attributes are not added to the returned queue;
        // grouped commands met here are marked handled as well.
        for (DeviceCommand deviceCommand : queue) {
            // 已处理的指令，直接跳过
            if (completedCommands.contains(deviceCommand)) {
                continue;
            }

            // 组命令指令，加入已处理集合，跳过
            if (UpDeviceHelper.isNotBlank(deviceCommand.getGroupName())) {
                completedCommands.add(deviceCommand);
                continue;
            }

            // 检查普通命令，将其中缺失的拆分属性合并到当前指令
            Map<String, String> attributes = deviceCommand.getAttributes();
            for (String key : attributes.keySet()) {
                if (commandLackAttr.contains(key) && !commandAttrSet.contains(key)) {
                    basicCommand.putAttribute(key, attributes.get(key));
                    completedCommands.add(deviceCommand);
                }
            }
        }
    }

    /**
     * 给 Splitter(拆分器) 转 Map
     * 
     * @param splittersList 拆分器 List
     * @return 属性名到拆分器的映射
     */
    private Map<String, Splitter> obtainMapSplitterMap(List<Splitter> splittersList) {
        // Keys are part names; a part named by two splitters maps to the later one, and blank
        // names are ignored.
        Map<String, Splitter> splittersMap = new HashMap<String, Splitter>();
        for (Splitter splitter : splittersList) {
            if (splitter == null) {
                continue;
            }

            List<String> tmpAttrNames = splitter.getAttrNames();
            for (String attrName : tmpAttrNames) {
                if (CommonHelper.isBlank(attrName)) {
                    continue;
                }
                // <attrName, splitter>
                splittersMap.put(attrName, splitter);
            }
        }
        return splittersMap;
    }

    /**
     * 合并属性值
     * 
     * @param tmpAttrNames 拆分内容存储的属性字段名称
     * @param primeValueMap 下发指令的属性字段值 Map
     * @param deputyValueMap 关联字段的字段值 Map
     * @param separator 内置的分隔符
     * @return 合并后的值
     */
    private String mergeAttrValue(List<String> tmpAttrNames, Map<String, String> primeValueMap,
            Map<String, String> deputyValueMap, String separator) {
        // Values come from the command first, then from the backup map; a part with no value is
        // left out along with its separator, so later parts shift left. Example: parts [h, m, s]
        // with h "8" in the command, m "30" in the backup and s absent give "8,30".
        StringBuilder stringBuilder = new StringBuilder();
        for (String name : tmpAttrNames) {
            String value = null;
            if (primeValueMap.containsKey(name)) {
                value = primeValueMap.get(name);
            } else {
                value = deputyValueMap.get(name);
            }

            if (value != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(separator);
                }
                stringBuilder.append(value);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 获取初始化备份 Map
     * 
     * @param tmpAttrNames 拆分内容存储的属性字段名称
     * @return 备份属性值 Map
     */
    private Map<String, String> getBackupValueMap(List<String> tmpAttrNames) {
        // Each part's backup is its stored value, else its default, converted by convertCommand,
        // so the key is the converted name: the first code, or the attribute name when there are
        // no codes. Unknown parts are skipped.
        Map<String, String> backupValueMap = new HashMap<String, String>();
        for (String name : tmpAttrNames) {
            Attribute attr = getAttributeByName(name);

            if (attr == null) {
                attr = getInitAttrByName(name);
            }
            if (attr == null) {
                continue;
            }

            String tmpDefaultValue = null;
            if (attr.getValue() != null) {
                tmpDefaultValue = attr.getValue();
            } else {
                tmpDefaultValue = attr.getDefaultValue();
            }

            Command command = convertCommand(attr, tmpDefaultValue);
            backupValueMap.put(command.getName(), command.getValue());
        }
        return backupValueMap;
    }

    private List<Constraint> getMostMatchConstraints(List<Constraint> constraintList, DeviceCommand deviceCommand) {
        // Sorted in place on the configuration's list; a constraint is kept only when its pending
        // condition matches the command and its report value matches the device state the broker
        // holds.
        Collections.sort(constraintList);
        List<Constraint> listResult = new ArrayList<Constraint>();
        for (Constraint constraint : constraintList) {
            PendingCondition pendingCondition = constraint.getPendingCondition();
            if (!ConditionMatcher.match(pendingCondition, deviceCommand, engineBroker))
                continue;
            ReportValue reportValue = constraint.getReportValue();
            if (!ReportValueMatcher.match(reportValue, engineBroker))
                continue;
            listResult.add(constraint);
        }
        Log.logger().info("{}, 获取匹配的补丁, Constraint={}", engineBroker.getEnginePrefix(), listResult);
        return listResult;
    }

    /**
     * 寻找合适的补丁最优解
     * 1.无补丁，则返回null;
     * 2.只有1个补丁，则直接返回;
     * 3.有多个补丁，且均匹配上，则:
     * a.按照条件复杂度进行降序排列，复杂度各不相同时返回最高的补丁;
     * b.如果存在复杂度相同的补丁，则:
     * 如果这些补丁不带上报要求，直接返回第一个;
     * 否则按上报要求排序，返回排列后的第一个;
     * 
     * @param deviceCommand 待下发的设备指令
     * @return 匹配的补丁指令，可能为null
     */

    private AdditionalCommands searchMatchedConstraint(DeviceCommand deviceCommand) {
        List<Constraint> constraints = deviceConfig.getConstraints();
        if (constraints == null) {
            Log.logger().warn("{}, 0.搜索匹配度高的补丁命令，未配置补丁命令，返回Command=null.", engineBroker.getEnginePrefix());
            return null;
        }
        List<Constraint> matchedConstraints = getMostMatchConstraints(constraints, deviceCommand);
        if (matchedConstraints.isEmpty()) {
            Log.logger().warn("{}, 1.搜索匹配的补丁命令, 未找到匹配的补丁命令, 返回Command=null.", engineBroker.getEnginePrefix());
            return null;
        }
        if (matchedConstraints.size() == 1) {
            AdditionalCommands additionalCommands = matchedConstraints.get(0).getAdditionalCommands();
            Log.logger().info("{}, 2.搜索匹配度高的补丁命令, 只有1个, 返回Command={}.", engineBroker.getEnginePrefix(),
                    additionalCommands);
            return additionalCommands;
        }
        List<PendingCondition> listPendingCondition = new ArrayList<PendingCondition>();
        List<ReportValue> listReportValue = new ArrayList<ReportValue>();
        // A constraint's condition and report value both map back to it, so whichever list decides
        // picks its constraint; a constraint with neither is never chosen once two or more match.
        Map<Object, Constraint> mapConstraint = new HashMap<Object, Constraint>();
        for (Constraint constraint : matchedConstraints) {
            PendingCondition pendingCondition = constraint.getPendingCondition();
            if (pendingCondition != null) {
                listPendingCondition.add(pendingCondition);
                mapConstraint.put(pendingCondition, constraint);
            }
            ReportValue reportValue = constraint.getReportValue();
            if (reportValue != null) {
                listReportValue.add(reportValue);
                mapConstraint.put(reportValue, constraint);
            }
        }

        if (!listPendingCondition.isEmpty()) {
            // 收集复杂度相同的条件
            final Set<PendingCondition> equalComplexityCondition = new TreeSet<PendingCondition>();

            // Orders conditions by complexity, highest first, and records any two it compares and
            // finds equal, so a tie anywhere among the matches, not only at the top, hands the
            // choice to the report values. The TreeSet uses natural order, so PendingCondition has
            // to be comparable.
            Collections.sort(listPendingCondition, new Comparator<PendingCondition>() {

                @Override
                public int compare(PendingCondition p1, PendingCondition p2) {
                    if (p1.getConditionComplexity() == p2.getConditionComplexity()) {
                        equalComplexityCondition.add(p1);
                        equalComplexityCondition.add(p2);
                    }
                    return p2.getConditionComplexity() - p1.getConditionComplexity();
                }
            });

            // Example: complexities 3 and 2 record no tie, so the constraint with complexity 3
            // wins; complexities 2, 2 and 1 record a tie.
            if (equalComplexityCondition.isEmpty()) {
                AdditionalCommands additionalCommands = mapConstraint.get(listPendingCondition.get(0))
                        .getAdditionalCommands();
                Log.logger().info("{}, 3.搜索匹配度高的补丁命令，返回Command={}.", engineBroker.getEnginePrefix(), additionalCommands);
                return additionalCommands;
            }

            // With a tie, the report value first in ReportValue's natural order decides; if no
            // matched constraint has one, the highest-complexity condition wins.
            if (!listReportValue.isEmpty()) {
                Collections.sort(listReportValue);
                AdditionalCommands additionalCommands = mapConstraint.get(listReportValue.get(0)).getAdditionalCommands();
                Log.logger().info("{}, 4.搜索匹配度高的补丁命令，返回Command={}.", engineBroker.getEnginePrefix(), additionalCommands);
                return additionalCommands;
            } else {
                AdditionalCommands additionalCommands = mapConstraint.get(listPendingCondition.get(0))
                        .getAdditionalCommands();
                Log.logger().info("{}, 5.搜索匹配度高的补丁命令，返回Command={}.", engineBroker.getEnginePrefix(), additionalCommands);
                return additionalCommands;
            }
        }
        // Reached when two or more constraints match but none has a pending condition.
        Log.logger().warn("{}, 6.搜索匹配度高的补丁命令，返回Command=null.", engineBroker.getEnginePrefix());
        return null;
    }

    /**
     * @param deviceCommand 原设备指令
     * @param additionalCommands 补丁指令
     * @param isBusinessFunction 是否是业务功能
     * @return 按合并方式合并后的指令列表
     */
    private List<Command> mergeAdditionalCommands(DeviceCommand deviceCommand, AdditionalCommands additionalCommands,
                                                  boolean isBusinessFunction) {
        // The pending command's attributes become commands in its map's iteration order.
        List<Command> newStandardCommands = new ArrayList<Command>();
        for (Map.Entry<String, String> entry : deviceCommand.getAttributes().entrySet()) {
            newStandardCommands.add(new Command(entry.getKey(), entry.getValue()));
        }
        List<Command> normalCommands = new ArrayList<Command>();
        if (additionalCommands.getCommands() != null) {
            // 补丁指令统一以非手动方式下发
            for (Command command : additionalCommands.getCommands()) {
                // Patch commands are copied, so revising their values never changes the configured
                // AdditionalCommands.
                normalCommands.add(new Command(command.getName(), command.getValue(), false));
            }
        }
        // Only device commands have patch values revised to codes; business commands skip this.
        if (!isBusinessFunction) {
            reviseAdditionalCommandForCode(normalCommands);
        }
        List<Command> mergeCommands = new ArrayList<Command>();
        // REPLACE sends only the patch for device commands but keeps the business function's own
        // attributes first; PREPEND puts the patch before the pending attributes, APPEND after
        // them; any other merge type ignores the patch.
        switch (additionalCommands.getMergeType()) {
            case REPLACE:
                if (isBusinessFunction) {
                    mergeCommands.addAll(newStandardCommands);
                }
                mergeCommands.addAll(normalCommands);
                break;
            case PREPEND:
                mergeCommands.addAll(normalCommands);
                mergeCommands.addAll(newStandardCommands);
                break;
            case APPEND:
                mergeCommands.addAll(newStandardCommands);
                mergeCommands.addAll(normalCommands);
                break;
            default:
                mergeCommands.addAll(newStandardCommands);
                break;
        }

        return mergeCommands;
    }

    private DeviceCommand processStandardCommand(DeviceCommand deviceCommand) {
        // Example: a group command "setMode" with code "G1" and attributes [mode, temp], given a
        // command holding only mode, yields group name "G1" with mode converted and temp filled
        // from its cached, stored or default value.
        DeviceCommand processedCommand = new DeviceCommand();
        Map<String, String> mapAttrValue = deviceCommand.getAttributes();
        GroupCommand groupCommand = LogicEngineUtils.getGroupCommandByName(deviceConfig.getGroupCommands(),
                deviceCommand.getGroupName());
        List<String> mappedAttrNames = null;
        // 可以不是组命令、属性的独立下发。但此时，应该只有一个参数
        if (groupCommand == null) {
            mappedAttrNames = new ArrayList<String>(mapAttrValue.keySet());
            // Several attributes without a group command are allowed only when one splitter holds
            // all of them, since handleAttrMerge later joins them into one composite.
            if (mapAttrValue.size() != 1 && searchSplitter(mappedAttrNames) == null) {
                throw new RuntimeException(engineBroker.getEnginePrefix() + "：单命令模式，多个参数异常。 deviceCommand="
                        + deviceCommand);
            }
        }
        // 组命令. 必须是组命令
        else {
            if (!CommonHelper.isBlank(groupCommand.getCode()))
                processedCommand.setGroupName(groupCommand.getCode());
            else
                processedCommand.setGroupName(groupCommand.getName());
            // The group's full attribute list is sent, not only the names in the command.
            mappedAttrNames = groupCommand.getAttrNameList();
        }

        Map<String, String> mapStdValue = convertAttributeCommands(mappedAttrNames, mapAttrValue);
        processedCommand.putAttributes(mapStdValue);
        return processedCommand;
    }

    DeviceCommand prepareQueryCommand(String name, String value) {
        // Builds a one-attribute command straight from the working map, bypassing both caches; it
        // checks the operation type and range but not writability.
        Attribute attr = getAttributeByName(name);
        if (attr == null) {
            Log.logger().warn("prepareQueryCommand： failed，无法获取指定的属性'{}'", name);
            return null;
        }
        if (CommonHelper.isBlank(attr.getOperationType())) {
            Log.logger().warn("prepareQueryCommand： failed，下发属性'{}'不可写，或缺少操作类型，attribute={}", name, attr);
            return null;
        }
        if (!ValueRangeUtils.contains(attr.getValueRange(), value)) {
            Log.logger().warn("prepareQueryCommand： failed，下发属性'{}'的值'{}'超出取值范围", name, value);
            return null;
        }

        String tmpGroupName = null;
        if (!attr.getOperationType().contains("I")) {
            // 有组命令，需要找到组命令名称
            List<String> attrList = new ArrayList<String>();
            attrList.add(name);
            GroupCommand tmpGroupCommand = LogicEngineUtils.getGroupCommandByAttrList(deviceConfig.getGroupCommands(),
                    attrList);
            if (tmpGroupCommand == null) {
                Log.logger().warn("prepareQueryCommand： failed，不能以单命令下发属性'{}'", name);
                return null;
            }
            tmpGroupName = tmpGroupCommand.getName();
        }
        // The value is converted to device form, and the name to the attribute's device name.
        Command command = convertCommand(attr, value);
        DeviceCommand deviceCommand = new DeviceCommand();
        deviceCommand.setGroupName(tmpGroupName);
        deviceCommand.putAttribute(command.getName(), command.getValue());
        return deviceCommand;
    }

    private Map<String, String> convertAttributeCommands(List<String> names, Map<String, String> mapValues) {
        Map<String, String> mapStdValue = new HashMap<String, String>();

        // Names resolve through the cache, the working map and then the configuration, and an
        // unknown name throws. A missing value falls back to the stored value, then the default,
        // and result keys are converted names.
        for (String name : names) {
            Attribute attr = attributeCacheMap.get(name);
            if (attr == null) {
                attr = getAttributeByName(name);
            }
            if (attr == null) {
                attr = getInitAttrByName(name);
            }
            if (attr == null) {
                throw new IllegalArgumentException(engineBroker.getEnginePrefix() + ":在配置文件中无法找到属性" + name);
            }
            String value = mapValues.get(name);
            if (value == null) {
                if (attr.getValue() != null) {
                    value = attr.getValue();
                } else {
                    value = attr.getDefaultValue();
                }
            }
            Command command = convertCommand(attr, value);
            mapStdValue.put(command.getName(), command.getValue());
        }
        return mapStdValue;
    }

    /**
     * 将属性和显示值转换为设备实际的属性名和值。
     * 
     * @param attr 属性
     * @param value 显示值
     * @return 标准指令
     */
    private Command convertCommand(Attribute attr, String value) {
        // The device name is the first code, or the attribute name when there are no codes. For
        // LIST, the matched item's data becomes its code when it has one, and an attribute with
        // several codes uses the code at the item's index. Example: codes [c1, c2] and items
        // [{data "a"}, {data "b", code "1"}] turn "b" into c2="1". An unmatched LIST value is sent
        // unchanged, STEP values go through transformForActual, and other types pass through.
        String[] codes = attr.getCode();
        String code = (codes != null && codes.length > 0) ? codes[0] : attr.getName();
        ValueRange valueRange = attr.getValueRange();
        // List类型属性的变换。
        if (ValueRange.Type.LIST == valueRange.getType()) {
            ValueRange.DataItem[] dataItems = valueRange.getDataList();
            ValueRange.DataItem selected = LogicEngineUtils.getDataItem(dataItems, value);
            int index = LogicEngineUtils.getDataItemIndex(dataItems, selected);
            if (selected != null) {
                if (codes != null && codes.length > 1 && index < codes.length)
                    code = codes[index];
                value = selected.getCode() != null ? selected.getCode() : selected.getData();
            }
        }
        // Step类型的变换。
        else if (ValueRange.Type.STEP == valueRange.getType()) {
            value = transformForActual(valueRange, value);
        }
        return new Command(code, value);
    }

    void clearDeviceCommand() {
        // Both caches are cleared together, so the next calculate starts a fresh command with no
        // remembered attributes.
        deviceCommandRef.set(null);
        attributeCacheMap.clear();
    }

    List<BusinessAttr> getBusinessFunctionList() {
        // The list is new but holds the map's own BusinessAttr objects.
        return new ArrayList<BusinessAttr>(businessAttrMap.values());
    }

    void clearBusinessFunctionCache() {
        businessAttrCacheRef.set(null);
        businessCommandCacheRef.set(null);
    }

    List<DeviceAttribute> getBusinessFunctionCachedAttributes() {
        // A snapshot of the started function's command; empty before a successful start.
        List<DeviceAttribute> list = new ArrayList<DeviceAttribute>();
        if (businessCommandCacheRef.get() != null) {

            Map<String, String> map = businessCommandCacheRef.get().attributes();
            for (String key : map.keySet()) {
                list.add(new DeviceAttribute(key, map.get(key)));
            }
        }

        return list;
    }

    BusinessAttr getStartedBusinessFunction() {
        return businessAttrCacheRef.get();
    }

    private void updateValueRangeDescription(ValueRange valueRange,HashMap<String,String> valueRangeDescHashMap) {

        ValueRange.DataItem[] dataItemList =  valueRange.getDataList();
        if (dataItemList != null && dataItemList.length > 0) {
            // 准备替换后的描述。
            for (ValueRange.DataItem dataItem: dataItemList) {
                if (dataItem != null) {
                    String dataKey = dataItem.getData();
                    if (dataKey != null && valueRangeDescHashMap.containsKey(dataKey)) {
                        String newDesc = valueRangeDescHashMap.get(dataKey);
                        if (newDesc != null && !newDesc.isEmpty()) {
                            dataItem.setDesc(newDesc);
                        }
                    }
                }
            }
        }
    }

    UpDeviceOfflineCause getUpDeviceOfflineCause() {
        return offlineCauseAtomicReference.get();
    }

    void setUpDeviceOfflineCause(UpDeviceOfflineCause upDeviceOfflineCause) {
        offlineCauseAtomicReference.set(upDeviceOfflineCause);
    }
}
