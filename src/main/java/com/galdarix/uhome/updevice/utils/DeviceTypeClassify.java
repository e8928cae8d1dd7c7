package com.galdarix.uhome.updevice.utils;

public class DeviceTypeClassify {

    //洗衣机 滚筒（AQUA_WASHING_MACHINE）：0004 , 波轮（WASHING_MACHINE）：0005 , 双子双桶（TWINS_ROLLER_WASHER）：0031
    public static boolean isWashMachineByTypeId(String typeId) {
        int code = getDeviceClassifyCodeByTypeId(typeId);
        // The parsed byte is compared as hex, so "0031" means 0x31, which is 49.
        return code == 0x04/*"0004"*/ || code == 0x05/*"0005"*/
                || code == 0x31/*"0031"*/;
    }

    /**
     * 解析{@code typeId}得到分类码, 根据{@code startIndex}、{@code highPartLength}
     * 、{@code highBitShift}和{@code lowBitShift}的提供的数据, 最终的结果result =
     * ((highPart << highBitShift) + (lowPart >> lowBitShift)) & 0xFF
     *
     * @param typeId          设备唯一标识
     * @param startIndex      从typeId的startIndex开始读取highPartLength位, 表示8bit数据的高位
     * @param highPartLength  先读取highPartLength位, 再从后面读取同样长度的位数, 表示8bit数据的低位
     * @param highBitShift    高位部分左移的位数
     * @param lowBitShift     低位部分右移的位数
     * @return                解析得到的数据
     */
    private static int parseTypeIdByte(String typeId, int startIndex, int highPartLength, int highBitShift, int lowBitShift) {
        // Both slices are read as hex. Callers guarantee at least 30 characters, so the substrings
        // stay in range.
        int highPart = Integer.parseInt(typeId.substring(startIndex, startIndex + highPartLength), 16);
        int lowPart = Integer.parseInt(typeId.substring(startIndex + highPartLength, startIndex + highPartLength * 2), 16);
        // Example with length 2 and shifts 2 and 6: "0A","C0" gives ((10<<2)+(192>>6))&0xFF = 40+3
        // = 43. With length 1 and shifts 4 and 0: "3","1" gives 0x31.
        return ((highPart << highBitShift) + (lowPart >> lowBitShift)) & 0xFF;
    }

    /**
     * 获取设备分类码, 有分大类及小类，我们取大类
     *
     * @param typeId 设备typeId
     * @return 设备分类码, 非法的typeId返回-1
     */
    public static int getDeviceClassifyCodeByTypeId(final String typeId) {
        // Empty or non-hex input returns -1 here, which also keeps parseInt from failing later.
        if (!isLetterDigit(typeId)) {
            return -1;
        }
        int code = -1;
        // Ids shorter than 30 characters give -1. A leading "0" selects the two-character layout
        // at index 14; otherwise the one-character layout at index 16 is used.
        if (typeId.length() >= 30) {
            if (typeId.startsWith("0")) {
                code = parseTypeIdByte(typeId, 14, 2, 2, 6);
            } else {
                code = parseTypeIdByte(typeId, 16, 1, 4, 0);
            }
        }
        return code;
    }

    public static int getDeviceClassifyMiddleCodeByTypeId(String typeId) {
        if (!isLetterDigit(typeId)) {
            return -1;
        }
        int code = -1;
        if (typeId.length() >= 30) {
            if (typeId.startsWith("0")) {
                // Same layout as the major code, two characters further on.
                code = parseTypeIdByte(typeId, 16, 2, 2, 6);
            } else {
                code = parseTypeIdByte(typeId, 18, 1, 4, 0);
            }
        }
        return code;
    }

    /**
     * 判断是否只包含数字和字母(0-9和a-f或者A-F)
     *
     * @param str 输入字符串
     * @return 若输入值为空或包含上述范围以外的字符, 返回false;
     * 否则返回true
     */
    public static boolean isLetterDigit(final String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        // matches() requires the whole string to match, and both letter cases are accepted.
        String regEx = "^[a-f0-9A-F]+$";//只要里面包含上述范围以外的字符，就返回false
        return str.matches(regEx);
    }
}
