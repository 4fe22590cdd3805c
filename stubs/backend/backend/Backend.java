// Stand-in for the app's own web service, which can't be had here: a small working server on
// 127.0.0.1 (the JDK's com.sun.net.httpserver) that serves the paths the app's ws/ layer posts to,
// with the app's reply envelope. Its state lives in memory, seeded from data.json beside this
// folder: accounts, catalogue, likes, carts, coupons, cards, orders, notifications, beacons and
// loyalty. It also serves the terms and privacy pages and plain placeholder images.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class Backend {
    public static final int PORT = 8085;
    public static final String DATA = "stubs/backend/data.json";

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final int pageSize;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> carts = new HashMap<>();
    private final Map<String, Integer> cartCoupons = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, JsonObject> orgClassifiers = new HashMap<>();

    public Backend(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("\"@/", "\"" + base + "/")).getAsJsonObject();
        pageSize = data.get("page_size").getAsInt();
        for (JsonElement user : data.getAsJsonArray("users")) {
            addUser(user.getAsJsonObject().deepCopy());
        }
        for (JsonObject product : list("products")) {
            for (JsonObject classifier : array(product, "classifiers")) {
                JsonObject ref = new JsonObject();
                ref.addProperty("id", str(classifier, "id"));
                ref.addProperty("name", str(classifier, "name"));
                for (JsonObject orgClassifier : array(classifier, "org_classifiers")) {
                    orgClassifier.add("classifier", ref);
                    orgClassifiers.put(str(orgClassifier, "id"), orgClassifier);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored account of an email, as the server keeps it, or null. */
    public synchronized JsonObject account(String email) {
        return users.get(email.toLowerCase(Locale.ROOT));
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("Backend on http://127.0.0.1:" + PORT + "/api");
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------------

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/") || path.startsWith("/media/")) {
                byte[] image = uploads.containsKey(path) ? uploads.get(path) : placeholder(path);
                send(exchange, 200, "image/png", image);
            } else if (path.startsWith("/terms/") || path.startsWith("/privacy/") || path.startsWith("/invite/")) {
                String title = path.startsWith("/terms/") ? "Términos y condiciones"
                        : path.startsWith("/privacy/") ? "Aviso de privacidad" : "Invitación";
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title
                        + "</h1><p>TwoStore</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                Map<String, String> params = new HashMap<>();
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                JsonObject reply = route(path.substring(4), params);
                if (reply.getAsJsonObject("m").get("code").getAsInt() >= 400) {
                    System.err.println("backend: " + path + " -> " + reply.getAsJsonObject("m"));
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 200, "application/json; charset=utf-8",
                    fail(400, "Solicitud inválida").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> params) throws UnsupportedEncodingException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to params; a file part is kept in params under its name as "file:" + key of the upload. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                String key = "/media/" + name + "-" + (uploads.size() + 1) + ".png";
                uploads.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name, key);
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A solid square whose colour comes from the image's name. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------------
    // Replies
    // ---------------------------------------------------------------------------------------------

    private static JsonObject reply(int code, String message, JsonElement obj, Boolean hasNext) {
        JsonObject m = new JsonObject();
        m.addProperty("code", String.valueOf(code));
        m.addProperty("detail", message);
        JsonObject c = new JsonObject();
        c.addProperty("message", message);
        c.add("obj", obj == null ? new JsonArray() : obj);
        if (hasNext != null) {
            JsonObject paginator = new JsonObject();
            paginator.addProperty("has_next", hasNext);
            c.add("paginator", paginator);
        }
        JsonObject reply = new JsonObject();
        reply.add("m", m);
        reply.add("c", c);
        return reply;
    }

    private static JsonObject ok(int code, String message, JsonElement obj) {
        return reply(code, message, obj, null);
    }

    private static JsonObject fail(int code, String detail) {
        return reply(code, detail, null, null);
    }

    /** One page of a list: 207 when the page is empty. */
    private JsonObject page(List<JsonObject> all, Map<String, String> p, String message) {
        int page = Math.max(1, intParam(p, "page", 1));
        int from = (page - 1) * pageSize;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            items.add(all.get(i));
        }
        if (items.size() == 0) {
            return reply(207, "Sin resultados", items, false);
        }
        return reply(203, message, items, all.size() > from + pageSize);
    }

    // ---------------------------------------------------------------------------------------------
    // Routes
    // ---------------------------------------------------------------------------------------------

    private JsonObject route(String path, Map<String, String> p) {
        if (!str(data, "client_id").equals(p.get("client_id"))) {
            return fail(403, "Aplicación cliente desconocida");
        }
        String email = p.getOrDefault("email", "");
        if (!path.startsWith("/security/") && !email.isEmpty() && !email.equals(str(data, "public_email")) && session(p) == null) {
            return fail(402, "Tu sesión ya no es válida");
        }
        switch (path) {
            case "/security/login/": return login(p);
            case "/security/register/": return register(p);
            case "/security/refresh-device/": return refreshDevice(p);
            case "/account/update/info/": return updateProfile(p);
            case "/appstore/app/organizations/filter/": return organizations(p);
            case "/appstore/app/organizations/installed/": return page(list("organizations"), p, "Organizaciones encontradas");
            case "/campaign/list/": return campaigns(p);
            case "/business/activity/list/": return ok(203, "Actividades encontradas", data.get("activities"));
            case "/business/organization/info/": return organizationInfo(p);
            case "/store/product/categories/": return categories(p);
            case "/campaign/info/": return campaignInfo(p);
            case "/business/place/": return placeDetail(p);
            case "/business/place/list/": return places(p);
            case "/store/products/": return products(p);
            case "/store/product/detail/": return productDetail(p);
            case "/search/": return search(p);
            case "/account/notifications/": return notifications(p);
            case "/beacon/beacon/": return beacon(p);
            case "/qr/code/info/": return qrCode(p);
            default: break;
        }
        JsonObject user = session(p);
        if (user == null) {
            return fail(406, "Inicia sesión para continuar");
        }
        switch (path) {
            case "/store/user/product/like/": return like(user, p);
            case "/store/wishlist/": return wishlist(user, p);
            case "/store/product/update/shopping/cart/": return updateCart(user, p);
            case "/store/product/shopping/cart/detail/": return cartDetail(user, p, 203);
            case "/store/shipping/methods/": return shippingMethods(p);
            case "/conekta/credit/card/list/": return cards(user);
            case "/conekta/credit/card/add/": return addCard(user, p);
            case "/store/pay/user/shopping-cart/": return pay(user, p);
            case "/store/order/history/list/": return orderHistory(user, p);
            case "/store/user/order/detail/": return orderDetail(user, p);
            case "/campaign/my/coupons/": return myCoupons(user, p);
            case "/campaign/coupon/save/": return saveCoupon(user, p);
            case "/campaign/coupon/apply/": return applyCoupon(user, p);
            case "/campaign/coupon/deactivate/": return deactivateCoupon(user, p);
            case "/gamification/user-achievements/state/": return loyalty(user, p);
            default: return fail(404, "Ruta desconocida: " + path);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts
    // ---------------------------------------------------------------------------------------------

    private void addUser(JsonObject user) {
        for (String key : new String[]{"likes", "coupons", "cards", "visits", "devices"}) {
            if (!user.has(key)) {
                user.add(key, new JsonArray());
            }
        }
        users.put(str(user, "email").toLowerCase(Locale.ROOT), user);
    }

    /**
     * The app's token: the hex of email + device id, second half. The device id is the app's random
     * installation id, which counts only once a login or sign-up from it has been seen.
     */
    static String token(String email, String deviceId) {
        StringBuilder hex = new StringBuilder();
        for (char c : (email + deviceId).toCharArray()) {
            hex.append(Integer.toHexString(c));
        }
        return hex.substring(hex.length() / 2);
    }

    private JsonObject session(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        JsonObject user = users.get(email.toLowerCase(Locale.ROOT));
        if (user == null || !token(email, p.getOrDefault("device_id", "")).equals(p.get("token"))
                || !contains(user.getAsJsonArray("devices"), p.getOrDefault("device_id", ""))) {
            return null;
        }
        return user;
    }

    private JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        profile.addProperty("urlImage", "");
        for (String key : new String[]{"first_name", "last_name", "email", "gender", "urlImage", "code_user"}) {
            if (user.has(key)) {
                profile.add(key, user.get(key));
            }
        }
        JsonObject invite = data.getAsJsonObject("invite");
        profile.addProperty("invite_refer", true);
        profile.add("coupon_give", invite.get("coupon_give"));
        profile.add("coupon_get", invite.get("coupon_get"));
        profile.addProperty("link_invite", str(invite, "link_invite") + str(user, "code_user"));
        return profile;
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject user = users.get(p.getOrDefault("email", "").toLowerCase(Locale.ROOT));
        if (!p.getOrDefault("tokenFB", "").isEmpty()) {
            if (user == null) {
                return fail(402, "Usuario de Facebook no registrado");
            }
            knowDevice(user, p);
            return ok(200, "Sesión iniciada", profile(user));
        }
        if (user == null || !str(user, "password").equals(p.get("password"))) {
            return fail(401, "Correo o contraseña incorrectos");
        }
        knowDevice(user, p);
        return ok(201, "Sesión iniciada", profile(user));
    }

    private JsonObject register(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (email.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
            return fail(400, "Correo y contraseña son obligatorios");
        }
        if (users.containsKey(email.toLowerCase(Locale.ROOT))) {
            return fail(409, "El correo ya está registrado");
        }
        JsonObject user = new JsonObject();
        for (String key : new String[]{"email", "password", "first_name", "last_name", "gender", "country_code", "refer_code"}) {
            user.addProperty(key, p.getOrDefault(key, ""));
        }
        user.addProperty("code_user", email.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT) + (users.size() + 1));
        addUser(user);
        knowDevice(user, p);
        return ok(202, "Usuario registrado", profile(user));
    }

    /** The installation a login or sign-up came from, whose token counts from then on. */
    private static void knowDevice(JsonObject user, Map<String, String> p) {
        if (!contains(user.getAsJsonArray("devices"), p.getOrDefault("device_id", ""))) {
            user.getAsJsonArray("devices").add(p.getOrDefault("device_id", ""));
        }
    }

    /** The user's device push token, for the push server. */
    private JsonObject refreshDevice(Map<String, String> p) {
        JsonObject user = session(p);
        if (user == null) {
            return fail(406, "Inicia sesión para continuar");
        }
        user.addProperty("registration_id", p.getOrDefault("registration_id", ""));
        return ok(202, "Dispositivo actualizado", null);
    }

    private JsonObject updateProfile(Map<String, String> p) {
        JsonObject user = session(p);
        if (user == null) {
            return fail(406, "Inicia sesión para continuar");
        }
        for (String key : new String[]{"first_name", "last_name", "gender"}) {
            if (p.containsKey(key)) {
                user.addProperty(key, p.get(key));
            }
        }
        if (p.containsKey("image_profile")) {
            user.addProperty("urlImage", base + p.get("image_profile"));
        }
        return ok(202, "Perfil actualizado", profile(user));
    }

    // ---------------------------------------------------------------------------------------------
    // Catalogue
    // ---------------------------------------------------------------------------------------------

    private JsonObject organizations(Map<String, String> p) {
        double lat = doubleParam(p, "latitude"), lon = doubleParam(p, "longitude");
        double distance = doubleParam(p, "distance");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject org : list("organizations")) {
            boolean near = Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(distance)
                    || meters(lat, lon, org.get("latitude").getAsDouble(), org.get("longitude").getAsDouble()) <= distance;
            if (bool(org, "organization_available") && near) {
                found.add(org);
            }
        }
        return page(found, p, "Organizaciones encontradas");
    }

    private JsonObject organizationInfo(Map<String, String> p) {
        JsonObject org = find("organizations", "organization_id", orgId(p));
        if (org == null) {
            return fail(404, "Organización no encontrada");
        }
        JsonObject info = org.deepCopy();
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        boolean open = now.compareTo(str(org, "open_from")) >= 0 && now.compareTo(str(org, "open_to")) < 0;
        // In zone when no method has polygons, or the point lies in a zone of any that has.
        boolean zoned = false, inZone = false;
        double lat = doubleParam(p, "latitude"), lon = doubleParam(p, "longitude");
        for (JsonObject method : byOrg("shipping_methods", orgId(p))) {
            if (!Double.isNaN(lat) && !Double.isNaN(lon) && method.has("polygons")) {
                zoned = true;
                inZone |= zoneAt(method, lat, lon) != null;
            }
        }
        info.addProperty("organization_location_available_schedule", open && bool(org, "organization_localized_shipping"));
        info.addProperty("organization_ipickup_shipping_available_schedule", open && bool(org, "organization_ipickup_shipping"));
        info.addProperty("organization_location_available_zone", !zoned || inZone);
        return ok(203, "Organización encontrada", info);
    }

    private JsonObject campaigns(Map<String, String> p) {
        int org = orgId(p);
        String type = p.getOrDefault("campaign_type", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject campaign : list("campaigns")) {
            if ((org == 0 || campaign.get("organization_id").getAsInt() == org)
                    && (type.isEmpty() || str(campaign, "campaign_type").equals(type))) {
                found.add(campaign(campaign, null));
            }
        }
        return page(found, p, "Eventos encontrados");
    }

    /** A campaign with its organization, places, products and categories filled in. */
    private JsonObject campaign(JsonObject stored, JsonObject user) {
        JsonObject campaign = stored.deepCopy();
        campaign.add("organization", find("organizations", "organization_id", stored.get("organization_id").getAsInt()));
        JsonArray places = new JsonArray();
        for (JsonElement id : stored.getAsJsonArray("places")) {
            places.add(find("places", "place_id", id.getAsInt()));
        }
        campaign.add("places", places);
        JsonArray products = new JsonArray();
        for (JsonElement id : stored.getAsJsonArray("products")) {
            products.add(product(find("products", "id", id.getAsInt()), user));
        }
        campaign.add("products", products);
        JsonArray categories = new JsonArray();
        for (JsonObject category : list("categories")) {
            if (campaign.has("product_categories") && contains(stored.getAsJsonArray("product_categories"), str(category, "id"))) {
                categories.add(category);
            }
        }
        campaign.add("product_categories", categories);
        return campaign;
    }

    private JsonObject campaignInfo(Map<String, String> p) {
        JsonObject campaign = find("campaigns", "campaign_id", intParam(p, "campaign_id", -1));
        if (campaign == null) {
            return fail(404, "Campaña no encontrada");
        }
        return ok(203, "Campaña encontrada", campaign(campaign, session(p)));
    }

    private JsonObject categories(Map<String, String> p) {
        JsonArray found = new JsonArray();
        for (JsonObject category : byOrg("categories", orgId(p))) {
            found.add(category);
        }
        return ok(found.size() == 0 ? 207 : 203, "Categorías encontradas", found);
    }

    private JsonObject placeDetail(Map<String, String> p) {
        JsonObject place = find("places", "place_id", intParam(p, "place_id", -1));
        return place == null ? fail(404, "Sucursal no encontrada") : ok(203, "Sucursal encontrada", place);
    }

    private JsonObject places(Map<String, String> p) {
        double lat = doubleParam(p, "latitude"), lon = doubleParam(p, "longitude");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject stored : byOrg("places", orgId(p))) {
            JsonObject place = stored.deepCopy();
            double meters = Double.isNaN(lat) || Double.isNaN(lon) ? 0
                    : meters(lat, lon, Double.parseDouble(str(place, "place_latitude")), Double.parseDouble(str(place, "place_longitude")));
            place.addProperty("distance", String.valueOf(Math.round(meters)));
            found.add(place);
        }
        Collections.sort(found, (a, b) -> Double.compare(Double.parseDouble(str(a, "distance")), Double.parseDouble(str(b, "distance"))));
        JsonArray items = new JsonArray();
        found.forEach(items::add);
        return ok(found.isEmpty() ? 207 : 203, "Sucursales encontradas", items);
    }

    /**
     * A product as the app reads it: category, gallery, options with their classifier, the option
     * combinations in stock and the user's like.
     */
    private JsonObject product(JsonObject stored, JsonObject user) {
        JsonObject product = stored.deepCopy();
        product.add("category", find("categories", "id", str(stored, "category")));
        JsonObject image = new JsonObject();
        image.addProperty("url", base + "/img/product" + str(stored, "id") + ".png");
        image.addProperty("thumbnail", base + "/img/product" + str(stored, "id") + ".png");
        JsonObject gallery = new JsonObject();
        gallery.add("main_image", image);
        JsonArray images = new JsonArray();
        images.add(image);
        gallery.add("images", images);
        product.add("gallery", gallery);
        if (!product.has("classifiers")) {
            product.add("classifiers", new JsonArray());
        }
        JsonArray stock = new JsonArray();
        for (JsonObject entry : array(stored, "stock")) {
            if (entry.get("quantity").getAsInt() > 0) {
                JsonObject item = new JsonObject();
                item.add("quantity", entry.get("quantity"));
                item.add("org_classifiers", orgClassifierList(entry.getAsJsonArray("org_classifiers")));
                stock.add(item);
            }
        }
        product.add("stock", stock);
        product.add("available_stock", stock);
        product.addProperty("i_like", user != null && contains(user.getAsJsonArray("likes"), str(stored, "id")));
        JsonArray campaigns = new JsonArray();
        for (JsonObject campaign : list("campaigns")) {
            if (contains(campaign.getAsJsonArray("products"), str(stored, "id"))) {
                JsonObject ref = new JsonObject();
                ref.add("campaign_id", campaign.get("campaign_id"));
                ref.add("campaign_name", campaign.get("campaign_name"));
                campaigns.add(ref);
            }
        }
        product.add("campaigns", campaigns);
        return product;
    }

    private JsonArray orgClassifierList(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            if (orgClassifiers.containsKey(id.getAsString())) {
                list.add(orgClassifiers.get(id.getAsString()));
            }
        }
        return list;
    }

    private List<JsonObject> productsOf(int org) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : list("products")) {
            JsonObject category = find("categories", "id", str(product, "category"));
            if (category != null && (org == 0 || category.get("organization_id").getAsInt() == org)) {
                found.add(product);
            }
        }
        return found;
    }

    private JsonObject products(Map<String, String> p) {
        JsonObject user = session(p);
        String category = p.getOrDefault("category_id", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : productsOf(orgId(p))) {
            if (category.isEmpty() || str(product, "category").equals(category)) {
                found.add(product(product, user));
            }
        }
        return page(found, p, "Productos encontrados");
    }

    private JsonObject productDetail(Map<String, String> p) {
        JsonObject product = find("products", "id", intParam(p, "product_id", -1));
        return product == null ? fail(404, "Producto no encontrado") : ok(203, "Producto encontrado", product(product, session(p)));
    }

    private JsonObject like(JsonObject user, Map<String, String> p) {
        String id = p.getOrDefault("product_id", "");
        if (find("products", "id", intParam(p, "product_id", -1)) == null) {
            return fail(404, "Producto no encontrado");
        }
        JsonArray likes = user.getAsJsonArray("likes");
        remove(likes, id);
        if ("1".equals(p.get("action"))) {
            likes.add(id);
            return ok(202, "Agregado a favoritos", null);
        }
        return ok(205, "Eliminado de favoritos", null);
    }

    private JsonObject wishlist(JsonObject user, Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : productsOf(orgId(p))) {
            if (contains(user.getAsJsonArray("likes"), str(product, "id"))) {
                found.add(product(product, user));
            }
        }
        return page(found, p, "Favoritos encontrados");
    }

    private JsonObject search(Map<String, String> p) {
        String text = p.getOrDefault("text", "").trim().toLowerCase(Locale.ROOT);
        int org = orgId(p);
        JsonObject result = new JsonObject();
        JsonArray products = new JsonArray(), promos = new JsonArray(), events = new JsonArray(), places = new JsonArray();
        for (JsonObject product : productsOf(org)) {
            if (matches(str(product, "name"), text)) {
                products.add(hit(product.get("id").getAsInt(), str(product, "name"), base + "/img/product" + str(product, "id") + ".png"));
            }
        }
        for (JsonObject campaign : byOrg("campaigns", org)) {
            if (matches(str(campaign, "campaign_name"), text)) {
                JsonArray into = "2".equals(str(campaign, "campaign_type")) ? events : promos;
                into.add(hit(campaign.get("campaign_id").getAsInt(), str(campaign, "campaign_name"), str(campaign, "campaign_image")));
            }
        }
        for (JsonObject place : byOrg("places", org)) {
            if (matches(str(place, "place_name"), text)) {
                places.add(hit(place.get("place_id").getAsInt(), str(place, "place_name"), str(place, "place_image")));
            }
        }
        result.add("products", products);
        result.add("promos", promos);
        result.add("events", events);
        result.add("places", places);
        if (products.size() + promos.size() + events.size() + places.size() == 0) {
            return ok(207, "No se encontraron resultados", result);
        }
        return ok(203, "Resultados encontrados", result);
    }

    private static boolean matches(String name, String text) {
        return !text.isEmpty() && name.toLowerCase(Locale.ROOT).contains(text);
    }

    private static JsonObject hit(int id, String name, String image) {
        JsonObject hit = new JsonObject();
        hit.addProperty("id", id);
        hit.addProperty("name", name);
        hit.addProperty("image", image);
        return hit;
    }

    // ---------------------------------------------------------------------------------------------
    // Cart and coupons
    // ---------------------------------------------------------------------------------------------

    private String cartKey(JsonObject user, Map<String, String> p) {
        return str(user, "email") + "|" + orgId(p);
    }

    private List<JsonObject> cart(JsonObject user, Map<String, String> p) {
        return carts.computeIfAbsent(cartKey(user, p), k -> new ArrayList<>());
    }

    /** The chosen options' ids, sorted and without blanks. */
    private static TreeSet<String> options(Map<String, String> p) {
        TreeSet<String> ids = new TreeSet<>();
        for (String id : p.getOrDefault("org_classifiers", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** A cart line is one product with one set of options, comment, size and color. */
    private static String optionKey(Map<String, String> p) {
        return p.get("product_id") + "|" + String.join(",", options(p)) + "|" + p.getOrDefault("user_comment", "")
                + "|" + p.getOrDefault("size_id", "") + "|" + p.getOrDefault("color_id", "");
    }

    private JsonObject updateCart(JsonObject user, Map<String, String> p) {
        JsonObject product = find("products", "id", intParam(p, "product_id", -1));
        if (product == null) {
            return fail(404, "Producto no encontrado");
        }
        int quantity = Math.max(1, intParam(p, "quantity", 1));
        String key = optionKey(p);
        List<JsonObject> lines = cart(user, p);
        JsonObject line = null;
        for (JsonObject l : lines) {
            if (str(l, "key").equals(key)) {
                line = l;
            }
        }
        if ("0".equals(p.get("action"))) {
            if (line == null) {
                return fail(404, "El producto no está en el carrito");
            }
            int left = line.get("quantity").getAsInt() - quantity;
            if (left > 0) {
                line.addProperty("quantity", left);
            } else {
                lines.remove(line);
            }
            return cartDetail(user, p, 206);
        }
        for (JsonObject classifier : array(product, "classifiers")) {
            if (bool(classifier, "required")) {
                boolean chosen = false;
                for (JsonObject option : array(classifier, "org_classifiers")) {
                    chosen |= options(p).contains(str(option, "id"));
                }
                if (!chosen) {
                    return fail(400, "Selecciona " + str(classifier, "name"));
                }
            }
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("key", key);
            line.addProperty("product_id", product.get("id").getAsInt());
            line.addProperty("options", String.join(",", options(p)));
            line.addProperty("user_comment", p.getOrDefault("user_comment", ""));
            line.addProperty("quantity", 0);
            lines.add(line);
        }
        line.addProperty("quantity", line.get("quantity").getAsInt() + quantity);
        return cartDetail(user, p, 202);
    }

    /** The cart's lines as products, each with quantity, chosen options and unit price. */
    private JsonArray cartLines(JsonObject user, Map<String, String> p) {
        JsonArray detail = new JsonArray();
        for (JsonObject line : cart(user, p)) {
            JsonObject product = product(find("products", "id", line.get("product_id").getAsInt()), user);
            JsonArray selected = orgClassifierList(toArray(str(line, "options").split(",")));
            double unit = Double.parseDouble(str(product, "price"));
            for (JsonElement option : selected) {
                unit += Double.parseDouble(str(option.getAsJsonObject(), "price"));
            }
            product.add("quantity", line.get("quantity"));
            product.add("selected_classifiers", selected);
            product.addProperty("unit_price", money(unit));
            product.add("user_comment", line.get("user_comment"));
            detail.add(product);
        }
        return detail;
    }

    private static double subtotal(JsonArray lines) {
        double subtotal = 0;
        for (JsonElement line : lines) {
            JsonObject product = line.getAsJsonObject();
            subtotal += Double.parseDouble(str(product, "unit_price")) * product.get("quantity").getAsInt();
        }
        return subtotal;
    }

    /**
     * A coupon's discount on the cart: applicable_type 0 its products, 1 its categories, 2 all;
     * restriction_type 0 a least number of items, 1 a least amount; benefit_type 0 that many
     * cheapest units free, 1 a percentage, 2 an amount off, 3 a free product (no price change).
     * -1 when the cart does not meet the coupon's conditions.
     */
    private double discount(JsonObject coupon, JsonArray lines) {
        JsonObject rule = coupon.getAsJsonObject("campaign_discount");
        List<Double> units = new ArrayList<>();
        double amount = 0;
        for (JsonElement element : lines) {
            JsonObject product = element.getAsJsonObject();
            int type = rule.get("applicable_type").getAsInt();
            boolean applies = type == 2
                    || type == 0 && contains(coupon.getAsJsonArray("products"), str(product, "id"))
                    || type == 1 && coupon.has("product_categories")
                    && contains(coupon.getAsJsonArray("product_categories"), str(product.getAsJsonObject("category"), "id"));
            if (applies) {
                for (int i = 0; i < product.get("quantity").getAsInt(); i++) {
                    units.add(Double.parseDouble(str(product, "unit_price")));
                    amount += Double.parseDouble(str(product, "unit_price"));
                }
            }
        }
        double restriction = Double.parseDouble(str(rule, "restriction_amount"));
        if (units.isEmpty() || (rule.get("restriction_type").getAsInt() == 0 ? units.size() : amount) < restriction) {
            return -1;
        }
        double benefit = Double.parseDouble(str(rule, "benefit_amount"));
        switch (rule.get("benefit_type").getAsInt()) {
            case 0:
                Collections.sort(units);
                double free = 0;
                for (int i = 0; i < Math.min((int) benefit, units.size()); i++) {
                    free += units.get(i);
                }
                return free;
            case 1: return amount * benefit / 100;
            case 2: return Math.min(amount, benefit);
            default: return 0;
        }
    }

    private JsonObject totals(JsonObject user, Map<String, String> p) {
        JsonArray lines = cartLines(user, p);
        double subtotal = subtotal(lines);
        Integer couponId = cartCoupons.get(cartKey(user, p));
        JsonObject coupon = new JsonObject();
        double discount = 0;
        if (couponId != null) {
            JsonObject stored = find("campaigns", "campaign_id", couponId);
            coupon = campaign(stored, user);
            discount = Math.max(0, discount(stored, lines));
        }
        JsonObject totals = new JsonObject();
        totals.add("detail", lines);
        int items = 0;
        for (JsonElement line : lines) {
            items += line.getAsJsonObject().get("quantity").getAsInt();
        }
        totals.addProperty("total_items", items);
        totals.addProperty("subtotal_amount", money(subtotal));
        totals.addProperty("coupon_discount", money(discount));
        totals.addProperty("total_amount", money(subtotal - discount));
        totals.add("coupon", coupon);
        return totals;
    }

    private JsonObject cartDetail(JsonObject user, Map<String, String> p, int code) {
        if (cart(user, p).isEmpty() && code == 203) {
            return ok(207, "El carrito está vacío", totals(user, p));
        }
        return ok(code, code == 206 ? "Producto eliminado del carrito" : code == 202 ? "Producto agregado al carrito" : "Carrito", totals(user, p));
    }

    private JsonObject myCoupons(JsonObject user, Map<String, String> p) {
        JsonArray found = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("coupons")) {
            JsonObject campaign = find("campaigns", "campaign_id", id.getAsInt());
            if (orgId(p) == 0 || campaign.get("organization_id").getAsInt() == orgId(p)) {
                found.add(campaign(campaign, user));
            }
        }
        return ok(found.size() == 0 ? 207 : 203, found.size() == 0 ? "No tienes cupones" : "Cupones encontrados", found);
    }

    private JsonObject saveCoupon(JsonObject user, Map<String, String> p) {
        JsonObject campaign = find("campaigns", "campaign_id", intParam(p, "campaign_id", -1));
        if (campaign == null || !campaign.has("campaign_discount")) {
            return fail(404, "Cupón no encontrado");
        }
        if (contains(user.getAsJsonArray("coupons"), str(campaign, "campaign_id"))) {
            return ok(207, "Ya tienes este cupón", null);
        }
        user.getAsJsonArray("coupons").add(campaign.get("campaign_id").getAsInt());
        return ok(202, "Cupón guardado", null);
    }

    private JsonObject applyCoupon(JsonObject user, Map<String, String> p) {
        int id = intParam(p, "campaign_id", -1);
        if (!contains(user.getAsJsonArray("coupons"), String.valueOf(id))) {
            return fail(404, "No tienes este cupón");
        }
        if (cart(user, p).isEmpty()) {
            return fail(409, "Tu carrito está vacío");
        }
        if (discount(find("campaigns", "campaign_id", id), cartLines(user, p)) < 0) {
            return fail(409, "Tu carrito no cumple las condiciones del cupón");
        }
        cartCoupons.put(cartKey(user, p), id);
        return ok(202, "Cupón aplicado", totals(user, p));
    }

    private JsonObject deactivateCoupon(JsonObject user, Map<String, String> p) {
        cartCoupons.remove(cartKey(user, p));
        return ok(202, "Cupón desactivado", totals(user, p));
    }

    // ---------------------------------------------------------------------------------------------
    // Shipping, cards, pay and orders
    // ---------------------------------------------------------------------------------------------

    private JsonObject shippingMethods(Map<String, String> p) {
        JsonArray found = new JsonArray();
        for (JsonObject method : byOrg("shipping_methods", orgId(p))) {
            found.add(method);
        }
        return ok(found.size() == 0 ? 207 : 203, "Métodos de envío", found);
    }

    private JsonObject cards(JsonObject user) {
        JsonArray cards = user.getAsJsonArray("cards");
        return ok(cards.size() == 0 ? 207 : 203, cards.size() == 0 ? "No tienes tarjetas" : "Tarjetas encontradas", cards);
    }

    /** A card from a Conekta token id; the token id stands for the card from then on. */
    private JsonObject addCard(JsonObject user, Map<String, String> p) {
        String token = p.getOrDefault("conektaTokenId", "");
        if (token.isEmpty()) {
            return fail(400, "Token de tarjeta inválido");
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", token);
        card.addProperty("brand", "VISA");
        card.addProperty("last4", token.length() >= 4 ? token.substring(token.length() - 4) : token);
        user.getAsJsonArray("cards").add(card);
        return ok(202, "Tarjeta agregada", card);
    }

    private JsonObject zoneAt(JsonObject method, double lat, double lon) {
        JsonArray polygons = method.getAsJsonArray("polygons");
        for (int i = 0; i < polygons.size(); i++) {
            JsonArray ring = polygons.get(i).getAsJsonArray();
            boolean inside = false;
            for (int a = 0, b = ring.size() - 1; a < ring.size(); b = a++) {
                double ay = ring.get(a).getAsJsonObject().get("latitude").getAsDouble(), ax = ring.get(a).getAsJsonObject().get("longitude").getAsDouble();
                double by = ring.get(b).getAsJsonObject().get("latitude").getAsDouble(), bx = ring.get(b).getAsJsonObject().get("longitude").getAsDouble();
                if ((ay > lat) != (by > lat) && lon < (bx - ax) * (lat - ay) / (by - ay) + ax) {
                    inside = !inside;
                }
            }
            if (inside) {
                return method.getAsJsonArray("zones").get(i).getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject pay(JsonObject user, Map<String, String> p) {
        JsonObject method = find("shipping_methods", "id", intParam(p, "shipping_method_id", -1));
        if (method == null || method.get("organization_id").getAsInt() != orgId(p)) {
            return fail(404, "Método de envío no encontrado");
        }
        JsonObject totals = totals(user, p);
        JsonArray lines = totals.getAsJsonArray("detail");
        if (lines.size() == 0) {
            return fail(409, "Tu carrito está vacío");
        }
        double subtotal = totals.get("total_amount").getAsDouble();
        if (subtotal < Double.parseDouble(str(method, "minimum_purchase"))) {
            return fail(409, "La compra mínima para este método es $" + str(method, "minimum_purchase"));
        }
        int paymentCode = intParam(p, "payment_method", -1);
        JsonObject payment = null;
        for (JsonObject allowed : array(method, "payment_methods")) {
            if (allowed.get("code").getAsInt() == paymentCode) {
                payment = allowed;
            }
        }
        if (payment == null) {
            return fail(409, "Forma de pago no aceptada para este método de envío");
        }
        if (paymentCode == 1 && !hasCard(user, p.getOrDefault("conektaTokenId", ""))) {
            return fail(402, "Tarjeta no registrada");
        }
        double cost = bool(method, "with_cost") ? Double.parseDouble(str(method, "cost")) : 0;
        JsonObject address = new JsonObject();
        int type = method.getAsJsonObject("shipping_type").get("code").getAsInt();
        if (type == 1) {
            JsonObject zone = zoneAt(method, doubleParam(p, "latitude"), doubleParam(p, "longitude"));
            if (zone == null || zone.get("id").getAsInt() != intParam(p, "zone_id", -1)) {
                return fail(409, "La ubicación está fuera de la zona de servicio");
            }
            cost += zone.get("additional_cost").getAsDouble();
            address.addProperty("latitude", doubleParam(p, "latitude"));
            address.addProperty("longitude", doubleParam(p, "longitude"));
            address.addProperty("reference", p.getOrDefault("reference", ""));
        } else if (type == 2) {
            JsonObject place = find("places", "place_id", intParam(p, "place_id", -1));
            if (place == null || place.get("organization_id").getAsInt() != orgId(p)) {
                return fail(404, "Sucursal no encontrada");
            }
            address.add("place", place);
        } else {
            if (p.getOrDefault("street", "").trim().isEmpty()) {
                return fail(400, "Falta la dirección de entrega");
            }
            String[][] fields = {{"street", "street"}, {"outside_number", "exterior"}, {"inside_number", "interior"},
                    {"crossing_one", "crossings"}, {"suburb", "suburb"}, {"locality", "locality"}, {"town", "municipality"},
                    {"state_code_2", "state"}, {"zip_code", "postalCode"}};
            for (String[] field : fields) {
                address.addProperty(field[1], p.getOrDefault(field[0], ""));
            }
        }
        if (p.getOrDefault("phone_number", "").trim().isEmpty()) {
            return fail(400, "Falta el número de teléfono");
        }
        JsonObject shipping = method.deepCopy();
        shipping.add("billing_address", address);
        shipping.addProperty("tracking_code", "");
        shipping.remove("polygons");
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(orders.size() + 1));
        order.addProperty("consecutive", String.format(Locale.US, "%06d", orders.size() + 1));
        order.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        order.addProperty("payment_amount", Double.parseDouble(money(subtotal + cost)));
        order.add("shipping_method", shipping);
        order.add("payment_method", payment);
        order.add("products", lines);
        order.addProperty("status", 0);
        order.addProperty("is_paid", paymentCode == 1);
        order.addProperty("payment_id", paymentCode == 1 ? p.get("conektaTokenId") : "");
        order.addProperty("cancellation_reason", "");
        order.add("organization", find("organizations", "organization_id", orgId(p)));
        order.addProperty("owner", str(user, "email"));
        orders.add(order);
        Integer coupon = cartCoupons.remove(cartKey(user, p));
        if (coupon != null) {
            remove(user.getAsJsonArray("coupons"), String.valueOf(coupon));
        }
        cart(user, p).clear();
        return ok(202, "Pedido realizado", order);
    }

    private static boolean hasCard(JsonObject user, String id) {
        for (JsonElement card : user.getAsJsonArray("cards")) {
            if (str(card.getAsJsonObject(), "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> ordersOf(JsonObject user, int org) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : orders) {
            if (str(order, "owner").equals(str(user, "email"))
                    && (org == 0 || order.getAsJsonObject("organization").get("organization_id").getAsInt() == org)) {
                found.add(0, order);
            }
        }
        return found;
    }

    private JsonObject orderHistory(JsonObject user, Map<String, String> p) {
        return page(ordersOf(user, orgId(p)), p, "Pedidos encontrados");
    }

    private JsonObject orderDetail(JsonObject user, Map<String, String> p) {
        for (JsonObject order : ordersOf(user, 0)) {
            if (str(order, "id").equals(p.get("order_id"))) {
                return ok(203, "Pedido encontrado", order);
            }
        }
        return fail(404, "Pedido no encontrado");
    }

    // ---------------------------------------------------------------------------------------------
    // Notifications, beacons, loyalty
    // ---------------------------------------------------------------------------------------------

    private JsonObject notifications(Map<String, String> p) {
        JsonArray found = new JsonArray();
        for (JsonObject notification : byOrg("notifications", orgId(p))) {
            found.add(notification);
        }
        return ok(203, "Notificaciones", found);
    }

    private JsonObject beacon(Map<String, String> p) {
        for (JsonObject beacon : list("beacons")) {
            if (str(beacon, "uuid").equalsIgnoreCase(p.getOrDefault("uuid", "")) && str(beacon, "major").equals(p.get("mayor"))
                    && str(beacon, "minor").equals(p.get("minor"))) {
                JsonObject user = session(p);
                if (user != null && "1".equals(p.get("send_auto_checkin"))) {
                    JsonObject visit = new JsonObject();
                    visit.add("organization_id", beacon.get("organization_id"));
                    visit.add("place_id", beacon.get("place_id"));
                    visit.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                    user.getAsJsonArray("visits").add(visit);
                }
                JsonObject reply = ok(203, "Beacon encontrado", null);
                JsonObject c = reply.getAsJsonObject("c");
                for (String key : new String[]{"CAT", "CDA", "ID", "loc_key"}) {
                    c.add(key, beacon.get(key));
                }
                return reply;
            }
        }
        return fail(404, "Beacon desconocido");
    }

    /** What a scanned code names, in a notification's fields (cat, cda, id). */
    private JsonObject qrCode(Map<String, String> p) {
        for (JsonObject qr : list("qr_codes")) {
            if (str(qr, "code").equals(p.get("code"))) {
                return ok(203, "Código encontrado", qr);
            }
        }
        return fail(404, "Código no encontrado");
    }

    private JsonObject loyalty(JsonObject user, Map<String, String> p) {
        int org = orgId(p);
        int orderCount = ordersOf(user, org).size();
        int visits = 0;
        for (JsonElement visit : user.getAsJsonArray("visits")) {
            if (visit.getAsJsonObject().get("organization_id").getAsInt() == org) {
                visits++;
            }
        }
        int every = data.get("reward_every").getAsInt();
        JsonObject state = new JsonObject();
        state.addProperty("card_id", String.format(Locale.US, "TS%05d", new ArrayList<>(users.keySet()).indexOf(str(user, "email").toLowerCase(Locale.ROOT)) + 1));
        state.add("card_image", data.get("card_image"));
        state.add("first_name", user.get("first_name"));
        state.add("last_name", user.get("last_name"));
        state.addProperty("next_reward_percent", (orderCount % every) * 100 / every);
        state.addProperty("next_reward_count", every - orderCount % every);
        state.addProperty("wallet_exist", user.has("wallet_balance"));
        state.addProperty("wallet_balance", user.has("wallet_balance") ? str(user, "wallet_balance") : "0.00");
        state.addProperty("visits_count", String.valueOf(visits));
        state.addProperty("orders_count", String.valueOf(orderCount));
        JsonArray achievements = new JsonArray();
        for (JsonObject goal : byOrg("achievements", org)) {
            int count = "visits".equals(str(goal, "counts")) ? visits : orderCount;
            int target = goal.get("goal").getAsInt();
            JsonObject achievement = new JsonObject();
            achievement.add("achievementName", goal.get("achievementName"));
            achievement.add("description", goal.get("description"));
            achievement.addProperty("percent", Math.min(100.0, count * 100.0 / target));
            achievement.addProperty("pending", Math.max(0, target - count));
            achievements.add(achievement);
        }
        state.add("achievents", achievements);
        return ok(203, "Estado de lealtad", state);
    }

    // ---------------------------------------------------------------------------------------------
    // Data helpers
    // ---------------------------------------------------------------------------------------------

    private List<JsonObject> list(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(name)) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> byOrg(String name, int org) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : list(name)) {
            if (org == 0 || item.get("organization_id").getAsInt() == org) {
                found.add(item);
            }
        }
        return found;
    }

    private JsonObject find(String name, String key, Object value) {
        for (JsonObject item : list(name)) {
            if (item.has(key) && item.get(key).getAsString().equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    private static List<JsonObject> array(JsonObject object, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (object.has(key)) {
            for (JsonElement element : object.getAsJsonArray(key)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonArray toArray(String[] values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
            }
        }
    }

    private static String str(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static int orgId(Map<String, String> p) {
        return intParam(p, "organization_id", 0);
    }

    private static int intParam(Map<String, String> p, String key, int missing) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    private static double doubleParam(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
