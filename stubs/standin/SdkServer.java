package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the SDK's own servers, which can't be reached here: one JDK HTTP server on this
 * machine, which the setting melravo.sdk.serverUrl points the SDK at.
 * <ul>
 * <li>GET /mi?appId=A serves the mediation instructions in the file A.json of the folder it is
 * given, with "{server}" replaced by its own base URL, and the device's country and region, as
 * the real server tells them from the caller's address (here the ones it is set to); an app
 * without a file gets 404.</li>
 * <li>POST /events takes a gzipped JSON array of events and keeps each event.</li>
 * <li>POST /auction-service/auction/v3 runs an auction: each bidder of the request for which the
 * server holds a price, for the request's ad type, bids that price with a payload; the bids come
 * back highest first.</li>
 * <li>POST /auction-service/notify keeps each win notice.</li>
 * </ul>
 */
public final class SdkServer implements AutoCloseable {

    /** The query of each instructions request received, in order. */
    public final List<String> instructionRequests = new CopyOnWriteArrayList<>();

    /** Each event received, in order. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();

    /** Each auction request received, in order. */
    public final List<JsonObject> auctions = new CopyOnWriteArrayList<>();

    /** Each win notice received, in order. */
    public final List<JsonObject> notices = new CopyOnWriteArrayList<>();

    /** The country and region the instructions are answered with; no country is sent when null. */
    public volatile String country = "US";
    public volatile String region = "CA";

    private final Path instructions;
    private final Map<String, Double> prices = new ConcurrentHashMap<>();
    private final HttpServer server;

    public SdkServer(Path instructions) throws IOException {
        this.instructions = instructions;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mi", this::serveInstructions);
        server.createContext("/events", this::takeEvents);
        server.createContext("/auction-service/auction/v3", this::runAuction);
        server.createContext("/auction-service/notify", exchange -> {
            notices.add(readJson(exchange.getRequestBody()).getAsJsonObject());
            answer(exchange, 200, "{}");
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The price, in CPM, that a bidder network (a BidderType name) bids for an ad type (an AdType name). */
    public void setPrice(String bidder, String adType, double price) {
        prices.put(bidder + "/" + adType, price);
    }

    private void serveInstructions(HttpExchange exchange) throws IOException {
        String appId = null;
        String query = exchange.getRequestURI().getRawQuery();
        instructionRequests.add(query);
        for (String parameter : query.split("&")) {
            if (parameter.startsWith("appId=")) {
                appId = URLDecoder.decode(parameter.substring("appId=".length()), "UTF-8");
            }
        }
        Path file = instructions.resolve(appId + ".json");
        if (appId == null || !Files.isRegularFile(file)) {
            answer(exchange, 404, "");
            return;
        }
        if (country != null) {
            exchange.getResponseHeaders().add("X-piq-country", country);
        }
        exchange.getResponseHeaders().add("X-piq-region", region);
        answer(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{server}", baseUrl()));
    }

    private void takeEvents(HttpExchange exchange) throws IOException {
        JsonElement batch = readJson(new GZIPInputStream(exchange.getRequestBody()));
        for (JsonElement event : batch.getAsJsonArray()) {
            events.add(event.getAsJsonObject());
        }
        answer(exchange, 200, "{\"result\":\"OK\"}");
    }

    private void runAuction(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange.getRequestBody()).getAsJsonObject();
        auctions.add(request);
        String adType = request.getAsJsonObject("impression").get("adType").getAsString();
        String auctionId = request.get("id").getAsString();
        List<JsonObject> bids = new ArrayList<>();
        for (String bidder : request.getAsJsonObject("bidderSpecificData").keySet()) {
            Double price = prices.get(bidder + "/" + adType);
            if (price != null) {
                JsonObject bid = new JsonObject();
                bid.addProperty("bidderName", bidder);
                bid.addProperty("price", price);
                bid.addProperty("payload", "ad-markup-" + bidder + "-" + auctionId);
                bids.add(bid);
            }
        }
        bids.sort((first, second) -> Double.compare(second.get("price").getAsDouble(), first.get("price").getAsDouble()));
        JsonObject result = new JsonObject();
        result.addProperty("auctionId", auctionId);
        result.addProperty("notificationData", UUID.randomUUID().toString());
        JsonArray auctionBids = new JsonArray();
        bids.forEach(auctionBids::add);
        result.add("auctionBids", auctionBids);
        answer(exchange, 200, new Gson().toJson(result));
    }

    private static JsonElement readJson(InputStream body) throws IOException {
        try (InputStream in = body) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
