/*
 * Plugs Gson into Retrofit in both directions. For each declared return type,
 * responseBodyConverter builds a converter that streams the reply through Gson's adapter for that
 * type. requestBodyConverter builds one that writes a @Body argument as UTF-8 JSON. Returning null
 * tells Retrofit to ask the next factory for that type.
 */
package com.bralavio.user.Mode.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * RetrofitClient 的转换器: 返回的 JSON 用 Gson 转成接口声明的类型 (ApiResponse 等),
 * @Body 参数转成 JSON 请求体. RequestBody and ResponseBody are left to Retrofit's built-in
 * converters, which pass them through unchanged.
 */
public class ConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;

    private ConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static ConverterFactory create() {
        return new ConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == ResponseBody.class) {
            return null;
        }
        // Looked up once per endpoint type, when Retrofit creates the converter, and not again for
        // every response.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // Reads from the character stream, so the body is decoded with the charset the
                    // reply declares and is never built into one whole string first.
                    JsonReader jsonReader = gson.newJsonReader(value.charStream());
                    return adapter.read(jsonReader);
                } finally {
                    // Closed in finally so the connection is released even when the JSON does not
                    // fit the type and read throws.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == RequestBody.class) {
            return null;
        }
        @SuppressWarnings("unchecked")
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                Buffer buffer = new Buffer();
                // Writes through a UTF-8 writer into an in-memory buffer, so the bytes match the
                // charset named in MEDIA_TYPE.
                Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
                JsonWriter jsonWriter = gson.newJsonWriter(writer);
                adapter.write(jsonWriter, value);
                // Closing flushes the writer into the buffer; reading the buffer before this point
                // could give a partial or empty body.
                jsonWriter.close();
                return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
            }
        };
    }
}
