package translatorservice;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Microsoft Translator service, for the tests: its token endpoint over HTTPS on
 * port 443 and its V2 Ajax endpoints over HTTP on port 80, bound to loopback. The hosts file and
 * key store that the build passes to the test JVM point the library's fixed host names here.
 * Translate answers a plain marker, "[to] text", not a real translation; Detect hands on to the
 * optimaize language detector, GetLanguageNames to java.util.Locale, and Speak to espeak-ng.
 */
public class TranslatorService {

    private static final String HOST = "api.microsofttranslator.com";

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpsServer tokenServer;
    private final HttpServer apiServer;
    private final LanguageDetector detector;

    public TranslatorService() throws Exception {
        detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tokenServer = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        tokenServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        tokenServer.createContext("/v2/OAuth2-13", this::token);
        apiServer = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        apiServer.createContext("/V2/Ajax.svc/", this::api);
        apiServer.createContext("/V2/Audio", this::audio);
        tokenServer.start();
        apiServer.start();
    }

    public void stop() {
        tokenServer.stop(0);
        apiServer.stop(0);
    }

    /** The address at which Speak serves the given text spoken in the given dialect. */
    public static String audioUrl(String language, String text) {
        return "http://" + HOST + "/V2/Audio?language=" + URLEncoder.encode(language, StandardCharsets.UTF_8)
                + "&text=" + URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String id = form.get("client_id");
        String secret = form.get("client_secret");
        // This stub accepts any non-empty client_id and client_secret, unlike the real token
        // endpoint, which rejects credentials that are not registered.
        if (!"client_credentials".equals(form.get("grant_type")) || id == null || id.isEmpty()
                || secret == null || secret.isEmpty()) {
            send(exchange, 400, "{\"error\":\"invalid_client\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject json = new JSONObject();
        json.put("access_token", token);
        json.put("expires_in", "600");
        send(exchange, 200, json.toJSONString());
    }

    @SuppressWarnings("unchecked")
    private void api(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // A token stays valid here until stop, though expires_in reports 600; the real service
        // refuses tokens after they expire.
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            send(exchange, 401, "\"ArgumentException: The incoming token is invalid\"");
            return;
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestURI().getPath().substring("/V2/Ajax.svc/".length());
        Object answer;
        switch (method) {
            case "Translate":
                answer = "[" + query.get("to") + "] " + query.get("text");
                break;
            case "Detect":
                answer = detect(query.get("text"));
                break;
            case "GetLanguageNames":
                Locale locale = Locale.forLanguageTag(query.get("locale"));
                JSONArray names = new JSONArray();
                for (Object code : (JSONArray) JSONValue.parse(query.get("languageCodes"))) {
                    names.add(Locale.forLanguageTag((String) code).getDisplayLanguage(locale));
                }
                answer = names;
                break;
            case "Speak":
                answer = audioUrl(query.get("language"), query.get("text"));
                break;
            default:
                send(exchange, 404, "\"Unknown method " + method + "\"");
                return;
        }
        send(exchange, 200, JSONValue.toJSONString(answer));
    }

    /** The most probable language's code, in the service's form (zh-CHS, zh-CHT). */
    private String detect(String text) {
        List<DetectedLanguage> found = detector.getProbabilities(
                CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
        if (found.isEmpty()) {
            return "";
        }
        String code = found.get(0).getLocale().toString();
        return code.equals("zh-CN") ? "zh-CHS" : code.equals("zh-TW") ? "zh-CHT" : code;
    }

    private void audio(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Process espeak = new ProcessBuilder("espeak-ng", "-v", query.get("language"), "--stdout",
                query.get("text")).start();
        byte[] wav = espeak.getInputStream().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, wav.length);
        exchange.getResponseBody().write(wav);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
