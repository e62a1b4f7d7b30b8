// Stand-in for the app's shop backend: the HTTP server that takes each request and hands it to ShopState.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves the app's shop calls on the address that {@code api_base_url} in src/main/res/values/config.xml names
 * (paths relative to the project folder, the working directory of Maven and of the README command):
 * <ul>
 * <li>{@code POST <base>api/<method>}: every MagentoAPI call, JSON body in and out;</li>
 * <li>{@code GET <base>youtube/v3/videos?id=&part=contentDetails&key=}: the GoogleAPI call;</li>
 * <li>{@code GET <base>media/**}: images and e-books from stubs/server/data/media;</li>
 * <li>{@code GET <base>index.php/{code}/redirect/sendapp?order_id=} and the {@code successapp}/{@code failureapp}
 * pages of the bank link;</li>
 * </ul>
 * {@link #main} runs until killed; tests in the same JVM use {@link #start()} and {@link #stop()}.
 */
public final class ShopServer {

    static final Path CONFIG = Paths.get("src/main/res/values/config.xml");
    static final Path DATA = Paths.get("stubs/server/data");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern BANK_PAGE = Pattern.compile("(?:index\\.php/)?([^/]+)/redirect/(sendapp|successapp|failureapp)");

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static boolean verbose;

    private ShopServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        System.out.println("Shop stand-in serving " + start());
        Thread.currentThread().join();
    }

    /** Starts the server once (later calls return the same one) and returns its base URL, the api_base_url setting. */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            Map<String, String> config = readConfig(CONFIG);
            String url = config.get("api_base_url");
            if (url == null || url.isEmpty()) {
                throw new IllegalStateException("No api_base_url in " + CONFIG.toAbsolutePath());
            }
            url = url.endsWith("/") ? url : url + "/";
            URI uri = URI.create(url);
            InetAddress host = InetAddress.getByName(uri.getHost());
            if (!host.isLoopbackAddress()) {
                throw new IllegalStateException("api_base_url must name this machine's loopback address: " + url);
            }
            ShopState state = new ShopState(url, config.getOrDefault("api_token", ""), DATA);
            String contextPath = uri.getPath().isEmpty() ? "/" : uri.getPath();
            HttpServer created;
            try {
                created = HttpServer.create(new InetSocketAddress(host, uri.getPort() < 0 ? 80 : uri.getPort()), 0);
            } catch (BindException e) {
                // Another copy already serves there (started from the README, or loaded by another class loader
                // in this JVM, as Robolectric's sandboxes do): use it.
                if (servesStandIn(url)) {
                    return url;
                }
                throw e;
            }
            created.createContext(contextPath, exchange -> handle(exchange, contextPath, state));
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "shop-stand-in");
                thread.setDaemon(true);
                return thread;
            });
            created.setExecutor(executor);
            created.start();
            server = created;
            baseUrl = url;
            return url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the server; the next start() begins again from the data file. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            baseUrl = null;
        }
    }

    private static boolean servesStandIn(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "youtube/v3/videos?id=").openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("youtube#videoListResponse");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    static Map<String, String> readConfig(Path file) throws IOException {
        Map<String, String> values = new HashMap<>();
        try {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
                    .getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element element = (Element) strings.item(i);
                values.put(element.getAttribute("name"), element.getTextContent().trim());
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read " + file.toAbsolutePath() + ": " + e, e);
        }
        return values;
    }

    private static void handle(HttpExchange exchange, String contextPath, ShopState state) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(contextPath.length());
        String verb = exchange.getRequestMethod();
        int status = 200;
        try {
            Matcher bank = BANK_PAGE.matcher(path);
            if (path.startsWith("api/") && verb.equals("POST")) {
                sendJson(exchange, 200, api(exchange, path.substring(4), state));
            } else if (path.startsWith("media/") && (verb.equals("GET") || verb.equals("HEAD"))) {
                Path file = state.mediaFile(URLDecoder.decode(path.substring(6), StandardCharsets.UTF_8));
                if (file == null) {
                    throw new ShopState.Failure(404, ShopState.error("404", "Not found: " + path).body);
                }
                String name = file.getFileName().toString();
                send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".epub") ? "application/epub+zip"
                        : "application/octet-stream", Files.readAllBytes(file));
            } else if (path.equals("youtube/v3/videos") && verb.equals("GET")) {
                JsonElement answer;
                synchronized (state) {
                    answer = state.youtubeVideos(query(exchange).get("id"));
                }
                sendJson(exchange, 200, answer);
            } else if (bank.matches() && verb.equals("GET")) {
                String html;
                synchronized (state) {
                    html = state.bankPage(bank.group(2), bank.group(1), query(exchange).get("order_id"));
                }
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                throw new ShopState.Failure(404, ShopState.error("404", "Not found: " + verb + " " + path).body);
            }
        } catch (ShopState.Failure failure) {
            status = failure.status;
            sendJson(exchange, failure.status, failure.body);
        } catch (RuntimeException e) {
            status = 500;
            e.printStackTrace();
            sendJson(exchange, 500, ShopState.error("500", e.toString()).body);
        } finally {
            exchange.close();
            if (verbose) {
                System.out.println(verb + " /" + path + " -> " + status);
            }
        }
    }

    /** One MagentoAPI call: who is calling, then the state method of the same name. */
    private static JsonElement api(HttpExchange exchange, String method, ShopState state) throws IOException {
        JsonObject body = body(exchange);
        List<String> authorization = exchange.getRequestHeaders().getOrDefault("Authorization", List.of());
        String language = exchange.getRequestHeaders().getFirst("Accept-Language");
        synchronized (state) {
            ShopState.Call c = state.call(method, authorization, language, body,
                    exchange.getRemoteAddress().getAddress().getHostAddress());
            switch (method) {
                case "getMainProducts": return state.getMainProducts(c);
                case "getAdBanners": return state.getAdBanners(c);
                case "getCategoryTree": return state.getCategoryTree(c);
                case "getCategoryProducts": return state.getCategoryProducts(c);
                case "getProductDetails": return state.getProductDetails(c);
                case "getProductAvailability": return state.getProductAvailability(c);
                case "searchProducts": return state.searchProducts(c);
                case "login": return state.login(c);
                case "logout": return state.logout(c);
                case "getCustomer": return state.getCustomer(c);
                case "getCustomerAddresses": return state.getCustomerAddresses(c);
                case "updateCustomer": return state.updateCustomer(c);
                case "createCustomerAddress": return state.createCustomerAddress(c);
                case "updateCustomerAddress": return state.updateCustomerAddress(c);
                case "getCountries": return state.getCountries(c);
                case "createCustomer": return state.createCustomer(c);
                case "getWishList": return state.getWishList(c);
                case "addToWishList": return state.addToWishList(c);
                case "removeFromWishList": return state.removeFromWishList(c);
                case "getCart": return state.getCart(c);
                case "addToCart": return state.addToCart(c);
                case "removeFromCart": return state.removeFromCart(c);
                case "getGiftCards": return state.getGiftCards(c);
                case "addGiftCardToAccount": return state.addGiftCardToAccount(c);
                case "applyGiftCardToCart": return state.applyGiftCardToCart(c);
                case "removeGiftCardFromCart": return state.removeGiftCardFromCart(c);
                case "getLoyaltyStatus": return state.getLoyaltyStatus(c);
                case "setCartAddress": return state.setCartAddress(c);
                case "getShippingOptions": return state.getShippingOptions(c);
                case "setShippingOption": return state.setShippingOption(c);
                case "getPaymentOptions": return state.getPaymentOptions(c);
                case "setPaymentOption": return state.setPaymentOption(c);
                case "createOrder": return state.createOrder(c);
                case "getOrder": return state.getOrder(c);
                case "getEveryPayCards": return state.getEveryPayCards(c);
                case "getEveryPayParams": return state.getEveryPayParams(c);
                case "addEveryPayCard": return state.addEveryPayCard(c);
                case "deleteEveryPayCard": return state.deleteEveryPayCard(c);
                case "setDefaultEveryPayCard": return state.setDefaultEveryPayCard(c);
                case "getNews": return state.getNews(c);
                case "getLocations": return state.getLocations(c);
                default: throw new ShopState.Failure(404, ShopState.error("404", state.text(c.lang, "unknown_method", method)).body);
            }
        }
    }

    /** The request's JSON object; an empty body or JSON null counts as {}. */
    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        try {
            JsonElement parsed = text.isEmpty() ? null : new JsonParser().parse(text);
            if (parsed == null || parsed.isJsonNull()) {
                return new JsonObject();
            } else if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new ShopState.Failure(400, ShopState.error("400", "Bad request: the body is not a JSON object").body);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
