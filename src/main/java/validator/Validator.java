package validator;

import java.util.regex.Pattern;

public class Validator {

    private static final String REGEX_USERNAME = "^\\w+([.+-]\\w+)*@\\w+([.-]\\w+)*(\\.\\w{2,5})+$";
    private static final String REGEX_PHONE = "^1[0-9]{10}$";

    /**
     * 是否是邮箱地址
     *
     * @param str 输入框字符串
     * @return true 为邮箱地址，否则为false
     */
    public static boolean isEmail(String str) {
        return matches(REGEX_USERNAME, str);
    }

    /**
     * 是否是有效邮箱地址
     *
     * @param str 输入框字符串
     * @return true 为有效邮箱地址，否则为false
     */
    public static boolean isValidEmail(String str) {
        return matches(REGEX_USERNAME, str);
    }

    /**
     * 是否是有效的用户名
     *
     * @param username 输入框字符串
     * @return true 为有效用户名，否则为false
     */
    public static boolean isValidUsername(String username) {
        return isLengthInRange(3, 15, username) && hasNoSpecialChars(username);
    }

    /**
     * 是否是有效的中国电话号码
     *
     * @param phoneNumber 输入框字符串
     * @return true 为有效手机号码，否则为false
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        return matches(REGEX_PHONE, phoneNumber);
    }

    /**
     * 判断是否是有效的密码
     *
     * @param password 输入框字符串
     * @return true 为有效密码，否则为false
     */
    public static boolean isValidPassword(String password) {
        return isLengthInRange(6, 20, password);
    }

    /**
     * 是否是强密码
     *
     * @param str 包括数字,大写小写的complex format
     * @return true 为强密码，否则为false
     */
    public static boolean isStrongPassword(String str) {
        String regex = "^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{6,16}$";
        return matches(regex, str);
    }

    /**
     * 是否是数字的字符串
     *
     * @param str 数字的字符串
     * @return true 数字，否则为false
     */
    public static boolean isNumeric(String str) {
        String regex = "[0-9]*";
        return matches(regex, str);
    }

    /**
     * 是否没有特殊字符
     *
     * @param str 要判断的字符串
     * @return true 表示没有特殊字符，否则为false
     */
    public static boolean hasNoSpecialChars(String str) {
        String regex = "[^'\"\\-\\/:;*?<>|%&#+]{1,}";
        return matches(regex, str);
    }

    /**
     * 字符串的长度是否在指定的闭区间内
     *
     * @param minLength 最小长度
     * @param maxLength 最大长度
     * @param str       判断字符串
     * @return true 字符串长度在[minLength, maxLength]
     */
    public static boolean isLengthInRange(int minLength, int maxLength, String str) {
        return ((str.length() >= minLength) && (str.length() <= maxLength));
    }


    public static boolean isNullOrEmpty(Object object) {
        return object == null || object.equals("");
    }

    /**
     * 字符串是否完全匹配正则表达式
     *
     * @param regex 正则表达式
     * @param input 要判断的字符串
     * @return true 完全匹配，否则为false
     */
    public static boolean matches(String regex, CharSequence input) {
        return Pattern.compile(regex).matcher(input).matches();
    }

}
