/*
 * Saves a successful reply's body to the given file and reports true once the whole stream is
 * copied. It reports false if the body is null or an IOException stops the copy. The body is
 * streamed in 1024-byte chunks rather than read as a string.
 */
package com.galdarix.library.sumhttp.plugin.resp;

import com.galdarix.library.okhttp.ResponseBody;
import com.galdarix.library.sumhttp.plugin.HttpParseException;
import com.galdarix.library.sumhttp.plugin.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileResponse extends Response<Boolean> {

    private File mFile;

    public FileResponse(File file) {
        this.mFile = file;
    }

    @Override
    protected Boolean parseResponseBody(ResponseBody body) throws HttpParseException, IOException {
        Boolean parse = false;
        if (body == null) return parse;
        try (InputStream inputStream = body.byteStream(); FileOutputStream fos = new FileOutputStream(mFile)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                fos.write(buffer, 0, len);
            }
            parse = true;
        } catch (IOException e) {
            // writing the file failed, report false
        }
        // On a write failure the code stays 200 and the data is false, so check the Boolean as
        // well as the code.
        return parse;
    }

    @Override
    public Boolean parse(String content) throws HttpParseException {
        return null;
    }

}
