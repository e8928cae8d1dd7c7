package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.model.ValueRange;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 取值范围的判断与数值格式化。
 */
final class ValueRangeUtils {

    private ValueRangeUtils() {
    }

    static boolean contains(BigDecimal minValue, BigDecimal maxValue, BigDecimal value) {
        return value.compareTo(minValue) >= 0 && value.compareTo(maxValue) <= 0;
    }

    /**
     * LIST: the value is an item's data or code. STEP: a number within [min, max] on the step grid
     * counted from min. TIME: see contains(DataTime, String). A range without a type, or of another
     * type, accepts any value; a null value is never contained.
     */
    static boolean contains(ValueRange valueRange, String value) {
        if (value == null) {
            return false;
        }
        if (valueRange == null || valueRange.getType() == null) {
            return true;
        }
        switch (valueRange.getType()) {
            case LIST:
                return LogicEngineUtils.getDataItem(valueRange.getDataList(), value) != null;
            case STEP:
                return containsStep(valueRange.getDataStep(), value);
            case TIME:
                return contains(valueRange.getDataTime(), value);
            default:
                return true;
        }
    }

    private static boolean containsStep(ValueRange.DataStep dataStep, String value) {
        if (dataStep == null || !CommonHelper.isNumeric(value)
                || !CommonHelper.isNumeric(dataStep.getMinValue()) || !CommonHelper.isNumeric(dataStep.getMaxValue())) {
            return false;
        }
        BigDecimal min = new BigDecimal(dataStep.getMinValue());
        BigDecimal number = new BigDecimal(value);
        if (!contains(min, new BigDecimal(dataStep.getMaxValue()), number)) {
            return false;
        }
        if (!CommonHelper.isNumeric(dataStep.getStep())) {
            return true;
        }
        BigDecimal step = new BigDecimal(dataStep.getStep());
        return step.signum() == 0 || number.subtract(min).remainder(step).signum() == 0;
    }

    /**
     * A time "H:m" or "H:m:s" whose hour, minute and second lie within the configured bounds.
     */
    static boolean contains(ValueRange.DataTime dataTime, String value) {
        if (dataTime == null || CommonHelper.isBlank(value)) {
            return false;
        }
        String[] parts = value.trim().split(":");
        if (parts.length < 2 || parts.length > 3) {
            return false;
        }
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            int second = parts.length == 3 ? Integer.parseInt(parts[2]) : dataTime.getMinSecond();
            return hour >= dataTime.getMinHour() && hour <= dataTime.getMaxHour()
                    && minute >= dataTime.getMinMinute() && minute <= dataTime.getMaxMinute()
                    && second >= dataTime.getMinSecond() && second <= dataTime.getMaxSecond();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Integer steps give whole numbers; Double steps keep as many decimals as the step has.
     * Example: step "0.5" and 25 give "25.0"; dataType Integer and 25.000 give "25".
     */
    static String getValidString(ValueRange.DataStep dataStep, BigDecimal value) {
        int scale = 0;
        if ("Double".equalsIgnoreCase(dataStep.getDataType()) && CommonHelper.isNumeric(dataStep.getStep())) {
            scale = Math.max(new BigDecimal(dataStep.getStep()).scale(), 0);
        }
        return value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
