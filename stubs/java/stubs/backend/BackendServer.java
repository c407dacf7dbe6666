/*
 * Stand-in for the app's backend (CMS files, content API, security/user API, EasyRec, MSISDN
 * lookup, push token, password reset, geoblock check, images, media playlists): a small HTTP
 * server on a free loopback port, reached through the JVM's proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=port()), so requests for http://backend.example/...
 * arrive here in absolute form. It works from each request over the data in BackendData: checks
 * passwords and tokens, filters schedules by channel and time, searches titles, keeps watch lists,
 * ratings, offsets, PINs and packages per user, for the life of one server. Ordering a package is
 * billing: it is refused as unpaid unless markPaying() was called for that user.
 *
 * Built on a plain ServerSocket rather than com.sun.net.httpserver: that server answers 400 to a
 * request line java.net.URI rejects, and the app sends raw '|' (orderBy=Title|D).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import stubs.backend.BackendData.Item;

import static stubs.backend.BackendData.BASE;
import static stubs.backend.BackendData.map;

public final class BackendServer {

    private static final String HOST = "backend.example";
    private static final long TOKEN_SECONDS = 3600;

    /** A user of the data file, with what this server has changed for them. */
    private static final class Account {
        String accountId, userName, email, phone, password, firstName, lastName, adultPin = "", adultAgeVerified = "";
        final Set<String> products = new LinkedHashSet<String>();
        final LinkedHashSet<String> watchList = new LinkedHashSet<String>();
        final LinkedHashMap<String, Integer> offsets = new LinkedHashMap<String, Integer>();
        final Map<String, Integer> ratings = new HashMap<String, Integer>();
    }

    /** An issued access token; account is null for a guest. Old tokens stay valid after a refresh. */
    private static final class Session {
        Account account;
        String token, refreshToken, customerId;
        long expiration;
    }

    private static final class Request {
        String method, url, host, path, body = "";
        final Map<String, String> headers = new HashMap<String, String>();
        final Map<String, String> params = new HashMap<String, String>();
        JsonObject json;
        String remote;
    }

    private static final class Response {
        final int code;
        final String contentType;
        final byte[] body;

        Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final ServerSocket mServerSocket;
    private final ExecutorService mPool;
    private final BackendData mData;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final List<Account> mAccounts = new ArrayList<Account>();
    private final Map<String, Session> mTokens = new HashMap<String, Session>();
    private final Map<String, Session> mRefreshTokens = new HashMap<String, Session>();
    private final Set<String> mPaying = new LinkedHashSet<String>();
    private final Map<String, List<String>> mViewedByUser = new HashMap<String, List<String>>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final Set<Socket> mOpenSockets = Collections.synchronizedSet(new LinkedHashSet<Socket>());
    private int mGuests, mLogIds;
    /** the country the device is in; null: the first whitelisted one */
    private String mClientCountry;

    private BackendServer(BackendData data) throws IOException {
        mData = data;
        for (JsonElement e : data.root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.accountId = BackendData.str(o, "accountId");
            a.userName = BackendData.str(o, "userName");
            a.email = BackendData.str(o, "email");
            a.phone = BackendData.str(o, "phone");
            a.password = BackendData.str(o, "password");
            a.firstName = BackendData.str(o, "firstName");
            a.lastName = BackendData.str(o, "lastName");
            a.adultPin = BackendData.str(o, "adultPin");
            a.adultAgeVerified = BackendData.str(o, "adultAgeVerified");
            a.products.addAll(BackendData.strings(o, "products"));
            a.watchList.addAll(BackendData.strings(o, "watchList"));
            if (o.has("offsets")) {
                for (Map.Entry<String, JsonElement> off : o.getAsJsonObject("offsets").entrySet()) {
                    a.offsets.put(off.getKey(), off.getValue().getAsInt());
                }
            }
            mAccounts.add(a);
        }
        mServerSocket = new ServerSocket();
        mServerSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        mPool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            }
        });
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    /** Loads the data file and listens on 127.0.0.1 at a free port. */
    public static BackendServer start() {
        try {
            return new BackendServer(BackendData.load());
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in backend could not listen", e);
        }
    }

    public int port() {
        return mServerSocket.getLocalPort();
    }

    public void stop() {
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
        }
        mPool.shutdownNow();
        // Kept-alive connections go down with the server, as they would when the network is lost.
        synchronized (mOpenSockets) {
            for (Socket socket : mOpenSockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Lets a test's own call make this user's package orders succeed (user name or e-mail). */
    public synchronized void markPaying(String userName) {
        Account a = findAccount(userName);
        if (a == null) throw new IllegalArgumentException("no such user in the data file: " + userName);
        mPaying.add(a.userName);
    }

    /** Lets a test's own call change one CMS setting, as the CMS editor would, before the app loads its config. */
    public synchronized void setConfig(String key, Object value) {
        mData.config.add(key, mGson.toJsonTree(value));
    }

    /** Lets a test's own call place the device in a country (ISO code) for the geoblock check. */
    public synchronized void setClientCountry(String countryCode) {
        mClientCountry = countryCode;
    }

    /** Lets a test's own call publish a release of one brand variant in the version list. */
    public synchronized void publishVersion(String brand, String variant, String version, String url, String mandatory) {
        for (JsonElement os : mData.root.getAsJsonArray("versions")) {
            if (!"android".equalsIgnoreCase(BackendData.str(os, "OS"))) continue;
            JsonObject release = os.getAsJsonObject().getAsJsonObject("info").getAsJsonObject("brand")
                    .getAsJsonObject(brand).getAsJsonObject("variant").getAsJsonObject(variant);
            release.addProperty("version", version);
            release.addProperty("url", url);
            release.addProperty("mandatory", mandatory);
        }
    }

    /** Every request served so far, as "METHOD url" plus " body" when one was sent. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start();
        System.out.println("Stand-in backend on 127.0.0.1:" + server.port()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                mOpenSockets.add(socket);
                try {
                    mPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            serve(socket);
                        }
                    });
                } catch (RejectedExecutionException e) {
                    // stop() came between accept and here: this connection goes down with the rest.
                    socket.close();
                    return;
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                Request req = new Request();
                req.remote = socket.getInetAddress().getHostAddress();
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0 || b <= a) return;
                req.method = line.substring(0, a).toUpperCase(Locale.ROOT);
                String target = line.substring(a + 1, b);
                String version = line.substring(b + 1);
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(req.headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                req.body = new String(readBody(in, req.headers), StandardCharsets.UTF_8);
                parseTarget(req, target);
                Response resp = handle(req);
                boolean close = "close".equalsIgnoreCase(req.headers.get("connection")) || "HTTP/1.0".equals(version);
                String head = "HTTP/1.1 " + resp.code + " " + reason(resp.code) + "\r\n"
                        + "Content-Type: " + resp.contentType + "\r\n"
                        + "Content-Length: " + resp.body.length + "\r\n"
                        + "Cache-Control: no-cache\r\n"
                        + (close ? "Connection: close\r\n" : "") + "\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(req.method)) out.write(resp.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException e) {
            // the client went away or stayed idle; nothing to answer
        } finally {
            mOpenSockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') buf.write(c);
        }
        if (c == -1 && buf.size() == 0) return null;
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String sizeLine = readLine(in);
                int size = sizeLine == null ? 0 : Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers are not used
                    }
                    break;
                }
                copy(in, body, size);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream to, int count) throws IOException {
        byte[] buf = new byte[4096];
        while (count > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, count));
            if (n < 0) throw new IOException("body ended early");
            to.write(buf, 0, n);
            count -= n;
        }
    }

    /** Absolute form (proxy style) or origin form with a Host header; keys of query and form are matched without case. */
    private static void parseTarget(Request req, String target) {
        String rest = target;
        if (target.regionMatches(true, 0, "http://", 0, 7)) {
            int slash = target.indexOf('/', 7);
            req.host = slash < 0 ? target.substring(7) : target.substring(7, slash);
            rest = slash < 0 ? "/" : target.substring(slash);
            req.url = target;
        } else {
            req.host = req.headers.containsKey("host") ? req.headers.get("host") : "";
            req.url = "http://" + req.host + target;
        }
        if (req.host.indexOf(':') >= 0) req.host = req.host.substring(0, req.host.indexOf(':'));
        int q = rest.indexOf('?');
        req.path = (q < 0 ? rest : rest.substring(0, q)).replaceAll("/{2,}", "/");
        if (q >= 0) parseParams(rest.substring(q + 1), req.params);
        String type = req.headers.containsKey("content-type") ? req.headers.get("content-type") : "";
        String body = req.body.trim();
        if (body.startsWith("{")) {
            try {
                req.json = new Gson().fromJson(body, JsonObject.class);
            } catch (RuntimeException ignored) {
                // not JSON after all
            }
        } else if (type.contains("x-www-form-urlencoded") || (!body.isEmpty() && body.contains("="))) {
            Map<String, String> form = new HashMap<String, String>();
            parseParams(body, form);
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (!req.params.containsKey(e.getKey())) req.params.put(e.getKey(), e.getValue());
            }
        }
    }

    private static void parseParams(String query, Map<String, String> into) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
            if (!into.containsKey(key)) into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 402: return "Payment Required";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 502: return "Bad Gateway";
            default: return "Internal Server Error";
        }
    }

    // ---- routing ----

    private synchronized Response handle(Request req) {
        mRequests.add(req.method + " " + req.url + (req.body.isEmpty() ? "" : " " + req.body));
        try {
            boolean local = req.host.equals("127.0.0.1") || req.host.equals("localhost");
            if (!HOST.equalsIgnoreCase(req.host) && !local) {
                return text(502, "text/plain", "The stand-in backend does not serve host " + req.host);
            }
            List<String> seg = new ArrayList<String>();
            for (String s : req.path.split("/")) if (!s.isEmpty()) seg.add(decode(s));
            String first = seg.isEmpty() ? "" : seg.get(0);
            if ("3rd".equals(first) && seg.size() >= 3) return cms(seg.get(seg.size() - 1));
            if ("api".equals(first) && seg.size() == 2 && "pushtoken".equalsIgnoreCase(seg.get(1))) return pushToken(req);
            if (("api".equals(first) || "security".equals(first)) && seg.size() >= 5) {
                boolean adult = seg.get(2).equals(mData.configString("api.adult.catalogName"));
                return api(req, seg.subList(4, seg.size()), adult);
            }
            if ("subscription".equals(first) && seg.size() == 4 && "resetPassword".equalsIgnoreCase(seg.get(3))) return resetPassword(req);
            if ("easyrec".equals(first) && seg.size() > 1) return easyRec(req, seg.get(seg.size() - 1));
            if ("msisdn".equals(first)) return msisdn(req);
            if ("geoblock".equals(first)) {
                // allowed only in a whitelisted country
                if (Arrays.asList(mData.configString("geoblock.whitelistedCountries").split(",")).contains(clientCountry())) {
                    return text(200, "text/plain", "OK");
                }
                return text(403, "text/plain", "Not available in " + clientCountry());
            }
            // The country comes from setClientCountry, or else the first whitelisted country. It
            // is not looked up from the caller's address, as a geolocation service would do with
            // the IP it reports.
            if ("geo".equals(first)) return json(200, map("IP", req.remote, "CountryCode", clientCountry()));
            if ("img".equals(first) && seg.size() >= 2) return png(seg.get(1), seg.get(seg.size() - 1));
            // Every path under a media pid gets the playlist text from mediaPlaylist. This
            // includes the Manifest URL that mediaUrl hands out and each segmentN.ts the playlist
            // lists. No segment or manifest data is served, unlike a real streaming server, which
            // answers a segment request with the media bytes.
            if ("media".equals(first) && seg.size() >= 2) return mediaPlaylist(seg.get(1));
            if ("pages".equals(first)) return text(200, "text/html", "<html><body><p>" + req.path + "</p></body></html>");
            if ("speedtest".equals(first)) {
                char[] filler = new char[64 * 1024];
                Arrays.fill(filler, 'x');
                return text(200, "text/plain", new String(filler));
            }
            return error(404, "NotFound", "No such route: " + req.path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(500, "InternalError", String.valueOf(e));
        }
    }

    private String clientCountry() {
        return mClientCountry != null ? mClientCountry : mData.configString("geoblock.whitelistedCountries").split(",")[0];
    }

    private Response cms(String file) {
        if (file.startsWith("getallconfigs_app_")) return json(200, map("config", mData.config));
        if (file.startsWith("versions")) return json(200, mData.root.get("versions"));
        if (file.startsWith("getallimages_")) {
            List<Object> images = new ArrayList<Object>();
            for (JsonElement id : mData.root.getAsJsonArray("cmsImageIds")) {
                images.add(map("imageid", id.getAsInt(), "url", BackendData.image("cms", id.getAsString()), "version", 1, "pathtoreplace", ""));
            }
            return json(200, images);
        }
        String lang = langOf(file);
        JsonObject messages = mData.root.getAsJsonObject("messages");
        if (lang == null || !messages.has(lang)) return error(404, "NotFound", "No such CMS file: " + file);
        if (file.startsWith("getallmessages_")) return json(200, map("messages", messages.get(lang)));
        if (file.startsWith("getallWalkthrough_")) {
            List<Object> pages = new ArrayList<Object>();
            for (int i = 1; i <= mData.root.get("walkthroughPages").getAsInt(); i++) {
                pages.add(map("android", BackendData.image("walkthrough", lang + "_" + i)));
            }
            return json(200, map("Images", pages));
        }
        if (file.startsWith("getallsubscription_")) {
            List<Object> packages = new ArrayList<Object>();
            for (JsonElement e : mData.root.getAsJsonArray("packages")) packages.add(packageJson(e.getAsJsonObject(), lang));
            return json(200, map("packages", packages));
        }
        return error(404, "NotFound", "No such CMS file: " + file);
    }

    /** "getallmessages_hu_hu_tn.json" gives "hu_hu". */
    private static String langOf(String file) {
        String[] parts = file.split("_");
        return parts.length >= 4 ? parts[1] + "_" + parts[2] : null;
    }

    private Map<String, Object> packageJson(JsonObject p, String lang) {
        String pid = BackendData.str(p, "pid");
        String title = BackendData.str(p.get("title"), lang);
        String info = BackendData.str(p.get("info"), lang);
        String image = BackendData.image("package", pid);
        List<Object> channels = new ArrayList<Object>();
        for (String ch : BackendData.strings(p, "channels")) {
            Item c = mData.find(ch);
            if (c != null) {
                channels.add(map("channel_image", c.image, "channel_name", c.title, "channel_short_description", c.description));
            }
        }
        Map<String, Object> m = map("package_id", p.get("id").getAsInt(), "package_title", title,
                "wpcf-price", BackendData.str(p, "price"), "wpcf-information", info, "wpcf-package-image", image,
                "wpcf-marketing-price", BackendData.str(p, "price"), "wpcf-marketing-information1", title,
                "wpcf-marketing-information2", info, "wpcf-marketing-package-image", image, "wpcf-selected-image", image,
                "wpcf-is-all-access", 0, "wpcf-generic-description", info,
                "wpcf-subscription-product-pid", pid, "wpcf-product-pid", BackendData.str(p, "productPid"),
                "wpcf-renewal-date", "", "wpcf-is-basic", p.get("basic").getAsInt());
        m.put("wpcf-bg-image-ratio-56", image);
        m.put("wpcf-bg-image-ratio-60", image);
        m.put("wpcf-bg-image-ratio-65", image);
        m.put("wpcf-subscription-type", p.has("type") ? BackendData.str(p, "type") : "content-subscription");
        m.put("wpcf-package-icon", image);
        m.put("package_channels", channels);
        return m;
    }

    private Response api(Request req, List<String> rest, boolean adult) {
        String r0 = rest.get(0).toLowerCase(Locale.ROOT);
        String r1 = rest.size() > 1 ? rest.get(1) : "";
        String r2 = rest.size() > 2 ? rest.get(2).toLowerCase(Locale.ROOT) : "";
        if ("content".equals(r0) && rest.size() == 2) return content(req, r1, adult);
        if ("content".equals(r0) && "children".equals(r2)) return contentList(req, mData.children(mData.find(r1), adult));
        if ("content".equals(r0) && "schedules".equals(r2)) return airings(req, mData.find(r1));
        if ("contents".equals(r0) && rest.size() == 1) return contents(req);
        if ("contents".equals(r0) && "children".equalsIgnoreCase(r1)) return contentsChildren(req, adult);
        if ("contents".equals(r0) && "all".equalsIgnoreCase(r1)) return contentList(req, mData.programmes(null, adult));
        if ("schedules".equals(r0)) return schedules(req);
        if ("relatedcontents".equals(r0)) return related(req, adult);
        if ("search".equals(r0)) return search(req, adult);
        if ("voucher".equals(r0) && rest.size() == 3) return voucher(req, r1);
        if ("events".equals(r0) && rest.size() == 2) return event(req, r1.toLowerCase(Locale.ROOT));
        if ("accesstoken".equals(r0)) return accessToken(req);
        if ("guestaccesstoken".equals(r0)) return ok(tokenJson(issue(null)));
        if ("userprofile".equals(r0)) return userProfile(req, r1.toLowerCase(Locale.ROOT));
        if ("usercontents".equals(r0) && rest.size() == 1) return userContents(req);
        if ("usercontents".equals(r0)) return userAsset(req, r1.toLowerCase(Locale.ROOT));
        if ("usercontent".equals(r0) && rest.size() == 3) return userContentChange(req, r1, r2);
        if ("mediaurl".equals(r0) && rest.size() == 2) return mediaUrl(req, r1);
        if ("userproduct".equals(r0) && rest.size() == 2) return userProduct(req, r1);
        if ("userproducts".equals(r0)) return userProducts(req);
        return error(404, "NotFound", "No such API route: " + req.path);
    }

    // ---- content API ----

    /** content/{pid}: the item, then with relatedcontents=true its children or the related persons and genres. */
    private Response content(Request req, String pid, boolean adult) {
        Item it = mData.find(pid);
        if (it == null) return error(404, "ContentNotFound", "No content " + pid);
        List<Object> list = new ArrayList<Object>();
        list.add(mData.json(it));
        if ("true".equalsIgnoreCase(req.params.get("relatedcontents"))) {
            String relations = "," + param(req, "includerelations", "").toLowerCase(Locale.ROOT) + ",";
            if (relations.contains(",child,")) {
                for (Item c : mData.children(it, adult)) list.add(mData.json(c));
            }
            List<String> related = new ArrayList<String>();
            if (relations.contains(",actor,")) related.addAll(it.actors);
            if (relations.contains(",director,")) related.addAll(it.directors);
            if (relations.contains(",genre,")) related.addAll(it.genres);
            for (String r : related) if (mData.find(r) != null) list.add(mData.json(mData.find(r)));
        }
        return ok(list);
    }

    private Response airings(Request req, Item it) {
        List<Item> list = new ArrayList<Item>();
        boolean filter = !"false".equalsIgnoreCase(req.params.get("filteravailability"));
        for (Item s : mData.airingsOf(it)) {
            // Past airings no longer watchable are dropped unless filterAvailability=false.
            if (!filter || s.end > mData.now || s.availableUntil >= mData.now && mData.find(s.channelPid).catchup) list.add(s);
        }
        return contentList(req, list);
    }

    private Response contents(Request req) {
        List<Object> list = new ArrayList<Object>();
        for (String pid : csv(req.params.get("pids"))) {
            Item it = mData.find(pid);
            if (it != null) list.add(mData.json(it));
        }
        return ok(page(req, list));
    }

    private Response contentsChildren(Request req, boolean adult) {
        List<Object> list = new ArrayList<Object>();
        for (String pid : csv(req.params.get("pids"))) {
            Item it = mData.find(pid);
            if (it == null) continue;
            List<Object> children = new ArrayList<Object>();
            for (Item c : sorted(req, mData.children(it, adult))) children.add(mData.json(c));
            list.add(map("Pid", it.pid, "Title", it.title, "List", page(req, children)));
        }
        return ok(list);
    }

    /** schedules: airings on the channels given that overlap [starttime, endtime] (both in epoch seconds). */
    private Response schedules(Request req) {
        List<String> channels = csv(req.params.get("livechannelpids"));
        long start = Long.parseLong(param(req, "starttime", "0"));
        long end = Long.parseLong(param(req, "endtime", String.valueOf(Long.MAX_VALUE)));
        List<Object> list = new ArrayList<Object>();
        for (String ch : channels) {
            for (Item s : mData.slots) {
                if (s.channelPid.equals(ch) && s.start <= end && s.end > start) list.add(mData.json(s));
            }
        }
        return ok(list);
    }

    /** relatedcontents: the shows of a channel (sourcepid), or what a genre or person is related to (targetPid). */
    private Response related(Request req, boolean adult) {
        List<Item> items = new ArrayList<Item>();
        String relation;
        if (req.params.containsKey("sourcepid")) {
            relation = param(req, "relationtypes", "LiveTVShow");
            items = mData.programmes(req.params.get("sourcepid"), adult);
        } else {
            String target = param(req, "targetpid", "");
            relation = target.startsWith("PER_") ? "Person" : "Genre";
            for (Item it : searchPool(adult)) {
                if (it.genres.contains(target) || it.actors.contains(target) || it.directors.contains(target)) items.add(it);
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (Item it : sorted(req, filterTypes(req, items))) list.add(map("Content", mData.json(it), "Relation", relation));
        return okList(page(req, list));
    }

    /** search: titles, and persons' names in casts, genre names, lower-case substring match. */
    private Response search(Request req, boolean adult) {
        String term = param(req, "term", "").trim().toLowerCase(Locale.ROOT);
        List<Item> found = new ArrayList<Item>();
        if (!term.isEmpty()) {
            List<Item> pool = searchPool(adult);
            for (Item g : mData.genres) if (!g.adult || adult) pool.add(g);
            for (Item it : mData.byPid.values()) if (BackendData.PERSON.equals(it.type)) pool.add(it);
            for (Item it : pool) {
                boolean match = it.title.toLowerCase(Locale.ROOT).contains(term);
                if (!match && !BackendData.PERSON.equals(it.type) && !BackendData.GENRE.equals(it.type)) {
                    for (String p : concat(it.actors, it.directors)) {
                        Item person = mData.find(p);
                        if (person != null && person.title.toLowerCase(Locale.ROOT).contains(term)) match = true;
                    }
                }
                if (match) found.add(it);
            }
        }
        return contentList(req, filterTypes(req, found));
    }

    /** VOD items and programme-level TV items a search or relation can find. */
    private List<Item> searchPool(boolean adult) {
        List<Item> pool = new ArrayList<Item>();
        for (Item v : mData.vod) if (!v.adult || adult) pool.add(v);
        pool.addAll(mData.programmes(null, adult));
        return pool;
    }

    private Response voucher(Request req, String code) {
        if (session(req) == null) return error(401, "InvalidToken", "Unknown token");
        for (JsonElement e : mData.root.getAsJsonArray("vouchers")) {
            if (BackendData.str(e, "code").equalsIgnoreCase(code)) {
                boolean valid = BackendData.bool(e, "valid");
                Map<String, Object> v = map("Code", BackendData.str(e, "code"), "ProductPid", BackendData.str(e, "productPid"), "Valid", valid,
                        "StatusMessage", "OK");
                if (valid) return ok(v);
                v.put("StatusMessage", "VoucherAlreadyUsed");
                return json(400, v);
            }
        }
        return error(404, "VoucherNotFound", "No voucher " + code);
    }

    private Response event(Request req, String kind) {
        if (session(req) == null) return error(401, "InvalidToken", "Unknown token");
        if ("playbackstart".equals(kind)) return ok(map("LogId", ++mLogIds));
        if ("watching".equals(kind) || "playing".equals(kind)) return ok(true);
        return error(404, "NotFound", "No such event " + kind);
    }

    // ---- security / user API ----

    private Response accessToken(Request req) {
        if (req.params.containsKey("refreshtoken")) {
            Session old = mRefreshTokens.get(req.params.get("refreshtoken"));
            if (old == null) return error(401, "InvalidRefreshToken", "Unknown refresh token");
            // A refresh continues the session, so a guest keeps its customer id.
            Session renewed = issue(old.account);
            renewed.customerId = old.customerId;
            return ok(tokenJson(renewed));
        }
        Account a = findAccount(param(req, "login", ""));
        if (a == null || !a.password.equals(param(req, "password", ""))) {
            return error(401, "InvalidCredentials", "Wrong user name or password");
        }
        return ok(tokenJson(issue(a)));
    }

    private Session issue(Account account) {
        Session s = new Session();
        s.account = account;
        s.token = "AT" + randomHex();
        s.refreshToken = "RT" + randomHex();
        s.expiration = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        s.customerId = account != null ? account.accountId : "guest-" + (++mGuests);
        mTokens.put(s.token, s);
        mRefreshTokens.put(s.refreshToken, s);
        return s;
    }

    private String randomHex() {
        byte[] bytes = new byte[12];
        mRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Map<String, Object> tokenJson(Session s) {
        return map("Token", s.token, "RefreshToken", s.refreshToken, "TokenExpiration", String.valueOf(s.expiration),
                "CustomerId", s.customerId);
    }

    private Response userProfile(Request req, String sub) {
        Session s = session(req);
        // A guest has no stored custom data: no age check and no PIN yet.
        if (s != null && s.account == null && "customdata".equals(sub) && "GET".equals(req.method)) return ok(customData(new Account()));
        if (s == null || s.account == null) return error(401, "InvalidToken", "A user token is needed");
        Account a = s.account;
        if (sub.isEmpty()) {
            return ok(map("AccountId", a.accountId, "Email", a.email, "UserName", a.userName, "FirstName", a.firstName,
                    "LastName", a.lastName, "PhoneNumber", a.phone, "MaxPlaybackSessions", 2, "AccountStatus", 1,
                    "CustomData", customData(a)));
        }
        if ("password".equals(sub)) {
            String current = field(req, "CurrentPassword"), next = field(req, "NewPassword");
            if (!a.password.equals(current)) return error(400, "InvalidPassword", "The current password is wrong");
            if (next.trim().isEmpty()) return error(400, "InvalidNewPassword", "The new password is empty");
            a.password = next;
            return json(200, envelope(null, "OK"));
        }
        if ("customdata".equals(sub)) {
            if ("PUT".equals(req.method)) {
                if (req.json == null) return error(400, "BadRequest", "A JSON object is expected");
                if (req.json.has("AdultPIN")) a.adultPin = req.json.get("AdultPIN").getAsString();
                if (req.json.has("AdultAgeVerified")) a.adultAgeVerified = req.json.get("AdultAgeVerified").getAsString();
            }
            return ok(customData(a));
        }
        return error(404, "NotFound", "No such profile route " + sub);
    }

    private static Map<String, Object> customData(Account a) {
        return map("AdultAgeVerified", a.adultAgeVerified, "AdultPIN", a.adultPin);
    }

    /** usercontents?pids=: one entry per pid, in the order asked. */
    private Response userContents(Request req) {
        Session s = session(req);
        if (s == null) return error(401, "InvalidToken", "Unknown token");
        List<Object> list = new ArrayList<Object>();
        for (String pid : csv(req.params.get("pids"))) list.add(userContent(pid, s.account));
        return ok(list);
    }

    private Map<String, Object> userContent(String pid, Account a) {
        Item it = mData.find(pid);
        boolean rights = hasRights(pid, it, a);
        List<Object> options = new ArrayList<Object>();
        if (!rights) {
            for (String sub : packagesOf(pid, it)) {
                JsonObject pkg = packageBy("pid", sub);
                if (pkg != null) options.add(map("ProductPid", BackendData.str(pkg, "productPid")));
            }
        }
        List<Object> playback = new ArrayList<Object>();
        if (rights && it != null) {
            for (String media : mediaPids(it)) {
                playback.add(map("Pid", media, "StreamingType", media.substring(media.lastIndexOf('_') + 1)));
            }
        }
        Map<String, Object> tags = new LinkedHashMap<String, Object>();
        if (a != null && a.offsets.containsKey(pid)) tags.put("PlaybackOffset", String.valueOf(a.offsets.get(pid)));
        if (a != null && a.watchList.contains(pid)) tags.put("Bookmark", "true");
        if (a != null && a.ratings.containsKey(pid)) tags.put("Rating", String.valueOf(a.ratings.get(pid)));
        return map("Pid", pid, "Title", it != null ? it.title : "", "HasRights", rights, "PurchaseOptions", options,
                "PlaybackRights", playback, "Tags", tags);
    }

    /**
     * The subscription pids (ca_product) giving rights: a package's own pid, else the item's (its
     * channel's for TV). A user holds the package's product pid, as ordered through userproduct.
     */
    private List<String> packagesOf(String pid, Item it) {
        if (packageBy("pid", pid) != null) return Collections.singletonList(pid);
        return it == null ? Collections.<String>emptyList() : it.products;
    }

    private boolean hasRights(String pid, Item it, Account a) {
        if (it != null && mData.isFree(it)) return true;
        if (a == null) return false;
        for (String sub : packagesOf(pid, it)) {
            JsonObject pkg = packageBy("pid", sub);
            if (pkg != null && a.products.contains(BackendData.str(pkg, "productPid"))) return true;
        }
        return false;
    }

    /** Media a content plays now: a channel's live stream, a catch-up airing's recording, a VOD file; none for the rest. */
    private List<String> mediaPids(Item it) {
        String base;
        if (BackendData.CHANNEL.equals(it.type)) {
            base = "MED_LC_" + it.pid.substring(it.pid.indexOf('_') + 1);
        } else if (BackendData.SLOT.equals(it.type)) {
            if (it.start <= mData.now && it.end > mData.now) base = "MED_LC_" + it.channelPid.substring(it.channelPid.indexOf('_') + 1);
            else if (it.end <= mData.now && it.availableUntil >= mData.now && mData.find(it.channelPid).catchup) base = "MED_CU_" + it.pid;
            else return Collections.emptyList();
        } else if (BackendData.MOVIE.equals(it.type) || BackendData.EPISODE.equals(it.type)) {
            base = "MED_VOD_" + it.pid;
        } else {
            return Collections.emptyList();
        }
        return Arrays.asList(base + "_SS", base + "_HLS");
    }

    /** The content a media pid from mediaPids plays. */
    private Item contentOfMedia(String media) {
        int typeAt = media.lastIndexOf('_');
        if (typeAt < 0) return null;
        String body = media.substring(0, typeAt);
        if (body.startsWith("MED_LC_")) return mData.find("LCH_" + body.substring(7));
        if (body.startsWith("MED_CU_")) return mData.find(body.substring(7));
        if (body.startsWith("MED_VOD_")) return mData.find(body.substring(8));
        return null;
    }

    private Response mediaUrl(Request req, String media) {
        Session s = session(req);
        if (s == null) return error(401, "InvalidToken", "Unknown token");
        Item it = contentOfMedia(media);
        if (it == null || !mediaPids(it).contains(media)) return error(404, "MediaNotFound", "No media " + media);
        if (!hasRights(it.pid, it, s.account)) return error(403, "NoRights", "No rights for " + it.pid);
        String type = media.substring(media.lastIndexOf('_') + 1);
        String url = BASE + "/media/" + media + ("SS".equals(type) ? "/Manifest" : "/index.m3u8");
        return ok(map("Pid", media, "Title", it.title, "Url", url, "StreamingType", type, "Quality", "HD", "ContentId", it.pid));
    }

    /**
     * media/{media}/index.m3u8: 10 s segments over the content's length, ended by #EXT-X-ENDLIST;
     * a live stream is a window of three segments at the current time, with no end. Media that
     * plays nothing now is refused.
     */
    private Response mediaPlaylist(String media) {
        Item it = contentOfMedia(media);
        if (it == null || !mediaPids(it).contains(media)) return error(404, "MediaNotFound", "No media " + media);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        if (media.startsWith("MED_LC_")) {
            long sequence = System.currentTimeMillis() / 10000;
            m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
            for (long i = sequence; i < sequence + 3; i++) m3u8.append("#EXTINF:10,\nsegment").append(i).append(".ts\n");
            return text(200, "application/vnd.apple.mpegurl", m3u8.toString());
        }
        long seconds = BackendData.SLOT.equals(it.type) ? it.end - it.start : it.minutes * 60L;
        for (long t = 0; t < seconds; t += 10) {
            m3u8.append("#EXTINF:").append(Math.min(10, seconds - t)).append(",\nsegment").append(t / 10).append(".ts\n");
        }
        return text(200, "application/vnd.apple.mpegurl", m3u8.append("#EXT-X-ENDLIST\n").toString());
    }

    /** usercontents/playbackoffset and usercontents/bookmark: the user's items, most recent first. */
    private Response userAsset(Request req, String which) {
        Session s = session(req);
        if (s == null) return error(401, "InvalidToken", "Unknown token");
        List<String> pids = new ArrayList<String>();
        if (s.account != null) {
            if ("bookmark".equals(which)) pids.addAll(s.account.watchList);
            else if ("playbackoffset".equals(which)) pids.addAll(s.account.offsets.keySet());
            else return error(404, "NotFound", "No such list " + which);
        }
        Collections.reverse(pids);
        List<Object> list = new ArrayList<Object>();
        for (String pid : pids) if (mData.find(pid) != null) list.add(mData.json(mData.find(pid)));
        return ok(map("List", page(req, list)));
    }

    /** usercontent/{pid}/bookmark|playbackoffset|rating, PUT with {"Value":...} or DELETE. */
    private Response userContentChange(Request req, String pid, String what) {
        Session s = session(req);
        if (s == null || s.account == null) return error(401, "InvalidToken", "A user token is needed");
        Account a = s.account;
        boolean delete = "DELETE".equals(req.method);
        if (!delete && (req.json == null || !req.json.has("Value"))) return error(400, "BadRequest", "{\"Value\":...} is expected");
        Item it = mData.find(pid);
        if ("bookmark".equals(what)) {
            a.watchList.remove(pid);
            if (!delete && "true".equalsIgnoreCase(req.json.get("Value").getAsString())) a.watchList.add(pid);
        } else if ("playbackoffset".equals(what)) {
            a.offsets.remove(pid);
            if (!delete) a.offsets.put(pid, req.json.get("Value").getAsInt());
        } else if ("rating".equals(what)) {
            a.ratings.remove(pid);
            if (it != null) it.userRatings.remove(a.userName);
            if (!delete) {
                int value = req.json.get("Value").getAsInt();
                a.ratings.put(pid, value);
                if (it != null) it.userRatings.put(a.userName, value);
            }
        } else {
            return error(404, "NotFound", "No such user content field " + what);
        }
        return ok(true);
    }

    /** userproduct/{productPid}: POST orders (billing: unpaid unless markPaying), DELETE cancels. */
    private Response userProduct(Request req, String productPid) {
        Session s = session(req);
        if (s == null || s.account == null) return error(401, "InvalidToken", "A user token is needed");
        if (packageBy("productPid", productPid) == null) return error(404, "ProductNotFound", "No product " + productPid);
        Account a = s.account;
        if ("DELETE".equals(req.method)) {
            boolean had = a.products.remove(productPid);
            return json(200, envelope(had, had ? "OK" : "NotSubscribed"));
        }
        if (!"POST".equals(req.method)) return error(405, "MethodNotAllowed", req.method);
        if (!a.products.contains(productPid)) {
            if (!mPaying.contains(a.userName)) {
                Map<String, Object> unpaid = envelope(false, "PaymentRequired");
                unpaid.put("HttpStatusCode", 402);
                unpaid.put("Severity", "Error");
                return json(402, unpaid);
            }
            a.products.add(productPid);
        }
        return json(200, envelope(true, "OK"));
    }

    /** The package whose field ("pid" or "productPid") has this value. */
    private JsonObject packageBy(String field, String value) {
        for (JsonElement e : mData.root.getAsJsonArray("packages")) {
            if (BackendData.str(e, field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private Response userProducts(Request req) {
        Session s = session(req);
        if (s == null) return error(401, "InvalidToken", "Unknown token");
        List<Object> list = new ArrayList<Object>();
        if (s.account != null) {
            for (String p : s.account.products) {
                JsonObject pkg = packageBy("productPid", p);
                list.add(map("ProductPid", p, "Pid", pkg != null ? BackendData.str(pkg, "pid") : ""));
            }
        }
        return okList(list);
    }

    // ---- other hosts' services ----

    private Response pushToken(Request req) {
        if (req.params.containsKey("token") && session(req) == null) return error(401, "InvalidToken", "Unknown token");
        if (param(req, "pushtoken", "").isEmpty()) return error(400, "BadRequest", "pushToken is missing");
        return json(200, envelope(null, "OK"));
    }

    private Response resetPassword(Request req) {
        String email = field(req, "Email");
        for (Account a : mAccounts) {
            if (a.email.equalsIgnoreCase(email)) return json(200, envelope(null, "OK"));
        }
        return error(400, "WrongEmail", "No account with this e-mail");
    }

    /** MSISDN lookup: the operator's network names the phone in X-ZTE-MSISDN; a known number logs its user in. */
    private Response msisdn(Request req) {
        String header = req.headers.containsKey("x-zte-msisdn") ? req.headers.get("x-zte-msisdn") : "";
        Account a = header.isEmpty() ? null : findAccount(header);
        Map<String, Object> m = envelope(a != null ? tokenJson(issue(a)) : null, a != null ? "OK" : "MsisdnNotFound");
        m.put("msisdn", header.replaceAll("[^0-9]", ""));
        return json(200, m);
    }

    private Response easyRec(Request req, String action) {
        if (!mData.configString("tenantId").equals(req.params.get("tenantid")) || !mData.configString("apiKey").equals(req.params.get("apikey"))) {
            return json(401, map("error", "wrong tenantid or apikey"));
        }
        String user = param(req, "userid", "");
        String itemId = param(req, "itemid", "");
        Item item = mData.find(itemId);
        int limit = Integer.parseInt(param(req, "numberofresults", "10"));
        if ("view".equals(action)) {
            if (item != null) item.views++;
            List<String> viewed = mViewedByUser.get(user);
            if (viewed == null) mViewedByUser.put(user, viewed = new ArrayList<String>());
            viewed.remove(itemId);
            viewed.add(itemId);
            return json(200, map("viewaction", map("item", item != null ? recItems(Collections.singletonList(item), 1) : new ArrayList<Object>())));
        }
        if ("rate".equals(action)) {
            return json(200, map("action", "rate", "itemid", itemId, "ratingValue", param(req, "ratingvalue", "0")));
        }
        List<Item> pool = new ArrayList<Item>();
        for (Item v : mData.vod) if (!v.adult) pool.add(v);
        Collections.sort(pool, mData.by("views", true));
        if ("mostvieweditems".equals(action)) return json(200, map("mostvieweditems", map("item", recItems(pool, limit))));
        if ("relateditems".equals(action) || "recommendationsforuser".equals(action)) {
            // Items sharing a genre with the given item, else with what this user viewed; most viewed first.
            List<String> seeds = item != null ? Collections.singletonList(itemId)
                    : (mViewedByUser.containsKey(user) ? mViewedByUser.get(user) : Collections.<String>emptyList());
            Set<String> genres = new LinkedHashSet<String>();
            for (String seed : seeds) if (mData.find(seed) != null) genres.addAll(mData.find(seed).genres);
            List<Item> picked = new ArrayList<Item>();
            for (Item v : pool) {
                if (seeds.contains(v.pid)) continue;
                for (String g : v.genres) if (genres.contains(g) && !picked.contains(v)) picked.add(v);
            }
            if (picked.isEmpty()) picked = pool;
            return json(200, map("recommendeditems", map("item", recItems(picked, limit))));
        }
        return json(404, map("error", "no such EasyRec action " + action));
    }

    private List<Object> recItems(List<Item> items, int limit) {
        List<Object> list = new ArrayList<Object>();
        for (Item it : items) {
            if (list.size() >= limit) break;
            list.add(map("id", it.pid, "itemType", "ITEM", "description", it.title, "url", "", "imageUrl", it.image));
        }
        return list;
    }

    private Response png(String kind, String file) {
        int w = 96, h = 54;
        if ("cover".equals(kind) || "walkthrough".equals(kind) || "cms".equals(kind)) {
            w = 60;
            h = 90;
        } else if ("person".equals(kind)) {
            w = 48;
            h = 48;
        }
        // Each picture is a flat block of one colour taken from the file name's hash, at a size
        // fixed by kind. A real image service returns the stored picture instead.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((file.hashCode() & 0xff) / 255f, 0.45f, 0.75f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return error(500, "InternalError", String.valueOf(e));
        }
        return new Response(200, "image/png", out.toByteArray());
    }

    // ---- helpers ----

    private Session session(Request req) {
        String token = req.params.get("token");
        return token == null ? null : mTokens.get(token);
    }

    /** By user name, e-mail or phone number (digits, with or without 36 / 06 in front). */
    private Account findAccount(String login) {
        String phone = login.replaceAll("[^0-9]", "");
        if (phone.length() == 11 && (phone.startsWith("36") || phone.startsWith("06"))) phone = phone.substring(2);
        for (Account a : mAccounts) {
            if (a.userName.equalsIgnoreCase(login) || a.email.equalsIgnoreCase(login) || (!phone.isEmpty() && a.phone.equals(phone))) return a;
        }
        return null;
    }

    private static String param(Request req, String key, String fallback) {
        String v = req.params.get(key);
        return v == null || v.isEmpty() ? fallback : v;
    }

    /** A field of a form or JSON body. */
    private static String field(Request req, String key) {
        if (req.json != null && req.json.has(key)) return req.json.get(key).getAsString();
        return param(req, key.toLowerCase(Locale.ROOT), "");
    }

    private static List<String> csv(String value) {
        List<String> list = new ArrayList<String>();
        if (value != null) for (String s : value.split(",")) if (!s.trim().isEmpty()) list.add(s.trim());
        return list;
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> list = new ArrayList<String>(a);
        list.addAll(b);
        return list;
    }

    /** contenttypes=MOV,SER,...: keeps items whose pid starts with one of the codes. */
    private static List<Item> filterTypes(Request req, List<Item> items) {
        List<String> types = csv(req.params.get("contenttypes"));
        if (types.isEmpty()) return items;
        List<Item> kept = new ArrayList<Item>();
        for (Item it : items) {
            for (String t : types) if (it.pid.toUpperCase(Locale.ROOT).startsWith(t.toUpperCase(Locale.ROOT) + "_")) kept.add(it);
        }
        return kept;
    }

    /**
     * orderBy: Title / TITLE sorts A-Z, Views / RECENT_VIEWS ("popular") and Catalog_Date /
     * CATALOG_DATE ("new") most viewed and newest first; a "|D" after the key turns its order
     * round, as the TV guide's Z-A does with Title|D.
     */
    private List<Item> sorted(Request req, List<Item> items) {
        String order = req.params.get("orderby");
        if (order == null || order.isEmpty()) return items;
        String key = order.replace("|D", "").toLowerCase(Locale.ROOT);
        String by = key.contains("view") ? "views" : key.contains("date") ? "date" : "title";
        boolean descending = order.endsWith("|D") == "title".equals(by);
        List<Item> copy = new ArrayList<Item>(items);
        Collections.sort(copy, mData.by(by, descending));
        return copy;
    }

    private static List<Object> page(Request req, List<Object> list) {
        int offset = Integer.parseInt(param(req, "offset", "0"));
        int limit = Integer.parseInt(param(req, "limit", String.valueOf(Integer.MAX_VALUE)));
        int from = Math.min(offset, list.size());
        return new ArrayList<Object>(list.subList(from, (int) Math.min((long) from + limit, list.size())));
    }

    private Response contentList(Request req, List<Item> items) {
        List<Object> list = new ArrayList<Object>();
        for (Item it : sorted(req, filterTypes(req, items))) list.add(mData.json(it));
        return okList(page(req, list));
    }

    private static Map<String, Object> envelope(Object content, String status) {
        Map<String, Object> m = map("HttpStatusCode", 200, "Severity", "Info", "StatusCode", status, "StatusMessage", status);
        if (content != null) m.put("Content", content);
        return m;
    }

    private Response ok(Object content) {
        return json(200, envelope(content, "OK"));
    }

    private Response okList(List<Object> list) {
        return json(200, envelope(map("List", list, "TotalCount", list.size()), "OK"));
    }

    private Response error(int code, String status, String message) {
        return json(code, map("HttpStatusCode", code, "Severity", "Error", "StatusCode", status, "StatusMessage", message));
    }

    private Response json(int code, Object body) {
        return text(code, "application/json; charset=utf-8", mGson.toJson(body));
    }

    private static Response text(int code, String type, String body) {
        return new Response(code, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
