/*
 * Lists the server environments the resource module can target, each carrying a short name string
 * that getEnvName returns.
 */
package com.galdarix.uhome.uplus.resource.config;

/**
 * 服务环境
 */
public enum UpResourceServerEnv {
    UpRequestEnvProduction("product"),                     //生产环境
    UpRequestEnvTest("test"),                              //测试环境
    UpRequestEnvOthers("others");                          //其他

    private String envName;

    UpResourceServerEnv(String envName) {
        this.envName = envName;
    }

    public String getEnvName() {
        return this.envName;
    }

}
