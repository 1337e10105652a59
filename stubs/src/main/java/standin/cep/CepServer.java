/*
 * Stand-in for the CEP web service the event registration screen asks for an address
 * (GET <base>/ws/<cep>/json/). A small HTTP server on the loopback address answering from
 * ceps.json in the folder named by the system property standin.data (default "stubs/data").
 */
package standin.cep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers only the postal codes listed in ceps.json, read once when start runs, so a valid
 * eight-digit code missing from that file gets {"erro": true}, and edits to the file are not seen
 * until restart, unlike the real web service, which looks codes up in its own address database.
 */
public final class CepServer {

    private static final Pattern PATH = Pattern.compile("^/ws/([^/]*)/json/?$");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private final HttpServer server;
    private final JsonObject ceps;

    private CepServer(HttpServer server, JsonObject ceps) {
        this.server = server;
        this.ceps = ceps;
    }

    /** Starts the service on 127.0.0.1:port (0 = any free port). */
    public static CepServer start(int port) {
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            CepServer cepServer = new CepServer(server, readCeps());
            server.createContext("/", cepServer::handle);
            server.start();
            return cepServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** e.g. "http://127.0.0.1:8089" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts the service on port args[0] (default 8089), prints its base URL and blocks. */
    public static void main(String[] args) throws InterruptedException {
        CepServer cepServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(cepServer.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "Method Not Allowed");
            } else if (!matcher.matches()) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
            } else if (!matcher.group(1).matches("\\d{8}")) {
                send(exchange, 400, "text/plain; charset=utf-8", "Bad Request");
            } else {
                JsonElement endereco = ceps.get(matcher.group(1));
                if (endereco == null) {
                    JsonObject erro = new JsonObject();
                    erro.addProperty("erro", true);
                    endereco = erro;
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(endereco));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readCeps() throws IOException {
        Path path = Paths.get(System.getProperty("standin.data", "stubs/data")).resolve("ceps.json");
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
