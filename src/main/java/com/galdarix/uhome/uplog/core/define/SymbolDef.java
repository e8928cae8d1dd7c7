package com.galdarix.uhome.uplog.core.define;

/**
 * 日志文件写入相关的符号定义。
 */
public interface SymbolDef {
}
