/*
 * Part of the back-end stand-in (see StandInServer): one HTTP request, with its query string and
 * its JSON or form body merged into one set of parameters.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Request {
    public final String method;
    public final String host;
    public final String path;
    public final Headers headers;
    public final byte[] body;
    /** Query parameters and the body's fields (a JSON object or a form), the body winning. */
    public final JsonObject params = new JsonObject();

    public Request(String method, String host, URI uri, Headers headers, byte[] body) {
        this.method = method;
        this.host = host;
        // a request line "//student/..." parses with "student" as the authority: keep it in the path
        String lead = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "";
        this.path = lead + (uri.getPath() == null ? "/" : uri.getPath());
        this.headers = headers;
        this.body = body;
        parseForm(uri.getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = headers.getFirst("Content-Type");
        if (text.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) {
                    for (java.util.Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                        params.add(en.getKey(), en.getValue());
                    }
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: left to the handler, which sees the raw body
            }
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text);
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.add(k, new JsonPrimitive(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** A parameter as text; null when absent or JSON null. Numbers come back as their text. */
    public String param(String name) {
        JsonElement e = params.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public boolean has(String name) {
        String v = param(name);
        return v != null && !v.isEmpty();
    }

    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
