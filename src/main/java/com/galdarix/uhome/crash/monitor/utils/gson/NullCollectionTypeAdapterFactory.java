/*
 * Makes Gson read a JSON null for any Collection-typed value as an empty collection of the
 * declared type, and reads a JSON array element by element into a new collection. The factory
 * handles only collection types. For each one it resolves the element type, asks the same Gson for
 * that element's adapter, and builds an Adapter that pairs this adapter with a constructor for the
 * concrete collection. Writing keeps a Java null as JSON null, so a null list that is written and
 * then read back becomes an empty list.
 */
package com.galdarix.uhome.crash.monitor.utils.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;

/**
 * Gson Json转换设置集合默认值
 * <p>
 * Json --> 集合
 * 1、后台返回[]，表示该集合为{}
 * 2、后台返回null，表示该集合为{}
 */
public final class NullCollectionTypeAdapterFactory implements TypeAdapterFactory {
    public final ConstructorConstructor constructorConstructor;

    public NullCollectionTypeAdapterFactory() {
        // An empty instance-creator map means collections are built only through Gson's own
        // constructor lookup, with no custom creators.
        this.constructorConstructor = new ConstructorConstructor(new HashMap<>());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class<? super T> rawType = typeToken.getRawType();
        if (!Collection.class.isAssignableFrom(rawType)) {
            // Returning null tells Gson that this factory declines the type, so Gson moves on to
            // the next factory.
            return null;
        } else {
            Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
            TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
            // The constructor is resolved once per collection type here, and each read calls
            // construct() on it to get a new, empty instance.
            ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

            @SuppressWarnings({"unchecked", "rawtypes"})
            TypeAdapter<T> result = new Adapter(gson, elementType, elementTypeAdapter, constructor);
            return result;
        }
    }

    public static final class Adapter<E> extends TypeAdapter<Collection<E>> {
        public final TypeAdapter<E> elementAdapter;
        public final ObjectConstructor<? extends Collection<E>> collectionConstructor;

        public Adapter(
                Gson context,
                Type elementType,
                TypeAdapter<E> elementAdapter,
                ObjectConstructor<? extends Collection<E>> collectionConstructor) {
            this.elementAdapter =
                    new FakeTypeAdapterRuntimeTypeWrapper<E>(context, elementAdapter, elementType);
            this.collectionConstructor = collectionConstructor;
        }

        @Override
        public Collection<E> read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                // A null value still gives a new, empty collection instead of null, so for a
                // List<String> a JSON null reads as an empty list.
                return collectionConstructor.construct();
            } else {
                Collection<E> collection = collectionConstructor.construct();
                reader.beginArray();
                while (reader.hasNext()) {
                    E instance = elementAdapter.read(reader);
                    collection.add(instance);
                }
                reader.endArray();
                return collection;
            }
        }

        @Override
        public void write(JsonWriter writer, Collection<E> collection) throws IOException {
            if (null == collection){
                writer.nullValue();
                return;
            }

            writer.beginArray();
            for (E element : collection) {
                elementAdapter.write(writer, element);
            }
            writer.endArray();
        }
    }
}
