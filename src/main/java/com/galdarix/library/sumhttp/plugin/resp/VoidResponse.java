/*
 * Checks only the envelope and never reads data. retCode "00000" returns null as the Void result,
 * and any other code throws HttpParseException.
 */
package com.galdarix.library.sumhttp.plugin.resp;

import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.plugin.HttpParseException;
import com.galdarix.library.sumhttp.plugin.Response;

/**
 * Same envelope handling as JsonResponse for replies whose data nobody reads.
 */
public class VoidResponse extends Response<Void> {

    @Override
    public Void parse(String content) throws HttpParseException {
        ResponseData response = JSON.parseObject(content, ResponseData.class);
        String code = response.getCode();
        String msg = response.getMessage();
        if ("00000".equals(code)) {
            return null;
        }
        // Same code mapping as JsonArrayResponse: "20002" becomes code 20002 with retInfo, while a
        // non-numeric or null code becomes -1 with the full reply text as message.
        int errCode = -1;
        try {
            errCode = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            msg = content;
        }
        throw new HttpParseException(errCode, msg);
    }
}
