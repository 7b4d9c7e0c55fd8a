/*
 * Stand-in for the print-record server outside this project (the one Api.SERVICE_URL names):
 * serves GET /zz_DustControl/stampRecord?url=...&departMent=..., keeps each print record it
 * receives in memory and answers {"status":1,"message":"ok","data":{record}} as the library's
 * ApiResponse reads it. Run: java printrecord.PrintRecordServer [host] [port] (default 127.0.0.1 8080).
 */
package printrecord;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrintRecordServer {

    private final List<Map<String, String>> records = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        int bound = new PrintRecordServer().start(host, port);
        System.out.println("print-record server on http://" + host + ":" + bound + "/");
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. Returns the bound port. */
    public int start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    public int start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/zz_DustControl/stampRecord", this::stampRecord);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The print records received so far, oldest first. */
    public synchronized List<Map<String, String>> getRecords() {
        return new ArrayList<>(records);
    }

    private void stampRecord(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        int code = 200;
        Map<String, String> record = query(exchange.getRequestURI().getRawQuery());
        if (!"GET".equals(exchange.getRequestMethod())) {
            code = 405;
            answer.put("status", 0);
            answer.put("message", "GET only");
        } else if (record.get("url") == null || record.get("departMent") == null) {
            answer.put("status", 0);
            answer.put("message", "url and departMent are required");
        } else {
            synchronized (this) {
                records.add(record);
            }
            answer.put("status", 1);
            answer.put("message", "ok");
            answer.put("data", record);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
