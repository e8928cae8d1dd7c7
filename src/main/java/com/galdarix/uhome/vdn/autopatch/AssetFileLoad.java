/*
 * Reads one asset file into a string. The constructor joins dir and fileName with a slash, so dir
 * "a" and fileName "b.json" give "a/b.json", and load opens that path through the context's
 * assets.
 */
package com.galdarix.uhome.vdn.autopatch;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 下 dir/fileName 的文本内容。
 */
public class AssetFileLoad {
    private final Context context;
    private final String path;

    public AssetFileLoad(Context context, String dir, String fileName) {
        this.context = context;
        this.path = dir + "/" + fileName;
    }

    public String load() throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding runs once on the full byte array, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
