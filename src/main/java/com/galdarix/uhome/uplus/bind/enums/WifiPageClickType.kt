package com.galdarix.uhome.uplus.bind.enums

/**
 * 绑定页面编辑Wifi页面的点击类型
 *
 */
enum class WifiPageClickType {
    /**
     * 无任何点击类型
     */
    NONE,

    /**
     * "下一步"按钮点击
     */
    NEXT_BUTTON,

    /**
     * wifi名称"连接Wifi"检索点击
     */
    WIFI_NAME_HINT_VIEW,

    /**
     * wifi名称输入区域点击
     */
    WIFI_NAME_VIEW,
}
