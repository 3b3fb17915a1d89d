/*
 * Supplies Retrofit with a converter for every type it asks about, ignoring all annotations:
 * request bodies go through RequestBodyConverter and response bodies through
 * ResponseBodyConverter.
 */
package com.jalvibex.library.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gives the library's Retrofit its JSON converters for the server's requests and responses.
 */
public class JsonConverterFactory extends Converter.Factory {
    @Override
    @SuppressWarnings("unchecked")
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter<Object>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The target type is passed on so the converter knows what to build from the JSON.
        return new ResponseBodyConverter<Object>(type);
    }
}
