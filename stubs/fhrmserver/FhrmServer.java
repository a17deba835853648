// Stand-in for the app's web server: serves the pages the app's WebViews show and the API the app
// calls (sign-in, file upload, records), keeping everything in memory (uploaded files in a temp
// folder) while it runs.
package fhrmserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gw.android.fhrm.utils.UrlConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FhrmServer implements HttpHandler {
    /** Script shared by all pages: reading the signed-in user, page addresses and API calls. */
    private static final String JS = "function user(){return JSON.parse(localStorage.getItem('user')||'null')}"
            + "function page(p){return new URL(p+'.html',location.href).href}"
            + "function go(p){android.jumpToPage(page(p)+'?from='+encodeURIComponent(location.href))}"
            + "function back(){android.back(new URLSearchParams(location.search).get('from')||'')}"
            + "function api(m,b,f){fetch('../api/'+m,{method:'POST',headers:{'Content-Type':'application/json',"
            + "Authorization:'Bearer '+(user()||{}).token},body:JSON.stringify(b)}).then(function(r){return r.json()})"
            + ".then(function(j){j.code==401?android.tokenInvalid():j.code==200?f(j.data):alert(j.msg)})}"
            + "function hello(){api('record/list',{},function(d){t.textContent=user().name+': '+d.length+' records'})}"
            + "if(window.android&&android.back)document.body.insertAdjacentHTML('beforeend','<button onclick=back()>Back</button>')\n";

    private final HttpServer http;
    private final File dir = Files.createTempDirectory("fhrm").toFile();
    private final Map<String, JSONObject> users = new HashMap<>();      // token -> user
    private final Map<String, String> userIds = new HashMap<>();        // name -> userId
    private final Map<String, JSONObject> records = new LinkedHashMap<>(); // recordId -> record
    private final Map<String, File> files = new HashMap<>();            // relativeUrl -> file
    private int lastId;

    private FhrmServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server on the port (0 = any free one). */
    public static FhrmServer start(int port) throws IOException {
        return new FhrmServer(port);
    }

    /** Starts on the port of UrlConfig.SERVER, or the port given as the argument, until killed. */
    public static void main(String[] args) throws IOException {
        FhrmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : URI.create(UrlConfig.SERVER).getPort());
        System.out.println("FhrmServer on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Signs the name in: the name's user (same userId each time) with a fresh token. */
    public synchronized JSONObject signIn(String name) {
        if (!userIds.containsKey(name)) {
            userIds.put(name, String.valueOf(++lastId));
        }
        JSONObject user = new JSONObject();
        user.put("userId", userIds.get(name));
        user.put("token", UUID.randomUUID().toString());
        user.put("name", name);
        users.put(user.getString("token"), user);
        return user;
    }

    /** A copy of what the server holds: {"records":[record...], "files":{relativeUrl: file path}}. */
    public synchronized JSONObject state() {
        JSONObject state = new JSONObject();
        state.put("records", records.values());
        state.put("files", files);
        return JSON.parseObject(JSON.toJSONString(state));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = read(ex.getRequestBody());
        if (path.startsWith("/h5/")) {
            String html = page(path.substring(4));
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "" : html);
        } else if (path.startsWith("/api/files/") || path.startsWith("/images/")) {
            File file = file(path.substring(path.indexOf('/', 1) + 1));
            send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : Files.readAllBytes(file.toPath()));
        } else if (path.equals("/api/file/upload")) {
            send(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
        } else if (path.startsWith("/api/")) {
            JSONObject params = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            send(ex, api(path.substring(5), params, auth == null ? "" : auth.replaceFirst("^Bearer ", "")));
        } else {
            send(ex, 404, "text/plain", "");
        }
    }

    private synchronized File file(String relativeUrl) {
        return files.get(relativeUrl);
    }

    private synchronized JSONObject api(String method, JSONObject params, String token) {
        if (method.equals("user/login")) {
            String name = params.getString("name");
            return name == null || name.trim().isEmpty() ? reply(400, "msg", "name required") : reply(200, "data", signIn(name.trim()));
        }
        JSONObject user = users.get(token);
        if (user == null) {
            return reply(401, "msg", "token invalid");
        }
        String userId = user.getString("userId");
        if (method.equals("record/list")) {
            JSONArray list = new JSONArray();
            for (JSONObject record : records.values()) {
                if (userId.equals(record.getString("userId"))) {
                    list.add(record);
                }
            }
            return reply(200, "data", list);
        }
        if (method.equals("record/current")) {
            String id = params.getString("recordId");
            JSONObject record = id == null ? new JSONObject() : records.get(id);
            if (record == null || (id != null && !userId.equals(record.getString("userId")))) {
                return reply(404, "msg", "record not found");
            }
            if (id == null) {
                id = String.valueOf(++lastId);
                record.put("recordId", id);
                records.put(id, record);
            }
            for (String key : new String[]{"duration", "paraContent", "state", "audioAddr"}) {
                if (params.containsKey(key)) {
                    record.put(key, params.get(key));
                }
            }
            record.put("userId", userId);
            return reply(200, "msg", id);
        }
        if (method.startsWith("record/get/")) {
            JSONObject record = records.get(method.substring(11));
            return record != null && userId.equals(record.getString("userId"))
                    ? reply(200, "data", record) : reply(404, "msg", "record not found");
        }
        return reply(404, "msg", "no such method");
    }

    /** Keeps the multipart part "file" and replies its relative address. */
    private synchronized JSONObject upload(String contentType, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (boundary.find()) {
            byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            // The first delimiter has no CRLF before it; after each one comes CRLF, or "--" at the end.
            int first = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
            int after = first < 0 ? -1 : first + delimiter.length - 2;
            while (after >= 0 && after + 2 <= body.length && body[after] != '-') {
                int head = after + 2;
                int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
                int end = indexOf(body, delimiter, data);
                if (data < 4 || end < 0) {
                    break;
                }
                String headers = new String(body, head, data - 4 - head, StandardCharsets.UTF_8);
                if ("file".equals(attribute(headers, "name"))) {
                    String name = attribute(headers, "filename");
                    name = name == null ? "file" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                    File file = new File(dir, String.valueOf(++lastId));
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(body, data, end - data);
                    }
                    String relativeUrl = "files/" + lastId + "/" + name;
                    files.put(relativeUrl, file);
                    JSONObject reply = new JSONObject();
                    reply.put("code", "200");
                    reply.put("relativeUrl", relativeUrl);
                    return reply;
                }
                after = end + delimiter.length;
            }
        }
        return reply(400, "msg", "no file");
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** Where needle first occurs in data from start on, or -1. */
    private static int indexOf(byte[] data, byte[] needle, int start) {
        outer:
        for (int i = start; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JSONObject reply(int code, String key, Object value) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put(key, value);
        return reply;
    }

    private static String page(String name) {
        String body;
        String script;
        if (name.equals("login.html")) {
            body = "<input id=n placeholder=Name><button onclick=login()>Sign in</button>";
            // LoginActivity hands the push registration id to getRegisterId; this stand-in has no push.
            script = "function getRegisterId(id){}"
                    + "function login(){api('user/login',{name:n.value},function(u){"
                    + "localStorage.setItem('user',JSON.stringify(u));android.jumpToHome(JSON.stringify(u))})}";
        } else if (name.equals("home.html")) {
            body = "<h3 id=t></h3><button onclick=\"go('records')\">Records</button>";
            script = "hello()";
        } else if (name.equals("records.html")) {
            body = "<ul id=l></ul>";
            script = "api('record/list',{},function(d){d.forEach(function(r){var li=document.createElement('li');"
                    + "li.textContent='#'+r.recordId+' '+r.duration+'s';li.onclick=function(){"
                    + "android.jumpToDetails?android.jumpToDetails(r.recordId):go('records')};l.appendChild(li)})})";
        } else if (name.equals("mine.html")) {
            body = "<h3 id=t></h3><button onclick=\"go('records')\">My records</button>"
                    + "<button onclick=\"go('private')\">Privacy policy</button>"
                    + "<button onclick=\"localStorage.removeItem('user');android.signOut()\">Sign out</button>";
            script = "hello()";
        } else if (name.equals("private.html")) {
            body = "<p>Privacy policy and user agreement: this server keeps what the app sends only while it runs.</p>";
            script = "";
        } else {
            return null;
        }
        return "<!DOCTYPE html><meta charset=utf-8><meta name=viewport content='width=device-width'><body>"
                + body + "<script>" + JS + script + "</script></body>";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, JSONObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toJSONString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
