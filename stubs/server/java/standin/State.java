/*
 * Part of the back-end stand-in (see StandInServer): the in-memory state (collections of JSON
 * records seeded from the data file, logins, verification codes, upload tickets and files).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
    private final JsonObject db;
    public final Rsa rsa;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000;

    private State(JsonObject db) {
        this.db = (JsonObject) dates(db);
        this.rsa = new Rsa(Json.str(db, "rsaPublicKey"));
        for (JsonElement f : Json.arr(db, "files")) {
            String path = f.getAsString();
            putFile(path, Media.make(path), Media.type(path));
        }
    }

    private static final java.util.regex.Pattern DAY = java.util.regex.Pattern.compile("\\$\\{(today|month)([+-]\\d+)?\\}");

    /**
     * Seed strings may name days relative to the start: "${today}", "${today-3}" become
     * "yyyy-MM-dd" dates, so that the seeded history always ends today; "${month-3}" is that day's "yyyy-MM".
     */
    static JsonElement dates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(dates(en.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, dates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            java.util.regex.Matcher m = DAY.matcher(e.getAsString());
            StringBuffer sb = new StringBuffer();
            boolean found = false;
            while (m.find()) {
                found = true;
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.add(java.util.Calendar.DAY_OF_MONTH, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
                m.appendReplacement(sb, new SimpleDateFormat("month".equals(m.group(1)) ? "yyyy-MM" : "yyyy-MM-dd").format(cal.getTime()));
            }
            if (found) {
                m.appendTail(sb);
                return new com.google.gson.JsonPrimitive(sb.toString());
            }
        }
        return e;
    }

    public static State load(File seed) throws IOException {
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        return new State(JsonParser.parseString(text).getAsJsonObject());
    }

    public synchronized JsonObject config() {
        JsonElement c = db.get("config");
        return c != null && c.isJsonObject() ? c.getAsJsonObject() : new JsonObject();
    }

    /** A collection by name (made empty when the seed has none). */
    public synchronized JsonArray coll(String name) {
        return Json.arr(db, name);
    }

    /** A collection as JSON text, taken while no request changes it (for test code). */
    public synchronized String collText(String name) {
        return coll(name).toString();
    }

    /** The first record of the collection whose field equals the value (as text). */
    public synchronized JsonObject find(String coll, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : coll(coll)) {
            if (e.isJsonObject() && value.equals(Json.str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized List<JsonObject> findAll(String coll, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : coll(coll)) {
            if (e.isJsonObject() && (value == null || value.equals(Json.str(e.getAsJsonObject(), field)))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    public synchronized void add(String coll, JsonObject record) {
        coll(coll).add(record);
    }

    public synchronized boolean remove(String coll, JsonObject record) {
        return coll(coll).remove(record);
    }

    public synchronized String newId(String prefix) {
        return prefix + (++seq);
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- logins ----

    public synchronized String issueToken(String userId) {
        String token = randomHex(16);
        tokens.put(token, userId);
        return token;
    }

    /** The user the token was issued to, or null for a missing, unknown or revoked token. */
    public synchronized JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String userId = tokens.get(token);
        if (userId == null) {
            return null;
        }
        JsonObject u = find("users", "userId", userId);
        return u != null ? u : find("studentUsers", "userId", userId);
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    public synchronized void revokeTokensOf(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    // ---- verification codes ----

    /** Every phone number the state knows, for reading an encrypted phone. */
    public synchronized List<String> knownPhones() {
        List<String> out = new ArrayList<>();
        for (String c : new String[]{"users", "children", "studentUsers"}) {
            for (JsonObject o : findAll(c, "phone", null)) {
                String p = Json.str(o, "phone");
                if (p != null && !p.isEmpty()) {
                    out.add(p);
                }
            }
        }
        for (String k : codes.keySet()) {
            if (!k.startsWith("rsa:")) {
                out.add(k);
            }
        }
        return out;
    }

    /** The key of a phone as sent: its plain number when known, else the ciphertext. */
    public String phoneKey(String sent) {
        String plain = rsa.resolve(sent, knownPhones());
        if (plain != null && plain.equals(sent) && !knownPhones().contains(plain)) {
            // A plain number the state knows only encrypted (an account made by an encrypted login).
            String k = rsa.key(rsa.encryptToBase64(plain));
            if (codes.containsKey(k) || find("users", "phoneKey", k) != null) {
                return k;
            }
        }
        return plain != null ? plain : rsa.key(sent);
    }

    public synchronized String issueCode(String phoneKey) {
        String code = randomDigits(6);
        codes.put(phoneKey, code);
        return code;
    }

    /** Checks the sent code (plain or encrypted) against the one issued to the phone; used once. */
    public synchronized boolean checkCode(String phoneKey, String sentCode) {
        String issued = codes.get(phoneKey);
        if (issued == null || sentCode == null) {
            return false;
        }
        List<String> cand = new ArrayList<>();
        cand.add(issued);
        boolean ok = issued.equals(rsa.resolve(sentCode, cand));
        if (ok) {
            codes.remove(phoneKey);
        }
        return ok;
    }

    /** For tests (the SMS the user would read): the code last issued to this plain phone number. */
    public synchronized String codeFor(String phone) {
        String c = codes.get(phone);
        return c != null ? c : codes.get(rsa.key(rsa.encryptToBase64(phone)));
    }

    // ---- files ----

    public synchronized void putFile(String path, byte[] bytes, String type) {
        files.put(path, bytes);
        fileTypes.put(path, type);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized String fileType(String path) {
        String t = fileTypes.get(path);
        return t != null ? t : "application/octet-stream";
    }

    // ---- test hooks ----

    /**
     * Test code only: records a bought service for a child (the stand-in itself never grants
     * one). Type 1 is the homework service; endDate is "yyyy-MM-dd".
     */
    public synchronized JsonObject seedServiceBought(String vipId, int type, String name, String beginDate, String endDate) {
        JsonObject s = Json.obj("id", newId("s"), "vipId", vipId, "type", type, "name", name,
                "beginDate", beginDate, "endDate", endDate, "status", 1, "isValid", true, "leagueName", "");
        add("services", s);
        JsonObject child = find("children", "vipId", vipId);
        if (child != null && type == 1) {
            child.addProperty("isZybService", 1);
            try {
                long end = new SimpleDateFormat("yyyy-MM-dd").parse(endDate).getTime() / 1000;
                child.addProperty("zybEndDate", end);
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(endDate);
            }
        }
        return s;
    }
}
