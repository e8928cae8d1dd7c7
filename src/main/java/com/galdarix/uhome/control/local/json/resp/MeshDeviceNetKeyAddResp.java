package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Mesh设备添加netkey 应答
 * <p>
 *     json 对象字段:
 *     sn 标识一个json命令
 *     errNo 命令执行的错误值. 0:成功
 *     reason    命令执行失败时的原因描述
 * </p>
 */
public class MeshDeviceNetKeyAddResp extends BasicResp {
}
