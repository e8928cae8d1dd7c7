/*
 * Reads a JSON envelope with code, message and data. For code "00000" the data string is
 * deserialized into the given class. For any other code an HttpParseException is thrown with that
 * code and message.
 */
package com.galdarix.library.sumhttp.plugin.resp;

import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.plugin.HttpParseException;
import com.galdarix.library.sumhttp.plugin.Response;

public class JsonResponse<T> extends Response<T> {

    private Class<T> mClazz;

    public JsonResponse(Class<T> clazz) {
        this.mClazz = clazz;
    }

    @Override
    public T parse(String content) throws HttpParseException {
        ResponseData response = JSON.parseObject(content, ResponseData.class);
        String code = response.getCode();
        String msg = response.getMessage();
        if ("00000".equals(code)) {
            String data = response.getData();
            return JSON.parseObject(data, mClazz);
        } else {
            int errCode = -1;
            try {
                errCode = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                // A non-numeric code gives -1 as the error code and the whole raw content as the
                // message.
                msg = content;
            }
            throw new HttpParseException(errCode, msg);
        }
    }
}
