/*
 * Neither handler checks the request method, and contexts match by path prefix, so any request to
 * a path under /app_data or /crash_report gets these answers.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the app's server (app data and crash reports, at DeviceInfo's base URL
 * http://localhost:8089/), started with the JDK alone:
 *
 *     java stubs/server/AppServer.java stubs/server/app_data.json [report-file]
 *
 * POST /app_data answers the JSON held in the app-data file, read at each request. POST /crash_report
 * reads the UTF-8 form-urlencoded report, prints its fields, appends them to the report file
 * (crash_reports.txt by default) and answers "ok".
 */
public class AppServer {
    public static final int PORT = 8089;
    private final HttpServer httpServer;

    /**
     * Starts serving on PORT at once; stop() ends it.
     */
    public AppServer(String appDataFile, String reportFile) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(PORT), 0);
        httpServer.createContext("/app_data", exchange ->
                answer(exchange, Files.readAllBytes(Paths.get(appDataFile))));
        httpServer.createContext("/crash_report", exchange -> {
            StringBuilder report = new StringBuilder("crash report\n");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            for (String field : body.split("&")) {
                String[] nameValue = field.split("=", 2);
                report.append(URLDecoder.decode(nameValue[0], "UTF-8")).append(": ")
                        .append(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "")
                        .append('\n');
            }
            System.out.println(report);
            Files.write(Paths.get(reportFile), (report + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            answer(exchange, "ok".getBytes(StandardCharsets.UTF_8));
        });
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    /**
     * Arguments: the app-data JSON file, then optionally the report file.
     */
    public static void main(String[] args) throws IOException {
        new AppServer(args[0], args.length > 1 ? args[1] : "crash_reports.txt");
        System.out.println("App server on http://localhost:" + PORT + "/");
    }
}
