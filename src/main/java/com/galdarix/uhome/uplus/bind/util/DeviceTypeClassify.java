/*
 * Derives one-byte classification codes from a hex type-id string of at least 30 characters. The
 * bytes are read at different offsets depending on whether the id starts with "0". Invalid or
 * short ids give -1.
 */
package com.galdarix.uhome.uplus.bind.util;

import android.text.TextUtils;

public class DeviceTypeClassify {

    /**
     * False for any id that yields -1, since -1 is none of the three codes.
     */
    public static boolean isWashMachineByTypeId(String typeId) {
        int classifyCode = getDeviceClassifyCodeByTypeId(typeId);
        return classifyCode == 0x04 || classifyCode == 0x05 || classifyCode == 0x31;
    }

    /**
     * Joins two adjacent hex fields into one byte: the first is shifted left, the second is
     * shifted right, and the sum is masked to 8 bits. For example, with positions 14 and 2 on "01"
     * followed by "40", this gives (1<<2)+(0x40>>6)=5. With positions 16 and 1 on "3" followed by
     * "1", it gives 0x30+1=0x31.
     */
    private static int parseTypeIdByte(String typeId, int positionOne, int lenOne, int moveLeftTwo, int moveRightTwo){
        int first = Integer.parseInt(typeId.substring(positionOne, positionOne + lenOne), 16) << moveLeftTwo;
        int second = Integer.parseInt(typeId.substring(positionOne + lenOne, positionOne + lenOne + lenOne), 16) >> moveRightTwo;
        return (first + second) & 0XFF;
    }

    /**
     * 根据TypeId获取设备类型code
     *
     * @param typeId 类型id
     * @return 响应classifyId
     */
    public static int getDeviceClassifyCodeByTypeId(String typeId) {
        int classifyCode = -1;
        if (!isLetterDigit(typeId)) {
            return classifyCode;
        }
        // The length check guarantees every substring used below stays within bounds.
        if (TextUtils.isEmpty(typeId) || typeId.length() < 30) {
            return classifyCode;
        }
        if (typeId.startsWith("0")) {
            classifyCode = parseTypeIdByte(typeId, 14, 2, 0x02, 0x06);
        } else {
            classifyCode = parseTypeIdByte(typeId, 16, 1, 0x04, 0x00);
        }
        return classifyCode;
    }

    /**
     * 根据TypeId获取设备类型中类code
     *
     * @param typeId 类型id
     * @return 响应classifyId
     */
    public static int getDeviceClassifyMiddleCodeByTypeId(String typeId) {
        int classifyCode = -1;
        if(!isLetterDigit(typeId)){
            return classifyCode;
        }
        if (TextUtils.isEmpty(typeId) || typeId.length() < 30) {
            return classifyCode;
        }

        // These offsets are two characters after the main-code offsets, so they read the field
        // that follows that code.
        if(typeId.startsWith("0")){
            classifyCode = parseTypeIdByte(typeId, 16, 2, 0x02, 0x06);
        }else{
            classifyCode = parseTypeIdByte(typeId, 18, 1, 0x04, 0x00);
        }
        return classifyCode;
    }

    //判断是否是十六进制字符串
    public static boolean isLetterDigit(String str) {
        if(TextUtils.isEmpty(str)){
            return false;
        }
        String regex = "^[a-f0-9A-F]+$";
        return str.matches(regex);
    }
}
