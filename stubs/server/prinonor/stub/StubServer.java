// Stands in for the app's two outside hosts, the config hub and the CDN: a small HTTP server on
// 127.0.0.1 that serves the data folder stubs/data. The hub path /goo/config answers hub.json and
// keeps the form fields of the last hub request; fpotd/<date>.jpg answers fpotd.jpg, whatever the
// date, and fuseconfig_<n>.json (the tester mode's game configuration) answers fuseconfig.json;
// every other path answers the file of that name, or 404.
package prinonor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    private final File dataDir;
    private volatile Map<String, String> lastHubRequest;

    private StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves dataDir on a free port. */
    public static StubServer start(File dataDir) throws IOException {
        return new StubServer(dataDir, 0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the System property hub_url. */
    public String hubUrl() {
        return "http://127.0.0.1:" + getPort() + "/goo/config";
    }

    /** The value for the System property cdn_url. */
    public String cdnUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Form fields of the last hub request (POST body or GET query), or null before the first. */
    public Map<String, String> lastHubRequest() {
        return lastHubRequest;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        File file;
        if (path.equals("goo/config")) {
            String form = exchange.getRequestURI().getRawQuery();
            if (exchange.getRequestMethod().equals("POST")) {
                form = new String(readAll(exchange.getRequestBody()), "UTF-8");
            }
            lastHubRequest = parseForm(form);
            file = new File(dataDir, "hub.json");
        } else if (path.startsWith("fpotd/") && path.endsWith(".jpg")) {
            file = new File(dataDir, "fpotd.jpg");
        } else if (path.startsWith("fuseconfig_")) {
            file = new File(dataDir, "fuseconfig.json");
        } else {
            file = new File(dataDir, path);
        }
        if (file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Manual run: StubServer [dataDir [port]], by default stubs/data on port 8080. */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/data");
        StubServer stub = new StubServer(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("hub_url=" + stub.hubUrl() + " cdn_url=" + stub.cdnUrl());
    }
}
