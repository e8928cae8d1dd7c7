package com.galdarix.uhome.uplus.logic.model.resource;

/**
 * 资源配置文件的元数据（LE侧）
 */
public class ResMetaData {
}
