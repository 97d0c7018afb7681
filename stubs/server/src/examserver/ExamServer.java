// Stand-in exam server (not part of the app): serves the app's REST API from stubs/server/data.json
// on http://127.0.0.1:8080 and https://127.0.0.1:443 under /Portal/rest/, /app/rest/ and /Selriren/rest/,
// and the files of stubs/server/download/ under /Portal/download/.
// Run from the project root; log and uploads go to the folder named by the first argument (default target/server).
package examserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ExamServer {
    static Path stateDir = Paths.get("target", "server");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] CONTEXTS = {"/Portal/rest/", "/app/rest/", "/Selriren/rest/"};
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length > 0) {
            stateDir = Paths.get(args[0]);
        }
        Files.createDirectories(stateDir.resolve("uploads"));
        Api api = new Api(Data.load(args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "server", "data.json")));

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(Paths.get("stubs", "server", "keystore.p12"))));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            for (String context : CONTEXTS) {
                server.createContext(context, exchange -> serve(api, exchange));
            }
            server.createContext("/Portal/download/", ExamServer::download);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        log("STARTED http://127.0.0.1:8080 https://127.0.0.1:443");
    }

    private static SSLContext sslContext(Path keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(Api api, HttpExchange exchange) throws IOException {
        Reply reply;
        String who = "";
        try {
            Request request = Request.read(exchange);
            reply = api.handle(request);
            who = request.jauth == null ? "" : " jauth=" + request.jauth;
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            log("ERROR " + trace.toString().replace("\n", " | "));
            reply = Reply.status(500);
        }
        send(exchange, reply, who);
    }

    /** Serves the files of stubs/server/download/, such as the placeholder that the organisation's update address names. */
    private static void download(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs", "server", "download", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        send(exchange, Files.isRegularFile(file) ? new Reply(200, Files.readAllBytes(file), "application/octet-stream") : Reply.status(404), "");
    }

    /** Logs the reply's status with the request and sends it. */
    private static void send(HttpExchange exchange, Reply reply, String who) throws IOException {
        log(reply.status + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + who);
        if (reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    static synchronized void log(String line) {
        String stamped = LocalDateTime.now().format(DATE_TIME) + " " + line + "\n";
        try {
            Files.write(stateDir.resolve("server.log"), stamped.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.print(stamped);
        }
    }

    static final class Part {
        final String name;
        final String fileName;
        final byte[] content;

        Part(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }
    }

    /** path: the segments after the context; form: query and body fields, whatever the Content-Type says. */
    static final class Request {
        String method;
        List<String> path = new ArrayList<>();
        Map<String, String> form = new HashMap<>();
        List<Part> files = new ArrayList<>();
        String jauth;

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.jauth = exchange.getRequestHeaders().getFirst("jauth");
            String rawPath = exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length());
            for (String segment : rawPath.split("/")) {
                if (!segment.isEmpty()) {
                    request.path.add(decode(segment.replace("+", "%2B")));
                }
            }
            parseForm(exchange.getRequestURI().getRawQuery(), request.form);

            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            if (contentType != null && contentType.startsWith("multipart/") && boundary.find()) {
                for (Part part : multipart(body, boundary.group(1))) {
                    if (part.fileName == null) {
                        request.form.put(part.name, new String(part.content, StandardCharsets.UTF_8));
                    } else {
                        request.files.add(part);
                    }
                }
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), request.form);
            }
            return request;
        }

        String field(String name) {
            return form.get(name);
        }

        int intField(String name) {
            return Integer.parseInt(form.get(name).trim());
        }

        int intPath(int index) {
            return Integer.parseInt(path.get(index));
        }

        private static void parseForm(String encoded, Map<String, String> into) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static List<Part> multipart(byte[] body, String boundary) {
            List<Part> parts = new ArrayList<>();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int contentStart = indexOf(body, headerEnd, start);
                if (next < 0 || contentStart < 0 || contentStart > next) {
                    break;
                }
                String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
                parts.add(new Part(attribute(headers, "name"), attribute(headers, "filename"),
                        Arrays.copyOfRange(body, contentStart + headerEnd.length, next - 2)));
                at = next;
            }
            return parts;
        }

        private static String attribute(String headers, String name) {
            Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;

        private Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply status(int status) {
            return new Reply(status, new byte[0], null);
        }

        static Reply json(String json) {
            return new Reply(200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        }

        static Reply text(String text) {
            return new Reply(200, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
        }
    }
}
