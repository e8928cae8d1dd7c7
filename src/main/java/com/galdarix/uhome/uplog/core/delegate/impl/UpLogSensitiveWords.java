/*
 * Masks the values of sensitive keys in a log message before it is written. Each key and its
 * separator are kept, and six asterisks take the place of the value. A null message, an empty one,
 * or one with no match is returned as the same object.
 */
package com.galdarix.uhome.uplog.core.delegate.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 敏感词过滤：令牌、密码、密钥、手机号等键的值以 ****** 代替。
 * 支持 key=value、key:value 与 JSON 的 "key":"value" 写法。
 */
public class UpLogSensitiveWords {
    private static final String MASK = "******";
    /**
     * The match is case-insensitive. Group 1 keeps an optional quote, the key, the separator and
     * an opening quote. Group 2 is the value, which runs up to a quote, comma, ampersand,
     * whitespace or closing brace, so "token=abc&x=1" becomes "token=******&x=1". The \b stops
     * keys such as mytoken from matching.
     */
    private static final Pattern SENSITIVE = Pattern.compile(
            "(?i)(\"?\\b(?:access_?token|refresh_?token|token|password|passwd|pwd|secret|mobile|phone)\"?\\s*[:=]\\s*\"?)([^\",&\\s}]+)");

    public String replaceSensitiveWords(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }
        Matcher matcher = SENSITIVE.matcher(message);
        if (!matcher.find()) {
            return message;
        }
        StringBuffer buffer = new StringBuffer(message.length());
        do {
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(matcher.group(1) + MASK));
        } while (matcher.find());
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
