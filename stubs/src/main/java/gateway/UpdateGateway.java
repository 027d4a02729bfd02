/*
 * Stand-in for the update gateway, the server behind the app's base_url (config.json), which can't
 * be had here: a small working replacement on 127.0.0.1 (port 28070 by default).
 *
 *   GET /gwi-gateway/app/common/version?orgId=...&version=V
 *       -> {"data":{"status":S,"url":U}}: S is 1 when V is the latest version or newer, 3 when V is
 *          below the minimum version, else 2; U is this gateway's own address of the APK file.
 *   GET U -> the APK file's bytes, with Content-Length.
 *
 * Run on its own: java stubs/src/main/java/gateway/UpdateGateway.java LATEST MINIMUM APK_FILE [PORT]
 * Tests start it in-process with new UpdateGateway(...) and stop() it.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateGateway {

    public static final int DEFAULT_PORT = 28070;
    private static final String CONTEXT = "/gwi-gateway";
    private static final String APK_PATH = CONTEXT + "/apk/";

    private final HttpServer mServer;
    private final String mLatest;
    private final String mMinimum;
    private final File mApk;

    public UpdateGateway(int port, String latest, String minimum, File apk) throws IOException {
        mLatest = latest;
        mMinimum = minimum;
        mApk = apk;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(CONTEXT + "/app/common/version", this::version);
        mServer.createContext(APK_PATH, this::apk);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void version(HttpExchange exchange) throws IOException {
        String version = queryParam(exchange.getRequestURI().getRawQuery(), "version");
        if (version == null) {
            send(exchange, 400, "missing version".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int status = compare(version, mLatest) >= 0 ? 1 : compare(version, mMinimum) < 0 ? 3 : 2;
        InetSocketAddress address = mServer.getAddress();
        String url = "http://" + address.getHostString() + ":" + address.getPort() + APK_PATH + mApk.getName();
        String body = "{\"data\":{\"status\":" + status + ",\"url\":\"" + url + "\"}}";
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private void apk(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(APK_PATH + mApk.getName())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        send(exchange, 200, Files.readAllBytes(mApk.toPath()));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryParam(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    /** Compares dotted versions part by part as numbers; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(part(pa, i), part(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: UpdateGateway LATEST MINIMUM APK_FILE [PORT]");
            System.exit(2);
        }
        int port = args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_PORT;
        new UpdateGateway(port, args[0], args[1], new File(args[2]));
        System.out.println("update gateway on 127.0.0.1:" + port + CONTEXT);
    }
}
