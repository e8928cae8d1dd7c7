/*
 * Wraps a file RequestBody so that writing it reports upload progress. writeTo routes bytes
 * through a ForwardingSink that counts them and calls the observer with the running total and the
 * file's content length.
 */
package com.galdarix.uhome.upcloud.helper;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 带进度处理的RequestBody
 */

public class UpLoadFileRequestBody extends RequestBody
{
    protected final class ProgressSink extends ForwardingSink
    {
        /**
         * Starts at zero for each ProgressSink, and writeTo makes a new one per call, so a
         * repeated write reports progress from zero again.
         */
        private long bytesWritten = 0;
        
        public ProgressSink(Sink delegate)
        {
            super(delegate);
        }
        
        @Override
        public void write(Buffer source, long byteCount) throws IOException
        {
            super.write(source, byteCount);
            
            bytesWritten += byteCount;
            
            if(fileUploadObserver != null)
            {
                // Called only after the delegate write returns, so the count never includes bytes
                // whose write threw.
                fileUploadObserver.onProgressChange(bytesWritten, contentLength());
            }
        }
    }

    private RequestBody requestBody;

    private FileUploadObserver<ResponseBody> fileUploadObserver;

    public UpLoadFileRequestBody(String contentType, File file, FileUploadObserver<ResponseBody> fileUploadObserver)
    {
        requestBody = RequestBody.create(MediaType.parse(contentType), file);
        this.fileUploadObserver = fileUploadObserver;
    }

    @Override
    public long contentLength() throws IOException
    {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType()
    {
        return requestBody.contentType();
    }
    
    @Override
    public void writeTo(BufferedSink sink) throws IOException
    {
        BufferedSink bufferedSink = Okio.buffer(new ProgressSink(sink));

        requestBody.writeTo(bufferedSink);

        // Flushing pushes what the local buffer still holds through the progress sink to the real
        // sink. Without it the final bytes could stay behind and the last progress callback would
        // not fire.
        bufferedSink.flush();
    }
}
