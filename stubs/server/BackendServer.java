/*
 * Stand-in for the app's own backend server (the outside server that DefaultHttpService posts
 * to), replaced by a small in-memory program on the JDK's com.sun.net.httpserver and Gson. It
 * serves the paths the app posts to, keeps accounts, backed-up rows, pictures, shared prices and
 * feedback in memory (nothing is written to disk), allocates backup ids and answers in the shapes
 * the app's callers parse.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.net.HttpURLConnection.HTTP_BAD_METHOD;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

/**
 * The backend on this machine's loopback address. Run {@link #main(String[])} to serve on a port, or call
 * {@link #start(int)} from a test and {@link #stop()} after it.
 */
public class BackendServer {

    private static final String UPLOAD = "/backup/picture/upload";
    private static final String SUCCESS = "{\"success\":true}";
    private static final Set<String> PATHS = Set.of("/account/create", "/account/login", "/feedback",
            "/product/update", "/product/upload", "/backup/picture/save", UPLOAD);
    /** Backup paths by prefix: kind, request member, reply id name, parent key (for grouped rows). */
    private static final Map<String, String[]> BACKUPS = Map.of(
            "/backup/product/", new String[] {"product", "products", "productId", null},
            "/backup/price/", new String[] {"price", "prices", "priceId", "productKey"},
            "/api/backup/bill/", new String[] {"bill", "bills", "billId", null},
            "/api/backup/bill/history/", new String[] {"history", "history", "historyId", "billKey"});
    private static final Set<String> OPERATIONS = Set.of("add", "update", "delete");
    /** Bucket of the bill and bill history rows, whose requests carry no account. */
    private static final String SHARED = "";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Map<String, String> accounts = new HashMap<>();
    /** Backed-up rows by "kind/bucket" (the bucket is the username), then by backup id. */
    private final Map<String, Map<Long, JsonObject>> rows = new HashMap<>();
    /** Account of each product key announced by /backup/picture/save. */
    private final Map<Long, String> pictureOwners = new HashMap<>();
    /** Shared products by barcode, each with its "prices" array. */
    private final Map<String, JsonObject> shared = new HashMap<>();
    private final List<String> feedbackTexts = new ArrayList<>();
    private long lastBackupId;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Serves on the loopback address at the port in args[0] (default 8080) until the process is killed.
     */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend server listening on " + server.baseUrl());
    }

    /**
     * Starts a server on the loopback address; port 0 picks a free port.
     */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Number of backed-up rows of a kind ("product", "price", "picture", "bill", "history") of an
     * account. Bills and histories share one bucket, so the username is ignored for them.
     */
    public synchronized int count(String username, String kind) {
        return table(kind, username).size();
    }

    /**
     * Copies of the backed-up rows of a kind, as the app sent them plus "backupId"; prices carry
     * "productKey", histories "billKey", pictures are {"productKey","size"}.
     */
    public synchronized List<JsonObject> rows(String username, String kind) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : table(kind, username).values()) {
            result.add(row.deepCopy());
        }
        return result;
    }

    /**
     * A copy of the shared product {name, brand, barcode, barcodeType, prices} of a barcode, or null.
     */
    public synchronized JsonObject sharedProduct(String barcode) {
        JsonObject product = shared.get(barcode);
        return product == null ? null : product.deepCopy();
    }

    public synchronized boolean hasAccount(String username) {
        return accounts.containsKey(username);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedbackTexts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = HTTP_OK;
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String prefix = path.substring(0, path.lastIndexOf('/') + 1);
            String operation = path.substring(prefix.length());
            boolean backup = BACKUPS.containsKey(prefix) && OPERATIONS.contains(operation);
            if (!backup && !PATHS.contains(path)) {
                throw new Failure(HTTP_NOT_FOUND, "Not found");
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                throw new Failure(HTTP_BAD_METHOD, "Method not allowed");
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                if (UPLOAD.equals(path)) {
                    reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (!json.isJsonObject()) {
                        throw new Failure(HTTP_BAD_REQUEST, "A JSON object is required");
                    }
                    reply = backup ? backup(BACKUPS.get(prefix), operation, json.getAsJsonObject())
                            : respond(path, json.getAsJsonObject());
                }
            }
        } catch (Failure e) {
            code = e.code;
            reply = error(e.getMessage());
        } catch (RuntimeException e) {
            // Malformed JSON, or members of the wrong type or missing.
            code = HTTP_BAD_REQUEST;
            reply = error("Bad request: " + e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String respond(String path, JsonObject body) {
        switch (path) {
            case "/account/create":
                return accountCreate(string(body, "username"), string(body, "password"));
            case "/account/login":
                String password = string(body, "password");
                return result(password != null && password.equals(accounts.get(string(body, "username")))
                        ? "SUCCESS" : "INVALID_CREDENTIALS");
            case "/feedback":
                feedbackTexts.add(string(body, "text"));
                return SUCCESS;
            case "/product/update":
                return productUpdate(body);
            case "/product/upload":
                return productUpload(body);
            default:
                return pictureSave(body);
        }
    }

    private String accountCreate(String username, String password) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return result("FAILED");
        }
        if (accounts.containsKey(username)) {
            return result("ALREADY_EXISTS");
        }
        accounts.put(username, password);
        return result("SUCCESS");
    }

    /**
     * Adds, updates or deletes rows by backup id. Rows of a kind with a parent key come in a map
     * {"<parent backup id>": [rows]}; the others in a list.
     */
    private String backup(String[] route, String operation, JsonObject body) {
        String kind = route[0];
        String parentKey = route[3];
        String bucket = kind.equals("product") || kind.equals("price") ? owner(body) : SHARED;
        List<JsonObject> list = new ArrayList<>();
        JsonElement member = body.get(route[1]);
        if (member != null && !member.isJsonNull()) {
            if (parentKey == null) {
                for (JsonElement row : member.getAsJsonArray()) {
                    list.add(row.getAsJsonObject().deepCopy());
                }
            } else {
                for (Map.Entry<String, JsonElement> group : member.getAsJsonObject().entrySet()) {
                    for (JsonElement row : group.getValue().getAsJsonArray()) {
                        JsonObject copy = row.getAsJsonObject().deepCopy();
                        copy.addProperty(parentKey, Long.parseLong(group.getKey()));
                        list.add(copy);
                    }
                }
            }
        }
        Map<Long, JsonObject> stored = table(kind, bucket);
        JsonArray info = new JsonArray();
        for (JsonObject row : list) {
            if (operation.equals("add")) {
                long backupId = ++lastBackupId;
                JsonObject entry = new JsonObject();
                entry.addProperty(route[2], row.get("id").getAsLong());
                entry.addProperty("backupId", backupId);
                info.add(entry);
                row.addProperty("backupId", backupId);
                stored.put(backupId, row);
            } else if (operation.equals("update")) {
                stored.put(row.get("backupId").getAsLong(), row);
            } else {
                long backupId = row.get("backupId").getAsLong();
                stored.remove(backupId);
                // A deleted product takes its prices and picture along, a deleted bill its payments.
                if (kind.equals("product")) {
                    table("price", bucket).values().removeIf(price -> price.get("productKey").getAsLong() == backupId);
                    table("picture", bucket).remove(backupId);
                } else if (kind.equals("bill")) {
                    table("history", bucket).values().removeIf(history -> history.get("billKey").getAsLong() == backupId);
                }
            }
        }
        JsonObject reply = new JsonObject();
        if (operation.equals("add")) {
            reply.add("info", info);
        }
        return gson.toJson(reply);
    }

    /**
     * Hands out the upload URL for each product key and remembers the key's account.
     */
    private String pictureSave(JsonObject body) {
        String username = owner(body);
        JsonArray images = new JsonArray();
        for (JsonElement key : array(body, "productKeys")) {
            pictureOwners.put(key.getAsLong(), username);
            JsonObject image = new JsonObject();
            image.addProperty("productKey", key.getAsLong());
            image.addProperty("url", baseUrl() + UPLOAD);
            images.add(image);
        }
        JsonObject reply = new JsonObject();
        reply.add("productImages", images);
        return gson.toJson(reply);
    }

    /**
     * Stores the multipart upload's "image" part for its "productKey" part, under the account that
     * announced the key.
     */
    private String upload(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?")
                .matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new Failure(HTTP_BAD_REQUEST, "A multipart body is required");
        }
        // ISO-8859-1 maps each byte to one char, so the image bytes survive the split.
        Map<String, String> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (name.find()) {
                parts.put(name.group(1), part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2)));
            }
        }
        if (parts.get("productKey") == null || parts.get("image") == null) {
            throw new Failure(HTTP_BAD_REQUEST, "The parts productKey and image are required");
        }
        long productKey = Long.parseLong(parts.get("productKey").trim());
        String username = pictureOwners.get(productKey);
        if (username == null) {
            return "{\"success\":false}";
        }
        JsonObject row = new JsonObject();
        row.addProperty("productKey", productKey);
        row.addProperty("size", parts.get("image").length());
        table("picture", username).put(productKey, row);
        return SUCCESS;
    }

    /**
     * Shares the products and prices sent, per barcode.
     */
    private String productUpload(JsonObject body) {
        for (JsonElement element : array(body, "products")) {
            JsonObject product = element.getAsJsonObject();
            String barcode = string(product, "barcode");
            if (barcode == null) {
                throw new Failure(HTTP_BAD_REQUEST, "A product without a barcode");
            }
            JsonObject entry = shared.computeIfAbsent(barcode, key -> new JsonObject());
            entry.addProperty("barcode", barcode);
            for (String field : new String[] {"name", "brand", "barcodeType"}) {
                if (string(product, field) != null) {
                    entry.addProperty(field, string(product, field));
                }
            }
            JsonArray prices = entry.has("prices") ? entry.getAsJsonArray("prices") : new JsonArray();
            for (JsonElement price : array(product, "prices")) {
                prices.add(price.getAsJsonObject().deepCopy());
            }
            entry.add("prices", prices);
        }
        return SUCCESS;
    }

    /**
     * Answers the requested barcodes that have shared prices, with the prices created after
     * lastSynchTime (all of them when it is -1).
     */
    private String productUpdate(JsonObject body) {
        long since = body.has("lastSynchTime") ? body.get("lastSynchTime").getAsLong() : -1;
        Set<String> barcodes = new LinkedHashSet<>();
        for (JsonElement element : array(body, "products")) {
            barcodes.add(string(element.getAsJsonObject(), "barcode"));
        }
        JsonArray products = new JsonArray();
        for (String barcode : barcodes) {
            JsonObject entry = shared.get(barcode);
            if (entry == null) {
                continue;
            }
            JsonArray prices = new JsonArray();
            for (JsonElement price : entry.getAsJsonArray("prices")) {
                JsonElement created = price.getAsJsonObject().get("dateCreated");
                if (since == -1 || (created != null && created.getAsLong() > since)) {
                    prices.add(price.deepCopy());
                }
            }
            JsonObject product = entry.deepCopy();
            product.add("prices", prices);
            products.add(product);
        }
        JsonObject reply = new JsonObject();
        reply.add("products", products);
        return gson.toJson(reply);
    }

    /**
     * The username of the body's "account", if it matches a stored account; otherwise a 401.
     */
    private String owner(JsonObject body) {
        JsonElement account = body.get("account");
        if (account != null && account.isJsonObject()) {
            String username = string(account.getAsJsonObject(), "username");
            String password = string(account.getAsJsonObject(), "password");
            if (username != null && password != null && password.equals(accounts.get(username))) {
                return username;
            }
        }
        throw new Failure(HTTP_UNAUTHORIZED, "Unknown account or wrong password");
    }

    private Map<Long, JsonObject> table(String kind, String username) {
        String bucket = kind.equals("bill") || kind.equals("history") ? SHARED : username;
        return rows.computeIfAbsent(kind + "/" + bucket, key -> new HashMap<>());
    }

    private static JsonArray array(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? new JsonArray() : element.getAsJsonArray();
    }

    private static String string(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private String result(String result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        return gson.toJson(reply);
    }

    private String error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return gson.toJson(reply);
    }

    /** A request answered with an HTTP error status. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
