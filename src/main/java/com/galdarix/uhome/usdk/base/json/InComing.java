package com.galdarix.uhome.usdk.base.json;

/**
 * Something that came in from a native library: a response ({@link BasicResp}) or a
 * notification ({@link BasicNotify}).
 */
public abstract class InComing {
}
