/*
 * Stand-in for the app's servers (its API hosts), which cannot be had here: one small HTTP
 * server on 127.0.0.1 that answers the API paths the app calls in the archive format, from its
 * own state and data file (splash.json beside this file). The app reaches it through the mapi
 * debug host (ServiceFactory "mapi_debug"), set to host().
 */
package localserver;

import com.dianping.archive.DPObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class LocalApiServer {
    /** An API answer: the HTTP status and the archive body. */
    public static final class Answer {
        final int status;
        final byte[] body;
        final String contentType;

        Answer(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    /** One endpoint: the request's query and form fields in, an answer out. */
    public interface Endpoint {
        Answer answer(Map<String, String> params) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Map<String, String> dpids = new HashMap<>();
    private final JSONArray splashes;
    private final JSONObject places;
    private final JSONObject accounts;
    private final JSONObject release;
    private final JSONObject messages;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final java.util.Set<String> protocolAccepted = new java.util.HashSet<>();
    private final java.util.Random random = new java.util.Random();
    private final byte[] apk;
    private final Map<String, Integer> passwordFailures = new HashMap<>();
    /** Request codes waiting for a verification (its type, the action it guards, the account's phone); then those passed, with their response codes. */
    private final Map<String, JSONObject> verifications = new HashMap<>();
    private final Map<String, String> passedVerifications = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** Uploaded photos by their path on this server, and the file names they were sent with. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadNames = new HashMap<>();
    /** The credit reports of each device (its dpid), their actions in order. */
    private final Map<String, List<String>> credits = new HashMap<>();
    /** The share codes a copied text may hold, with the page each opens (clipboard.json). */
    private final JSONObject clipboardCodes;
    /** The web container's offline bundles by scope (offline.json). */
    private final JSONObject offline;

    public LocalApiServer() throws IOException, org.json.JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        splashes = new JSONObject(read(LocalApiServer.class.getResourceAsStream("splash.json"))).getJSONArray("splashes");
        endpoint("/mapi/operating/litesplash.bin", this::splash);
        endpoint("/mapi/getdpid.bin", this::dpid);
        places = new JSONObject(read(LocalApiServer.class.getResourceAsStream("cities.json")));
        endpoint("/mapi/common/updatecities.bin", this::updateCities);
        endpoint("/mapi/common/getrelatedcities.bin", this::relatedCities);
        endpoint("/mapi/common/cityinfo.bin", this::cityInfo);
        endpoint("/mapi/overseasindex/recommendandcontinent.overseas", params -> ok(continents()));
        endpoint("/mapi/overseasindex/country.overseas", this::countryCities);
        endpoint("/rgc.bin", this::reverseGeocode);
        accounts = new JSONObject(read(LocalApiServer.class.getResourceAsStream("accounts.json")));
        endpoint("/mapi/mlogin/sendverifycode.api", this::sendVerifyCode);
        endpoint("/mapi/mlogin/login.api", this::login);
        endpoint("/mapi/mlogin/getuserprotocol.api", this::userProtocol);
        endpoint("/mapi/mlogin/acceptuserprotocol.api", this::acceptProtocol);
        endpoint("/mapi/user.bin", this::user);
        endpoint("/mapi/mlogin/logout.api", this::logout);
        endpoint("/yoda/page", this::verifyPage);
        endpoint("/yoda/slider/verify", this::verifySlider);
        endpoint("/yoda/info", this::verifyInfo);
        endpoint("/yoda/verify", this::verifyAnswer);
        endpoint("/yoda/captcha", this::captchaImage);
        JSONObject countries = new JSONObject(read(LocalApiServer.class.getResourceAsStream("countries.json")));
        endpoint("/yoda/countries", params -> json(new JSONObject().put("status", 1).put("data", countries)));
        release = new JSONObject(read(LocalApiServer.class.getResourceAsStream("update.json")));
        endpoint("/mapi/framework/checkupdate.bin", this::checkUpdate);
        apk = apk();
        endpoint(java.net.URI.create(release.getString("url")).getPath(), params -> new Answer(200, apk, "application/vnd.android.package-archive"));
        endpoint("/appupdate/mmp/checkUpdate", this::checkBundle);
        endpoint("/bundles/" + BUNDLE_VERSION + ".zip", params -> new Answer(200, bundle(), "application/zip"));
        messages = new JSONObject(read(LocalApiServer.class.getResourceAsStream("messages.json")));
        endpoint("/msgnotilist.bin", this::notifications);
        endpoint("/mapi/getsocialfeedlist.bin", this::followers);
        endpoint("/resource/hybrid_icashier/s/index.html", this::cashier);
        endpoint("/i/cashier/show/index", this::cashier);
        endpoint("/api/ocr/authinfo", this::ocrAuthInfo);
        endpoint("/api/ocr/uploadidimg", this::ocrUpload);
        endpoint("/api/ocr/uploadhandheldimg", this::ocrUpload);
        endpoint("/api/ocr/authenticate", this::ocrAuthenticate);
        endpoint("/api/voiceprint/verify", this::verifyVoicePrint);
        endpoint("/api/password/verify", this::verifyPassword);
        endpoint("/i/password/retrieve", params -> page("找回支付密码", "找回支付密码需要核实身份，请联系客服。"));
        offline = new JSONObject(read(LocalApiServer.class.getResourceAsStream("offline.json")));
        endpoint("/mapi/credit/report.bin", this::credit);
        clipboardCodes = new JSONObject(read(LocalApiServer.class.getResourceAsStream("clipboard.json")));
        endpoint("/mapi/index/clipboard.bin", this::clipboard);
        server.createContext("/knb/", this::offline);
        server.createContext("/extrastorage/", this::upload);
        server.createContext("/", this::handle);
    }

    public LocalApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** What the mapi debug host is set to: the server's address and port. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + host();
    }

    public void endpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Answer answer;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(read(exchange.getRequestBody())));
            Endpoint endpoint = endpoints.get(path);
            if (endpoint != null) {
                answer = endpoint.answer(params);
            } else if (path.startsWith("/images/")) {
                answer = new Answer(200, png(path.hashCode()), "image/png");
            } else {
                answer = error(404, "未找到", "没有这个接口：" + path);
            }
        } catch (Exception e) {
            answer = error(500, "服务错误", String.valueOf(e.getMessage()));
        }
        send(exchange, answer);
    }

    /**
     * The cashier page of a trade: payment is a billing service that is not rebuilt here, so every
     * trade is shown as not paid.
     */
    private Answer cashier(Map<String, String> params) {
        String trade = params.get("tradeno");
        boolean valid = !isEmpty(trade) && !isEmpty(params.get("pay_token"));
        String body = "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                + (valid ? "<p>订单 " + trade.replace("<", "&lt;") + "</p><p id=\"status\">未支付</p>" : "<p>缺少订单号或支付凭证</p>")
                + "</body></html>";
        return new Answer(valid ? 200 : 400, body.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /**
     * The photo upload service: a POST of a multipart form with its token and client-id headers
     * keeps the JPEG of its "file" part and answers its address as JSON; a GET of that address
     * gives the photo back.
     */
    private void upload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readBytes(exchange.getRequestBody());
        Answer answer;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] photo;
                synchronized (this) {
                    photo = uploads.get(path);
                }
                answer = photo == null ? uploadError(404, "no such photo") : new Answer(200, photo, "image/jpeg");
            } else if (isEmpty(exchange.getRequestHeaders().getFirst("token")) || isEmpty(exchange.getRequestHeaders().getFirst("client-id"))) {
                answer = uploadError(401, "token and client-id are required");
            } else {
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                int at = type.indexOf("boundary=");
                Map<String, byte[]> parts = at < 0 ? new HashMap<>() : multipart(body, type.substring(at + "boundary=".length()));
                byte[] photo = parts.get("file");
                if (!isJpeg(photo)) {
                    answer = uploadError(415, "the file part is not a JPEG");
                } else {
                    String stored = "/extrastorage/files/" + UUID.randomUUID() + ".jpg";
                    synchronized (this) {
                        uploads.put(stored, photo);
                        uploadNames.put(stored, parts.containsKey("filename") ? new String(parts.get("filename"), StandardCharsets.UTF_8) : null);
                    }
                    answer = json(new JSONObject().put("data", new JSONObject().put("originalLink", baseUrl() + stored)));
                }
            }
        } catch (Exception e) {
            answer = new Answer(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        send(exchange, answer);
    }

    /**
     * The ID card check's account state: every account of a business has a real name to check a
     * card against. The identity check itself is not rebuilt (see ocrAuthenticate).
     */
    private Answer ocrAuthInfo(Map<String, String> params) throws org.json.JSONException {
        if (isEmpty(params.get("bizId"))) {
            return payError(160700, "缺少业务号");
        }
        // The account is the customer's; it has passed the real-name check when it holds a name.
        JSONObject account = accounts.optJSONObject(String.valueOf(params.get("customerId")));
        return json(new JSONObject().put("data", new JSONObject().put("isAuthenticated", account != null && !isEmpty(account.optString("name")) ? 1 : 0)));
    }

    /** An ID card photo, Base64 in "image": a JPEG is kept with the uploads and its address answered. */
    private Answer ocrUpload(Map<String, String> params) throws org.json.JSONException {
        byte[] photo = java.util.Base64.getDecoder().decode(params.getOrDefault("image", ""));
        if (!isJpeg(photo)) {
            return payError(160704, "照片格式不正确");
        }
        String stored = "/extrastorage/ocr/" + UUID.randomUUID() + ".jpg";
        synchronized (this) {
            uploads.put(stored, photo);
        }
        return json(new JSONObject().put("data", new JSONObject().put("url", baseUrl() + stored)));
    }

    /**
     * The check of a card's two uploaded sides: an identity check, not rebuilt here, so a card
     * whose sides were both uploaded is answered not verified.
     */
    private Answer ocrAuthenticate(Map<String, String> params) throws org.json.JSONException {
        for (String side : new String[]{"frontUrl", "backUrl"}) {
            String url = params.get(side);
            synchronized (this) {
                if (isEmpty(url) || !uploads.containsKey(java.net.URI.create(url).getPath())) {
                    return payError(160703, "照片不存在，请重新上传");
                }
            }
        }
        return json(new JSONObject().put("data", new JSONObject().put("isAccessed", 0)));
    }

    /**
     * The voiceprint check of a recording of the sentence read: an identity check, not rebuilt
     * here, so a recording that came with its sentence is answered not verified, a failure the page
     * lets the user try again after.
     */
    private Answer verifyVoicePrint(Map<String, String> params) throws org.json.JSONException {
        byte[] voice = java.util.Base64.getDecoder().decode(params.getOrDefault("voice_data", ""));
        if (voice.length == 0 || isEmpty(params.get("read_text"))) {
            return payError(122001, "缺少录音或朗读内容");
        }
        return json(new JSONObject().put("error", new JSONObject().put("code", 122005)
                .put("message", "声纹验证未通过，请重试").put("level", 5)));
    }

    /**
     * The payment password check: payment is a billing service, not rebuilt here, so every
     * password is refused; the fifth refusal of a verify number locks the password.
     */
    private Answer verifyPassword(Map<String, String> params) throws org.json.JSONException {
        if (isEmpty(params.get("pay_password"))) {
            return payError(118001, "请输入支付密码");
        }
        String key = "pay:" + params.get("partner_id") + ":" + params.get("verify_no") + ":" + params.get("merchant_no");
        int failures;
        synchronized (this) {
            failures = passwordFailures.merge(key, 1, Integer::sum);
        }
        if (failures >= 5) {
            return payError(118013, "支付密码已锁定，请找回密码");
        }
        return payError(118011, "支付密码错误，还可以再试" + (5 - failures) + "次");
    }

    private static Answer page(String title, String text) {
        String body = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
        return new Answer(200, body.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static Answer payError(int code, String message) throws org.json.JSONException {
        return json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }

    private static void send(HttpExchange exchange, Answer answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    /** The file name an upload was sent with, by the address it was answered. */
    public synchronized String uploadName(String url) {
        return uploadNames.get(java.net.URI.create(url).getPath());
    }

    /** Whether the bytes start as a JPEG does. */
    private static boolean isJpeg(byte[] photo) {
        return photo != null && photo.length >= 2 && (photo[0] & 0xFF) == 0xFF && (photo[1] & 0xFF) == 0xD8;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** An upload error: a 200 whose JSON names the error, as the upload client reads it. */
    private static Answer uploadError(int code, String message) throws org.json.JSONException {
        return json(new JSONObject().put("error", new JSONObject().put("message", message).put("code", code)));
    }

    /** The parts of a multipart form body by their field names. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int end = text.indexOf("\r\n" + delimiter, headersStart);
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (end < 0 || headersEnd < 0 || headersEnd > end) {
                break;
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(text.substring(headersStart, headersEnd));
            if (name.find()) {
                parts.put(name.group(1), java.util.Arrays.copyOfRange(body, headersEnd + 4, end));
            }
            start = end + 2;
        }
        return parts;
    }

    /** A success: the object in the archive format. */
    public static Answer ok(DPObject object) {
        return new Answer(200, object.toByteArray(), "application/binary");
    }

    /** A failure: a SimpleMsg archive. */
    public static Answer error(int status, String title, String content) {
        return error(status, title, content, 0, null);
    }

    /** Flag 1 with a request code sends the user to the verification of that code. */
    static Answer error(int status, String title, String content, int flag, String requestCode) {
        DPObject.Editor editor = new DPObject("SimpleMsg").edit().put("Title", title).put("Content", content)
                .put("StatusCode", status).put("Flag", flag);
        DPObject msg = (requestCode == null ? editor : editor.put("RequestCode", requestCode)).build();
        return new Answer(status, msg.toByteArray(), "application/binary");
    }

    // ---- endpoints ----

    /**
     * The current splash, counting the client's views of it: a splash already seen allCount times
     * is not answered again.
     */
    private Answer splash(Map<String, String> params) throws Exception {
        JSONObject splash = splashes.getJSONObject(0);
        int views = splash.getString("splashId").equals(params.get("splashid")) ? parseInt(params.get("viewcount")) + 1 : 1;
        boolean present = views <= splash.getInt("allCount");
        return ok(new DPObject(39239).edit().put(2633, present).put(47451, splash.getString("splashId"))
                .put(29329, baseUrl() + splash.getString("picPath")).put(12455, splash.getInt("showTime"))
                .put(42459, views).put(43596, splash.getInt("allCount")).put(63293, splash.optString("jumperUrl"))
                .build());
    }

    /** A device id issued once per device (by its uuid) and the same one after. */
    private synchronized Answer dpid(Map<String, String> params) {
        String device = params.get("uuid");
        if (device == null || device.isEmpty()) {
            return error(400, "参数错误", "缺少 uuid");
        }
        String dpid = dpids.get(device);
        if (dpid == null) {
            dpid = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            dpids.put(device, dpid);
        }
        return ok(new DPObject("DpidResult").edit().put("DPID", dpid).build());
    }

    // ---- messages (messages.json) ----

    /** How many messages one page holds. */
    public static final int PAGE_SIZE = 10;

    /** The messages a test may add to or clear. */
    public JSONObject messages() {
        return messages;
    }

    /** How one message becomes its archive object. */
    private interface Row {
        DPObject of(JSONObject message) throws Exception;
    }

    /** The messages from start on, at most a page of them. */
    private static List<DPObject> page(JSONArray all, int start, Row row) throws Exception {
        List<DPObject> page = new ArrayList<>();
        for (int i = start; i < all.length() && page.size() < PAGE_SIZE; i++) {
            page.add(row.of(all.getJSONObject(i)));
        }
        return page;
    }

    /** One page of the system notifications, from the "start" index on. */
    private synchronized Answer notifications(Map<String, String> params) throws Exception {
        JSONArray all = messages.getJSONArray("notifications");
        int start = parseInt(params.get("start"));
        List<DPObject> page = page(all, start, n -> new DPObject(2671).edit().put(2331, n.getInt("id"))
                .put(4382, n.getString("elementId")).put(14057, n.getString("title")).put(22454, n.getString("content"))
                .put(50890, n.getString("time")).put(43283, n.getInt("unreadCount")).put(39466, n.getString("redDotKey")).build());
        return ok(new DPObject(22973).edit().put(9370, page).put(6013, all.length())
                .put(3851, start + page.size() < all.length()).build());
    }

    /** One page of the interaction messages, from the "start" index on. */
    private synchronized Answer followers(Map<String, String> params) throws Exception {
        JSONArray all = messages.getJSONArray("followers");
        int start = parseInt(params.get("start"));
        List<DPObject> page = page(all, start, f -> new DPObject(53321).edit().put(10272, f.getInt("status"))
                .put(18270, f.getString("subTitle")).put(22454, f.getString("content")).put(32812, f.getString("addTime")).build());
        return ok(new DPObject(20568).edit().put(9370, page).put(6013, all.length()).put(43620, start)
                .put(22275, start + page.size()).put(3851, start + page.size() >= all.length()).build());
    }

    // ---- app update (update.json) ----

    /** The release the server offers; a test may change it. */
    public JSONObject release() {
        return release;
    }

    /** The release, for a client with an older version code; a not-present config for the others. */
    private Answer checkUpdate(Map<String, String> params) throws Exception {
        if (parseInt(params.get("versioncode")) >= release.getInt("versionCode")) {
            return ok(new DPObject(0).edit().build());
        }
        return ok(new DPObject(2327).edit().put(15342, release.getInt("versionCode")).put(63116, release.getString("versionName"))
                .put(42276, release.getString("versionTitle")).put(15866, release.getString("versionNote"))
                .put(29739, release.getBoolean("forceUpdate")).put(48844, release.getInt("expiredVersionCode"))
                .put(50542, release.getString("url")).put(59257, String.format("%040x", new java.math.BigInteger(1,
                        java.security.MessageDigest.getInstance("SHA-1").digest(apk)))).put(3844, 0).build());
    }

    /** The release's package: a zip that holds the app's manifest, as an APK does. */
    private static byte[] apk() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/AndroidManifest.xml")));
        }
        return out.toByteArray();
    }

    // ---- mini-program bundle ----

    /** The version of the bundle the server offers, above the bundled one. */
    public static final String BUNDLE_VERSION = "121";

    /** The bundle: the package the app ships (read from the project's assets), as a new version. */
    static byte[] bundle() throws IOException {
        return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/dianping120.zip"));
    }

    /** The manifest of the one bundle, with its download address and md5. */
    private Answer checkBundle(Map<String, String> params) throws Exception {
        String md5 = md5(bundle());
        JSONObject info = new JSONObject().put("name", "示例").put("appid", params.get("bundleName")).put("version", BUNDLE_VERSION)
                .put("url", baseUrl() + "/bundles/" + BUNDLE_VERSION + ".zip").put("icon", "").put("md5", md5);
        return new Answer(200, new JSONObject().put("bundles", new JSONArray().put(info)).toString().getBytes(StandardCharsets.UTF_8),
                "application/json");
    }

    // ---- the web container's offline bundles (offline.json) ----

    /**
     * The bundle server: POST bundles/v2 answers each asked scope with its bundle (version 0 when
     * the asker's hash is the archive's, -1 for a scope it has none of), archives/<md5>.zip is the
     * archive (bundle.json with an entry per file, the files named by their index), and
     * sw/config?scope= the scope's rules, one per file.
     */
    private void offline(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Answer answer;
        try {
            if (path.equals("/knb/bundles/v2")) {
                JSONArray asked = new JSONObject(read(exchange.getRequestBody())).getJSONArray("data");
                JSONArray result = new JSONArray();
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject ask = asked.getJSONObject(i);
                    JSONObject bundle = offline.optJSONObject(ask.getString("scope"));
                    JSONObject info = new JSONObject().put("url", ask.getString("scope")).put("file", ask.getString("group"));
                    if (bundle == null || !bundle.getString("group").equals(ask.getString("group"))) {
                        result.put(info.put("version", -1));
                        continue;
                    }
                    String md5 = md5(archive(ask.getString("scope"), bundle));
                    result.put(md5.equals(ask.optString("hash")) ? info.put("version", 0) : info.put("version", 1).put("hash", md5)
                            .put("etag", md5).put("mime", baseUrl() + "/knb/archives/" + md5 + ".zip")
                            .put("timestamp", System.currentTimeMillis()).put("maxAge", bundle.getLong("maxAge")));
                }
                answer = json(new JSONObject().put("status", 1).put("result", result));
            } else if (path.startsWith("/knb/archives/")) {
                answer = new Answer(404, new byte[0], "text/plain");
                for (String scope : offline.keySet()) {
                    byte[] archive = archive(scope, offline.getJSONObject(scope));
                    if (path.equals("/knb/archives/" + md5(archive) + ".zip")) {
                        answer = new Answer(200, archive, "application/zip");
                    }
                }
            } else if (path.equals("/knb/sw/config")) {
                String scope = parse(exchange.getRequestURI().getRawQuery()).get("scope");
                JSONArray rules = new JSONArray();
                JSONObject files = offline.has(scope) ? offline.getJSONObject(scope).getJSONObject("files") : new JSONObject();
                for (String name : files.keySet()) {
                    rules.put(new JSONObject().put("file", scope + name).put("noQuery", true));
                }
                answer = new Answer(200, rules.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                answer = new Answer(404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            answer = new Answer(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        send(exchange, answer);
    }

    private static byte[] archive(String scope, JSONObject bundle) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JSONArray entries = new JSONArray();
        JSONObject files = bundle.getJSONObject("files");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (String name : new java.util.TreeSet<>(files.keySet())) {
                JSONObject file = files.getJSONObject(name);
                byte[] text = file.getString("text").getBytes(StandardCharsets.UTF_8);
                entries.put(new JSONObject().put("key", scope + name).put("noQuery", true)
                        .put("headers", new JSONObject().put("content-type", file.getString("type")).put("etag", md5(text))));
                zip.putNextEntry(new java.util.zip.ZipEntry(String.valueOf(entries.length() - 1)));
                zip.write(text);
            }
            zip.putNextEntry(new java.util.zip.ZipEntry("bundle.json"));
            zip.write(entries.toString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
    }

    // ---- the start's reports: credit and the clipboard ----

    /** A device's credit report for an action (open, exit, ...): kept, and answered with the action and how often the device sent it. */
    private synchronized Answer credit(Map<String, String> params) {
        String action = params.get("creditid");
        if (isEmpty(action)) {
            return error(400, "参数错误", "缺少行为");
        }
        List<String> sent = credits.computeIfAbsent(params.getOrDefault("dpid", ""), device -> new ArrayList<>());
        sent.add(action);
        return ok(new DPObject(37700).edit().put(19829, action).put(14057, "第" + java.util.Collections.frequency(sent, action) + "次").build());
    }

    /** The actions a device (its dpid; null for none) reported, in order. */
    public synchronized List<String> credits(String dpid) {
        return new ArrayList<>(credits.getOrDefault(dpid == null ? "" : dpid, new ArrayList<>()));
    }

    /** The page of a share code in the copied text, or none. */
    private Answer clipboard(Map<String, String> params) throws org.json.JSONException {
        String text = params.getOrDefault("clipboardText", "");
        for (java.util.Iterator<String> codes = clipboardCodes.keys(); codes.hasNext(); ) {
            String code = codes.next();
            if (text.contains(code)) {
                JSONObject page = clipboardCodes.getJSONObject(code);
                return ok(new DPObject("ClipboardConfig").edit().put("Url", page.getString("url")).put("Title", page.getString("title")).build());
            }
        }
        return ok(new DPObject(0).edit().build());
    }

    // ---- accounts (accounts.json and the codes and tokens issued) ----

    /** The SMS code last sent to the phone, as its owner reads it; null when none was sent. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private synchronized Answer sendVerifyCode(Map<String, String> params) {
        String phone = params.get("phone");
        if (phone == null || phone.isEmpty()) {
            return error(400, "参数错误", "请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return ok(new DPObject(39697).edit().put(49761, UUID.randomUUID().toString()).put(12128, "验证码已发送").build());
    }

    /** Type 1 checks the SMS code sent to the phone (used once), type 0 the phone's password. */
    private synchronized Answer login(Map<String, String> params) throws Exception {
        String phone = params.get("user");
        if ("1".equals(params.get("type"))) {
            if (params.get("code") == null || !params.get("code").equals(smsCodes.get(phone))) {
                return error(401, "登录失败", "验证码错误");
            }
            smsCodes.remove(phone);
        } else {
            // After three wrong passwords for a number, its next logins need a passed slider.
            if (passwordFailures.getOrDefault(phone, 0) >= 3) {
                String ticket = params.get("ticket");
                if (ticket == null || params.get("code") == null || !params.get("code").equals(passedVerifications.remove(ticket))) {
                    String requestCode = verification(71, "login", phone);
                    return error(406, "登录失败", "请完成滑块验证", 1, requestCode);
                }
            }
            JSONObject account = accounts.optJSONObject(phone == null ? "" : phone);
            if (account == null || !account.getString("password").equals(params.get("psw"))) {
                passwordFailures.merge(phone, 1, Integer::sum);
                return error(401, "登录失败", "手机号或密码错误");
            }
            passwordFailures.remove(phone);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return ok(new DPObject(64299).edit().put(52490, token).put(56588, "n" + token).put(39697, 0).put(20712, phone).build());
    }

    // ---- verification (the slider) ----

    private static Answer json(JSONObject body) {
        return new Answer(200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Answer verifyError(int code, String message) throws org.json.JSONException {
        return json(new JSONObject().put("status", 0).put("error", new JSONObject().put("code", code).put("message", message)));
    }

    /** Issues a request code for a verification of the type, guarding the action for the account of the phone (null: no account, the user types a number). */
    public synchronized String verification(int type, String action, String phone) throws org.json.JSONException {
        String requestCode = UUID.randomUUID().toString().replace("-", "");
        verifications.put(requestCode, new JSONObject().put("type", type).put("action", action).put("phone", phone));
        return requestCode;
    }

    /** The verification a request code asks for: its type and the action it guards. */
    private synchronized Answer verifyPage(Map<String, String> params) throws Exception {
        JSONObject verification = verifications.get(params.get("requestCode"));
        if (verification == null) {
            return verifyError(121048, "验证已过期，请重试");
        }
        JSONObject data = new JSONObject().put("type", verification.getInt("type")).put("action", verification.getString("action"));
        // The groups of types offered for the code: its own, and for the SMS code a voice call (40).
        JSONArray groups = new JSONArray().put(new JSONArray().put(verification.getInt("type")));
        if (verification.getInt("type") == 4) {
            // Without an account's phone the user types a number, of any country.
            data.put("mobile", verification.optString("phone", null)).put("mobileInterCode", "86").put("country", "中国")
                    .put("switchText", "收不到验证码？");
            groups.put(new JSONArray().put(40));
        }
        data.put("verifyTypes", groups);
        return json(new JSONObject().put("status", 1).put("data", data));
    }

    /** What a screen shows before the user answers: the masked phone (87) or name (100) to complete, the past places (79) or purchases (69) to choose from, the payment whose order number ends the check (97); for the SMS screen (4), the code is sent. */
    private synchronized Answer verifyInfo(Map<String, String> params) throws Exception {
        JSONObject verification = verifications.get(params.get("requestCode"));
        if (verification == null) {
            return verifyError(121048, "验证已过期，请重试");
        }
        String phone = verification.optString("phone");
        JSONObject data = new JSONObject();
        if (verification.getInt("type") == 4) {
            String mobile = params.get("mobile");
            String sentTo = mobile == null || mobile.isEmpty() ? phone : mobile;
            verification.put("sentTo", sentTo);
            smsCodes.put(sentTo, String.format("%06d", random.nextInt(1000000)));
        } else if (verification.getInt("type") == 69) {
            JSONArray deals = new JSONArray();
            JSONArray held = accounts.getJSONObject(phone).getJSONArray("deals");
            int bought = 0;
            for (int i = 0; i < held.length(); i++) {
                JSONObject deal = held.getJSONObject(i);
                JSONObject shown = new JSONObject(deal.toString()).put("imageUrl", baseUrl() + deal.getString("imageUrl"));
                bought += Boolean.TRUE.equals(shown.remove("bought")) ? 1 : 0;
                deals.put(shown);
            }
            data.put("prompt", new JSONObject().put("purchaseddeal", new JSONObject().put("selectcnt", bought)
                    .put("hint", "请选择您最近买过的两项").put("items", deals)));
        } else if (verification.getInt("type") == 79) {
            JSONArray places = new JSONArray();
            JSONArray held = accounts.getJSONObject(phone).getJSONArray("places");
            int visited = 0;
            for (int i = 0; i < held.length(); i++) {
                JSONObject shown = new JSONObject(held.getJSONObject(i).toString());
                visited += Boolean.TRUE.equals(shown.remove("visited")) ? 1 : 0;
                places.put(shown);
            }
            data.put("prompt", new JSONObject().put("geolocation", new JSONObject().put("selectcnt", visited)
                    .put("hint", "请选择您最近去过的地方").put("items", places)).toString());
        } else if (verification.getInt("type") == 97) {
            // Each request shows the account's next order, newest first; the refreshes left count down.
            JSONArray orders = accounts.getJSONObject(phone).getJSONArray("orders");
            int shown = Math.min(verification.optInt("order", -1) + 1, orders.length() - 1);
            verification.put("order", shown);
            JSONObject order = orders.getJSONObject(shown);
            String payno = order.getString("payno");
            data.put("prompt", new JSONObject().put("paytype", order.getString("paytype")).put("paydate", order.getString("paydate"))
                    .put("payno", payno.substring(0, payno.length() - 4) + "****").put("remaincount", orders.length() - 1 - shown));
        } else if (verification.getInt("type") == 87) {
            data.put("prompt", new JSONObject().put("mobile", phone.substring(0, 3) + "****" + phone.substring(7)).toString());
        } else if (verification.getInt("type") == 100) {
            String name = accounts.getJSONObject(phone).getString("name");
            data.put("prompt", new JSONObject().put("message", "请补全您的姓名")
                    .put("name", name.charAt(0) + "*" + name.substring(2)).toString());
        }
        return json(new JSONObject().put("status", 1).put("data", data));
    }

    /** Digits 0-9 in a 3x5 dot font, rows from the top, three bits a row. */
    private static final int[] DIGITS = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};

    /** The characters the captcha image of the request code shows, as its reader sees them; null before one was drawn. */
    public synchronized String captcha(String requestCode) {
        return captchas.get(requestCode);
    }

    /** A new captcha of four digits for the request code, drawn six pixels a dot. */
    private synchronized Answer captchaImage(Map<String, String> params) throws Exception {
        String requestCode = params.get("requestCode");
        if (!verifications.containsKey(requestCode)) {
            return verifyError(121048, "验证已过期，请重试");
        }
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(requestCode, code);
        byte[] image = png(4 * 24 + 6, 42, (x, y) -> {
            int digit = (x - 6) / 24;
            int column = (x - 6) % 24 / 6;
            int row = (y - 6) / 6;
            boolean dot = x >= 6 && y >= 6 && digit < 4 && column < 3 && row < 5
                    && (DIGITS[code.charAt(digit) - '0'] >> (3 * (4 - row) + 2 - column) & 1) == 1;
            return dot ? 0x333333 : 0xF0F0F0;
        });
        return json(new JSONObject().put("status", 1).put("data", new JSONObject().put("title", "请输入图中的数字")
                .put("image", java.util.Base64.getEncoder().encodeToString(image))));
    }

    /** The answer to a verification, checked against what the account holds: payment password (18), past purchases (69), past places (79), phone (87), birthday (89), order number (97), name (100). */
    private synchronized Answer verifyAnswer(Map<String, String> params) throws Exception {
        String requestCode = params.get("requestCode");
        JSONObject verification = verifications.get(requestCode);
        if (verification == null) {
            return verifyError(121048, "验证已过期，请重试");
        }
        if (verification.getInt("type") == 4) {
            String sentTo = verification.optString("sentTo", verification.optString("phone"));
            String code = smsCodes.get(sentTo);
            return code != null && code.equals(params.get("smscode")) && smsCodes.remove(sentTo) != null
                    ? passed(requestCode) : verifyError(121000, "验证码错误，请重新输入");
        }
        if (verification.getInt("type") == 79 || verification.getInt("type") == 69) {
            boolean deals = verification.getInt("type") == 69;
            JSONArray chosen = new JSONArray(params.get(deals ? "purchaseddeal" : "geolocation"));
            JSONArray places = accounts.getJSONObject(verification.getString("phone")).getJSONArray(deals ? "deals" : "places");
            java.util.Set<String> visited = new java.util.HashSet<>();
            for (int i = 0; i < places.length(); i++) {
                if (places.getJSONObject(i).getBoolean(deals ? "bought" : "visited")) {
                    visited.add(places.getJSONObject(i).getString(deals ? "dealid" : "geohash"));
                }
            }
            java.util.Set<String> answer = new java.util.HashSet<>();
            for (int i = 0; i < chosen.length(); i++) {
                answer.add(chosen.getString(i));
            }
            return answer.equals(visited) ? passed(requestCode) : verifyError(121000, "信息有误，请重新选择");
        }
        if (verification.getInt("type") == 1) {
            String code = captchas.remove(requestCode);
            return code != null && code.equals(params.get("captchacode")) ? passed(requestCode) : verifyError(121020, "验证码错误，请重新输入");
        }
        JSONObject account = accounts.optJSONObject(verification.getString("phone"));
        int type = verification.getInt("type");
        String order = account == null || type != 97 ? ""
                : account.getJSONArray("orders").getJSONObject(verification.optInt("order", 0)).getString("payno");
        String expected = account == null ? null : type == 18 ? account.optString("payPassword") : type == 87 ? verification.getString("phone")
                : type == 97 ? order.substring(Math.max(0, order.length() - 4))
                : type == 89 ? account.optString("birthday") : type == 100 ? account.optString("name") : null;
        String given = params.get(type == 18 ? "payhash" : type == 87 ? "filledMobile" : type == 89 ? "birthday" : type == 97 ? "payOrderId" : "filledName");
        if (expected == null || !expected.equals(given)) {
            return verifyError(121000, "信息有误，请重新输入");
        }
        return passed(requestCode);
    }

    private Answer passed(String requestCode) throws org.json.JSONException {
        verifications.remove(requestCode);
        String responseCode = UUID.randomUUID().toString().replace("-", "");
        passedVerifications.put(requestCode, responseCode);
        return json(new JSONObject().put("status", 1).put("data", new JSONObject().put("response_code", responseCode)));
    }

    /** A slide passes when its last trail runs the track's length less the block's width, within a fifth. */
    private synchronized Answer verifySlider(Map<String, String> params) throws Exception {
        String requestCode = params.get("requestCode");
        if (!verifications.containsKey(requestCode)) {
            return verifyError(121048, "验证已过期，请重试");
        }
        JSONObject slide = new JSONObject(params.get("behavior"));
        JSONArray trails = slide.getJSONArray("trails");
        JSONArray last = trails.length() == 0 ? new JSONArray() : trails.getJSONArray(trails.length() - 1);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < last.length(); i++) {
            min = Math.min(min, last.getJSONArray(i).getDouble(1));
            max = Math.max(max, last.getJSONArray(i).getDouble(1));
        }
        if (last.length() == 0 || max - min < 0.8 * (slide.getDouble("length") - slide.getDouble("height"))) {
            return verifyError(121060, "验证未通过，请重试");
        }
        return passed(requestCode);
    }

    /** The privacy policy, to show until the user has accepted it. */
    private synchronized Answer userProtocol(Map<String, String> params) {
        String phone = tokens.get(params.get("token"));
        if (phone == null) {
            return error(401, "未登录", "请重新登录");
        }
        DPObject[] buttons = {new DPObject(1160).edit().put(47466, "不同意").build(), new DPObject(1160).edit().put(47466, "同意").build()};
        DPObject dialog = new DPObject(33931).edit().put(14057, "隐私政策").put(22454, "请阅读并同意《隐私政策》后继续使用")
                .put(9978, buttons).build();
        return ok(new DPObject(14373).edit().put(44843, !protocolAccepted.contains(phone)).put(2093, "1").put(23986, dialog).build());
    }

    private synchronized Answer acceptProtocol(Map<String, String> params) {
        String phone = tokens.get(params.get("token"));
        if (phone == null) {
            return error(401, "未登录", "请重新登录");
        }
        protocolAccepted.add(phone);
        return ok(new DPObject(0x8657).edit().put(44483, 200).build());
    }

    private synchronized Answer user(Map<String, String> params) {
        String token = params.get("token");
        String phone = tokens.get(token);
        if (phone == null) {
            return error(401, "未登录", "请重新登录");
        }
        JSONObject account = accounts.optJSONObject(phone);
        return ok(new DPObject("UserInfoConfig").edit().put("Valid", true).put("UserID", String.valueOf(Math.abs(phone.hashCode())))
                .put("UserIdentifier", "u" + phone).put("NickName", account == null ? "点评用户" : account.optString("nickName"))
                .put("FusionName", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4))
                .put("Token", token).put("NewToken", "n" + token).build());
    }

    private synchronized Answer logout(Map<String, String> params) {
        tokens.remove(params.get("token"));
        return ok(new DPObject(0x8657).edit().put(44483, 200).build());
    }

    // ---- cities (cities.json) ----

    /** The list's version as the client's store checks it: the city count, a dash, a hash. */
    public String cityVersion() {
        return places.optJSONArray("cities").length() + "-" + Math.abs(places.toString().hashCode());
    }

    /** The whole list for a client with another version; nothing to change for one that has it. */
    private Answer updateCities(Map<String, String> params) throws Exception {
        boolean current = cityVersion().equals(params.get("version"));
        return ok(new DPObject("CityListData").edit().put("Valid", true).put("Version", cityVersion())
                .put("UpdateType", current ? 0 : 2).put("Cities", current ? new DPObject[0] : cities(null)).build());
    }

    /** The other domestic cities near the given one, the hot domestic and the hot foreign ones. */
    private Answer relatedCities(Map<String, String> params) throws Exception {
        int cityId = parseInt(params.get("cityid"));
        List<DPObject> related = new ArrayList<>();
        List<DPObject> hot = new ArrayList<>();
        List<DPObject> foreign = new ArrayList<>();
        JSONArray all = places.getJSONArray("cities");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optBoolean("foreign")) {
                foreign.add(city(c, i));
            } else if (c.optBoolean("hot")) {
                hot.add(city(c, i));
            } else if (c.getInt("id") != cityId) {
                related.add(city(c, i));
            }
        }
        return ok(new DPObject(31564).edit().put(31564, related.toArray(new DPObject[0]))
                .put(8590, hot.toArray(new DPObject[0])).put(15529, foreign.toArray(new DPObject[0])).build());
    }

    private Answer cityInfo(Map<String, String> params) throws Exception {
        JSONArray all = places.getJSONArray("cities");
        int i = indexOf(all, parseInt(params.get("cityid")));
        return i < 0 ? error(404, "未找到", "没有这个城市") : ok(city(all.getJSONObject(i), i));
    }

    /** The place at the posted coordinates: the nearest city of the list, with its name as the address. */
    private Answer reverseGeocode(Map<String, String> params) throws Exception {
        double lat = Double.parseDouble(params.get("lat"));
        double lng = Double.parseDouble(params.get("lng"));
        JSONArray all = places.getJSONArray("cities");
        int nearest = 0;
        for (int i = 1; i < all.length(); i++) {
            if (distance(all.getJSONObject(i), lat, lng) < distance(all.getJSONObject(nearest), lat, lng)) {
                nearest = i;
            }
        }
        JSONObject c = all.getJSONObject(nearest);
        return ok(new DPObject(30463).edit().put(10622, lat).put(11012, lng).put(13688, lat).put(15334, lng)
                .put(11524, c.getString("name") + "附近").put(3499, city(c, nearest)).build());
    }

    private static double distance(JSONObject c, double lat, double lng) throws Exception {
        return Math.hypot(c.getDouble("lat") - lat, c.getDouble("lng") - lng);
    }

    /** The continents, each with its hot destinations and its countries. */
    public DPObject continents() throws Exception {
        JSONArray continents = places.getJSONArray("continents");
        JSONArray countries = places.getJSONArray("countries");
        DPObject[] indexes = new DPObject[continents.length()];
        for (int i = 0; i < indexes.length; i++) {
            JSONObject continent = continents.getJSONObject(i);
            List<DPObject> hot = new ArrayList<>();
            for (int h = 0; h < continent.getJSONArray("hot").length(); h++) {
                JSONObject c = find("cities", continent.getJSONArray("hot").getInt(h));
                hot.add(destination(c.getString("name"), c.getInt("id"), 0));
            }
            List<DPObject> inContinent = new ArrayList<>();
            for (int c = 0; c < countries.length(); c++) {
                JSONObject country = countries.getJSONObject(c);
                if (country.getInt("continent") == continent.getInt("id")) {
                    inContinent.add(destination(country.getString("name"), country.getInt("id"), 2));
                }
            }
            indexes[i] = new DPObject(4850).edit().put(34107, continent.getInt("id")).put(9420, continent.getString("title"))
                    .put(49051, continent.optString("tag")).put(8296, hot.toArray(new DPObject[0]))
                    .put(51755, inContinent.toArray(new DPObject[0])).put(11618, new DPObject[0]).build();
        }
        return new DPObject(30807).edit().put(40878, indexes).build();
    }

    /** A country's cities, all of them hot. */
    private Answer countryCities(Map<String, String> params) throws Exception {
        DPObject[] cities = cities(parseInt(params.get("cityid")));
        return ok(new DPObject(25227).edit().put(5540, cities).put(47843, cities).build());
    }

    /** Every city, or those of one country. */
    public DPObject[] cities(Integer country) throws Exception {
        List<DPObject> list = new ArrayList<>();
        JSONArray all = places.getJSONArray("cities");
        for (int i = 0; i < all.length(); i++) {
            if (country == null || country == all.getJSONObject(i).optInt("country")) {
                list.add(city(all.getJSONObject(i), i));
            }
        }
        return list.toArray(new DPObject[0]);
    }

    /** The position of the entry with this id, or -1. */
    private static int indexOf(JSONArray all, int id) throws Exception {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject find(String kind, int id) throws Exception {
        JSONArray all = places.getJSONArray(kind);
        int i = indexOf(all, id);
        if (i < 0) {
            throw new IllegalArgumentException(kind + " " + id);
        }
        return all.getJSONObject(i);
    }

    private static DPObject city(JSONObject c, int sortIndex) throws Exception {
        String first = c.getString("en").substring(0, 1).toUpperCase();
        return new DPObject("City").edit().put("ID", c.getInt("id")).put("Name", c.getString("name"))
                .put("EnglishName", c.getString("en")).put("FirstChar", first).put("Group", first)
                .put("Code", c.getInt("id")).put("SortIndex", sortIndex).put("IsForeign", c.optBoolean("foreign")).build();
    }

    private static DPObject destination(String name, int cityId, int type) {
        return new DPObject(5670).edit().put(31416, name).put(22827, cityId).put(36620, type).build();
    }

    // ---- helpers ----

    static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
        return params;
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A 64x64 picture of one colour, taken from the seed. */
    static byte[] png(int seed) throws IOException {
        return png(64, 64, (x, y) -> seed);
    }

    /** An RGB PNG of the size, each pixel coloured by the function (0xRRGGBB). */
    static byte[] png(int width, int height, java.util.function.IntBinaryOperator colorAt) throws IOException {
        byte[] raw = new byte[height * (width * 3 + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * (width * 3 + 1) + 1 + x * 3;
                int color = colorAt.applyAsInt(x, y);
                raw[i] = (byte) (color >> 16);
                raw[i + 1] = (byte) (color >> 8);
                raw[i + 2] = (byte) color;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }
}
