/*
 * Models the set of values a setting may take and builds it from an org.json object.
 * ValueRange.fromJson reads a type tag and an item list, parses a nested step object only for the
 * STEP or STEPPROP tags, and reads time and date bounds for every tag. Each nested holder has its
 * own fromJson, value-based equals and hashCode, and a clone. ValueRange.clone clones each holder,
 * so the copy can be changed without touching the source, except for the list items, which both
 * share. Transform is parsed either through its fromJson or through a Gson deserializer, and both
 * return null when either coefficient is blank.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;
import com.galdarix.uhome.uplus.logic.validation.NotEmpty;
import com.galdarix.uhome.uplus.logic.validation.ValidRange;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 可取值范围
 */
public class ValueRange implements Cloneable, Serializable {

    /**
     * Tag that ValueRange.fromJson checks to pick a nested holder: STEP fills dataStep, STEPPROP
     * fills dataStepProp, and every other constant leaves both null, while dataList, dataTime and
     * dataDate are read for every tag.
     */
    public static enum Type {
        NONE, LIST, STEP, TIME, DATE, STEPPROP
    }

    /**
     * One entry of the item list; every field is a plain string copied from the JSON key of the
     * same name.
     */
    public static class DataItem implements Cloneable, Serializable {
        @NotEmpty(message = "ValueRange.DataItem中的date不能为空")
        private String data;

        private String desc;

        private String code;

        private String valSupport;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValSupport() {
            return valSupport;
        }

        public void setValSupport(String valSupport) {
            this.valSupport = valSupport;
        }

        @Override
        public String toString() {
            return "DataItem{" +
                    "data='" + data + '\'' +
                    ", desc='" + desc + '\'' +
                    ", code='" + code + '\'' +
                    ", valSupport='" + valSupport + '\'' +
                    '}';
        }

        /**
         * Object.clone is enough because the only fields are immutable strings, and the class
         * implements Cloneable, so super.clone does not throw.
         */
        @Override
        protected DataItem clone() throws CloneNotSupportedException {
            return (DataItem) super.clone();
        }

