/*
 * Part of the back-end stand-in (see StandInServer): the Aliyun OSS endpoint that Utils/OssUploader
 * uploads to with the STS ticket from getOssfsTokenFileExt. A PUT is accepted only with a ticket the
 * server issued (access key id and security token) and only for that ticket's object key; the
 * file is kept and served back under "/" + key by every image host.
 */
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Oss {
    public static final String BUCKET = "parents-app";

    private Oss() {
    }

    static Reply error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>standin</RequestId><HostId>oss.app.example</HostId></Error>";
        Reply r = new Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        r.headers.add(new String[]{"x-oss-request-id", "standin"});
        return r;
    }

    /** The object key: the path without "/" and without the bucket when the path names it. */
    static String objectKey(Request req) {
        String key = req.path.startsWith("/") ? req.path.substring(1) : req.path;
        if (!req.host.startsWith(BUCKET + ".") && key.startsWith(BUCKET + "/")) {
            key = key.substring(BUCKET.length() + 1);
        }
        return key;
    }

    static Reply handle(State state, Request req) {
        String key = objectKey(req);
        if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
            byte[] b = state.file("/" + key);
            return b == null ? error(404, "NoSuchKey", "The specified key does not exist.") : new Reply(200, state.fileType("/" + key), b);
        }
        if (!"PUT".equals(req.method) && !"POST".equals(req.method)) {
            return error(405, "MethodNotAllowed", req.method);
        }
        String auth = req.headers.getFirst("Authorization");
        String token = req.headers.getFirst("x-oss-security-token");
        if (auth == null || !auth.startsWith("OSS ") || !auth.contains(":") || token == null) {
            return error(403, "AccessDenied", "missing credentials");
        }
        String akid = auth.substring(4, auth.lastIndexOf(':'));
        JsonObject ticket = state.find("ossTickets", "accessKeyId", akid);
        if (ticket == null || !token.equals(Json.str(ticket, "securityToken"))) {
            return error(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist.");
        }
        if (Json.num(ticket, "expires") < System.currentTimeMillis()) {
            return error(403, "SecurityTokenExpired", "The security token has expired.");
        }
        if (!key.equals(Json.str(ticket, "uploadImgPath"))) {
            return error(403, "AccessDenied", "The ticket does not cover " + key);
        }
        String type = req.headers.getFirst("Content-Type");
        state.putFile("/" + key, req.body, type == null || type.isEmpty() ? Media.type(key) : type);
        Reply r = new Reply(200, "application/xml", new byte[0]);
        r.headers.add(new String[]{"ETag", "\"" + md5(req.body) + "\""});
        r.headers.add(new String[]{"x-oss-request-id", "standin"});
        return r;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
