/*
 * Reads the reply envelope into ResponseData first. Only when retCode is exactly "00000" is the
 * data text turned into a List of mClazz by JSON.parseArray; any other code ends in an
 * HttpParseException.
 */
package com.galdarix.library.sumhttp.plugin.resp;

import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.plugin.HttpParseException;
import com.galdarix.library.sumhttp.plugin.Response;

import java.util.List;

/**
 * Same envelope handling as JsonResponse, with data parsed as a list of clazz.
 */
public class JsonArrayResponse<T> extends Response<List<T>> {

    /**
     * Element type handed to parseArray, needed because T is erased at runtime.
     */
    private final Class<T> mClazz;

    public JsonArrayResponse(Class<T> clazz) {
        this.mClazz = clazz;
    }

    @Override
    public List<T> parse(String content) throws HttpParseException {
        ResponseData response = JSON.parseObject(content, ResponseData.class);
        String code = response.getCode();
        String msg = response.getMessage();
        if ("00000".equals(code)) {
            return JSON.parseArray(response.getData(), mClazz);
        } else {
            // -1 means retCode is not a number: "10001" gives code 10001 with retInfo, while
            // "A0001" or a null code (parseInt throws NumberFormatException on both) gives -1 and
            // the whole reply as message.
            int errCode = -1;
            try {
                errCode = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                msg = content;
            }
            throw new HttpParseException(errCode, msg);
        }
    }
}
