/*
 * Stand-in for the EMS alarm server, which can't be had here: it answers on this machine what
 * Retrofit/StaffCardDiscoveryService calls. Run: java stubs/EmsServer.java <port> <tag with an alarm>...
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EmsServer {

    static final Map<String, Boolean> alarms = new ConcurrentHashMap<>();
    static final Set<String> cards = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            alarms.put(args[i], true);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/api/nfc/", EmsServer::nfc);
        server.createContext("/api/StaffCardDiscovery/", EmsServer::staffCard);
        server.start();
        System.out.println("EMS stand-in on port " + args[0] + ", alarms at " + alarms.keySet());
    }

    static void nfc(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String tag = query.getOrDefault("nfcTag", "");
        String cmd = query.getOrDefault("cmd", "");
        String card = query.getOrDefault("staffCardId", "");
        if (!alarms.containsKey(tag)) {
            reply(exchange, 404, "Unknown tag " + tag);
        } else if (!cmd.equals("disarm")) {
            reply(exchange, 200, message("2", "Unknown command " + cmd));
        } else if (alarms.replace(tag, true, false)) {
            reply(exchange, 200, message("0", "Alarm at " + tag + " disarmed by staff card " + card));
        } else {
            reply(exchange, 200, message("1", "No active alarm at " + tag));
        }
    }

    static void staffCard(HttpExchange exchange) throws IOException {
        String card = query(exchange).getOrDefault("cardid", "");
        if (exchange.getRequestMethod().equals("POST")) {
            cards.add(card);
            reply(exchange, 200, message("0", "Staff card " + card + " registered"));
        } else if (cards.contains(card)) {
            reply(exchange, 200, message("0", "Staff card " + card + " is registered"));
        } else {
            reply(exchange, 404, "Unknown staff card " + card);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static String message(String code, String message) {
        return "{\"Code\":\"" + code + "\",\"Message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + body);
    }
}
