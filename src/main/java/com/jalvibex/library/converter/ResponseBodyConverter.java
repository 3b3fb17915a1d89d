/*
 * Turns a Retrofit response body into one of two response types, chosen by the Type given at
 * construction; parseBody reads the whole body as a string and passes it to that type's
 * fromJsonString.
 */
package com.jalvibex.library.converter;

import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/* package */ class ResponseBodyConverter<T> implements Converter {

    @Override
    public Object convert(Object value) throws IOException {
        return parseBody((ResponseBody) value);
    }

    private Type type;

    public ResponseBodyConverter(Type type) {
        this.type = type;
    }

    public T parseBody(ResponseBody body) throws IOException {
        // Types are matched by identity with the Class objects, so any other Type, including a
        // parameterized one, falls through to null.
        if (type == CreateSessionResponse.class) {
            return (T) CreateSessionResponse.fromJsonString(body.string());
        } else if (type == CreateIssueResponse.class) {
            return (T) CreateIssueResponse.fromJsonString(body.string());
        }

        return null;
    }
}
