package com.galdarix.uhome.uplus.rust.resource.model

/**
 * 资源下载优先级
 *
 * @property Normal 普通优先级
 * @property High 高优先级
 */
class ResourceDownloadPriority private constructor() {
    /**
     * Any byte other than 1 is read as Normal by ResourceInfo.
     */
    companion object {
        /** 普通优先级 */
        const val Normal: Byte = 0

        /** 高优先级 */
        const val High: Byte = 1
    }
}
