/*
 * Stand-in for the web services that the app calls and that can't be had here: the product offer
 * searches (Best Buy, eBay, Milo, SearchUPC, Shopping.com, Tesco, Adztec), the QR chart images, the
 * currency calculator and the product images. One server on 127.0.0.1:80 and :443 (a self-signed
 * certificate naming the https hosts) picks the service by the request's host name and path, and
 * answers in the format that the app's parser for it reads, from stubs/catalogue.tsv and
 * stubs/rates.tsv.
 *
 * Run: java -cp <zxing core jar> stubs/server/StubServer.java <stubs dir> <PKCS12 key store> <password>
 */

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    record Offer(String barcode, String provider, String title, double price, String currency,
                 String store, String url, String image) {
    }

    private static final List<Offer> catalogue = new ArrayList<>();
    private static final Map<String, Double> rates = new HashMap<>();
    private static final Set<String> tescoSessions = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        for (String[] row : rows(dir.resolve("catalogue.tsv"))) {
            catalogue.add(new Offer(row[0], row[1], row[2], Double.parseDouble(row[3]), row[4], row[5],
                    row.length > 6 ? row[6] : "", row.length > 7 ? row[7] : ""));
        }
        for (String[] row : rows(dir.resolve("rates.tsv"))) {
            rates.put(row[0], Double.parseDouble(row[1]));
        }

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, args[2].toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, args[2].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", StubServer::handle);
        https.createContext("/", StubServer::handle);
        http.start();
        https.start();
        System.out.println("stub server ready");
    }

    private static List<String[]> rows(Path file) throws IOException {
        return Files.readAllLines(file).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split("\t", -1))
                .collect(Collectors.toList());
    }

    /**
     * Only the Host header and the parameters each service method reads shape the answer; the API
     * keys that the real product services require are never checked here.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (host) {
                case "api.remix.bestbuy.com" -> bestBuy(exchange, path);
                case "svcs.ebay.com" -> ebay(exchange, query.getOrDefault("productId", ""));
                case "api.x.com" -> milo(exchange, query.getOrDefault("q", ""));
                case "www.searchupc.com" -> searchUpc(exchange, query.getOrDefault("upc", ""));
                case "publisher.api.shopping.com" -> shopping(exchange, query.getOrDefault("keyword", ""));
                case "secure.techfortesco.com", "www.techfortesco.com" -> tesco(exchange, query);
                case "adztec.com" -> adztec(exchange, query.getOrDefault("barcode", ""));
                case "chart.apis.google.com" -> chart(exchange, query);
                case "www.google.com" -> calculator(exchange, query.getOrDefault("q", ""));
                case "images.stub.test" -> image(exchange, path);
                default -> send(exchange, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // Splits at the first '=' only: the calculator's q holds "12.5USD=?EUR".
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /**
     * The provider's offers for a barcode, or for a search text found in a title.
     */
    private static List<Offer> offers(String provider, String code) {
        String text = code.trim().toLowerCase(Locale.ROOT);
        return catalogue.stream()
                .filter(o -> o.provider().equals(provider))
                .filter(o -> !text.isEmpty() && (o.barcode().equals(code.trim()) || o.title().toLowerCase(Locale.ROOT).contains(text)))
                .collect(Collectors.toList());
    }

    private static String money(double price) {
        return String.format(Locale.ROOT, "%.2f", price);
    }

    private static void bestBuy(HttpExchange exchange, String path) throws IOException {
        Matcher upc = Pattern.compile("\\(upc=([^)]*)\\)").matcher(URLDecoder.decode(path, StandardCharsets.UTF_8));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><products>");
        for (Offer o : offers("bestbuy", upc.find() ? upc.group(1) : "")) {
            xml.append("<product><name>").append(xmlText(o.title())).append("</name><url>").append(xmlText(o.url()))
                    .append("</url><salePrice>").append(money(o.price())).append("</salePrice><image>")
                    .append(xmlText(o.image())).append("</image></product>");
        }
        sendXml(exchange, xml.append("</products>"));
    }

    private static void ebay(HttpExchange exchange, String code) throws IOException {
        List<Offer> found = offers("ebay", code);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><findItemsByProductResponse>"
                + "<ack>Success</ack><searchResult count=\"" + found.size() + "\">");
        for (Offer o : found) {
            xml.append("<item><title>").append(xmlText(o.title())).append("</title><galleryURL>").append(xmlText(o.image()))
                    .append("</galleryURL><viewItemUrl>").append(xmlText(o.url()))
                    .append("</viewItemUrl><sellingStatus><currentPrice currencyId=\"").append(o.currency()).append("\">")
                    .append(money(o.price())).append("</currentPrice></sellingStatus></item>");
        }
        sendXml(exchange, xml.append("</searchResult></findItemsByProductResponse>"));
    }

    // q is "upc:CODE OR ean:CODE OR isbn:CODE"; min_price is in cents.
    private static void milo(HttpExchange exchange, String q) throws IOException {
        Matcher upc = Pattern.compile("upc:(\\S+)").matcher(q);
        List<String> products = new ArrayList<>();
        for (Offer o : offers("milo", upc.find() ? upc.group(1) : "")) {
            products.add("{\"name\":" + json(o.title()) + ",\"image_100\":" + json(o.image()) + ",\"product_url\":"
                    + json(o.url()) + ",\"min_price\":" + Math.round(o.price() * 100) + "}");
        }
        sendJson(exchange, "{\"products\":[" + String.join(",", products) + "]}");
    }

    // One numbered object an offer; no offers gives an empty object.
    private static void searchUpc(HttpExchange exchange, String code) throws IOException {
        List<String> items = new ArrayList<>();
        for (Offer o : offers("searchupc", code)) {
            items.add("\"" + items.size() + "\":{\"productname\":" + json(o.title()) + ",\"imageurl\":" + json(o.image())
                    + ",\"producturl\":" + json(o.url()) + ",\"price\":\"" + money(o.price()) + "\",\"currency\":"
                    + json(o.currency()) + ",\"storename\":" + json(o.store()) + "}");
        }
        sendJson(exchange, "{" + String.join(",", items) + "}");
    }

    private static void shopping(HttpExchange exchange, String keyword) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><GeneralSearchResponse><categories>"
                + "<category><items>");
        for (Offer o : offers("shopping", keyword)) {
            xml.append("<product><name>").append(xmlText(o.title())).append("</name><images><image><sourceURL>")
                    .append(xmlText(o.image())).append("</sourceURL></image></images><minPrice>").append(money(o.price()))
                    .append("</minPrice><reviewURL>").append(xmlText(o.url())).append("</reviewURL></product>");
        }
        sendXml(exchange, xml.append("</items></category></categories></GeneralSearchResponse>"));
    }

    /**
     * LOGIN opens a session; PRODUCTSEARCH needs one of its keys, or answers status 120 (session
     * expired), as the real service does.
     */
    private static void tesco(HttpExchange exchange, Map<String, String> query) throws IOException {
        String command = query.getOrDefault("command", "");
        if (command.equals("LOGIN")) {
            // No credentials are read, so any LOGIN succeeds, and its session key stays valid
            // until the server stops.
            String key = UUID.randomUUID().toString();
            tescoSessions.add(key);
            sendJson(exchange, "{\"StatusCode\":0,\"StatusInfo\":\"Command Processed OK\",\"SessionKey\":" + json(key) + "}");
        } else if (command.equals("PRODUCTSEARCH") && tescoSessions.contains(query.getOrDefault("sessionkey", ""))) {
            List<String> products = new ArrayList<>();
            for (Offer o : offers("tesco", query.getOrDefault("SEARCHTEXT", ""))) {
                products.add("{\"ProductId\":" + json(o.url().replaceFirst(".*=", "")) + ",\"Name\":" + json(o.title())
                        + ",\"ImagePath\":" + json(o.image()) + ",\"Price\":" + money(o.price()) + "}");
            }
            sendJson(exchange, "{\"StatusCode\":0,\"Products\":[" + String.join(",", products) + "]}");
        } else {
            sendJson(exchange, "{\"StatusCode\":120,\"StatusInfo\":\"Session expired\"}");
        }
    }

    private static void adztec(HttpExchange exchange, String code) throws IOException {
        List<String> products = new ArrayList<>();
        for (Offer o : offers("adztec", code)) {
            products.add("{\"product\":" + json(o.title()) + "}");
        }
        sendJson(exchange, "{\"ProductCloud\":[" + String.join(",", products) + "]}");
    }

    // chs is the side in pixels ("500", or "500x500").
    private static void chart(HttpExchange exchange, Map<String, String> query) throws IOException {
        // Only the width of chs counts, so 300x150 gives a 300-pixel square where the chart
        // service follows both numbers, and a missing chs gives 300 where the service requires
        // one; cht and chld are not read, so the error-correction level and the margin are always
        // QRCodeWriter's defaults.
        int size = Integer.parseInt(query.getOrDefault("chs", "300").replaceFirst("x.*", ""));
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(query.getOrDefault("chl", ""), BarcodeFormat.QR_CODE, size, size);
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        send(exchange, 200, "image/png", png(image));
    }

    /**
     * q is "<amount><FROM>=?<TO>"; rhs holds the converted amount. A code the rates table lacks gets
     * the service's error answer, with an empty rhs.
     */
    private static void calculator(HttpExchange exchange, String q) throws IOException {
        Matcher m = Pattern.compile("(.*?)([A-Za-z]{3})=\\?([A-Za-z]{3})").matcher(q.trim());
        Double from = m.matches() ? rates.get(m.group(2).toUpperCase(Locale.ROOT)) : null;
        Double to = m.matches() ? rates.get(m.group(3).toUpperCase(Locale.ROOT)) : null;
        if (from == null || to == null) {
            sendJson(exchange, "{lhs: \"\",rhs: \"\",error: \"4\",icc: false}");
            return;
        }
        double amount = Double.parseDouble(m.group(1));
        String rhs = String.format(Locale.ROOT, "%.4f %s", amount * to / from, m.group(3).toUpperCase(Locale.ROOT));
        sendJson(exchange, "{lhs: \"" + m.group(1) + " " + m.group(2).toUpperCase(Locale.ROOT) + "\",rhs: \"" + rhs
                + "\",error: \"\",icc: true}");
    }

    /**
     * A small square in a colour taken from the file name. It goes out as application/octet-stream:
     * on the JVM that hosts the app, URL.getContent() turns an image/png answer into an AWT image
     * producer instead of the stream that Android gives.
     */
    private static void image(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        // The same path always gives the same colour, from the low 24 bits of its hash; no real
        // picture is served.
        int colour = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, colour);
            }
        }
        send(exchange, 200, "application/octet-stream", png(image));
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendXml(HttpExchange exchange, StringBuilder xml) throws IOException {
        send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
