package com.galdarix.uhome.upcloud.omsappapi;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.appserver.AppServerHeadersIniter;
import com.galdarix.uhome.upcloud.appserver.AppServerSignIniter;
import com.galdarix.uhome.upcloud.common.GsonConverterIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.ScalarsConverterIniter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 跟 OMS CLOUD 服务器建立连接。
 * <p>
 * 1. 添加消息头 {@link AppServerHeadersIniter} <br>
 * 2. 添加签名 {@link AppServerSignIniter} <br>
 * 3. 日志跟踪 {@link LoggingIniter} <br>
 * 4. 把服务器返回值转换成 RxJava Observable {@link RxJava2CallAdapterIniter} <br>
 * 5. 把服务器返回值转换成字符串 {@link ScalarsConverterIniter} <br>
 * 6. 把服务器 JSON 返回值转换成特定类型 {@link GsonConverterIniter} <br>
 */

public class OmsAppApiServer extends ApiServer
{
    @Override
    public List<String> getBaseUrlList()
    {
        // Only one base URL, so there is no alternative host to fall back to.
        return Collections.singletonList("https://api.example/omsappapi/");
    }
    
    @Override
    public List<Initer> getIniterList()
    {
        // Order follows the class comment: headers, then signature, then logging. If converter
        // factories are registered in list order, Scalars must precede Gson, because Retrofit asks
        // factories in order and Gson accepts any type.
        return Arrays.asList(
                new AppServerHeadersIniter(),
                new AppServerSignIniter(),
                new LoggingIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter()
        );
    }
}
