/*
 * Serializes outgoing request objects into JSON request bodies for Retrofit. convert casts its
 * argument and hands it to toRequestBody. That method picks the JSON form by the object's runtime
 * type, encodes the text as UTF-8 through an okio Buffer and wraps the bytes with a JSON media
 * type.
 */
package com.jalvibex.library.converter;

import com.jalvibex.library.json.JsonStringifier;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.CreateSessionRequest;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.ByteString;

import retrofit2.Converter;

/* package */ class RequestBodyConverter<T> implements Converter {

    @Override
    public Object convert(Object value) throws IOException {
        // The cast to T is unchecked under erasure, so any object reaches toRequestBody; anything
        // other than CreateSessionRequest or CreateIssueRequest comes back as null.
        return toRequestBody((T) value);
    }

    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset charset = Charset.forName("UTF-8");

    public RequestBody toRequestBody(T value) throws IOException {
        String jsonString = null;

        if (value instanceof CreateSessionRequest) {
            CreateSessionRequest sessionRequest = (CreateSessionRequest) value;
            jsonString = JsonStringifier.stringify(sessionRequest.toJsonObject());
        } else if (value instanceof CreateIssueRequest) {
            CreateIssueRequest issueRequest = (CreateIssueRequest) value;
            jsonString = JsonStringifier.stringify(issueRequest.toJsonObject());
        } else {
            return null;
        }

        Buffer sink = new Buffer();
        Writer outputWriter = new OutputStreamWriter(sink.outputStream(), charset);
        outputWriter.write(jsonString);
        // Closing the writer flushes its encoded bytes into the Buffer; without it readByteString
        // could return fewer bytes than the text holds.
        outputWriter.close();

        ByteString content = sink.readByteString();

        return RequestBody.create(mediaType, content);
    }
}
