/*
 * Stand-in for the app's backend servers (the /10013/api/1.4/ APIs on all the app's hosts, the
 * table QR hosts, the image host, the agreement page) and for WeChat's sign-in endpoints
 * (api.weixin.qq.com/sns/...). Written for this project from the app's callers; state is kept in
 * memory while it runs and seeded from data.json. Listens on 127.0.0.1:80 (http) and :443 (https).
 *
 * Usage: java -cp target/classes:<gson> Server <dir of data.json> <keystore.p12> <password>
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Server {

    static final String API = "/10013/api/1.4/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    static JsonObject data;
    static ZoneId zone;
    static int pageSize;
    static String imageBase;
    static LocalDateTime startTime;

    // ---- state ----
    static int nextId = 10001;
    static final Map<String, JsonObject> customers = new LinkedHashMap<>();
    static final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    static final Map<String, Ord> orders = new LinkedHashMap<>();
    static final Map<String, JsonObject> reservations = new LinkedHashMap<>();
    static final Map<String, JsonObject> queue = new LinkedHashMap<>();
    static final List<JsonObject> ratings = new ArrayList<>();
    static final List<JsonObject> complaints = new ArrayList<>();
    static final Map<String, List<JsonObject>> gifts = new HashMap<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final Map<String, byte[]> placeholders = new HashMap<>();
    static int downloads;
    // WeChat sign-in
    static final Map<String, String> wxCodes = new HashMap<>();     // used code -> openid
    static final Map<String, String> wxTokens = new HashMap<>();    // access_token -> openid
    static final Map<String, String> wxRefresh = new HashMap<>();   // refresh_token -> openid

    static class Line {
        String skuId, productId, name, skuName, image;
        BigDecimal price;
        int qty;
        boolean attendShip, attendCredit;
    }

    static class Ord {
        String id, kind, customerId, shopId, status, created, tableId, transactionId = "", comment = "";
        String contact = "", phone = "", address = "", prepayId;
        int paymentMethodId, peopleCount;
        boolean paid, removed;
        List<Line> lines = new ArrayList<>();
        List<String[]> history = new ArrayList<>();
    }

    static class Req {
        String method, host, path;
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        String customerId() {
            String id = get("customer_id");
            return id.isEmpty() ? get("counter_customer_id") : id;
        }
    }

    static class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : ".";
        data = JsonParser.parseString(Files.readString(Paths.get(dir, "data.json"))).getAsJsonObject();
        zone = ZoneId.of(data.get("time_zone").getAsString());
        pageSize = data.get("page_size").getAsInt();
        imageBase = data.get("image_base").getAsString();
        startTime = now();
        seedRatings();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", Server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();

        if (args.length > 2) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(args[1])) {
                ks.load(in, args[2].toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, args[2].toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", Server::handle);
            https.setExecutor(Executors.newFixedThreadPool(4));
            https.start();
        }
        System.out.println("stub server listening on 127.0.0.1:80 and :443");
    }

    // ------------------------------------------------------------------ plumbing

    static void handle(HttpExchange ex) {
        Res res;
        String log = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
        try {
            Req r = parse(ex);
            synchronized (Server.class) {
                res = route(r);
            }
            log += " " + r.p.keySet() + (r.files.isEmpty() ? "" : " files=" + r.files.keySet());
        } catch (Exception e) {
            e.printStackTrace();
            res = new Res(500, "application/json; charset=utf-8",
                    ("{\"success\":false,\"error_code\":\"SERVER_ERROR\",\"error_message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(log + " -> " + res.status);
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        r.path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            readPairs(query.split("&"), r.p);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (ct != null && ct.startsWith("multipart/form-data")) {
                readMultipart(body, ct, r);
            } else {
                readPairs(new String(body, StandardCharsets.UTF_8).split("&"), r.p);
            }
        }
        return r;
    }

    static void readPairs(String[] pairs, Map<String, String> into) {
        for (String pair : pairs) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void readMultipart(byte[] body, String ct, Req r) {
        String boundary = "--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int pos = s.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (s.startsWith("--", start)) {
                break;
            }
            int next = s.indexOf(boundary, start);
            if (next < 0) {
                break;
            }
            String part = s.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.matches("(?is).*filename=.*")) {
                    r.files.put(name, bytes);
                } else {
                    r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static Res json(Object o) {
        String s = o instanceof JsonElement ? GSON.toJson((JsonElement) o) : GSON.toJson(o);
        return new Res(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Res notFound(String what) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error_code", "NOT_FOUND");
        o.addProperty("error_message", "接口不存在: " + what);
        Res res = json(o);
        res.status = 404;
        return res;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        o.addProperty("message", message);
        return o;
    }

    static LocalDateTime now() {
        String fixed = System.getenv("STUB_NOW");   // optional "yyyy-MM-dd HH:mm" for runs that need a given clock
        if (fixed != null && !fixed.isEmpty()) {
            return LocalDateTime.parse(fixed, TIME);
        }
        return LocalDateTime.now(zone);
    }

    static String newId() {
        return String.valueOf(nextId++);
    }

    static String img(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : imageBase + name;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    static double num(String s, double def) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return def;
        }
    }

    static int page(Req r) {
        int p = (int) num(r.get("page"), 1);
        return Math.max(p, 1);
    }

    static <T> List<T> slice(List<T> all, int page) {
        int from = (page - 1) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static JsonArray arr(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            a.add(e);
        }
        return a;
    }

    static List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean bool(JsonObject o, String k, boolean def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    // ------------------------------------------------------------------ routing

    static Res route(Req r) throws Exception {
        String path = r.path;
        if (r.host.equals("api.weixin.qq.com") || path.startsWith("/sns/")) {
            return wechat(r);
        }
        if (path.startsWith(API)) {
            String api = path.substring(API.length());
            while (api.endsWith("/")) {
                api = api.substring(0, api.length() - 1);
            }
            return api(api, r);
        }
        if (path.startsWith("/v1/shops/tables")) {
            return json(tableScan(r, path.substring("/v1/shops/tables".length())));
        }
        if (path.startsWith("/c10002/service_agreement")) {
            return html("服务协议", "<p>欢迎使用本应用。注册或登录即表示您同意本服务协议。</p>"
                    + "<p>我们仅在提供外卖、预约、排队等服务所需的范围内使用您的手机号、地址等信息。</p>");
        }
        if (path.startsWith("/10013/mobile-site/app/prepare_download")) {
            return html("下载应用", "<p>请在应用商店搜索并下载本应用。</p>");
        }
        if (r.method.equals("GET") && isImagePath(path)) {
            byte[] up = uploads.get(path);
            return new Res(200, "image/png", up != null ? up : placeholder(path));
        }
        return notFound(path);
    }

    static Res html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        return new Res(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static boolean isImagePath(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
                || p.startsWith("/app_images/") || p.startsWith("/uploads/");
    }

    static byte[] placeholder(String path) throws Exception {
        byte[] cached = placeholders.get(path);
        if (cached != null) {
            return cached;
        }
        // One solid colour per path, so that different pictures can be told apart.
        float hue = (path.hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        placeholders.put(path, out.toByteArray());
        return out.toByteArray();
    }

    static Res api(String api, Req r) throws Exception {
        switch (api) {
            case "":
                return json(home());
            case "version":
                return json(data.get("version"));
            case "stats/downloads":
                downloads++;
                return json(ok());
            case "global-configs":
                return json(globalConfig(nearestShop(r)));
            case "communities/near":
                return json(communitiesNear(r));
            case "takeaways/shops/position":
                return json(shopPosition(r));
            case "shops/addresses":
                return json(shopAddresses(r));
            case "options/shops":
                return json(optionShops(false));
            case "options/shops-with-more-details":
                return json(optionShops(true));
            case "options/shops/dining-tables":
                return json(diningTables(r));
            case "options/age-ranges":
                return json(data.get("age_ranges"));
            case "features":
                return json(data.get("features"));
            case "notice-types":
                return json(data.get("notice_types"));
            case "meals/call-waiter":
                return json(callWaiter(r));
            case "homepage-top-menu-items":
                return json(data.get("top_menu"));
            case "forum/channels":
                return json(forum());
            case "category-redirections":
                return json(categoryRedirections());
            case "takeaways/shipment/time-ranges":
                return json(timeRanges());
            case "takeaways/products/header":
                return json(productHeader(r));
            case "takeaways/products":
                return json(productList(r));
            case "takeaways/products/search":
            case "meals/products/search":
                return json(search(r));
            case "products/search-by-barcode":
                return json(searchBarcode(r));
            case "takeaways/products/details":
            case "meals/products/details":
                return json(productDetails(r));
            case "takeaways/products/descriptions":
            case "meals/products/descriptions":
                return json(descriptions(r));
            case "takeaways/products/ratings":
            case "meals/products/ratings":
                return json(ratingList(r));
            case "products/ratings/create":
                return json(ratingCreate(r));
            case "products/specs":
                return json(specs(r));
            case "products/specs/available":
                return json(specsAvailable(r));
            case "products/skus/query":
                return json(skuQuery(r));
            case "cart/items":
                return json(cartItems(r));
            case "auth/register":
                return json(register(r));
            case "auth/login":
                return json(login(r));
            case "customers/login":
                return json(thirdPartyLogin(r));
            case "customers/logout":
                return json(customer(r) == null ? fail("NOT_LOGGED_IN", "用户不存在") : ok());
            case "customers/profile/update":
                return json(profileUpdate(r));
            case "customers/avatar/update":
                return json(avatarUpdate(r));
            case "customers/addresses":
                return json(addressList(r));
            case "customers/addresses/save":
                return json(addressSave(r));
            case "customers/addresses/remove":
                return json(addressRemove(r));
            case "customers/takeaway-orders/checkout":
                return json(checkout(r));
            case "customers/takeaway-orders/confirm":
                return json(confirm(r, "takeaway"));
            case "customers/takeaway-orders/submit":
                return json(submit(r));
            case "customers/takeaway-orders/payments/wechat/prepare":
                return json(wechatPrepare(r, "takeaway"));
            case "customers/takeaway-orders":
                return json(orderList(r, "takeaway"));
            case "customers/takeaway-orders/details":
                return json(orderDetails(r, "takeaway"));
            case "customers/takeaway-orders/track":
                return json(track(r));
            case "customers/takeaway-orders/cancel":
            case "customers/takeaway-orders/apply-refund":
            case "customers/takeaway-orders/approve-received":
            case "customers/takeaway-orders/remove":
                return json(orderAction(r, api.substring(api.lastIndexOf('/') + 1)));
            case "shops/tables":
                return json(tableScan(r, ""));
            case "meals/orders":
                return json(mealOrder(r));
            case "meals/checkout":
                return json(confirm(r, "meal"));
            case "meals/checkout-complete":
                return json(mealComplete(r));
            case "customers/meals/payments/wechat/prepare":
                return json(wechatPrepare(r, "meal"));
            case "payments/alipay/notify":
                // A real Alipay notice is signed and carries a trade_status; neither is checked
                // here, so any known out_trade_no marks that order paid.
                return payNotice(orders.get(r.get("out_trade_no")), 1, r.get("trade_no"));
            case "payments/wechat/notify":
                return payNotice(prepaid(r.get("prepay_id")), 2, r.get("transaction_id"));
            case "meals/details":
                return json(orderDetails(r, "meal"));
            case "customers/meals":
                return json(orderList(r, "meal"));
            case "reservations":
                return json(reservationCreate(r));
            case "reservations/details":
                return json(reservationDetails(r));
            case "reservations/cancel":
                return json(reservationCancel(r));
            case "reservations/delete":
                return json(reservationDelete(r));
            case "queue-positions":
                return json(queueList(r));
            case "queue-positions/take":
                return json(queueTake(r));
            case "queue-positions/cancel":
                return json(queueCancel(r));
            case "customers/gifts/available":
                return json(giftList(r, true));
            case "customers/gifts/history":
                return json(giftList(r, false));
            case "customers/gifts/share":
                return json(giftShare(r));
            case "report/complaints":
                return json(complaint(r));
            default:
                if (api.startsWith("shops/tables/")) {
                    return json(tableScan(r, api.substring("shops/tables".length())));
                }
                return notFound(API + api);
        }
    }

    // ------------------------------------------------------------------ shops, places, configs

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double rad = Math.PI / 180;
        double dLat = (lat2 - lat1) * rad;
        double dLng = (lng2 - lng1) * rad;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distanceFrom(Req r, JsonObject place) {
        double lat = num(r.get("latitude"), Double.NaN);
        double lng = num(r.get("longitude"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return Double.NaN;
        }
        return distance(lat, lng, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
    }

    static JsonObject shop(String id) {
        for (JsonObject s : list("shops")) {
            if (str(s, "shop_id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    static JsonObject community(String id) {
        for (JsonObject c : list("communities")) {
            if (str(c, "community_id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Shops ordered by distance from the request's coordinates (seed order without them). */
    static List<JsonObject> shopsByDistance(Req r) {
        List<JsonObject> shops = list("shops");
        shops.sort(Comparator.comparingDouble(s -> {
            double d = distanceFrom(r, s);
            return Double.isNaN(d) ? 0 : d;
        }));
        return shops;
    }

    /** The shop serving the request: by shop_id, else the nearest community's shop, else the first. */
    static JsonObject nearestShop(Req r) {
        JsonObject s = shop(r.get("shop_id"));
        if (s != null) {
            return s;
        }
        List<JsonObject> near = nearCommunities(r);
        if (!near.isEmpty()) {
            return shop(str(near.get(0), "shop_id"));
        }
        return shopsByDistance(r).get(0);
    }

    static List<JsonObject> nearCommunities(Req r) {
        double max = data.get("community_max_distance").getAsDouble();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : list("communities")) {
            double d = distanceFrom(r, c);
            if (Double.isNaN(d) || d <= max) {
                JsonObject o = new JsonObject();
                o.addProperty("community_id", str(c, "community_id"));
                o.addProperty("name", str(c, "name"));
                o.addProperty("shop_id", str(c, "shop_id"));
                o.addProperty("distance", Double.isNaN(d) ? "" : String.valueOf(Math.round(d)));
                o.addProperty("sort", Double.isNaN(d) ? 0 : d);
                all.add(o);
            }
        }
        all.sort(Comparator.comparingDouble(o -> o.get("sort").getAsDouble()));
        for (JsonObject o : all) {
            o.remove("sort");
        }
        return all;
    }

    static JsonArray communitiesNear(Req r) {
        return arr(nearCommunities(r));
    }

    static boolean isClosed(JsonObject shop) {
        LocalTime t = now().toLocalTime();
        for (JsonElement e : shop.getAsJsonArray("open_times")) {
            JsonObject ot = e.getAsJsonObject();
            LocalTime start = LocalTime.parse(str(ot, "start_time"));
            String endStr = str(ot, "end_time");
            boolean afterStart = !t.isBefore(start);
            boolean beforeEnd = endStr.equals("24:00") || t.isBefore(LocalTime.parse(endStr));
            if (afterStart && beforeEnd) {
                return false;
            }
        }
        return true;
    }

    static JsonObject globalConfig(JsonObject shop) {
        boolean closed = isClosed(shop);
        JsonObject o = new JsonObject();
        o.addProperty("shop_id", str(shop, "shop_id"));
        o.addProperty("is_closed", closed);
        o.addProperty("is_orderable", !closed || bool(shop, "orderable_when_closed", false));
        o.addProperty("close_notice", str(shop, "close_notice"));
        o.addProperty("global_notice", str(shop, "global_notice"));
        o.addProperty("shipping_start_amount", str(shop, "shipping_start_amount"));
        o.add("open_times", shop.get("open_times"));
        return o;
    }

    static JsonObject shopPosition(Req r) {
        JsonObject shop = shopsByDistance(r).get(0);
        double d = distanceFrom(r, shop);
        JsonObject o = new JsonObject();
        o.addProperty("within_range", !Double.isNaN(d) && d <= shop.get("delivery_radius").getAsDouble());
        o.addProperty("shop_id", str(shop, "shop_id"));
        o.addProperty("shop_name", str(shop, "name"));
        o.addProperty("distance", Double.isNaN(d) ? "" : String.valueOf(Math.round(d)));
        return o;
    }

    static JsonArray shopAddresses(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject s : shopsByDistance(r)) {
            double d = distanceFrom(r, s);
            JsonObject o = new JsonObject();
            o.addProperty("shop_id", str(s, "shop_id"));
            o.addProperty("name", str(s, "name"));
            o.addProperty("phone", str(s, "phone"));
            o.addProperty("address", str(s, "address"));
            o.addProperty("image_url", img(str(s, "image")));
            o.addProperty("distance", Double.isNaN(d) ? "" : String.valueOf(Math.round(d)));
            o.addProperty("longitude", str(s, "longitude"));
            o.addProperty("latitude", str(s, "latitude"));
            a.add(o);
        }
        return a;
    }

    static JsonArray optionShops(boolean details) {
        JsonArray a = new JsonArray();
        for (JsonObject s : list("shops")) {
            JsonObject o = new JsonObject();
            o.addProperty("shop_id", str(s, "shop_id"));
            o.addProperty("name", str(s, "name"));
            if (details) {
                o.addProperty("address", str(s, "address"));
                o.addProperty("phone", str(s, "phone"));
                o.addProperty("image_url", img(str(s, "image")));
                o.addProperty("is_closed", isClosed(s));
                o.add("open_times", s.get("open_times"));
            }
            a.add(o);
        }
        return a;
    }

    static JsonObject diningTables(Req r) {
        JsonObject s = shop(r.get("shop_id"));
        if (s == null) {
            return fail("SHOP_NOT_FOUND", "门店不存在");
        }
        JsonObject o = new JsonObject();
        JsonObject so = new JsonObject();
        so.addProperty("shop_id", str(s, "shop_id"));
        so.addProperty("name", str(s, "name"));
        so.addProperty("address", str(s, "address"));
        so.addProperty("phone", str(s, "phone"));
        o.add("shop", so);
        JsonArray tables = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("tables")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject to = new JsonObject();
            to.addProperty("table_id", str(t, "table_id"));
            to.addProperty("name", str(t, "name"));
            tables.add(to);
        }
        o.add("tables", tables);
        return o;
    }

    static JsonObject[] findTable(String tableId) {
        for (JsonObject s : list("shops")) {
            for (JsonElement e : s.getAsJsonArray("tables")) {
                if (str(e.getAsJsonObject(), "table_id").equals(tableId)) {
                    return new JsonObject[]{s, e.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** A table's QR code: ".../shops/tables/<table_id>" or "...shops/tables?table_id=<id>". */
    static JsonObject tableScan(Req r, String rest) {
        String tableId = r.get("table_id");
        if (tableId.isEmpty()) {
            tableId = rest.replaceAll("^/+", "").replaceAll("/.*$", "");
        }
        JsonObject[] st = findTable(tableId);
        if (st == null) {
            return fail("TABLE_NOT_FOUND", "餐桌不存在");
        }
        JsonObject o = new JsonObject();
        Ord meal = unpaidMealAtTable(tableId);
        o.addProperty("has_unpaid_meals", meal != null);
        o.addProperty("meal_id", meal == null ? "" : meal.id);
        o.addProperty("table_id", tableId);
        o.addProperty("table_name", str(st[1], "name"));
        o.addProperty("shop_id", str(st[0], "shop_id"));
        o.addProperty("shop_name", str(st[0], "name"));
        return o;
    }

    static JsonArray timeRanges() {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("shipment_time_ranges")) {
            JsonObject o = new JsonObject();
            o.addProperty("time_range", e.getAsString());
            a.add(o);
        }
        return a;
    }

    // ------------------------------------------------------------------ home, menus, forum

    static JsonObject home() {
        JsonObject o = new JsonObject();
        o.addProperty("homepage_type", "1");
        JsonArray regions = new JsonArray();
        for (JsonObject reg : list("home_regions")) {
            JsonObject ro = new JsonObject();
            ro.addProperty("name", str(reg, "name"));
            ro.addProperty("title", str(reg, "title"));
            JsonArray comps = new JsonArray();
            if (reg.has("components")) {
                for (JsonElement e : reg.getAsJsonArray("components")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.addProperty("image", img(str(c, "image")));
                    c.addProperty("icon", img(str(c, "image")));
                    c.addProperty("subtitle", "");
                    c.addProperty("type", "link");
                    c.addProperty("price", "");
                    c.addProperty("image_size_type", 1);
                    c.addProperty("filter_category_id", "");
                    comps.add(c);
                }
            } else {
                for (JsonElement e : reg.getAsJsonArray("product_ids")) {
                    JsonObject p = product(e.getAsString());
                    JsonObject c = new JsonObject();
                    c.addProperty("title", str(p, "name"));
                    c.addProperty("subtitle", str(category(str(p, "category_id")), "name"));
                    c.addProperty("image", img(str(p, "image")));
                    c.addProperty("icon", img(str(p, "image")));
                    c.addProperty("type", "product");
                    c.addProperty("app_page_id", "5-3-3-1");
                    c.addProperty("entity_id", str(p, "product_id"));
                    c.addProperty("price", money(appPrice(p, defaultSku(p))));
                    c.addProperty("image_size_type", 1);
                    c.addProperty("filter_category_id", str(p, "category_id"));
                    comps.add(c);
                }
            }
            ro.add("components", comps);
            regions.add(ro);
        }
        o.add("regions", regions);
        return o;
    }

    static JsonObject forum() {
        JsonObject f = data.getAsJsonObject("forum");
        JsonObject o = new JsonObject();
        o.add("channels", f.getAsJsonArray("channels"));
        JsonArray ads = new JsonArray();
        for (JsonElement e : f.getAsJsonArray("channel_ads")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("image", img(str(c, "image")));
            ads.add(c);
        }
        o.add("channel_ads", ads);
        return o;
    }

    static JsonArray categoryRedirections() {
        JsonArray a = new JsonArray();
        for (JsonObject c : list("category_redirections")) {
            JsonObject o = c.deepCopy();
            o.remove("image");
            o.addProperty("image_url", img(str(c, "image")));
            a.add(o);
        }
        return a;
    }

    // ------------------------------------------------------------------ products

    static JsonObject product(String id) {
        for (JsonObject p : list("products")) {
            if (str(p, "product_id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    static JsonObject category(String id) {
        for (JsonObject c : list("categories")) {
            if (str(c, "category_id").equals(id)) {
                return c;
            }
        }
        return new JsonObject();
    }

    static List<JsonObject> skus(JsonObject p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("skus")) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** [product, sku] for a SKU id, or null. */
    static JsonObject[] sku(String skuId) {
        for (JsonObject p : list("products")) {
            for (JsonObject s : skus(p)) {
                if (str(s, "product_sku_id").equals(skuId)) {
                    return new JsonObject[]{p, s};
                }
            }
        }
        return null;
    }

    static JsonObject defaultSku(JsonObject p) {
        for (JsonObject s : skus(p)) {
            if (s.get("stock").getAsInt() > 0) {
                return s;
            }
        }
        return skus(p).get(0);
    }

    static boolean soldOut(JsonObject p) {
        for (JsonObject s : skus(p)) {
            if (s.get("stock").getAsInt() > 0) {
                return false;
            }
        }
        return true;
    }

    /** Seconds left of the product's flash sale, or 0 when it has none or it is over. */
    static long flashLeft(JsonObject p) {
        if (!p.has("flash_sale")) {
            return 0;
        }
        LocalDateTime end = startTime.plusHours(p.getAsJsonObject("flash_sale").get("hours").getAsLong());
        return Math.max(0, Duration.between(now(), end).getSeconds());
    }

    static BigDecimal appPrice(JsonObject p, JsonObject sku) {
        if (flashLeft(p) > 0) {
            return dec(str(p.getAsJsonObject("flash_sale"), "price"));
        }
        return dec(str(sku, "price"));
    }

    static String skuName(JsonObject p, JsonObject sku) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement id : sku.getAsJsonArray("options")) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(optionName(p, id.getAsInt()));
        }
        return sb.toString();
    }

    static String optionName(JsonObject p, int optionId) {
        for (JsonElement se : p.getAsJsonArray("specs")) {
            for (JsonElement oe : se.getAsJsonObject().getAsJsonArray("options")) {
                if (oe.getAsJsonObject().get("option_id").getAsInt() == optionId) {
                    return str(oe.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    static double averageRating(String productId) {
        double sum = 0;
        int n = 0;
        for (JsonObject r : ratings) {
            if (str(r, "product_id").equals(productId)) {
                sum += r.get("rating").getAsDouble();
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** A product as the app's OrderListModel.Order; sku null means its default SKU. */
    static JsonObject productItem(JsonObject p, JsonObject sku) {
        JsonObject def = defaultSku(p);
        JsonObject s = sku == null ? def : sku;
        JsonObject o = new JsonObject();
        o.addProperty("product_id", str(p, "product_id"));
        o.addProperty("name", str(p, "name"));
        o.addProperty("image_url", img(str(p, "image")));
        o.addProperty("app_price", money(appPrice(p, s)));
        o.addProperty("price", money(appPrice(p, s)));
        o.addProperty("original_price", money(dec(str(s, "price"))));
        o.addProperty("default_product_sku_id", str(def, "product_sku_id"));
        o.addProperty("product_sku_id", str(s, "product_sku_id"));
        o.addProperty("product_sku_name", skuName(p, s));
        o.addProperty("recommended", String.valueOf(bool(p, "recommended", false)));
        o.addProperty("sold_out", String.valueOf(sku == null ? soldOut(p) : s.get("stock").getAsInt() <= 0));
        o.addProperty("is_flash_sale", flashLeft(p) > 0);
        o.addProperty("attend_shipping_start_amount", bool(p, "attend_shipping_start_amount", true));
        o.addProperty("attend_credit", bool(p, "attend_credit", true));
        o.addProperty("order_count", str(p, "sales"));
        o.addProperty("rating", String.valueOf(averageRating(str(p, "product_id"))));
        o.add("specs", specList(p, new ArrayList<>()));
        return o;
    }

    static List<JsonObject> shopProducts(String shopId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : list("products")) {
            JsonElement shops = p.get("shops");
            if (shopId.isEmpty() || shops == null || shops.toString().contains("\"" + shopId + "\"")) {
                l.add(p);
            }
        }
        return l;
    }

    static JsonObject productHeader(Req r) {
        JsonObject s = shop(r.get("shop_id"));
        if (s == null) {
            s = list("shops").get(0);
        }
        JsonObject o = new JsonObject();
        JsonObject so = new JsonObject();
        so.addProperty("shop_id", str(s, "shop_id"));
        so.addProperty("name", str(s, "name"));
        o.add("shop", so);
        o.addProperty("table_name", "");
        JsonObject filters = new JsonObject();
        JsonArray cats = new JsonArray();
        cats.add(filter("全部", "category_id", ""));
        for (JsonObject c : list("categories")) {
            cats.add(filter(str(c, "name"), "category_id", str(c, "category_id")));
        }
        filters.add("category_filters", cats);
        JsonArray other = new JsonArray();
        for (JsonObject f : list("sort_filters")) {
            other.add(filter(str(f, "filter_text"), "sort", str(f, "filter_value")));
        }
        filters.add("other_filters", other);
        JsonArray prices = new JsonArray();
        for (JsonObject f : list("price_ranges")) {
            prices.add(filter(str(f, "filter_text"), "price_range", str(f, "filter_value")));
        }
        filters.add("price_range_filters", prices);
        o.add("filters", filters);
        return o;
    }

    static JsonObject filter(String text, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("filter_text", text);
        o.addProperty("filter_name", name);
        o.addProperty("filter_value", value);
        return o;
    }

    static JsonArray productList(Req r) {
        List<JsonObject> l = shopProducts(r.get("shop_id"));
        String cat = r.get("category_id");
        String range = r.get("price_range");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : l) {
            if (!cat.isEmpty() && !str(p, "category_id").equals(cat)) {
                continue;
            }
            if (!range.isEmpty()) {
                double price = appPrice(p, defaultSku(p)).doubleValue();
                String[] b = range.split("-", -1);
                double lo = num(b[0], 0);
                double hi = b.length > 1 && !b[1].isEmpty() ? num(b[1], Double.MAX_VALUE) : Double.MAX_VALUE;
                if (price < lo || price >= hi) {
                    continue;
                }
            }
            out.add(p);
        }
        switch (r.get("sort")) {
            case "sales":
                out.sort(Comparator.comparingInt((JsonObject p) -> -p.get("sales").getAsInt()));
                break;
            case "rating":
                out.sort(Comparator.comparingDouble((JsonObject p) -> -averageRating(str(p, "product_id"))));
                break;
            case "price_asc":
                out.sort(Comparator.comparing((JsonObject p) -> appPrice(p, defaultSku(p))));
                break;
            default:
                break;
        }
        JsonArray a = new JsonArray();
        for (JsonObject p : slice(out, page(r))) {
            a.add(productItem(p, null));
        }
        return a;
    }

    static JsonArray search(Req r) {
        String kw = r.get("keyword").toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        if (!kw.isEmpty()) {
            for (JsonObject p : shopProducts(r.get("shop_id"))) {
                String text = (str(p, "name") + " " + str(category(str(p, "category_id")), "name") + " "
                        + p.get("descriptions").toString()).toLowerCase();
                if (text.contains(kw)) {
                    out.add(p);
                }
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject p : slice(out, page(r))) {
            a.add(productItem(p, null));
        }
        return a;
    }

    static JsonArray searchBarcode(Req r) {
        String code = r.get("barcode");
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonObject p : shopProducts(r.get("shop_id"))) {
            for (JsonObject s : skus(p)) {
                if (!code.isEmpty() && str(s, "barcode").equals(code)) {
                    out.add(new JsonObject[]{p, s});
                }
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject[] ps : slice(out, page(r))) {
            a.add(productItem(ps[0], ps[1]));
        }
        return a;
    }

    static JsonObject productDetails(Req r) {
        JsonObject p = product(r.get("product_id"));
        if (p == null) {
            return fail("PRODUCT_NOT_FOUND", "商品不存在");
        }
        JsonObject shop = nearestShop(r);
        JsonObject def = defaultSku(p);
        JsonObject pr = new JsonObject();
        pr.addProperty("product_id", Integer.parseInt(str(p, "product_id")));
        pr.addProperty("name", str(p, "name"));
        pr.addProperty("image_url", img(str(p, "image")));
        pr.addProperty("app_price", money(appPrice(p, def)));
        pr.addProperty("original_price", money(dec(str(def, "price"))));
        pr.addProperty("membership_price", str(p, "membership_price"));
        pr.addProperty("sold_out", String.valueOf(soldOut(p)));
        pr.addProperty("tips", str(p, "tips"));
        pr.addProperty("merchant_phone", str(shop, "phone"));
        pr.addProperty("merchant_qq", str(shop, "qq"));
        pr.addProperty("flash_sale_time_left", String.valueOf(flashLeft(p)));
        pr.addProperty("has_descriptions", p.getAsJsonArray("descriptions").size() > 0);
        JsonObject o = new JsonObject();
        o.add("product", pr);
        addRatingStats(o, str(p, "product_id"));
        return o;
    }

    static JsonObject descriptions(Req r) {
        JsonObject p = product(r.get("product_id"));
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        if (p != null) {
            for (JsonElement e : p.getAsJsonArray("descriptions")) {
                JsonObject d = e.getAsJsonObject();
                JsonObject dd = new JsonObject();
                dd.addProperty("image_url", img(str(d, "image")));
                dd.addProperty("content", str(d, "content"));
                dd.addProperty("image_size_type", 1);
                a.add(dd);
            }
        }
        o.add("descriptions", a);
        return o;
    }

    // ---- specs, options and SKUs

    static List<Integer> ids(String csv) {
        List<Integer> l = new ArrayList<>();
        for (String s : csv.split(",")) {
            s = s.trim();
            if (!s.isEmpty() && s.matches("-?\\d+")) {
                l.add(Integer.parseInt(s));
            }
        }
        return l;
    }

    static boolean skuHas(JsonObject sku, int optionId) {
        for (JsonElement e : sku.getAsJsonArray("options")) {
            if (e.getAsInt() == optionId) {
                return true;
            }
        }
        return false;
    }

    /** Specs with each option's availability: some SKU in stock holds it together with the options chosen in the other specs. */
    static JsonArray specList(JsonObject p, List<Integer> chosen) {
        JsonArray specs = new JsonArray();
        JsonArray pspecs = p.getAsJsonArray("specs");
        for (int i = 0; i < pspecs.size(); i++) {
            JsonObject spec = pspecs.get(i).getAsJsonObject();
            List<Integer> others = new ArrayList<>();
            for (int id : chosen) {
                if (!specHas(spec, id)) {
                    others.add(id);
                }
            }
            JsonObject so = new JsonObject();
            so.addProperty("name", str(spec, "name"));
            JsonArray opts = new JsonArray();
            for (JsonElement oe : spec.getAsJsonArray("options")) {
                JsonObject opt = oe.getAsJsonObject();
                int id = opt.get("option_id").getAsInt();
                boolean available = false;
                for (JsonObject s : skus(p)) {
                    if (s.get("stock").getAsInt() > 0 && skuHas(s, id) && others.stream().allMatch(x -> skuHas(s, x))) {
                        available = true;
                    }
                }
                JsonObject oo = new JsonObject();
                oo.addProperty("option_id", id);
                oo.addProperty("name", str(opt, "name"));
                oo.addProperty("available", available);
                oo.addProperty("selected", chosen.contains(id));
                opts.add(oo);
            }
            so.add("options", opts);
            specs.add(so);
        }
        return specs;
    }

    static boolean specHas(JsonObject spec, int optionId) {
        for (JsonElement oe : spec.getAsJsonArray("options")) {
            if (oe.getAsJsonObject().get("option_id").getAsInt() == optionId) {
                return true;
            }
        }
        return false;
    }

    static JsonObject skuJson(JsonObject p, JsonObject s, boolean intId) {
        JsonObject o = new JsonObject();
        o.addProperty("image_url", img(str(p, "image")));
        o.addProperty("price", money(appPrice(p, s)));
        if (intId) {
            o.addProperty("product_sku_id", s.get("product_sku_id").getAsInt());
        } else {
            o.addProperty("product_sku_id", str(s, "product_sku_id"));
        }
        o.addProperty("product_sku_name", skuName(p, s));
        o.addProperty("sold_out", String.valueOf(s.get("stock").getAsInt() <= 0));
        return o;
    }

    static JsonObject specs(Req r) {
        JsonObject p = product(r.get("product_id"));
        if (p == null) {
            return fail("PRODUCT_NOT_FOUND", "商品不存在");
        }
        JsonObject o = new JsonObject();
        o.add("product_sku", skuJson(p, defaultSku(p), true));
        o.add("specs", specList(p, new ArrayList<>()));
        return o;
    }

    static JsonElement specsAvailable(Req r) {
        JsonObject p = product(r.get("product_id"));
        if (p == null) {
            return fail("PRODUCT_NOT_FOUND", "商品不存在");
        }
        return specList(p, ids(r.get("option_ids")));
    }

    /** The SKU holding all chosen options (the default SKU while the choice is incomplete). */
    static JsonObject skuQuery(Req r) {
        JsonObject p = product(r.get("product_id"));
        if (p == null) {
            return fail("PRODUCT_NOT_FOUND", "商品不存在");
        }
        List<Integer> chosen = ids(r.get("option_ids"));
        JsonObject match = null;
        for (JsonObject s : skus(p)) {
            if (chosen.stream().allMatch(x -> skuHas(s, x))
                    && s.getAsJsonArray("options").size() == chosen.size()) {
                match = s;
            }
        }
        if (match == null) {
            match = defaultSku(p);
        }
        return skuJson(p, match, false);
    }

    static JsonArray cartItems(Req r) {
        JsonArray a = new JsonArray();
        for (String id : r.get("product_sku_ids").split(",")) {
            JsonObject[] ps = sku(id.trim());
            if (ps == null) {
                continue;
            }
            JsonObject o = skuJson(ps[0], ps[1], false);
            o.addProperty("product_id", str(ps[0], "product_id"));
            o.addProperty("name", str(ps[0], "name"));
            o.addProperty("attend_credit", bool(ps[0], "attend_credit", true));
            o.addProperty("attend_shipping_start_amount", bool(ps[0], "attend_shipping_start_amount", true));
            a.add(o);
        }
        return a;
    }

    // ---- ratings

    static void seedRatings() {
        for (JsonObject s : list("ratings")) {
            JsonObject o = new JsonObject();
            o.addProperty("product_id", str(s, "product_id"));
            o.addProperty("rating", s.get("rating").getAsDouble());
            o.addProperty("content", str(s, "content"));
            o.addProperty("rating_time", startTime.minusDays(s.get("days_ago").getAsLong()).format(TIME));
            JsonObject c = s.getAsJsonObject("customer");
            o.addProperty("name", str(c, "name"));
            o.addProperty("gender", str(c, "gender"));
            o.addProperty("age_range_id", c.get("age_range_id").getAsInt());
            o.addProperty("avatar", img("avatars/" + Math.abs(str(c, "name").hashCode()) + ".png"));
            JsonArray images = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("images")) {
                images.add(img(e.getAsString()));
            }
            o.add("images", images);
            ratings.add(0, o);
        }
        ratings.sort(Comparator.comparing((JsonObject o) -> str(o, "rating_time")).reversed());
    }

    static String level(double rating) {
        return rating >= 4 ? "0" : rating >= 2.5 ? "1" : "2";
    }

    static String ageText(int id) {
        for (JsonObject a : list("age_ranges")) {
            if (a.get("age_range_id").getAsInt() == id) {
                return str(a, "text");
            }
        }
        return "";
    }

    static void addRatingStats(JsonObject o, String productId) {
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject r : ratings) {
            if (str(r, "product_id").equals(productId)) {
                rs.add(r);
            }
        }
        int[] levels = new int[3];
        int[] scores = new int[6];
        Map<Integer, Integer> ages = new HashMap<>();
        for (JsonObject r : rs) {
            double v = r.get("rating").getAsDouble();
            levels[Integer.parseInt(level(v))]++;
            scores[(int) Math.max(1, Math.min(5, Math.round(v)))]++;
            ages.merge(r.get("age_range_id").getAsInt(), 1, Integer::sum);
        }
        JsonArray byLevel = new JsonArray();
        String[] names = {"全部", "好评", "中评", "差评"};
        for (int i = 0; i < 4; i++) {
            JsonObject l = new JsonObject();
            l.addProperty("group_name", names[i]);
            l.addProperty("ratings_count", String.valueOf(i == 0 ? rs.size() : levels[i - 1]));
            byLevel.add(l);
        }
        o.add("ratings_by_level", byLevel);
        JsonArray byAge = new JsonArray();
        for (JsonObject a : list("age_ranges")) {
            JsonObject l = new JsonObject();
            l.addProperty("group_name", str(a, "text"));
            l.addProperty("rating_percentage", percent(ages.getOrDefault(a.get("age_range_id").getAsInt(), 0), rs.size()));
            byAge.add(l);
        }
        o.add("ratings_by_age_range", byAge);
        JsonArray byScore = new JsonArray();
        for (int s = 5; s >= 1; s--) {
            JsonObject l = new JsonObject();
            l.addProperty("group_name", s + "分");
            l.addProperty("rating_percentage", percent(scores[s], rs.size()));
            byScore.add(l);
        }
        o.add("ratings_by_score", byScore);
    }

    static float percent(int n, int total) {
        return total == 0 ? 0f : Math.round(n * 1000f / total) / 10f;
    }

    static JsonArray ratingList(Req r) {
        String productId = r.get("product_id");
        String lvl = r.get("rating_level");
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject x : ratings) {
            if (str(x, "product_id").equals(productId) && (lvl.isEmpty() || level(x.get("rating").getAsDouble()).equals(lvl))) {
                rs.add(x);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject x : slice(rs, page(r))) {
            JsonObject o = new JsonObject();
            o.addProperty("rating_time", str(x, "rating_time"));
            o.addProperty("content", str(x, "content"));
            o.addProperty("rating", x.get("rating").getAsFloat());
            JsonObject c = new JsonObject();
            c.addProperty("name", str(x, "name"));
            c.addProperty("gender", str(x, "gender"));
            c.addProperty("avatar", str(x, "avatar"));
            c.addProperty("age_range", ageText(x.get("age_range_id").getAsInt()));
            o.add("customer", c);
            JsonArray images = new JsonArray();
            for (JsonElement e : x.getAsJsonArray("images")) {
                JsonObject im = new JsonObject();
                im.addProperty("image_url", e.getAsString());
                im.addProperty("image_size_type", "1");
                images.add(im);
            }
            o.add("images", images);
            a.add(o);
        }
        return a;
    }

    static JsonObject ratingCreate(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        JsonObject p = product(r.get("product_id"));
        double rating = num(r.get("rating"), -1);
        if (p == null) {
            return fail("PRODUCT_NOT_FOUND", "商品不存在");
        }
        if (rating < 0 || rating > 5 || r.get("content").isEmpty()) {
            return fail("INVALID_RATING", "请填写评分和评价内容");
        }
        JsonObject o = new JsonObject();
        o.addProperty("rating_id", newId());
        o.addProperty("product_id", str(p, "product_id"));
        o.addProperty("rating", rating);
        o.addProperty("content", r.get("content"));
        o.addProperty("rating_time", now().format(TIME));
        o.addProperty("name", str(c, "nickname"));
        o.addProperty("gender", str(c, "gender"));
        o.addProperty("age_range_id", c.get("age_range_id").getAsInt());
        o.addProperty("avatar", str(c, "avatar"));
        JsonArray images = new JsonArray();
        for (int i = 1; i <= r.files.size() + 10; i++) {
            byte[] f = r.files.get("image" + i);
            if (f != null) {
                String path = "/uploads/rating-" + str(o, "rating_id") + "-" + i + ".png";
                uploads.put(path, f);
                images.add("http://mtest.image-host.example" + path);
            }
        }
        o.add("images", images);
        ratings.add(0, o);
        JsonObject res = ok();
        res.addProperty("rating_id", str(o, "rating_id"));
        return res;
    }

    // ------------------------------------------------------------------ customers

    static JsonObject customer(Req r) {
        return customers.get(r.customerId());
    }

    static JsonObject newCustomer(String nickname) {
        JsonObject c = new JsonObject();
        c.addProperty("customer_id", newId());
        c.addProperty("nickname", nickname);
        c.addProperty("avatar", "");
        c.addProperty("gender", "");
        c.addProperty("age_range_id", 0);
        c.addProperty("is_member", false);
        c.addProperty("phone", "");
        customers.put(str(c, "customer_id"), c);
        List<JsonObject> gl = new ArrayList<>();
        LocalDate today = now().toLocalDate();
        for (JsonObject g : list("gifts")) {
            JsonObject o = new JsonObject();
            o.addProperty("gift_id", newId());
            o.addProperty("title", str(g, "title"));
            o.addProperty("amount", str(g, "amount"));
            o.addProperty("min_limin_amount", str(g, "min_limin_amount"));
            LocalDate end = today.plusDays(g.get("valid_days").getAsLong());
            LocalDate start = end.isBefore(today) ? end.minusDays(30) : today;
            o.addProperty("valid_to", end.toString());
            o.addProperty("valid_date_range", start.format(DAY) + "-" + end.format(DAY));
            o.addProperty("status", str(g, "status"));
            gl.add(o);
        }
        gifts.put(str(c, "customer_id"), gl);
        for (JsonObject t : list("queue_seed")) {
            takeTicket(str(c, "customer_id"), shop(str(t, "shop_id")), t.get("people_count").getAsInt());
        }
        return c;
    }

    static JsonObject customerReply(JsonObject c) {
        JsonObject o = ok();
        o.addProperty("customer_id", str(c, "customer_id"));
        o.addProperty("nickname", str(c, "nickname"));
        o.addProperty("avatar", str(c, "avatar"));
        o.addProperty("gender", str(c, "gender"));
        o.addProperty("age_range_id", c.get("age_range_id").getAsInt());
        o.addProperty("age_range", ageText(c.get("age_range_id").getAsInt()));
        o.addProperty("is_member", bool(c, "is_member", false));
        o.addProperty("has_cell_phone_number", !str(c, "phone").isEmpty());
        Ord meal = null;
        for (Ord ord : orders.values()) {
            if (ord.kind.equals("meal") && ord.customerId.equals(str(c, "customer_id")) && !ord.paid) {
                meal = ord;
            }
        }
        o.addProperty("unpaid_meal_id", meal == null ? "" : meal.id);
        o.addProperty("unpaid_meal_table_id", meal == null ? "" : meal.tableId);
        JsonObject[] table = meal == null ? null : findTable(meal.tableId);
        o.addProperty("unpaid_meal_table_name", table == null ? "" : str(table[1], "name"));
        o.addProperty("shop_name", table == null ? "" : str(table[0], "name"));
        return o;
    }

    static JsonObject findUser(String key, String value) {
        for (JsonObject c : customers.values()) {
            if (str(c, key).equals(value)) {
                return c;
            }
        }
        return null;
    }

    static JsonObject register(Req r) {
        String name = r.get("user_name");
        String password = r.get("password");
        JsonObject o = new JsonObject();
        if (name.isEmpty() || password.length() < 6) {
            o.addProperty("errorCode", 1);
            o.addProperty("message", "[\"用户名不能为空，密码至少6位\"]");
            return o;
        }
        if (findUser("user_name", name) != null) {
            o.addProperty("errorCode", 2);
            o.addProperty("message", "[\"该用户名已被注册\"]");
            return o;
        }
        JsonObject c = newCustomer(name);
        c.addProperty("user_name", name);
        c.addProperty("password", password);
        if (name.matches("1\\d{10}")) {
            c.addProperty("phone", name);
        }
        o.addProperty("errorCode", 0);
        o.addProperty("customer_id", str(c, "customer_id"));
        o.addProperty("message", "注册成功");
        return o;
    }

    static JsonObject login(Req r) {
        JsonObject c = findUser("user_name", r.get("user_name"));
        if (c == null || !str(c, "password").equals(r.get("password")) || r.get("password").isEmpty()) {
            return fail("LOGIN_FAILED", "用户名或密码错误");
        }
        c.addProperty("channel_id", r.get("channel_id"));
        return customerReply(c);
    }

    /** Third-party login: login_type "0" WeChat (only openids the WeChat stand-in issued), "1" QQ. */
    static JsonObject thirdPartyLogin(Req r) {
        String type = r.get("login_type");
        String openid = r.get("username");
        if (openid.isEmpty() || !(type.equals("0") || type.equals("1"))) {
            return fail("LOGIN_FAILED", "登录失败");
        }
        if (type.equals("0") && !wxCodes.containsValue(openid)) {
            return fail("LOGIN_FAILED", "微信授权无效");
        }
        String key = type + ":" + openid;
        JsonObject c = findUser("openid", key);
        if (c == null) {
            c = newCustomer(r.get("nickname").isEmpty() ? "用户" + openid.substring(Math.max(0, openid.length() - 4)) : r.get("nickname"));
            c.addProperty("openid", key);
            c.addProperty("avatar", r.get("avatar"));
            c.addProperty("gender", r.get("gender"));
        }
        c.addProperty("channel_id", r.get("channel_id"));
        return customerReply(c);
    }

    static JsonObject profileUpdate(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        if (r.get("nickname").isEmpty()) {
            return fail("INVALID", "昵称不能为空");
        }
        c.addProperty("nickname", r.get("nickname"));
        if (!r.get("gender").isEmpty()) {
            c.addProperty("gender", r.get("gender"));
        }
        int age = (int) num(r.get("age_range"), -1);
        if (!ageText(age).isEmpty()) {
            c.addProperty("age_range_id", age);
        }
        JsonObject o = customerReply(c);
        return o;
    }

    static JsonObject avatarUpdate(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        byte[] f = r.files.get("avatar");
        if (f == null || f.length == 0) {
            return fail("NO_FILE", "请选择头像");
        }
        String path = "/uploads/avatar-" + str(c, "customer_id") + "-" + newId() + ".png";
        uploads.put(path, f);
        c.addProperty("avatar", "http://mtest.image-host.example" + path);
        JsonObject o = ok();
        o.addProperty("avatar", str(c, "avatar"));
        return o;
    }

    // ---- addresses

    static JsonObject addressJson(JsonObject a, String shopId) {
        JsonObject o = a.deepCopy();
        o.remove("customer_id");
        JsonObject com = community(str(a, "community_id"));
        o.addProperty("community_name", com == null ? "" : str(com, "name"));
        o.addProperty("shop_id", com == null ? "" : str(com, "shop_id"));
        o.addProperty("in_shop_scope", com != null && (shopId.isEmpty() || str(com, "shop_id").equals(shopId)));
        return o;
    }

    static JsonElement addressList(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        JsonArray a = new JsonArray();
        for (JsonObject ad : addresses.values()) {
            if (str(ad, "customer_id").equals(str(c, "customer_id"))) {
                a.add(addressJson(ad, r.get("shop_id")));
            }
        }
        return a;
    }

    static JsonObject addressSave(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        String cid = str(c, "customer_id");
        JsonObject a;
        if (!r.get("address_id").isEmpty()) {
            a = addresses.get(r.get("address_id"));
            if (a == null || !str(a, "customer_id").equals(cid)) {
                return fail("ADDRESS_NOT_FOUND", "地址不存在");
            }
        } else {
            a = new JsonObject();
            a.addProperty("address_id", newId());
            a.addProperty("customer_id", cid);
        }
        if (r.get("contact_name").isEmpty() || !r.get("phone").matches("1\\d{10}") || r.get("address").isEmpty()
                || community(r.get("community_id")) == null) {
            return fail("INVALID_ADDRESS", "请填写完整的收货信息");
        }
        a.addProperty("contact_name", r.get("contact_name"));
        a.addProperty("phone", r.get("phone"));
        a.addProperty("address", r.get("address"));
        a.addProperty("community_id", r.get("community_id"));
        boolean isDefault = r.get("is_default").equals("true") || !hasAddress(cid);
        if (isDefault) {
            for (JsonObject other : addresses.values()) {
                if (str(other, "customer_id").equals(cid)) {
                    other.addProperty("is_default", false);
                }
            }
        }
        a.addProperty("is_default", isDefault || bool(a, "is_default", false));
        addresses.put(str(a, "address_id"), a);
        JsonObject o = ok();
        o.addProperty("address_id", str(a, "address_id"));
        return o;
    }

    static boolean hasAddress(String cid) {
        for (JsonObject a : addresses.values()) {
            if (str(a, "customer_id").equals(cid)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject addressRemove(Req r) {
        JsonObject c = customer(r);
        JsonObject a = addresses.get(r.get("address_id"));
        if (c == null || a == null || !str(a, "customer_id").equals(str(c, "customer_id"))) {
            return fail("ADDRESS_NOT_FOUND", "地址不存在");
        }
        addresses.remove(r.get("address_id"));
        if (bool(a, "is_default", false)) {
            for (JsonObject other : addresses.values()) {
                if (str(other, "customer_id").equals(str(c, "customer_id"))) {
                    other.addProperty("is_default", true);
                    break;
                }
            }
        }
        return ok();
    }

    // ------------------------------------------------------------------ orders

    static Ord ownOrder(Req r, String kind) {
        JsonObject c = customer(r);
        Ord o = orders.get(r.get("order_id"));
        if (c == null || o == null || o.removed || !o.kind.equals(kind) || !o.customerId.equals(str(c, "customer_id"))) {
            return null;
        }
        return o;
    }

    static void log(Ord o, String status, String text) {
        o.status = status;
        o.history.add(new String[]{now().format(TIME), text});
    }

    /** Order lines from "a,b" SKU ids and "n,m" quantities; a String is an error message. */
    static Object lines(Req r) {
        String[] skuIds = r.get("product_sku_ids").split(",");
        String[] qtys = r.get("quantity").split(",");
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < skuIds.length; i++) {
            if (skuIds[i].trim().isEmpty()) {
                continue;
            }
            JsonObject[] ps = sku(skuIds[i].trim());
            int q = i < qtys.length ? (int) num(qtys[i].trim(), 0) : 0;
            if (ps == null) {
                return "商品不存在";
            }
            if (q <= 0) {
                continue;
            }
            if (ps[1].get("stock").getAsInt() < q) {
                return str(ps[0], "name") + "库存不足";
            }
            Line l = null;
            for (Line x : lines) {
                if (x.skuId.equals(skuIds[i].trim())) {
                    l = x;
                }
            }
            if (l == null) {
                l = new Line();
                l.skuId = str(ps[1], "product_sku_id");
                l.productId = str(ps[0], "product_id");
                l.name = str(ps[0], "name");
                l.skuName = skuName(ps[0], ps[1]);
                l.image = img(str(ps[0], "image"));
                l.price = appPrice(ps[0], ps[1]);
                l.attendShip = bool(ps[0], "attend_shipping_start_amount", true);
                l.attendCredit = bool(ps[0], "attend_credit", true);
                lines.add(l);
            }
            l.qty += q;
        }
        if (lines.isEmpty()) {
            return "请选择商品";
        }
        return lines;
    }

    static BigDecimal subtotal(Ord o) {
        BigDecimal s = BigDecimal.ZERO;
        for (Line l : o.lines) {
            s = s.add(l.price.multiply(BigDecimal.valueOf(l.qty)));
        }
        return s;
    }

    static BigDecimal shippingFee(Ord o) {
        if (!o.kind.equals("takeaway")) {
            return BigDecimal.ZERO;
        }
        JsonObject shop = shop(o.shopId);
        if (subtotal(o).compareTo(dec(str(shop, "free_shipping_amount"))) >= 0) {
            return BigDecimal.ZERO;
        }
        return dec(str(shop, "shipping_fee"));
    }

    static BigDecimal total(Ord o) {
        return subtotal(o).add(shippingFee(o));
    }

    static int itemCount(Ord o) {
        int n = 0;
        for (Line l : o.lines) {
            n += l.qty;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    static JsonObject checkout(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        JsonObject shop = shop(r.get("shop_id"));
        if (shop == null) {
            return fail("SHOP_NOT_FOUND", "请选择门店");
        }
        if (isClosed(shop) && !bool(shop, "orderable_when_closed", false)) {
            return fail("SHOP_CLOSED", str(shop, "close_notice"));
        }
        Object lines = lines(r);
        if (lines instanceof String) {
            return fail("INVALID_ITEMS", (String) lines);
        }
        // A draft (checked out, not yet submitted) is reused; any other order id starts a new order.
        Ord o = ownOrder(r, "takeaway");
        if (o == null || !o.status.equals("未提交")) {
            o = new Ord();
            o.id = newId();
            o.kind = "takeaway";
            o.customerId = str(c, "customer_id");
            o.created = now().format(TIME);
            orders.put(o.id, o);
            log(o, "未提交", "订单已创建");
        }
        o.shopId = str(shop, "shop_id");
        o.lines = (List<Line>) lines;
        JsonObject res = ok();
        res.addProperty("order_id", o.id);
        return res;
    }

    static JsonArray paymentMethods() {
        return data.getAsJsonArray("payment_methods");
    }

    /** customers/takeaway-orders/confirm and meals/checkout: the bill of an order. */
    static JsonObject confirm(Req r, String kind) {
        Ord o = ownOrder(r, kind);
        if (o == null) {
            return fail("ORDER_NOT_FOUND", "订单不存在");
        }
        JsonObject ord = new JsonObject();
        ord.addProperty("order_id", o.id);
        ord.addProperty("subtotal", money(subtotal(o)));
        ord.addProperty("original_total", money(subtotal(o)));
        ord.addProperty("shipping_fee", money(shippingFee(o)));
        ord.addProperty("credit_total", money(BigDecimal.ZERO));
        ord.addProperty("total", money(total(o)));
        ord.addProperty("total_updated", false);
        ord.addProperty("total_updated_diff", "0.00");
        ord.addProperty("line_items_count", String.valueOf(itemCount(o)));
        JsonObject[] table = o.tableId == null ? null : findTable(o.tableId);
        ord.addProperty("table_name", table == null ? "" : str(table[1], "name"));
        JsonArray items = new JsonArray();
        for (Line l : o.lines) {
            JsonObject li = new JsonObject();
            li.addProperty("product_name", l.name + (l.skuName.isEmpty() ? "" : "(" + l.skuName + ")"));
            li.addProperty("quantity", l.qty);
            li.addProperty("price", money(l.price));
            items.add(li);
        }
        ord.add("line_items", items);
        if (kind.equals("takeaway")) {
            JsonObject address = null;
            for (JsonObject a : addresses.values()) {
                JsonObject com = community(str(a, "community_id"));
                if (str(a, "customer_id").equals(o.customerId) && com != null && str(com, "shop_id").equals(o.shopId)
                        && (address == null || bool(a, "is_default", false))) {
                    address = a;
                }
            }
            ord.add("customer_address", address == null ? null : addressJson(address, o.shopId));
        }
        JsonObject res = new JsonObject();
        res.add("order", ord);
        res.add("payment_methods", paymentMethods());
        return res;
    }

    static JsonObject wechatPrepare(Req r, String kind) throws Exception {
        Ord o = orders.get(r.get("order_id"));
        if (o == null || o.removed || !o.kind.equals(kind) || o.paid) {
            return fail("ORDER_NOT_FOUND", "订单不存在或已支付");
        }
        o.prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        JsonObject res = new JsonObject();
        res.addProperty("appid", data.get("wechat_app_id").getAsString());
        res.addProperty("partnerid", data.get("wechat_partner_id").getAsString());
        res.addProperty("prepayid", o.prepayId);
        res.addProperty("package", "Sign=WXPay");
        res.addProperty("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        res.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat Pay checks an app payment's sign as a digest over all six fields (appid,
        // noncestr, package, partnerid, prepayid, timestamp) and the merchant key; this one covers
        // only the prepay id and nonce, and StandInWXAPI only checks that it is not empty.
        res.addProperty("sign", md5(o.prepayId + res.get("noncestr").getAsString()).toUpperCase());
        return res;
    }

    /**
     * The app calls this after the pay step: Alipay (1) counts as paid when it brings a
     * transaction id, WeChat (2) when a prepay was issued for the order (the app submits only
     * after WeChat reported success), cash on delivery (3) is submitted unpaid.
     */
    static JsonObject submit(Req r) {
        Ord o = ownOrder(r, "takeaway");
        if (o == null) {
            return fail("ORDER_NOT_FOUND", "订单不存在");
        }
        if (!o.status.equals("未提交") && !o.status.equals("未支付")) {
            return fail("ORDER_SUBMITTED", "订单已提交");
        }
        JsonObject a = addresses.get(r.get("address_id"));
        if (a == null || !str(a, "customer_id").equals(o.customerId)) {
            return fail("ADDRESS_REQUIRED", "请选择收货地址");
        }
        int pay = (int) num(r.get("payment_method_id"), 0);
        if (pay < 1 || pay > 3) {
            return fail("PAYMENT_METHOD", "请选择支付方式");
        }
        o.paymentMethodId = pay;
        o.contact = str(a, "contact_name");
        o.phone = str(a, "phone");
        o.address = str(a, "address");
        o.comment = r.get("comment");
        o.transactionId = r.get("transaction_id");
        if ((pay == 1 && !o.transactionId.isEmpty()) || (pay == 2 && o.prepayId != null)) {
            o.paid = true;
            takeStock(o);
            log(o, "已支付", "订单已支付，等待配送");
        } else if (pay == 3) {
            takeStock(o);
            log(o, "待配送", "货到付款订单已提交，等待配送");
        } else {
            log(o, "未支付", "订单已提交，等待支付");
        }
        JsonObject res = ok();
        res.addProperty("order_id", o.id);
        res.addProperty("status", o.status);
        return res;
    }

    static void takeStock(Ord o) {
        for (Line l : o.lines) {
            JsonObject[] ps = sku(l.skuId);
            if (ps != null) {
                ps[1].addProperty("stock", Math.max(0, ps[1].get("stock").getAsInt() - l.qty));
                ps[0].addProperty("sales", ps[0].get("sales").getAsInt() + l.qty);
            }
        }
    }

    static String paymentName(int id) {
        for (JsonElement e : paymentMethods()) {
            if (e.getAsJsonObject().get("payment_method_id").getAsInt() == id) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    // Which actions an order allows, from its status.
    static boolean payable(Ord o) {
        return o.status.equals("未支付");
    }

    static boolean cancellable(Ord o) {
        return o.status.equals("未支付") || o.status.equals("待配送");
    }

    static boolean approvable(Ord o) {
        return o.status.equals("已支付") || o.status.equals("待配送");
    }

    static boolean refundable(Ord o) {
        return o.paid && (o.status.equals("已支付") || o.status.equals("已完成"));
    }

    static boolean removable(Ord o) {
        return o.status.equals("已完成") || o.status.equals("已取消") || o.status.equals("已退款");
    }

    static JsonElement orderList(Req r, String kind) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        List<Ord> l = new ArrayList<>();
        for (Ord o : orders.values()) {
            if (o.kind.equals(kind) && o.customerId.equals(str(c, "customer_id")) && !o.removed && !o.status.equals("未提交")) {
                l.add(0, o);
            }
        }
        JsonArray a = new JsonArray();
        for (Ord o : slice(l, page(r))) {
            JsonObject j = new JsonObject();
            j.addProperty("order_id", o.id);
            j.addProperty("status", o.status);
            j.addProperty("order_date", o.created);
            j.addProperty("total", money(total(o)));
            j.addProperty("removable", removable(o));
            a.add(j);
        }
        return a;
    }

    static JsonObject orderDetails(Req r, String kind) {
        Ord o = ownOrder(r, kind);
        if (o == null) {
            return fail("ORDER_NOT_FOUND", "订单不存在");
        }
        JsonObject j = new JsonObject();
        j.addProperty("order_id", o.id);
        j.addProperty("order_date", o.created);
        j.addProperty("status", o.status);
        j.addProperty("subtotal", money(subtotal(o)));
        j.addProperty("shipping_fee", money(shippingFee(o)));
        j.addProperty("credit_total", money(BigDecimal.ZERO));
        j.addProperty("total", money(total(o)));
        j.addProperty("total_updated", false);
        j.addProperty("total_updated_diff", "0.00");
        j.addProperty("line_items_count", String.valueOf(itemCount(o)));
        j.addProperty("payment_method", paymentName(o.paymentMethodId));
        j.addProperty("contact", o.contact);
        j.addProperty("phone", o.phone);
        j.addProperty("comment", o.comment);
        j.addProperty("address", o.address);
        JsonObject shop = shop(o.shopId);
        j.addProperty("shop_phone", shop == null ? "" : str(shop, "phone"));
        j.addProperty("removable", removable(o));
        j.addProperty("trackable", !o.history.isEmpty() && !o.status.equals("未支付"));
        j.addProperty("payable", payable(o));
        j.addProperty("cancellable", cancellable(o));
        j.addProperty("approvable", approvable(o));
        j.addProperty("refundable", refundable(o));
        JsonArray items = new JsonArray();
        for (Line l : o.lines) {
            JsonObject li = new JsonObject();
            li.addProperty("product_sku_id", l.skuId);
            li.addProperty("image_url", l.image);
            li.addProperty("product_name", l.name + (l.skuName.isEmpty() ? "" : "(" + l.skuName + ")"));
            li.addProperty("quantity", l.qty);
            li.addProperty("price", money(l.price));
            li.addProperty("subtotal", money(l.price.multiply(BigDecimal.valueOf(l.qty))));
            li.addProperty("attend_shipping_start_amount", l.attendShip);
            li.addProperty("attend_credit", l.attendCredit);
            li.addProperty("is_free_item", false);
            items.add(li);
        }
        j.add("line_items", items);
        return j;
    }

    static JsonElement track(Req r) {
        Ord o = ownOrder(r, "takeaway");
        if (o == null) {
            return fail("ORDER_NOT_FOUND", "订单不存在");
        }
        JsonArray a = new JsonArray();
        for (int i = o.history.size() - 1; i >= 0; i--) {
            JsonObject j = new JsonObject();
            j.addProperty("time", o.history.get(i)[0]);
            j.addProperty("status", o.history.get(i)[1]);
            a.add(j);
        }
        return a;
    }

    static JsonObject orderAction(Req r, String action) {
        Ord o = ownOrder(r, "takeaway");
        if (o == null) {
            return fail("ORDER_NOT_FOUND", "订单不存在");
        }
        switch (action) {
            case "cancel":
                if (!cancellable(o)) {
                    return fail("NOT_ALLOWED", "订单不能取消");
                }
                log(o, "已取消", "订单已取消");
                break;
            case "apply-refund":
                if (!refundable(o)) {
                    return fail("NOT_ALLOWED", "订单不能退款");
                }
                log(o, "已退款", "退款已完成");
                o.paid = false;
                break;
            case "approve-received":
                if (!approvable(o)) {
                    return fail("NOT_ALLOWED", "订单不能确认收货");
                }
                log(o, "已完成", "已确认收货");
                break;
            case "remove":
                if (!removable(o)) {
                    return fail("NOT_ALLOWED", "订单不能删除");
                }
                o.removed = true;
                break;
            default:
                return fail("NOT_ALLOWED", "未知操作");
        }
        JsonObject res = ok();
        res.addProperty("status", o.status);
        return res;
    }

    // ---- dine-in meals

    static Ord unpaidMealAtTable(String tableId) {
        for (Ord o : orders.values()) {
            if (o.kind.equals("meal") && tableId.equals(o.tableId) && !o.paid) {
                return o;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static JsonObject mealOrder(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        JsonObject[] table = findTable(r.get("table_id"));
        if (table == null) {
            return fail("TABLE_NOT_FOUND", "请先扫描餐桌二维码");
        }
        Object lines = lines(r);
        if (lines instanceof String) {
            return fail("INVALID_ITEMS", (String) lines);
        }
        Ord o = orders.get(r.get("meal_id"));
        if (o == null || !o.kind.equals("meal") || o.paid) {
            o = unpaidMealAtTable(r.get("table_id"));
        }
        if (o == null) {
            o = new Ord();
            o.id = newId();
            o.kind = "meal";
            o.customerId = str(c, "customer_id");
            o.shopId = str(table[0], "shop_id");
            o.tableId = r.get("table_id");
            o.created = now().format(TIME);
            o.peopleCount = (int) num(r.get("people_count"), 1);
            orders.put(o.id, o);
            log(o, "未支付", "已下单");
        }
        for (Line l : (List<Line>) lines) {
            o.lines.add(l);
        }
        if (!r.get("comment").isEmpty()) {
            o.comment = r.get("comment");
        }
        JsonObject res = ok();
        res.addProperty("meal_id", o.id);
        res.addProperty("order_id", o.id);
        res.addProperty("table_id", o.tableId);
        res.addProperty("table_name", str(table[1], "name"));
        res.addProperty("shop_name", str(table[0], "name"));
        return res;
    }

    static JsonObject mealComplete(Req r) {
        Ord o = ownOrder(r, "meal");
        if (o == null) {
            return fail("ORDER_NOT_FOUND", "订单不存在");
        }
        if (o.paid) {
            return fail("MEAL_ALREADY_PAID", "该订单已支付");
        }
        int pay = (int) num(r.get("payment_method_id"), 0);
        String transaction = r.get("transaction_id");
        if (pay == 3 || (pay == 1 && !transaction.isEmpty()) || (pay == 2 && o.prepayId != null)) {
            markPaid(o, pay, transaction);
        } else {
            return fail("NOT_PAID", "支付未完成");
        }
        JsonObject res = ok();
        res.addProperty("order_id", o.id);
        return res;
    }

    static void markPaid(Ord o, int pay, String transaction) {
        o.paymentMethodId = pay;
        o.transactionId = transaction;
        o.paid = true;
        log(o, "已支付", "已买单");
    }

    /**
     * A payment service's notice that it took the payment for an order (Alipay: out_trade_no and
     * trade_no, at the notify_url the app passed; WeChat: the prepay id it issued and its
     * transaction_id). A meal is paid and frees its table; a takeaway order is marked paid, and
     * the app, which submits it once paid, moves it on.
     */
    static Res payNotice(Ord o, int pay, String transaction) {
        if (o == null || o.removed) {
            return new Res(200, "text/plain", "fail".getBytes(StandardCharsets.UTF_8));
        }
        if (!o.paid && o.kind.equals("meal")) {
            markPaid(o, pay, transaction);
        } else if (!o.paid) {
            o.paid = true;
            o.transactionId = transaction;
        }
        // Alipay expects this plain "success" text; WeChat Pay expects its own reply format with
        // return_code SUCCESS, but StandInWXAPI reads only the status code, not the body.
        return new Res(200, "text/plain", "success".getBytes(StandardCharsets.UTF_8));
    }

    static Ord prepaid(String prepayId) {
        for (Ord o : orders.values()) {
            if (prepayId.equals(o.prepayId)) {
                return o;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ reservations, queue

    static JsonObject reservationCreate(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        JsonObject shop = shop(r.get("shop_id"));
        int people = (int) num(r.get("people_count"), 0);
        if (shop == null || r.get("contact").isEmpty() || r.get("arrival_time").isEmpty() || people <= 0) {
            return fail("INVALID_RESERVATION", "请填写完整的预约信息");
        }
        JsonObject o = new JsonObject();
        o.addProperty("reservation_id", newId());
        o.addProperty("customer_id", str(c, "customer_id"));
        o.addProperty("shop_id", str(shop, "shop_id"));
        o.addProperty("contact", r.get("contact"));
        o.addProperty("phone", r.get("phone"));
        o.addProperty("arrival_time", r.get("arrival_time"));
        o.addProperty("people_count", String.valueOf(people));
        o.addProperty("comment", r.get("comment"));
        o.addProperty("reserve_time", now().format(TIME));
        o.addProperty("state", "booked");
        reservations.put(str(o, "reservation_id"), o);
        JsonObject res = ok();
        res.addProperty("reservation_id", str(o, "reservation_id"));
        return res;
    }

    static JsonObject reservationJson(JsonObject x) {
        JsonObject shop = shop(str(x, "shop_id"));
        boolean cancelled = str(x, "state").equals("cancelled");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"reservation_id", "shop_id", "contact", "phone", "arrival_time", "people_count", "comment", "reserve_time"}) {
            o.addProperty(k, str(x, k));
        }
        o.addProperty("status", cancelled ? "已取消" : "预约成功");
        o.addProperty("shop_name", str(shop, "name"));
        o.addProperty("shop_phone", str(shop, "phone"));
        o.addProperty("deletable", String.valueOf(cancelled));
        o.addProperty("orderable", String.valueOf(!cancelled));
        return o;
    }

    static JsonObject ownReservation(Req r) {
        JsonObject x = reservations.get(r.get("reservation_id"));
        JsonObject c = customer(r);
        if (x == null || (c != null && !str(x, "customer_id").equals(str(c, "customer_id")))) {
            return null;
        }
        return x;
    }

    static JsonObject reservationDetails(Req r) {
        JsonObject x = ownReservation(r);
        return x == null ? fail("NOT_FOUND", "预约不存在") : reservationJson(x);
    }

    static JsonObject reservationCancel(Req r) {
        JsonObject x = ownReservation(r);
        JsonObject o = new JsonObject();
        boolean ok = x != null && str(x, "state").equals("booked");
        if (ok) {
            x.addProperty("state", "cancelled");
        }
        o.addProperty("cancelled", String.valueOf(ok));
        return o;
    }

    static JsonObject reservationDelete(Req r) {
        JsonObject x = ownReservation(r);
        JsonObject o = new JsonObject();
        boolean ok = x != null && str(x, "state").equals("cancelled");
        if (ok) {
            reservations.remove(str(x, "reservation_id"));
        }
        o.addProperty("deleted", String.valueOf(ok));
        return o;
    }

    /** Takes a queue ticket: {customer_id, shop_id, people_count}. */
    static JsonObject queueTake(Req r) {
        JsonObject c = customer(r);
        JsonObject shop = shop(r.get("shop_id"));
        int people = (int) num(r.get("people_count"), 0);
        if (c == null || shop == null || people <= 0) {
            return fail("INVALID_QUEUE", "请选择门店和人数");
        }
        JsonObject q = takeTicket(str(c, "customer_id"), shop, people);
        JsonObject res = ok();
        for (String k : q.keySet()) {
            res.add(k, q.get(k));
        }
        res.remove("customer_id");
        return res;
    }

    static JsonObject takeTicket(String customerId, JsonObject shop, int people) {
        String type = people <= 2 ? "小桌(1-2人)" : "大桌(3-6人)";
        int waiting = 0;
        int number = 1;
        for (JsonObject q : queue.values()) {
            if (str(q, "shop_id").equals(str(shop, "shop_id")) && str(q, "table_type").equals(type)) {
                number++;
                if (str(q, "cancelled").equals("false")) {
                    waiting++;
                }
            }
        }
        JsonObject q = new JsonObject();
        q.addProperty("queue_position_id", newId());
        q.addProperty("customer_id", customerId);
        q.addProperty("shop_id", str(shop, "shop_id"));
        q.addProperty("shop_name", str(shop, "name"));
        q.addProperty("table_type", type);
        q.addProperty("queue_number", (people <= 2 ? "A" : "B") + String.format("%03d", number));
        q.addProperty("waiting_number", String.valueOf(waiting));
        q.addProperty("waiting_time", "约" + (waiting * 10) + "分钟");
        q.addProperty("cancelled", "false");
        queue.put(str(q, "queue_position_id"), q);
        return q;
    }

    static JsonElement queueList(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        JsonArray a = new JsonArray();
        for (JsonObject q : queue.values()) {
            if (str(q, "customer_id").equals(str(c, "customer_id"))) {
                JsonObject o = q.deepCopy();
                o.remove("customer_id");
                a.add(o);
            }
        }
        return a;
    }

    static JsonObject queueCancel(Req r) {
        JsonObject q = queue.get(r.get("queue_position_id"));
        JsonObject c = customer(r);
        boolean ok = q != null && str(q, "cancelled").equals("false")
                && (c == null || str(q, "customer_id").equals(str(c, "customer_id")));
        if (ok) {
            q.addProperty("cancelled", "true");
            for (JsonObject other : queue.values()) {
                if (str(other, "shop_id").equals(str(q, "shop_id")) && str(other, "table_type").equals(str(q, "table_type"))
                        && str(other, "cancelled").equals("false")
                        && Integer.parseInt(str(other, "queue_position_id")) > Integer.parseInt(str(q, "queue_position_id"))) {
                    int w = Math.max(0, Integer.parseInt(str(other, "waiting_number")) - 1);
                    other.addProperty("waiting_number", String.valueOf(w));
                    other.addProperty("waiting_time", "约" + (w * 10) + "分钟");
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("cancelled", String.valueOf(ok));
        return o;
    }

    static JsonObject callWaiter(Req r) {
        JsonObject[] table = findTable(r.get("table_id"));
        if (table == null) {
            return fail("TABLE_NOT_FOUND", "您没有在就餐，无法呼叫服务员！");
        }
        JsonObject o = ok();
        o.addProperty("table_name", str(table[1], "name"));
        return o;
    }

    // ------------------------------------------------------------------ gifts, complaints

    static JsonObject giftList(Req r, boolean available) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        LocalDate today = now().toLocalDate();
        List<JsonObject> l = new ArrayList<>();
        int almost = 0;
        for (JsonObject g : gifts.get(str(c, "customer_id"))) {
            LocalDate end = LocalDate.parse(str(g, "valid_to"));
            boolean expired = end.isBefore(today);
            if (str(g, "status").isEmpty() && expired) {
                g.addProperty("status", "2");
            }
            boolean usable = str(g, "status").isEmpty();
            if (usable && !end.isAfter(today.plusDays(3))) {
                almost++;
            }
            if (usable == available) {
                JsonObject o = g.deepCopy();
                o.remove("valid_to");
                l.add(o);
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("almost_expire_count", String.valueOf(almost));
        res.add("gifts", arr(slice(l, page(r))));
        return res;
    }

    static JsonObject giftShare(Req r) {
        JsonObject c = customer(r);
        if (c == null) {
            return fail("NOT_LOGGED_IN", "请先登录");
        }
        JsonObject s = data.getAsJsonObject("gift_share");
        JsonObject o = ok();
        o.addProperty("title", str(s, "title"));
        o.addProperty("description", str(s, "description"));
        o.addProperty("image_url", img(str(s, "image")));
        o.addProperty("sharing_url", str(s, "sharing_url") + "?from=" + str(c, "customer_id"));
        return o;
    }

    static JsonObject complaint(Req r) {
        JsonObject o = new JsonObject();
        int type = (int) num(r.get("complaint_type"), -1);
        if (customer(r) == null || r.get("article_id").isEmpty() || type < 0 || type > 5) {
            o.addProperty("error_code", 1);
            o.addProperty("error_message", "举报提交失败");
            return o;
        }
        JsonObject x = new JsonObject();
        x.addProperty("customer_id", r.customerId());
        x.addProperty("article_id", r.get("article_id"));
        x.addProperty("complaint_type", type);
        complaints.add(x);
        o.addProperty("error_code", 0);
        o.addProperty("complaint_id", String.valueOf(complaints.size()));
        return o;
    }

    // ------------------------------------------------------------------ WeChat sign-in stand-in

    static JsonObject wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * expires_in says 7200 seconds, as in WeChat's reply, but neither wxTokens nor wxRefresh ever
     * drops an entry, so access and refresh tokens never expire here, while WeChat's refresh
     * tokens last 30 days.
     */
    static JsonObject wxToken(String openid, String refresh) {
        String token = "wxat-" + UUID.randomUUID().toString().replace("-", "");
        wxTokens.put(token, openid);
        wxRefresh.put(refresh, openid);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", refresh);
        o.addProperty("openid", openid);
        o.addProperty("scope", "snsapi_userinfo");
        // WeChat's unionid is an id of its own for the user across one developer's apps; here it
        // is the openid with its leading "o" swapped for "u".
        o.addProperty("unionid", "u" + openid.substring(1));
        return o;
    }

    static Res wechat(Req r) throws Exception {
        String appid = r.get("appid");
        switch (r.path) {
            case "/sns/oauth2/access_token": {
                // Only appid is checked; WeChat also requires the app secret and
                // grant_type=authorization_code, which are not read here.
                if (!appid.equals(data.get("wechat_app_id").getAsString())) {
                    return json(wxError(40013, "invalid appid"));
                }
                String code = r.get("code");
                // "wxcode-<user>-<nonce>": the WeChat user that signed in, and a one-time part
                if (!code.matches("wxcode-[0-9a-f]{32}-[0-9a-f]{32}")) {
                    return json(wxError(40029, "invalid code"));
                }
                // WeChat also rejects a code that has gone unused for five minutes; here an unused
                // code stays good until it is used.
                if (wxCodes.containsKey(code)) {
                    return json(wxError(40163, "code been used"));
                }
                // WeChat looks up the user the code was issued to; here the openid is computed
                // from the code itself: characters 7 to 38 are the 32-digit user part after
                // "wxcode-", so every code from one installation gives the same openid, "o" plus
                // 27 hex digits, 28 characters in all like WeChat's.
                String openid = "o" + md5(code.substring(7, 39)).substring(0, 27);
                wxCodes.put(code, openid);
                return json(wxToken(openid, "wxrt-" + UUID.randomUUID().toString().replace("-", "")));
            }
            case "/sns/oauth2/refresh_token": {
                // grant_type=refresh_token, which WeChat requires, is not checked.
                if (!appid.equals(data.get("wechat_app_id").getAsString())) {
                    return json(wxError(40013, "invalid appid"));
                }
                String rt = r.get("refresh_token");
                String openid = wxRefresh.get(rt);
                if (openid == null) {
                    return json(wxError(40030, "invalid refresh_token"));
                }
                return json(wxToken(openid, rt));
            }
            case "/sns/userinfo": {
                String openid = wxTokens.get(r.get("access_token"));
                if (openid == null) {
                    return json(wxError(40001, "invalid credential, access_token is invalid or not latest"));
                }
                if (!openid.equals(r.get("openid"))) {
                    return json(wxError(40003, "invalid openid"));
                }
                // Unlike WeChat, which returns the user's own profile, every user here gets the
                // same sex, province, city and country, a nickname built from the openid's last
                // four characters, and a headimgurl under this server's image base.
                JsonObject o = new JsonObject();
                o.addProperty("openid", openid);
                o.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
                o.addProperty("sex", 1);
                o.addProperty("province", "北京");
                o.addProperty("city", "北京");
                o.addProperty("country", "中国");
                o.addProperty("headimgurl", img("wechat/" + openid + ".png"));
                o.add("privilege", new JsonArray());
                o.addProperty("unionid", "u" + openid.substring(1));
                return json(o);
            }
            default:
                return json(wxError(40066, "invalid url"));
        }
    }
}
