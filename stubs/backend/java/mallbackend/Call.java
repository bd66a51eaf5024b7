// Stand-in for the mall backend: one request (form fields, the JSON in "params") and the reply envelopes the app reads.
package mallbackend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Call {

    public final HttpExchange exchange;
    public final MallState state;
    public final String method;
    public final String path;
    /** Query-string and form-body fields (the body wins on a clash). */
    public final Map<String, String> form = new LinkedHashMap<String, String>();
    /** The JSON object in the form field "params"; empty when the field is absent. */
    public final JSONObject params;
    /** The request body as sent (a form body is also split into form). */
    public final byte[] body;

    Call(HttpExchange exchange, MallState state) throws IOException {
        this.exchange = exchange;
        this.state = state;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery());
        this.body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String p = form.get("params");
        JSONObject parsed = p == null || p.trim().isEmpty() ? null : JSON.parseObject(p);
        this.params = parsed == null ? new JSONObject() : parsed;
    }

    /** A key of params as text, or null when it is absent. */
    public String param(String key) {
        Object v = params.get(key);
        return v == null ? null : v.toString();
    }

    /** "http://host:port" as the client addressed this server; for URLs handed out that lead back here. */
    public String origin() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** postHttpFinal's envelope: {"status":200,"message":..,"returnDatas":data}. */
    public void status(Object returnDatas) throws IOException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", 200);
        m.put("message", "操作成功");
        m.put("returnDatas", returnDatas);
        raw(m);
    }

    /** postHttpFinal's error: {"status":400,"message":message}. */
    public void statusError(String message) throws IOException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", 400);
        m.put("message", message);
        raw(m);
    }

    /** post2HttpFinal's envelope: {"returnCode":200,"returnDesc":..,"returnDatas":data}. */
    public void code(Object returnDatas) throws IOException {
        codeWith("returnDatas", returnDatas);
    }

    /** The same with the data under "returnData" (for callers that read only that key). */
    public void codeData(Object returnData) throws IOException {
        codeWith("returnData", returnData);
    }

    private void codeWith(String key, Object data) throws IOException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("returnCode", 200);
        m.put("returnDesc", "操作成功");
        m.put(key, data);
        raw(m);
    }

    /** post2HttpFinal's error: {"returnCode":400,"returnDesc":desc}. */
    public void codeError(String desc) throws IOException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("returnCode", 400);
        m.put("returnDesc", desc);
        raw(m);
    }

    /** Any shape, as JSON. */
    public void raw(Object json) throws IOException {
        send(200, "application/json;charset=UTF-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    public void html(String html) throws IOException {
        send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void parseForm(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
