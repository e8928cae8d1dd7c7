/*
 * Uses the same envelope handling as JsonResponse, but returns the data field as a raw string for
 * code "00000". For any other code it throws HttpParseException.
 */
package com.galdarix.library.sumhttp.plugin.resp;

import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.plugin.HttpParseException;
import com.galdarix.library.sumhttp.plugin.Response;

public class JsonStringResponse extends Response<String> {

    @Override
    public String parse(String content) throws HttpParseException {
        ResponseData response = JSON.parseObject(content, ResponseData.class);
        String code = response.getCode();
        String msg = response.getMessage();
        if ("00000".equals(code)) {
            return response.getData();
        } else {
            int errCode = -1;
            try {
                errCode = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                // A non-numeric code gives -1 with the raw content as the message.
                msg = content;
            }
            throw new HttpParseException(errCode, msg);
        }
    }
}
