package com.galdarix.uhome.uplus.foundation.family;

/**
 * 功能描述：房间类
 */

public interface Room {
    /**
     * 获取房间id
     *
     * @return id
     */
    String getId();

    /**
     * 获取房间名称
     *
     * @return name
     */
    String getName();

    /**
     * 获取房间类型
     *
     * @return type
     */
    String getType();

    /**
     * 获取房间排序编号
     *
     * @return sortCode
     */
    String getSortCode();

    /**
     * 获取创建时间
     *
     * @return createTime
     */
    String getCreateTime();

    /**
     * 获取所在楼层的id
     *
     * @return floorId
     */
    String getFloorId();

    /**
     * 获取楼层的排序编号
     *
     * @return floorOrderId
     */
    String getFloorOrderId();

    /**
     * 获取房间标签
     *
     * @return label
     */
    String getLabel();

    /**
     * 获取房间卡片logo
     *
     * @return logo
     */
    String getLogo();

    /**
     * 获取房间大图片
     *
     * @return image
     */
    String getImage();


}
