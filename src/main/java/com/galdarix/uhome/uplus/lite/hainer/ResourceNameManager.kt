package com.galdarix.uhome.uplus.lite.hainer

import com.galdarix.uhome.uplus.resource.domain.UpResourceType

/**
 * @ClassName: ResourceNameManager
 * @Description: 资源名称管理类
 */
 object ResourceNameManager {

      //js 资源名称
      var JS_FILE_NAME: String = ""

      //js 文件类型
      var JS_FILE_TYPE: UpResourceType = UpResourceType.CONFIG_APP

      //配置资源名称
      var CONFIG_APP_FILE_NAME: String = ""

      //配置文件类型
      var CONFIG_APP_FILE_TYPE: UpResourceType = UpResourceType.CONFIG_APP
}
