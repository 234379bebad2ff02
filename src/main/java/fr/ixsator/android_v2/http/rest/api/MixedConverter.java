/*
 * Retrofit converter that splits the two directions: request bodies are written by the serializer
 * and response bodies read by the deserializer, so each direction can use its own format.
 */
package fr.ixsator.android_v2.http.rest.api;

import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class MixedConverter implements Converter {
    
    private final Converter serializer;
    private final Converter deserializer;

    public MixedConverter(Converter serializer, Converter deserializer) {
        this.serializer = serializer;
        this.deserializer = deserializer;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Any ConversionException from the deserializer passes through unchanged.
        return deserializer.fromBody(body, type);
    }

    @Override
    public TypedOutput toBody(Object object) {
        return serializer.toBody(object);
    }
}
