package account;

import android.content.Context;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.TypeReference;
import com.galdarix.library.sumhttp.bean.dto.BindResultDTO;
import com.galdarix.library.sumhttp.response.TypedResponse;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;
import java.util.Map;

/**
 * The account session of the SDK's cloud calls: the access token the last sign-in or account reply
 * gave.
 */
public class AccountManager {

    private volatile String accessToken;

    private static class SingletonFactory {
        private static final AccountManager sInstance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return SingletonFactory.sInstance;
    }

    private AccountManager() {
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Binds the device to the user of the access token, as the SDK's bind request does: the body
     * names the device (its id when name is null) and carries the bind token; the reply's data is
     * the device's name, product id and data format.
     */
    public void bindDevice(Context context, String deviceId, String name, String bindToken,
                           final IAccountListener<BindResultDTO> listener) {
        CustomReqInfo req = new CustomReqInfo();
        req.setUrl("https://" + SDKRuntime.getInstance().getUwsDomain() + "/uds/v1/protected/bindDevice");
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("name", name == null ? "" + deviceId : name);
        body.put("data", bindToken);
        req.setBody(body);
        req.setRequestType(HttpRequestType.POST);
        req.setHttps(true);
        req.setTimeout(15);
        req.setToken(accessToken);
        uAccount.getSingleInstance().sendCustomRequest(context, req, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String data) {
                TypedResponse<BindResultDTO> response = JSON.parseObject(data,
                        new TypeReference<TypedResponse<BindResultDTO>>() {
                        });
                listener.onResponseSuccess(response == null || response.getData() == null
                        ? new BindResultDTO() : response.getData());
            }

            @Override
            public void onResponseFailed(RespCommonModel result) {
                listener.onResponseFailed(result);
            }

            @Override
            public void onHttpError(RespCommonModel result) {
                listener.onHttpError(result);
            }
        });
    }
}
