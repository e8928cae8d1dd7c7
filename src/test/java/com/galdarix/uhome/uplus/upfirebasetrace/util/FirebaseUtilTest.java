/*
 * Checks FirebaseUtil.verification, the test a trace event must pass before it is logged, by
 * breaking one rule at a time and comparing the error code and message returned. info folds each
 * TraceResult into ok or the code followed by the message, so an assertion shows which rule
 * tripped. attrs builds the attribute map from alternating key and value arguments.
 */
package com.galdarix.uhome.uplus.upfirebasetrace.util;

import static org.junit.Assert.assertEquals;

import com.galdarix.uhome.uplus.uptrace.UpEventTrace.TraceResult;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules an event must meet before it goes to Firebase; the first broken rule is reported.
 */
public class FirebaseUtilTest {

    /**
     * Expects an even number of arguments; a trailing key without a value throws
     * ArrayIndexOutOfBoundsException when keyValues[i + 1] is read.
     */
    private static Map<String, Object> attrs(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String info(String eventName, Map<String, Object> attrs) {
        TraceResult result = FirebaseUtil.INSTANCE.verification(eventName, attrs);
        return result.isSuccess ? "ok" : result.errorCode + " " + result.errorInfo;
    }

    @Test
    public void eventNamesAndParametersFollowFirebasesRules() {
        assertEquals("ok", info("Home_Click", attrs("category", "home", "label", "add")));
        assertEquals("ok", info("Home_PageStay", attrs("category", "home", "page_stay_time", 12L)));

        assertEquals("900003 非法参数错误：event_name不能为空或超过40个字符",
                info("A" + "b".repeat(35) + "_View", attrs("category", "home")));
        assertEquals("900003 非法参数错误：event_name必须以字母开头，并且只能使用字母、数字和下划线",
                info("9Home_View", attrs("category", "home")));
        assertEquals("900003 非法参数错误：event_name必须以_View、_Click或_PageStay结尾",
                info("Home_Open", attrs("category", "home")));
        assertEquals("900003 非法参数错误：Click类型的埋点必须设置category、label属性",
                info("Home_Click", attrs("category", "home")));
        assertEquals("900003 非法参数错误：PageStay类型的埋点必须设置category、pageStayTime属性",
                info("Home_PageStay", attrs("category", "home")));

        // category plus p0 to p24 makes 26 attributes, one over the limit of 25.
        Map<String, Object> many = attrs("category", "home");
        for (int i = 0; i < 25; i++) {
            many.put("p" + i, i);
        }
        assertEquals("900003 非法参数错误：属性的数量不能超过25个", info("Home_View", many));
        assertEquals("900003 非法参数错误：属性名称不能为空或超过40个字符",
                info("Home_View", attrs("category", "home", "k".repeat(41), 1)));
        assertEquals("900003 非法参数错误：属性值不能超过100个字符",
                info("Home_View", attrs("category", "home", "text", "v".repeat(101))));
        // only String values count towards the length rule
        assertEquals("ok", info("Home_View", attrs("category", "home", "count", 1234567890123L)));
    }

    @Test
    public void aCategoryThatIsNotTextIsReportedAsMissing() {
        assertEquals("900003 非法参数错误：View类型的埋点必须设置category属性",
                info("Home_View", attrs("category", 5)));
    }
}
