package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's server: one request, with its parameters (query, url-encoded form,
 * multipart/form-data fields and flat JSON body fields) merged into {@link #p}.
 */
public class Req {
    public final String method;
    public final String path;
    /** The rest of the path after a "/*" route's prefix ("" otherwise). */
    public String tail = "";
    /** From "Authorization: Bearer X" (or a "token" parameter); "" when absent or "null". */
    public final String token;
    public final Map<String, String> p = new LinkedHashMap<>();

    Req(HttpExchange ex) throws Exception {
        method = ex.getRequestMethod().toUpperCase();
        String raw = ex.getRequestURI().getRawPath();
        path = decode(raw);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            // The app's GET builder adds "?k=v" even after a query: every later '?' is a '&'.
            parseForm(q.replace('?', '&'));
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(text, type);
            } else if (text.trim().startsWith("{")) {
                parseJson(text);
            } else {
                parseForm(text);
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String t = "";
        if (auth != null) {
            t = auth.trim();
            if (t.regionMatches(true, 0, "Bearer", 0, 6)) {
                t = t.substring(6).trim();
            }
        }
        if (t.isEmpty() || "null".equals(t)) {
            t = p.getOrDefault("token", "");
        }
        token = "null".equals(t) ? "" : t;
    }

    public String get(String k) {
        return p.get(k);
    }

    public String get(String k, String def) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? def : v;
    }

    public int getInt(String k, int def) {
        try {
            return Integer.parseInt(p.get(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            p.put(k.trim(), v);
        }
    }

    private void parseJson(String s) {
        try {
            JsonObject o = new JsonParser().parse(s).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (Exception e) {
            parseForm(s);
        }
    }

    private void parseMultipart(String text, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            p.put(name, headers.contains("filename=\"") ? "(file)" : value);
        }
    }

    /** Lenient: "%XX" that is not valid hex stays as written; '+' is a space. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            byte c = in[i];
            if (c == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
