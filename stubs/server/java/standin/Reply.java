/*
 * Part of the back-end stand-in (see StandInServer): one HTTP reply.
 */
package standin;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final List<String[]> headers = new ArrayList<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(JsonElement json) {
        return json(200, json);
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply notFound(String what) {
        return text(404, "not found: " + what);
    }

    public static Reply unauthorized() {
        return text(401, "401 Unauthorized: accessToken missing or not valid");
    }
}
