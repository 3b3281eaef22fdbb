/*
 * Stand-in for the road-state server that the app uploads its recordings to, which does not exist
 * here. It takes POST /v2/accelerations with header Data-Version 2 and a gzipped PushDataRequest,
 * prints what it decoded, and answers 200 with a JSON string saying what it took in; a request of
 * another version, or one that does not decode, gets 400.
 *
 * Start: java ... com.roadstate.ws.RoadStateServer <port> (see README). The app reaches it through
 * the JVM's proxy setting, http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 */
package com.roadstate.ws;

import com.roadstate.ws.push.PushDataRequestProtos.AccelerationsAlongSegment;
import com.roadstate.ws.push.PushDataRequestProtos.PushDataRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class RoadStateServer implements HttpHandler {

    private final HttpServer server;

    public RoadStateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/accelerations", this);
    }

    public static void main(String[] args) throws IOException {
        RoadStateServer server = new RoadStateServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Road-state server stand-in listening on port " + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !"2".equals(exchange.getRequestHeaders().getFirst("Data-Version"))) {
                answer(exchange, 400, "\"Only POST with Data-Version 2 is taken\"");
                return;
            }
            PushDataRequest request;
            try (InputStream body = new GZIPInputStream(exchange.getRequestBody())) {
                request = PushDataRequest.parseFrom(body);
            } catch (IOException e) {
                answer(exchange, 400, "\"Body is not a gzipped PushDataRequest\"");
                return;
            }
            int accelerations = 0;
            for (AccelerationsAlongSegment segment : request.getAccelerationsAlongRoadList()) {
                accelerations += segment.getAccelerationsCount();
            }
            String taken = "series " + request.getSeriesName() + ", batch " + request.getBatchNumber() + ": "
                    + request.getAccelerationsAlongRoadCount() + " segments, " + accelerations + " accelerations";
            System.out.println("Received " + taken);
            answer(exchange, 200, "\"Accepted " + taken.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
