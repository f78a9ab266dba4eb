/*
 * Both handlers share the passcodes map: register fills it, validate reads it, and tests read it
 * through getPasscode while the server thread writes it. A second register for the same email
 * replaces the earlier code. start must run before stop, since stop uses the server that start
 * creates.
 */
package com.belbeza.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the outside registration web service that the app's RegisterTask posts to
 * (R.string.register_api_base, http://127.0.0.1:8089/api/). It is not part of the app.
 *
 * POST /api/register takes the Register JSON (email_address, first_name, ...), issues a random
 * six-digit passcode for the email and prints it where the real service would mail it; 400 when the
 * email is missing. POST /api/validate answers 200 when email_address and passcode match the one
 * issued, else 403 (the reason is in the body).
 *
 * Run: java -cp gson-2.8.9.jar stubs/com/belbeza/stubs/RegisterServiceStub.java [port]
 * Tests: start(port), getPasscode(email), stop().
 */
public class RegisterServiceStub {

    private final Map<String, String> passcodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new RegisterServiceStub().start(port);
        System.out.println("registration service stand-in on http://127.0.0.1:" + port + "/api/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/register", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject body = readBody(exchange);
                if (body == null) {
                    return;
                }
                String email = getString(body, "email_address");
                if (email == null) {
                    answer(exchange, 400, "missing email_address");
                    return;
                }
                String passcode = String.format("%06d", random.nextInt(1000000));
                passcodes.put(email, passcode);
                System.out.println("passcode for " + email + ": " + passcode);
                answer(exchange, 200, "registered");
            }
        });
        server.createContext("/api/validate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject body = readBody(exchange);
                if (body == null) {
                    return;
                }
                String email = getString(body, "email_address");
                String passcode = getString(body, "passcode");
                String issued = email == null ? null : passcodes.get(email);
                if (issued == null) {
                    answer(exchange, 403, "no passcode issued for this email");
                } else if (!issued.equals(passcode)) {
                    answer(exchange, 403, "incorrect passcode");
                } else {
                    answer(exchange, 200, "confirmed");
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The passcode last issued for the email, or null. */
    public String getPasscode(String email) {
        return passcodes.get(email);
    }

    /** The JSON object posted, or null once a 405 or 400 has been answered. */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return null;
        }
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(exchange, 400, "body is not a JSON object");
            return null;
        }
    }

    private static String getString(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().trim().isEmpty()) {
            return null;
        }
        return value.getAsString().trim();
    }

    /** HttpServer sends the standard reason phrase for the code (403 Forbidden), the reason goes in the body. */
    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
