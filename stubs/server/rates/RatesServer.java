// Stand-in for the exchange-rates service whose latest.json the screens fetch, which cannot be had
// here. A JDK-only HTTP server: GET /api/latest.json?base=B answers {"base": B, "rates": {...}},
// each rate being that of rates.properties (per one US dollar, beside this file) divided by the
// table's rate of B. USD is the base when none is named; a base that the table lacks gets 400.
// app_id is taken as given.
//
// Start it from the project's root: java stubs/server/rates/RatesServer.java PORT
package rates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.TreeSet;

public class RatesServer {

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        Properties perDollar = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/rates/rates.properties"))) {
            perDollar.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/latest.json", exchange -> answer(exchange, perDollar));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Properties perDollar) throws IOException {
        String base = "USD";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("base=")) {
                base = URLDecoder.decode(pair.substring("base=".length()), StandardCharsets.UTF_8);
            }
        }

        int status = 200;
        String body;
        if (perDollar.getProperty(base) == null) {
            status = 400;
            body = "{\"error\": true, \"description\": \"Invalid base\"}";
        } else {
            double baseRate = Double.parseDouble(perDollar.getProperty(base));
            StringBuilder rates = new StringBuilder();
            for (String code : new TreeSet<>(perDollar.stringPropertyNames())) {
                rates.append(rates.length() == 0 ? "" : ", ").append('"').append(code).append("\": ")
                        .append(Double.parseDouble(perDollar.getProperty(code)) / baseRate);
            }
            body = "{\"base\": \"" + base + "\", \"rates\": {" + rates + "}}";
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Save as \"newBase\": http://127.0.0.1:" + server.getAddress().getPort()
                + "/api/latest.json?app_id=YOUR_APP_ID&base=USD");
    }
}