        /**
         * All four strings take part null-safely through Objects.equals, and hashCode hashes the
         * same four, so equal items always have equal hashes.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass rather than instanceof, so an instance of a subclass never equals a plain
            // DataItem.
            if (o == null || getClass() != o.getClass()) return false;
            DataItem dataItem = (DataItem) o;
            return Objects.equals(data, dataItem.data) &&
                    Objects.equals(desc, dataItem.desc) &&
                    Objects.equals(code, dataItem.code) &&
                    Objects.equals(valSupport, dataItem.valSupport);
        }

        @Override
        public int hashCode() {
            return Objects.hash(data, desc, code, valSupport);
        }

        /**
         * Returns null for a null input rather than an empty item; keys are copied as read, with
         * no check here that data is non-empty.
         */
        public static DataItem fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            DataItem dataItem = new DataItem();
            dataItem.setData(UPJSONParser.optString(jsonObject, "data"));
            dataItem.setDesc(UPJSONParser.optString(jsonObject, "desc"));
            dataItem.setCode(UPJSONParser.optString(jsonObject, "code"));
            dataItem.setValSupport(UPJSONParser.optString(jsonObject, "valSupport"));
            return dataItem;
        }
    }

    /**
     * Bounds and step of a STEP range, kept as strings; the dataType annotation lists Integer and
     * Double as its allowed values, and transform is the only mutable nested object, which is why
     * clone copies it.
     */
    public static class DataStep implements Cloneable, Serializable {
        @NotEmpty(message = "ValueRange.DataStep中的dataType不能为空")
        @ValidRange(message = "ValueRange.DataStep中的dataType只能为Integer,Double其中之一", valueRange = "Integer,Double")
        private String dataType;

        @NotEmpty(message = "ValueRange.DataStep中的minValue不能为空")
        private String minValue;

        @NotEmpty(message = "ValueRange.DataStep中的maxValue不能为空")
        private String maxValue;

        @NotEmpty(message = "ValueRange.DataStep中的step不能为空")
        private String step;
        //如果存在transform，将需要被转化
        private Transform transform;
        private String fallback;

        private String unit;

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getMinValue() {
            return minValue;
        }

        public void setMinValue(String minValue) {
            this.minValue = minValue;
        }

        public String getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(String maxValue) {
            this.maxValue = maxValue;
        }

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public Transform getTransform() {
            return transform;
        }

        public void setTransform(Transform transform) {
            this.transform = transform;
        }

        public String getFallback() {
            return fallback;
        }
        public void setFallback(String fallback) {
            this.fallback = fallback;
        }

        public String getUnit() {
            return this.unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        @Override
        public String toString() {
            return "DataStep{" +
                    "dataType='" + dataType + '\'' +
                    ", minValue='" + minValue + '\'' +
                    ", maxValue='" + maxValue + '\'' +
                    ", step='" + step + '\'' +
                    ", transform=" + transform +
                    ", fallback='" + fallback + '\'' +
                    ", unit='" + unit + '\'' +
                    '}';
        }

        /**
         * Transform is cloned as well, so changing k or c on the copy's transform leaves the
         * source unchanged; the string fields are immutable and can stay shared.
         */
        @Override
        protected DataStep clone() throws CloneNotSupportedException {
            DataStep dataStep = (DataStep) super.clone();
            dataStep.transform = transform != null ? transform.clone() : null;
            return dataStep;
        }

        /**
         * Seven fields are compared, transform through Transform.equals, so two steps holding
         * equal but distinct Transform objects are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DataStep dataStep = (DataStep) o;
            return Objects.equals(dataType, dataStep.dataType) &&
                    Objects.equals(minValue, dataStep.minValue) &&
                    Objects.equals(maxValue, dataStep.maxValue) &&
                    Objects.equals(step, dataStep.step) &&
                    Objects.equals(transform, dataStep.transform) &&
                    Objects.equals(fallback, dataStep.fallback) &&
                    Objects.equals(unit, dataStep.unit);
        }

        @Override
        public int hashCode() {
            return Objects.hash(dataType, minValue, maxValue, step, transform, fallback, unit);
        }


        /**
         * Builds the step from keys of the same names; transform ends up null whenever
         * Transform.fromJson returns null, that is for a null nested object or a blank
         * coefficient. The numeric strings are neither parsed nor compared, so a minValue larger
         * than maxValue passes through unchanged.
         */
        public static DataStep fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            DataStep dataStep = new DataStep();
            dataStep.setDataType(UPJSONParser.optString(jsonObject, "dataType"));
            dataStep.setMinValue(UPJSONParser.optString(jsonObject, "minValue"));
            dataStep.setMaxValue(UPJSONParser.optString(jsonObject, "maxValue"));
            dataStep.setStep(UPJSONParser.optString(jsonObject, "step"));
            dataStep.setFallback(UPJSONParser.optString(jsonObject, "fallback"));
            dataStep.setUnit(UPJSONParser.optString(jsonObject, "unit"));
            dataStep.setTransform(Transform.fromJson(UPJSONParser.optJSONObject(jsonObject, "transform")));
            return dataStep;
        }

    }

    /**
     * Same shape as DataStep, but with minProp and maxProp strings where DataStep holds literal
     * bounds; ValueRange.fromJson fills it only when the type tag is STEPPROP.
     */
    public static class DataStepProp implements Cloneable, Serializable {
        @NotEmpty(message = "ValueRange.DataStepProp中的dataType不能为空")
        @ValidRange(message = "ValueRange.DataStepProp中的dataType只能为Integer,Double其中之一", valueRange = "Integer,Double")
        private String dataType;

        @NotEmpty(message = "ValueRange.DataStepProp中的minProp不能为空")
        private String minProp;

        @NotEmpty(message = "ValueRange.DataStepProp中的maxProp不能为空")
        private String maxProp;

        @NotEmpty(message = "ValueRange.DataStepProp中的step不能为空")
        private String step;
        //如果存在transform，将需要被转化
        private Transform transform;
        private String fallback;

        private String unit;

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getMinProp() {
            return minProp;
        }

        public void setMinProp(String minProp) {
            this.minProp = minProp;
        }

        public String getMaxProp() {
            return maxProp;
        }

        public void setMaxProp(String maxProp) {
            this.maxProp = maxProp;
        }

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public Transform getTransform() {
            return transform;
        }

        public void setTransform(Transform transform) {
            this.transform = transform;
        }

        public String getFallback() {
            return fallback;
        }
        public void setFallback(String fallback) {
            this.fallback = fallback;
        }

        public String getUnit() {
            return this.unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        @Override
        public String toString() {
            return "DataStep{" +
                    "dataType='" + dataType + '\'' +
                    ", minProp='" + minProp + '\'' +
                    ", maxProp='" + maxProp + '\'' +
                    ", step='" + step + '\'' +
                    ", transform=" + transform +
                    ", fallback='" + fallback + '\'' +
                    ", unit='" + unit + '\'' +
                    '}';
        }

        /**
         * Mirrors DataStep.clone: transform is cloned so the two objects never share it, and a
         * null transform stays null.
         */
        @Override
        protected DataStepProp clone() throws CloneNotSupportedException {
            DataStepProp dataStepProp = (DataStepProp) super.clone();
            dataStepProp.transform = transform != null ? transform.clone() : null;
            return dataStepProp;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DataStepProp dataStepProp = (DataStepProp) o;
            return Objects.equals(dataType, dataStepProp.dataType) &&
                    Objects.equals(minProp, dataStepProp.minProp) &&
                    Objects.equals(maxProp, dataStepProp.maxProp) &&
                    Objects.equals(step, dataStepProp.step) &&
                    Objects.equals(transform, dataStepProp.transform) &&
                    Objects.equals(fallback, dataStepProp.fallback) &&
                    Objects.equals(unit, dataStepProp.unit);
        }

        /**
         * Hashes exactly the seven fields that equals compares, transform through
         * Transform.hashCode, keeping equal objects' hashes equal.
         */
        @Override
        public int hashCode() {
            return Objects.hash(dataType, minProp, maxProp, step, transform, fallback, unit);
        }


        /**
         * Reads the same keys as DataStep.fromJson except minProp and maxProp, and it is handed
         * the object under the "dataStep" key, so a JSON carrying only minValue and maxValue there
         * does not fill the two props from them.
         */
        public static DataStepProp fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            DataStepProp dataStep = new DataStepProp();
            dataStep.setDataType(UPJSONParser.optString(jsonObject, "dataType"));
            dataStep.setMinProp(UPJSONParser.optString(jsonObject, "minProp"));
            dataStep.setMaxProp(UPJSONParser.optString(jsonObject, "maxProp"));
            dataStep.setStep(UPJSONParser.optString(jsonObject, "step"));
            dataStep.setFallback(UPJSONParser.optString(jsonObject, "fallback"));
            dataStep.setUnit(UPJSONParser.optString(jsonObject, "unit"));
            dataStep.setTransform(Transform.fromJson(UPJSONParser.optJSONObject(jsonObject, "transform")));
            return dataStep;
        }

    }

    /**
     * Pair of coefficient strings attached to a step; both parsers in this class refuse an
     * instance where either is blank, so one built through them has both set, while the setters
     * accept anything.
     */
    public static class Transform implements Cloneable, Serializable {
        private String k;//比例系数
        private String c;//校正系数

        public String getK() {
            return k;
        }

        public void setK(String k) {
            this.k = k;
        }

        public String getC() {
            return c;
        }

        public void setC(String c) {
            this.c = c;
        }

        @Override
        public String toString() {
            return "Transform{" +
                    "k='" + k + '\'' +
                    ", c='" + c + '\'' +
                    '}';
        }

        /**
         * Plain Object.clone suffices since both fields are immutable strings.
         */
        @Override
        protected Transform clone() throws CloneNotSupportedException {
            return (Transform) super.clone();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Transform transform = (Transform) o;
            return Objects.equals(k, transform.k) &&
                    Objects.equals(c, transform.c);
        }

        @Override
        public int hashCode() {
            return Objects.hash(k, c);
        }

        /**
         * The object is built first and checked afterwards; when CommonHelper.isBlank reports k or
         * c, a warning is logged and null is returned instead, which leaves the owning step
         * without a transform rather than failing its parse.
         */
        public static Transform fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            Transform transform = new Transform();
            transform.setK(UPJSONParser.optString(jsonObject, "k"));
            transform.setC(UPJSONParser.optString(jsonObject, "c"));
            if (CommonHelper.isBlank(transform.getK()) || CommonHelper.isBlank(transform.getC())) {
                Log.logger().warn(" >> Transform's K or C is blank.");
                return null;
            }
            return transform;
        }
    }

    /**
     * Gson hook for Transform that applies the same blank-coefficient rule as Transform.fromJson,
     * for input read through Gson rather than org.json.
     */
    public static class TransformDeserializer implements JsonDeserializer<Transform> {
        @Override
        public Transform deserialize(JsonElement json, java.lang.reflect.Type adapter, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object,
            // so a transform given as an array or primitive fails the whole Gson parse instead of
            // yielding null.
            JsonObject jsonObject = json.getAsJsonObject();
            // A fresh Gson, not the context, does the field binding: if this deserializer is
            // registered for Transform, context.deserialize would call it again and recurse, so
            // the object is turned back into text and parsed by the new instance.
            Transform transform = new Gson().fromJson(jsonObject.toString(), Transform.class);
            if (CommonHelper.isBlank(transform.getK()) || CommonHelper.isBlank(transform.getC())) {
                Log.logger().warn(" >> Transform's K or C is blank.");
                return null;
            }
            return transform;
        }
    }

    /**
     * Format plus hour, minute and second bounds of a TIME range; the bounds are ints, so they can
     * never be null and an unset bound reads as 0, the same as an explicit 0.
     */
    public static class DataTime implements Cloneable, Serializable {
        @NotEmpty(message = "ValueRange.DataTime中的format不能为空")
        private String format;
        private int minHour;
        private int maxHour;
        private int minMinute;
        private int maxMinute;
        private int minSecond;
        private int maxSecond;

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public int getMinHour() {
            return minHour;
        }

        public void setMinHour(int minHour) {
            this.minHour = minHour;
        }

        public int getMaxHour() {
            return maxHour;
        }

        public void setMaxHour(int maxHour) {
            this.maxHour = maxHour;
        }

        public int getMinMinute() {
            return minMinute;
        }

        public void setMinMinute(int minMinute) {
            this.minMinute = minMinute;
        }

        public int getMaxMinute() {
            return maxMinute;
        }

        public void setMaxMinute(int maxMinute) {
            this.maxMinute = maxMinute;
        }

        public int getMinSecond() {
            return minSecond;
        }

        public void setMinSecond(int minSecond) {
            this.minSecond = minSecond;
        }

        public int getMaxSecond() {
            return maxSecond;
        }

        public void setMaxSecond(int maxSecond) {
            this.maxSecond = maxSecond;
        }

        @Override
        public String toString() {
            return "DataTime{" +
                    "format='" + format + '\'' +
                    ", minHour=" + minHour +
                    ", maxHour=" + maxHour +
                    ", minMinute=" + minMinute +
                    ", maxMinute=" + maxMinute +
                    ", minSecond=" + minSecond +
                    ", maxSecond=" + maxSecond +
                    '}';
        }

        @Override
        protected DataTime clone() throws CloneNotSupportedException {
            return (DataTime) super.clone();
        }

        /**
         * Primitive bounds are compared with != first and format last with Objects.equals; any
         * single mismatch returns false.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DataTime dataTime = (DataTime) o;
            if (minHour != dataTime.minHour || maxHour != dataTime.maxHour || minMinute != dataTime.minMinute ||
                    maxMinute != dataTime.maxMinute || minSecond != dataTime.minSecond || maxSecond != dataTime.maxSecond ||
                    !Objects.equals(format, dataTime.format))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(format, minHour, maxHour, minMinute, maxMinute, minSecond, maxSecond);
        }


        /**
         * Each bound is read with 0 as its default, so
         * {"format":"HH:mm","maxHour":23,"maxMinute":59} leaves minHour, minMinute and both second
         * bounds at that default while maxHour is 23 and maxMinute 59.
         */
        public static DataTime fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            DataTime dataTime = new DataTime();
            dataTime.setFormat(UPJSONParser.optString(jsonObject, "format"));
            dataTime.setMinHour(UPJSONParser.optInt(jsonObject, "minHour", 0));
            dataTime.setMaxHour(UPJSONParser.optInt(jsonObject, "maxHour", 0));
            dataTime.setMinMinute(UPJSONParser.optInt(jsonObject, "minMinute", 0));
            dataTime.setMaxMinute(UPJSONParser.optInt(jsonObject, "maxMinute", 0));
            dataTime.setMinSecond(UPJSONParser.optInt(jsonObject, "minSecond", 0));
            dataTime.setMaxSecond(UPJSONParser.optInt(jsonObject, "maxSecond", 0));
            return dataTime;
        }
    }

    /**
     * Format plus begin and end dates of a DATE range; the dates stay as text, and nothing here
     * parses them or checks that beginDate comes before endDate.
     */
    public static class DataDate implements Cloneable, Serializable {
        @NotEmpty(message = "ValueRange.DataDate中的format不能为空")
        private String format;
        @NotEmpty(message = "ValueRange.DataDate中的beginDate不能为空")
        private String beginDate;
        @NotEmpty(message = "ValueRange.DataDate中的endDate不能为空")
        private String endDate;

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(String beginDate) {
            this.beginDate = beginDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        @Override
        public String toString() {
            return "DataDate{" +
                    "format='" + format + '\'' +
                    ", beginDate='" + beginDate + '\'' +
                    ", endDate='" + endDate + '\'' +
                    '}';
        }

        @Override
        protected DataDate clone() throws CloneNotSupportedException {
            return (DataDate) super.clone();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DataDate dataDate = (DataDate) o;
            return Objects.equals(format, dataDate.format) &&
                    Objects.equals(beginDate, dataDate.beginDate) &&
                    Objects.equals(endDate, dataDate.endDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(format, beginDate, endDate);
        }


        /**
         * Copies the three keys as read; a null input gives null, so a ValueRange whose JSON has
         * no date object keeps dataDate null.
         */
        public static DataDate fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            DataDate dataDate = new DataDate();
            dataDate.setFormat(UPJSONParser.optString(jsonObject, "format"));
            dataDate.setBeginDate(UPJSONParser.optString(jsonObject, "beginDate"));
            dataDate.setEndDate(UPJSONParser.optString(jsonObject, "endDate"));
            return dataDate;
        }
    }

    /**
     * Set from optEnum with null as its fallback; when it is null, neither step branch of fromJson
     * runs, so both step holders stay null.
     */
    @NotEmpty(message = "ValueRange中的type不能为空")
    private Type type;

    /**
     * fromJson passes an empty array as the default rather than null, but setDataList accepts
     * null, and clone, equals, hashCode and toString all cope with a null array.
     */
    private DataItem[] dataList;

    /**
     * Only fromJson ties holders to the type; the setters store any combination, so a range can
     * carry a holder that its type does not select.
     */
    private DataStep dataStep;

    private DataStepProp dataStepProp;

    private DataTime dataTime;

    private DataDate dataDate;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Returns the stored array itself, so writing into it changes this range.
     */
    public DataItem[] getDataList() {
        return dataList;
    }

    public void setDataList(DataItem[] dataList) {
        this.dataList = dataList;
    }

    public DataStep getDataStep() {
        return dataStep;
    }

    public void setDataStep(DataStep dataStep) {
        this.dataStep = dataStep;
    }

    public DataStepProp getDataStepProp() {
        return dataStepProp;
    }

    public void setDataStepProp(DataStepProp dataStepProp) {
        this.dataStepProp = dataStepProp;
    }

    public DataTime getDataTime() {
        return dataTime;
    }

    public void setDataTime(DataTime dataTime) {
        this.dataTime = dataTime;
    }

    public DataDate getDataDate() {
        return dataDate;
    }

    public void setDataDate(DataDate dataDate) {
        this.dataDate = dataDate;
    }


    @Override
    public String toString() {
        return "ValueRange{" +
                "type='" + type + '\'' +
                ", dataList=" + Arrays.toString(dataList) +
                ", dataStep=" + dataStep +
                ", dataStepProp=" + dataStepProp +
                ", dataTime=" + dataTime +
                ", dataDate=" + dataDate +
                '}';
    }

    /**
     * Each nested holder is cloned on its own, DataStep and DataStepProp also copying their
     * transforms; dataList.clone copies only the array, so its DataItem elements remain shared
     * between original and copy.
     */
    @Override
    protected ValueRange clone() throws CloneNotSupportedException {
        ValueRange clone = (ValueRange) super.clone();
        clone.dataList = dataList != null ? dataList.clone() : null;
        clone.dataStep = dataStep != null ? dataStep.clone() : null;
        clone.dataStepProp = dataStepProp != null ? dataStepProp.clone() : null;
        clone.dataTime = dataTime != null ? dataTime.clone() : null;
        clone.dataDate = dataDate != null ? dataDate.clone() : null;
        return clone;
    }

    /**
     * type is compared with == since enum constants are singletons; dataList uses Arrays.equals,
     * so two distinct arrays with equal items in the same order match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ValueRange that = (ValueRange) o;
        return type == that.type &&
                Arrays.equals(dataList, that.dataList) &&
                Objects.equals(dataStep, that.dataStep) &&
                Objects.equals(dataStepProp, that.dataStepProp) &&
                Objects.equals(dataTime, that.dataTime) &&
                Objects.equals(dataDate, that.dataDate);
    }

    /**
     * dataList is kept out of Objects.hash, which would hash the array object by identity, and
     * mixed in with Arrays.hashCode so the hash follows the content comparison that equals makes.
     */
    @Override
    public int hashCode() {
        int result = Objects.hash(type, dataStep, dataStepProp, dataTime, dataDate);
        result = 31 * result + Arrays.hashCode(dataList);
        return result;
    }


    /**
     * Returns null for a null input; otherwise type is read first because the two step branches
     * depend on it, then the item list, then dataTime and dataDate for every type. Example:
     * {"type":"STEP","dataStep":{...}} fills dataStep and leaves dataStepProp null, while the same
     * JSON with "STEPPROP" fills dataStepProp from the identical object instead.
     */
    public static ValueRange fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ValueRange value = new ValueRange();
        value.setType(UPJSONParser.optEnum(jsonObject, "type", Type.class, null));
        // Each element is handed to DataItem.fromJson through the anonymous callback, and the
        // trailing new DataItem[0] is the default passed for when no list can be read.
        value.setDataList(UPJSONParser.optArray(jsonObject, "dataList", new UPJSONParser.UPJSONParserInterface<DataItem>() {
            @Override
            public DataItem andThen(JSONObject jsonObject) {
                return DataItem.fromJson(jsonObject);
            }
        }, new DataItem[0]));
        // A null type from the line above fails both == checks, so neither step holder is read and
        // no exception is raised.
        if (value.getType() == Type.STEP) {
            value.setDataStep(DataStep.fromJson(UPJSONParser.optJSONObject(jsonObject, "dataStep")));
        }
        // STEPPROP ranges are read from the same "dataStep" key
        if (value.getType() == Type.STEPPROP) {
            value.setDataStepProp(DataStepProp.fromJson(UPJSONParser.optJSONObject(jsonObject, "dataStep")));
        }
        // Read for every type, not only TIME and DATE, so a LIST range whose JSON also carries a
        // dataTime or dataDate object keeps it.
        value.setDataTime(DataTime.fromJson(UPJSONParser.optJSONObject(jsonObject, "dataTime")));
        value.setDataDate(DataDate.fromJson(UPJSONParser.optJSONObject(jsonObject, "dataDate")));
        return value;
    }
}
