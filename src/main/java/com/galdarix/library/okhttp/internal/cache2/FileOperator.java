/*
 * Copies bytes between an okio Buffer and absolute positions of a FileChannel, leaving the
 * channel's own position unchanged. Each transfer may move fewer bytes than asked, so both methods
 * loop, advancing the position and shrinking the remaining count until it reaches zero.
 */
package com.galdarix.library.okhttp.internal.cache2;

import com.galdarix.library.okio.Buffer;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件操作类
 */
final class FileOperator {
    private final FileChannel fileChannel;

    FileOperator(FileChannel fileChannel) {
        this.fileChannel = fileChannel;
    }

    public void write(long pos, Buffer buffer, long byteCount) throws IOException {
        // The buffer must already hold byteCount bytes, which are consumed as they are written.
        if (byteCount < 0 || byteCount > buffer.size()) throw new IndexOutOfBoundsException();
        while (byteCount > 0L) {
            long bytesWritten = fileChannel.transferFrom(buffer, pos, byteCount);
            pos += bytesWritten;
            byteCount -= bytesWritten;
        }
    }

    public void read(long pos, Buffer buffer, long byteCount) throws IOException {
        // Bytes read are appended to the buffer.
        if (byteCount < 0) throw new IndexOutOfBoundsException();
        while (byteCount > 0L) {
            long bytesRead = fileChannel.transferTo(pos, byteCount, buffer);
            pos += bytesRead;
            byteCount -= bytesRead;
        }
    }
}
