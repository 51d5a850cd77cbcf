package com.garbetra.profitly.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the Profitly backend server, which cannot be had: the REST API that
 * ProfitlyRestClient calls at R.string.server + R.string.apiVersion (http://localhost:8089/api),
 * the chat page at R.string.chatUrl (/chat) and the comment posts of assets/js/content_script.js
 * (/api/comment/content, /api/comment/entry). A JDK HttpServer writing Jackson JSON; every answer
 * is computed from the request and the data read from stubs/backend-data.json (relative to the
 * working directory), which the requests change in memory.
 * <p>
 * Every call needs HTTP Basic auth of one of its users (401 otherwise), except the placeholder
 * PNGs it draws for DVD sets and avatars at /img/{name}.png (the app fetches those without
 * credentials). Lists are pages of {@link #PAGE} items, newest first. Video links (/media/...) are
 * only URLs: no video is served.
 * <p>
 * For the tests and README's run command:
 * <ul>
 * <li>start(port): starts it with the sample data; a second call while it runs does nothing.</li>
 * <li>reset(): reloads the sample data, clears the request log and the recorded state.</li>
 * <li>requests(): the requests received, "METHOD /path?query" (decoded), e.g. "POST /api/read/5".</li>
 * <li>lastForm(path): the last form posted to a path, e.g. lastForm("/api/dvdstats").</li>
 * <li>state(path): the live data as JSON, by a "/"-separated path in which array items are picked
 * by their id, msgId or username: state("/users/demo/viewed"), state("/contents/2/ratings/demo"),
 * state("/entries/1/pageViews"), state("/mails") (sent mails are appended),
 * state("/devices/TOKEN/user") (registered push tokens), state("/dvdstats") (playback reports).</li>
 * <li>main(args): runs it alone on port args[0], default 8089.</li>
 * </ul>
 */
public final class ProfitlyBackend {

    static final int PAGE = 5;

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final List<String> requests = new ArrayList<>();
    private static final Map<String, Map<String, String>> forms = new HashMap<>();
    private static HttpServer server;
    private static String base;
    private static ObjectNode db;

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Profitly backend stand-in at " + base);
    }

    public static synchronized void start(int port) {
        // A copy of this class in another Robolectric sandbox may hold the port: it hands it over.
        Object running = System.getProperties().get(ProfitlyBackend.class.getName());
        if (server != null && running == server) return;
        if (running instanceof HttpServer) ((HttpServer) running).stop(0);
        server = null;
        // Another test run on this machine may hold the port: wait for it, up to five minutes.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress(port), 0);
            } catch (IOException e) {
                if (tries == 600) throw new UncheckedIOException(e);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException i) {
                    throw new IllegalStateException(i);
                }
            }
        }
        base = "http://localhost:" + port;
        reset();
        server.createContext("/", ProfitlyBackend::handle);
        server.start();
        System.getProperties().put(ProfitlyBackend.class.getName(), server);
    }

    public static synchronized void reset() {
        try {
            db = (ObjectNode) JSON.readTree(new File("stubs/backend-data.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        db.putObject("devices");
        db.putArray("dvdstats");
        requests.clear();
        forms.clear();
    }

    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized Map<String, String> lastForm(String path) {
        return forms.get(path);
    }

    public static synchronized JsonNode state(String path) {
        JsonNode n = db;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) n = n.isArray() ? item(n, key) : n.path(key);
        }
        return n.deepCopy();
    }

    private static final class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body = new byte[0];
        try {
            Object r;
            synchronized (ProfitlyBackend.class) {
                r = route(x);
            }
            if (r instanceof byte[]) {
                type = "image/png";
                body = (byte[]) r;
            } else if (r instanceof String) {
                type = "text/html;charset=UTF-8";
                body = ((String) r).getBytes(UTF_8);
            } else {
                body = JSON.writeValueAsBytes(r);
            }
        } catch (Status e) {
            code = e.code;
        } catch (NumberFormatException | NullPointerException e) {
            code = 400;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
        x.close();
    }

    private static Object route(HttpExchange x) throws IOException {
        URI uri = x.getRequestURI();
        String method = x.getRequestMethod(), path = uri.getPath();
        Map<String, String> q = form(uri.getRawQuery());
        Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), UTF_8));
        requests.add(method + " " + path + (uri.getQuery() == null ? "" : "?" + uri.getQuery()));
        if (method.equals("POST")) forms.put(path, f);
        if (path.startsWith("/img/")) return png(path);

        ObjectNode me = signedIn(x.getRequestHeaders().getFirst("Authorization"));
        if (me == null) {
            x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Profitly\"");
            throw new Status(401);
        }
        String name = me.get("username").asText();
        long now = System.currentTimeMillis();
        if (path.equals("/chat")) return chat(me);

        List<String> s = new ArrayList<>(Arrays.asList(path.split("/", -1)));
        while (s.size() < 6) s.add("");
        if (!s.get(1).equals("api")) throw new Status(404);
        String a = s.get(2), b = s.get(3), c = s.get(4), d = s.get(5);
        switch (method + " " + a) {
            case "GET login": {
                ObjectNode r = JSON.createObjectNode();
                r.set("user", user(me));
                r.put("subscription", !me.get("subscriptions").isEmpty());
                r.put("dvd", !me.get("dvdSets").isEmpty());
                return r;
            }
            case "GET subscriptions":
                return arr(all("subscriptions").stream().filter(n -> in(me.get("subscriptions"), id(n))));
            case "GET dvdsets":
                return arr(all("dvdSets").stream().filter(n -> in(me.get("dvdSets"), id(n)))
                        .map(n -> n.deepCopy().put("image", base + "/img/dvdset-" + id(n) + ".png")));
            case "GET watch":
                for (ObjectNode set : all("dvdSets")) {
                    for (JsonNode dvd : set.get("dvds")) {
                        if (id(dvd).equals(b) && in(me.get("dvdSets"), id(set))) {
                            return JSON.createObjectNode().put("link", base + "/media/dvd-" + b + ".mp4");
                        }
                    }
                }
                throw new Status(404);
            case "POST dvdstats": {
                ObjectNode report = ((ArrayNode) db.get("dvdstats")).addObject().put("user", name).put("date", now);
                f.forEach(report::put);
                return ok(true, null);
            }
            case "GET content": {
                if (!b.isEmpty() && !in(me.get("subscriptions"), b)) throw new Status(404);
                return page(desc(all("contents").stream().filter(n -> mine(me, n)
                        && (b.isEmpty() || n.get("subscription").asText().equals(b))
                        && (c.isEmpty() || n.get("type").asText().equals(c))), "date").map(n -> content(n, me)), q);
            }
            case "POST read":
            case "POST unread":
            case "POST rate": {
                ObjectNode content = get("contents", b);
                if (!mine(me, content)) return ok(false, "notSubscribed");
                if (a.equals("rate")) {
                    content.withObjectProperty("ratings").put(name, Float.parseFloat(f.get("rating")));
                } else {
                    mark(me, "viewed", b, a.equals("read"));
                }
                return ok(true, null);
            }
            case "GET bookmarks":
            case "POST bookmarks": {
                if (!b.equals("guru") && !b.equals("user")) throw new Status(404);
                boolean guru = b.equals("guru");
                String table = guru ? "contents" : "userContents";
                if (method.equals("GET")) {
                    return arr(desc(all(table).stream().filter(n -> in(me.get(b + "Bookmarks"), id(n))), "date")
                            .map(n -> guru ? content(n, me) : userContent(n, me)));
                }
                if (!c.equals("add") && !c.equals("remove")) throw new Status(404);
                if (guru && !mine(me, get(table, d))) return ok(false, "notSubscribed");
                if (!guru) get(table, d);
                mark(me, b + "Bookmarks", d, c.equals("add"));
                return ok(true, null);
            }
            case "GET usercontent":
                return page(desc(all("userContents").stream(), "date").map(n -> userContent(n, me)), q);
            case "GET stream": {
                boolean trades = Boolean.parseBoolean(q.get("trades"));
                return page(desc(all("dings").stream().filter(n -> in(me.get("subscriptions"), n.path("newsletter").asText())
                        && trades != n.get("type").asText().equals("DingMessage")), "date").map(n -> ding(n, me)), q);
            }
            case "GET ding": {
                ObjectNode ding = get("dings", b);
                if (!in(me.get("subscriptions"), ding.path("newsletter").asText())) throw new Status(404);
                return ding(ding, me);
            }
            case "GET trades": {
                Stream<ObjectNode> l = all("entries").stream();
                switch (b) {
                    case "all": l = desc(l, "dateAdded"); break;
                    case "open": l = desc(l.filter(n -> n.path("openTrade").asBoolean()), "dateAdded"); break;
                    case "dollar": l = desc(l.filter(n -> !n.path("openTrade").asBoolean() && n.has("amount")), "amount"); break;
                    case "percent": l = desc(l.filter(n -> !n.path("openTrade").asBoolean() && n.path("hasPercentage").asBoolean()), "percentage"); break;
                    case "verified": l = desc(l.filter(n -> n.path("verified").asBoolean()), "exitDate"); break;
                    default: throw new Status(404);
                }
                return page(l.map(n -> entry(n, me)), q);
            }
            case "POST trades": {
                if (!b.equals("incrementViews")) throw new Status(404);
                ObjectNode entry = get("entries", f.get("id"));
                entry.put("pageViews", entry.path("pageViews").asInt() + 1);
                return ok(true, null);
            }
            case "GET mail":
                switch (b) {
                    case "inbox":
                        return page(desc(all("mails").stream().filter(n -> names(n.get("recipients").asText()).contains(name)), "dateSent")
                                .map(n -> mail(n, name)), q);
                    case "outbox":
                        return page(desc(all("mails").stream().filter(n -> n.get("author").asText().equals(name)), "dateSent")
                                .map(n -> mail(n, name)), q);
                    case "lineage":
                        return arr(lineage(c, name).map(n -> mail(n, name)));
                    case "message":
                        ObjectNode mail = get("mails", c);
                        if (!party(mail, name)) throw new Status(404);
                        return mail(mail, name);
                }
                throw new Status(404);
            case "POST mail":
                switch (b) {
                    case "viewedRead":
                        ObjectNode mail = get("mails", c);
                        if (!names(mail.get("recipients").asText()).contains(name)) return ok(false, "notRecipient");
                        if (!in(mail.get("readBy"), name)) ((ArrayNode) mail.get("readBy")).add(name);
                        return ok(true, null);
                    case "create":
                        return send(me, f, null);
                    case "reply":
                        return send(me, f, f.get("lineage"));
                }
                throw new Status(404);
            case "GET gcm": {
                ObjectNode devices = (ObjectNode) db.get("devices");
                if (Boolean.parseBoolean(q.get("register"))) {
                    devices.putObject(q.get("token")).put("user", name).put("name", q.get("name"));
                } else {
                    devices.remove(q.get("token"));
                }
                return ok(true, null);
            }
            case "POST comment": {
                if (!b.equals("content") && !b.equals("entry")) throw new Status(404);
                ObjectNode item = get(b.equals("entry") ? "entries" : "contents", f.get("id"));
                if (b.equals("content") && !mine(me, item)) return ok(false, "notSubscribed");
                item.withArrayProperty(b.equals("entry") ? "userComments" : "comments").addObject()
                        .put("user", name).put("date", now).put("comments", f.get("comments"));
                return ok(true, null);
            }
        }
        throw new Status(404);
    }

    private static ObjectNode send(ObjectNode me, Map<String, String> f, String lineage) {
        String name = me.get("username").asText();
        if (!me.path("emailVerified").asBoolean()) return ok(false, "emailRequired");
        Set<String> to = new LinkedHashSet<>(names(f.getOrDefault("recipientUsernames", "")));
        String unknown = to.stream().filter(n -> all("users").stream().noneMatch(u -> u.get("username").asText().equals(n)))
                .collect(Collectors.joining(", "));
        if (!unknown.isEmpty()) return ok(false, "recipientNotFound: " + unknown);
        if (lineage != null) {
            List<ObjectNode> thread = lineage(lineage, name).collect(Collectors.toList());
            if (thread.isEmpty()) return ok(false, "lineageNotFound");
            for (ObjectNode m : thread) {
                to.add(m.get("author").asText());
                to.addAll(names(m.get("recipients").asText()));
            }
        }
        to.remove(name);
        if (to.isEmpty()) return ok(false, "recipientNotFound");
        long id = all("mails").stream().mapToLong(n -> n.get("id").asLong()).max().orElse(0) + 1;
        ((ArrayNode) db.get("mails")).addObject().put("id", id)
                .put("lineageId", lineage == null ? id : Long.parseLong(lineage)).put("author", name)
                .put("recipients", String.join(", ", to)).put("subject", f.get("subject")).put("body", f.get("body"))
                .put("dateSent", System.currentTimeMillis()).putArray("readBy");
        return ok(true, null);
    }

    private static Stream<ObjectNode> lineage(String id, String name) {
        return all("mails").stream().filter(n -> n.get("lineageId").asText().equals(id) && party(n, name))
                .sorted(Comparator.comparingLong(n -> n.get("dateSent").asLong()));
    }

    private static boolean party(JsonNode mail, String name) {
        return mail.get("author").asText().equals(name) || names(mail.get("recipients").asText()).contains(name);
    }

    private static ObjectNode mail(ObjectNode mail, String name) {
        ObjectNode r = mail.deepCopy();
        r.remove("readBy");
        return r.put("viewedRead", in(mail.get("readBy"), name));
    }

    private static ObjectNode content(ObjectNode content, ObjectNode me) {
        ObjectNode r = content.deepCopy();
        JsonNode ratings = r.remove("ratings");
        double sum = 0;
        int count = 0;
        if (ratings != null) {
            for (JsonNode rating : ratings) {
                sum += rating.asDouble();
                count++;
            }
        }
        r.put("contentRating", content.path("ratings").path(me.get("username").asText()).floatValue());
        r.put("avgContentRating", count == 0 ? 0f : Math.round(sum / count * 100) / 100f);
        r.put("ratingCount", count);
        r.put("bookmarked", in(me.get("guruBookmarks"), id(content)));
        // Content reads this flag through setViewed (its field is isViewed).
        r.put("viewed", in(me.get("viewed"), id(content)));
        r.set("videos", videos(content.path("videos")));
        r.set("comments", comments(content.path("comments")));
        return r;
    }

    private static ObjectNode userContent(ObjectNode content, ObjectNode me) {
        ObjectNode r = content.deepCopy().put("bookmarked", in(me.get("userBookmarks"), id(content)));
        r.set("videos", videos(content.path("videos")));
        return r;
    }

    private static ObjectNode entry(JsonNode entry, ObjectNode me) {
        ObjectNode r = entry.deepCopy();
        ArrayNode names = r.putArray("newsletterNames");
        boolean subscribed = entry.path("newsletters").isEmpty();
        for (JsonNode newsletter : entry.path("newsletters")) {
            names.add(get("subscriptions", newsletter.asText()).get("name").asText());
            subscribed |= in(me.get("subscriptions"), newsletter.asText());
        }
        r.put("hidden", !subscribed);
        r.set("userComments", comments(entry.path("userComments")));
        if (!r.has("partialEntries")) r.putArray("partialEntries");
        return r;
    }

    private static ObjectNode ding(ObjectNode ding, ObjectNode me) {
        ObjectNode r = ding.deepCopy();
        if (ding.has("entry")) {
            ObjectNode entry = get("entries", ding.get("entry").asText());
            r.set("entry", entry(entry, me));
            if (ding.has("partialEntry")) r.set("partialEntry", entry.get("partialEntries").get(ding.get("partialEntry").asInt()));
        }
        return r;
    }

    private static ObjectNode user(ObjectNode u) {
        return JSON.createObjectNode().put("id", u.get("id").asLong()).put("username", u.get("username").asText())
                .put("profileImageUrl", base + "/img/user-" + id(u) + ".png")
                .put("superUser", u.path("superUser").asBoolean()).put("gagged", u.path("gagged").asBoolean());
    }

    private static ArrayNode comments(JsonNode comments) {
        return arr(stream(comments).map(n -> {
            ObjectNode r = n.deepCopy();
            return r.set("user", user(get("users", n.get("user").asText())));
        }));
    }

    private static ArrayNode videos(JsonNode videos) {
        return arr(stream(videos).map(n -> {
            ObjectNode r = n.deepCopy();
            return n.get("link").asText().startsWith("/") ? r.put("link", base + n.get("link").asText()) : r;
        }));
    }

    private static String chat(ObjectNode me) {
        StringBuilder html = new StringBuilder("<html><head><title>Chat</title></head><body><h1>Chat</h1><p>Signed in as ")
                .append(me.get("username").asText()).append("</p><ul>");
        desc(all("dings").stream().filter(n -> n.get("type").asText().equals("DingMessage")
                && in(me.get("subscriptions"), n.path("newsletter").asText())), "date")
                .forEach(n -> html.append("<li>").append(n.get("username").asText()).append(": ").append(n.get("msg").asText()).append("</li>"));
        return html.append("</ul></body></html>").toString();
    }

    private static byte[] png(String path) throws IOException {
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, path.hashCode() | 0x404040);
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static ObjectNode signedIn(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String[] pair = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), UTF_8).split(":", 2);
        for (ObjectNode u : all("users")) {
            if (pair.length == 2 && u.get("username").asText().equals(pair[0]) && u.get("password").asText().equals(pair[1])) return u;
        }
        return null;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static ArrayNode page(Stream<? extends JsonNode> l, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        return arr(l.skip((page - 1L) * PAGE).limit(PAGE));
    }

    private static Stream<ObjectNode> desc(Stream<ObjectNode> l, String field) {
        return l.sorted(Comparator.comparingDouble((ObjectNode n) -> n.path(field).asDouble()).reversed());
    }

    private static ArrayNode arr(Stream<? extends JsonNode> l) {
        ArrayNode r = JSON.createArrayNode();
        l.forEach(r::add);
        return r;
    }

    private static Stream<JsonNode> stream(JsonNode list) {
        List<JsonNode> l = new ArrayList<>();
        list.forEach(l::add);
        return l.stream();
    }

    private static List<ObjectNode> all(String table) {
        List<ObjectNode> l = new ArrayList<>();
        db.get(table).forEach(n -> l.add((ObjectNode) n));
        return l;
    }

    private static ObjectNode get(String table, String key) {
        JsonNode n = item(db.get(table), key);
        if (n.isMissingNode()) throw new Status(404);
        return (ObjectNode) n;
    }

    private static JsonNode item(JsonNode list, String key) {
        for (JsonNode n : list) {
            for (String k : new String[] {"id", "msgId", "username"}) {
                if (n.path(k).asText().equals(key)) return n;
            }
        }
        return MissingNode.getInstance();
    }

    private static void mark(ObjectNode owner, String list, String id, boolean on) {
        ArrayNode l = (ArrayNode) owner.get(list);
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i).asText().equals(id)) l.remove(i);
        }
        if (on) l.add(Long.parseLong(id));
    }

    private static boolean in(JsonNode list, String value) {
        for (JsonNode n : list) {
            if (n.asText().equals(value)) return true;
        }
        return false;
    }

    private static boolean mine(ObjectNode me, JsonNode content) {
        return in(me.get("subscriptions"), content.path("subscription").asText());
    }

    private static String id(JsonNode n) {
        return n.path("id").asText();
    }

    private static List<String> names(String list) {
        return Arrays.stream(list.split(",")).map(String::trim).filter(n -> !n.isEmpty()).collect(Collectors.toList());
    }

    private static ObjectNode ok(boolean success, String reason) {
        ObjectNode r = JSON.createObjectNode().put("success", success);
        return reason == null ? r : r.put("reason", reason);
    }
}
