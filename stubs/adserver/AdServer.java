package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's ad server, which is not here: GetCampaigns, generatevpid.php, the
 * tracking pages and check_survey.php. HTTP on port 80, HTTPS on port 443 with the self-signed
 * key of the keystore named by javax.net.ssl.trustStore (made by keytool at build time).
 * GetCampaigns answers the rules of the campaigns file (the system property adserver.campaigns,
 * else stubs/campaigns.json) whose "preroll" or "reward" flag matches Preroll=Y or Reward=Y.
 * Every other page answers "1". Each request is logged with its host, path and query.
 */
public class AdServer implements HttpHandler {

    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static AdServer started;

    public static synchronized void start() throws Exception {
        if (started != null) {
            return;
        }
        started = new AdServer();
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", started);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** Each request as "host path?query", a POST's form body as its query. */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<String>(REQUESTS);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        query = query == null ? "" : query;
        REQUESTS.add(exchange.getRequestHeaders().getFirst("Host") + path + "?" + query);
        Map<String, String> params = parse(query);
        String answer = "1";
        if (path.endsWith("/GetCampaigns")) {
            answer = campaigns("Y".equals(params.get("Preroll")), "Y".equals(params.get("Reward")));
        } else if (path.endsWith("/generatevpid.php")) {
            answer = UUID.randomUUID().toString();
        } else if (path.endsWith("/check_survey.php")) {
            answer = hasBrandlift(params.get("ID")) ? "surveytrue" : "surveyfalse";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JsonArray rules() throws IOException {
        String file = System.getProperty("adserver.campaigns", "stubs/campaigns.json");
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    private static String campaigns(boolean preroll, boolean reward) throws IOException {
        JsonArray matching = new JsonArray();
        for (JsonElement element : rules()) {
            JsonObject rule = element.getAsJsonObject();
            if (preroll && flag(rule, "preroll") || reward && flag(rule, "reward")) {
                matching.add(rule);
            }
        }
        return matching.toString();
    }

    private static boolean flag(JsonObject rule, String name) {
        return rule.has(name) && rule.get(name).getAsBoolean();
    }

    private static boolean hasBrandlift(String id) throws IOException {
        for (JsonElement element : rules()) {
            JsonObject rule = element.getAsJsonObject();
            boolean sameId = id != null && (id.equals(text(rule, "GameCampaignGUID"))
                    || id.equals(text(rule, "VideoCampaignId")));
            if (sameId && rule.has("BrandLiftId") && rule.get("BrandLiftId").getAsInt() > 0) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject rule, String name) {
        return rule.has(name) ? rule.get(name).getAsString() : null;
    }
}
