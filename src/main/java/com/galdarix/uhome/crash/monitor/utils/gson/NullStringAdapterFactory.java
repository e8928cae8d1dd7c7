/*
 * Makes Gson read a JSON null String as the empty string, so String values never come back null
 * after parsing; every other type is left to other adapters.
 */
package com.galdarix.uhome.crash.monitor.utils.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NullStringAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<T> rawType = (Class<T>) type.getRawType();
        if (rawType != String.class) {
            return null;
        }
        // A new adapter is made on each call, so the synchronized read and write lock only that
        // one instance.
        return (TypeAdapter<T>) new NullStringAdapter();
    }

    public static class NullStringAdapter extends TypeAdapter<String> {
        private NullStringAdapter() {
        }

        @Override
        public synchronized String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                //null 值返回空字符串
                return "";
            } else {
                // Non-null tokens go through nextString, so a JSON number such as 42 is returned
                // as the text "42".
                return reader.nextString();
            }
        }

        @Override
        public synchronized void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                // Writing keeps null as JSON null, so a null that is written and then read back
                // turns into "".
                writer.nullValue();
                return;
            }

            writer.value(value);
        }
    }
}
