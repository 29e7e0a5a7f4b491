/*
 * Stands in for the app's server (Server.URL_DATA_BASE) on this machine: an HTTP server on a free
 * loopback port that keeps users, topics and images in memory. It answers the app's POST requests
 * (AES-encrypted JSON {"common":{...},"data":{...}}; /upload takes raw JPEG bytes) with
 * AES-encrypted JSON {"status","text","data"}, and serves the pages the app opens: each topic's
 * share page (/s/<id>), the app's page (/), the suggestion page (/suggest), the map page (/map)
 * and the images (/images/..., a "!..." suffix is ignored).
 */
package com.jalralor.quanmi.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalralor.lib.network.AESCoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class QuanMiServer {

    private static final String[] TYPE_NAMES = {"", "创意", "照片", "", "波点", "活动", "秀"};
    private static final String APP_TEXT = "圈蜜：发起创意、波点、活动和秀，邀请朋友一起参与。";

    private static final Gson GSON = new Gson();
    private static HttpServer sServer;
    private static String sBase;
    /** Images served under /images/ by file name: the generated ones and the uploads. */
    private static final Map<String, byte[]> sImages = new HashMap<String, byte[]>();
    /** User ids by token, given out in order of first /userInfo. */
    private static final Map<String, Integer> sUsers = new HashMap<String, Integer>();
    /** Topics by subject id; ids grow, so the last one is the newest. */
    private static final TreeMap<Long, Topic> sTopics = new TreeMap<Long, Topic>();
    private static final List<String> sSuggestions = new ArrayList<String>();
    private static JsonObject sFaceWalls;
    private static int sUploads;
    private static long sLastId;

    private static class Topic {
        long id, createOn;
        String owner;
        /** The data of /subject/new as sent; /subject/load answers it. */
        JsonObject data;
        int replyCount, joinCount, shareCount;
        List<String> replies = new ArrayList<String>();
    }

    /** An answer with a status other than 200; its message is the text the app shows. */
    private static class ApiError extends Exception {
        final int status;

        ApiError(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    /** Starts a server with empty memory on a free loopback port; returns its base URL. */
    public static synchronized String start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        sBase = "http://127.0.0.1:" + sServer.getAddress().getPort();
        sImages.clear();
        sUsers.clear();
        sTopics.clear();
        sSuggestions.clear();
        sUploads = 0;
        sLastId = 0;
        sImages.put("icon.png", png(96, 0, new Color(0xFF8A00)));
        sFaceWalls = json("shapes", faceWalls("shape", new Color(0xFFFFFF), new Color(0xFFE040), new Color(0xFF6090)),
                "backgrounds", faceWalls("background", new Color(0x3070D0), new Color(0x30A050), new Color(0x503080)));
        sServer.createContext("/", QuanMiServer::handle);
        sServer.start();
        return sBase;
    }

    public static synchronized void stop() {
        sServer.stop(0);
        sServer = null;
    }

    /** Shapes are figures (circle, square, triangle) on transparency, backgrounds plain colours. */
    private static JsonArray faceWalls(String kind, Color... colors) throws IOException {
        JsonArray array = new JsonArray();
        for (int i = 0; i < colors.length; i++) {
            String name = kind + (i + 1);
            int figure = kind.equals("shape") ? i : -1;
            sImages.put(name + ".png", png(240, figure, colors[i]));
            sImages.put(name + "_icon.png", png(60, figure, colors[i]));
            array.add(json("id", i + 1, "image", sBase + "/images/" + name + ".png",
                    "icon", sBase + "/images/" + name + "_icon.png"));
        }
        return array;
    }

    private static byte[] png(int size, int figure, Color color) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        if (figure == 0) {
            g.fillOval(size / 8, size / 8, size * 3 / 4, size * 3 / 4);
        } else if (figure == 1) {
            g.fillRect(size / 6, size / 6, size * 2 / 3, size * 2 / 3);
        } else if (figure == 2) {
            g.fillPolygon(new int[]{size / 2, size * 7 / 8, size / 8}, new int[]{size / 8, size * 7 / 8, size * 7 / 8}, 3);
        } else {
            g.fillRect(0, 0, size, size);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length()).split("!")[0];
            byte[] image = sImages.get(name);
            if (image == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
            }
        } else if ("GET".equals(ex.getRequestMethod()) || path.startsWith("/s/") || path.equals("/suggest")) {
            String query = ex.getRequestURI().getRawQuery();
            page(ex, path, params((query == null ? "" : query) + "&" + body.toString("UTF-8")));
        } else {
            send(ex, 200, "application/octet-stream", AESCoder.encrypt(answer(path, body.toByteArray())));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The answer JSON with non-ASCII as JSON escapes, so any charset the app decodes with reads it. */
    private static byte[] answer(String path, byte[] body) {
        JsonObject reply;
        try {
            reply = json("status", 200, "text", "ok", "data", path.equals("/upload") ? upload(body) : api(path, body));
        } catch (ApiError e) {
            reply = json("status", e.status, "text", e.getMessage());
        } catch (Exception e) {
            reply = json("status", 400, "text", "请求无法识别");
        }
        StringBuilder json = new StringBuilder();
        for (char c : reply.toString().toCharArray()) {
            json.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return json.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static JsonElement upload(byte[] jpeg) {
        String name = ++sUploads + ".jpg";
        sImages.put(name, jpeg);
        return json("url", sBase + "/images/" + name);
    }

    private static JsonElement api(String path, byte[] body) throws Exception {
        JsonObject request = JsonParser.parseString(new String(AESCoder.decrypt(body), StandardCharsets.UTF_8)).getAsJsonObject();
        String token = request.getAsJsonObject("common").get("token").getAsString();
        JsonObject data = request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
        switch (path) {
            case "/userInfo":
                return userInfo(token);
            case "/facewalls":
                return sFaceWalls;
            case "/subject/new":
                return newTopic(token, data);
            case "/subject/my":
                return list(token, data);
            case "/subject/discovery":
                return list(null, data);
            case "/subject/load":
                return topic(data).data;
            case "/subject/delete":
                Topic topic = topic(data);
                if (!topic.owner.equals(token)) {
                    throw new ApiError(403, "不能删除别人的话题");
                }
                sTopics.remove(topic.id);
                return null;
            case "/share/callback":
                topic(data).shareCount++;
                return null;
            default:
                throw new ApiError(404, "接口不存在");
        }
    }

    private static JsonElement userInfo(String token) {
        Integer userId = sUsers.get(token);
        if (userId == null) {
            userId = sUsers.size() + 1;
            sUsers.put(token, userId);
        }
        JsonObject share = json("title", "圈蜜", "icon", sBase + "/images/icon.png", "content", APP_TEXT,
                "shareUrl", sBase + "/");
        // 7919 is prime to 900000, so users 1..900000 get different six-digit codes
        return json("userId", userId, "verifyCode", 100000 + userId * 7919L % 900000, "shareInfo", share,
                "weiboShareContent", APP_TEXT + " " + sBase + "/", "msgShareContent", APP_TEXT + " " + sBase + "/");
    }

    private static JsonElement newTopic(String token, JsonObject data) {
        Topic topic = new Topic();
        topic.id = ++sLastId;
        topic.owner = token;
        topic.createOn = System.currentTimeMillis();
        topic.data = data;
        sTopics.put(topic.id, topic);
        return json("title", str(data, "title"), "icon", icon(topic), "content", str(data, "content"),
                "shareUrl", sBase + "/s/" + topic.id, "subjectId", topic.id);
    }

    /**
     * The owner's topics newest first, or (owner null) the public ones of data's type (0 = all)
     * ordered by data's filter: 1 most replied, 2 most joined, 3 newest; then the page
     * [start, start + count).
     */
    private static JsonElement list(String owner, JsonObject data) {
        List<Topic> topics = new ArrayList<Topic>();
        for (Topic topic : sTopics.descendingMap().values()) {
            if (owner != null ? owner.equals(topic.owner) : num(topic.data, "isPublic") == 1
                    && (data.get("type").getAsInt() == 0 || num(topic.data, "type") == data.get("type").getAsInt())) {
                topics.add(topic);
            }
        }
        int filter = owner != null ? 3 : data.get("filter").getAsInt();
        if (filter != 3) {
            topics.sort((a, b) -> filter == 1 ? b.replyCount - a.replyCount : b.joinCount - a.joinCount);
        }
        int end = Math.min(topics.size(), data.get("start").getAsInt() + data.get("count").getAsInt());
        JsonArray rows = new JsonArray();
        for (Topic topic : topics.subList(Math.min(data.get("start").getAsInt(), end), end)) {
            rows.add(json("type", num(topic.data, "type"), "title", str(topic.data, "title"), "subjectId", topic.id,
                    "content", str(topic.data, "content"), "shareIcon", icon(topic), "url", sBase + "/s/" + topic.id,
                    "images", topic.data.has("images") ? topic.data.get("images") : new JsonArray(),
                    "replyCount", topic.replyCount, "joinCount", topic.joinCount, "createOn", time(topic.createOn)));
        }
        return json("subjectList", rows);
    }

    /** A JSON object of the given key, value pairs; null values are left out. */
    private static JsonObject json(Object... pairs) {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return GSON.toJsonTree(map).getAsJsonObject();
    }

    private static Topic topic(JsonObject data) throws ApiError {
        Topic topic = sTopics.get(data.get("subjectId").getAsLong());
        if (topic == null) {
            throw new ApiError(404, "话题不存在");
        }
        return topic;
    }

    private static String icon(Topic topic) {
        JsonArray images = topic.data.has("images") ? topic.data.getAsJsonArray("images") : new JsonArray();
        return images.size() > 0 ? images.get(0).getAsString() : sBase + "/images/icon.png";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    private static Map<String, String> params(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return params;
    }

    private static void page(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        String html;
        Topic topic = path.matches("/s/\\d+") ? sTopics.get(Long.parseLong(path.substring(3))) : null;
        if (topic != null) {
            html = topicPage(topic, params);
        } else if (path.equals("/")) {
            html = html("圈蜜", "<h1>圈蜜</h1><p>" + APP_TEXT + "</p>");
        } else if (path.equals("/suggest")) {
            String text = params.get("text");
            if (text != null && !text.trim().isEmpty()) {
                sSuggestions.add(text.trim());
            }
            html = html("意见反馈", "<h1>意见反馈</h1><form method=\"post\">"
                    + "<textarea name=\"text\" rows=\"6\" style=\"width:100%\" placeholder=\"写下你的建议\"></textarea>"
                    + "<button>提交</button></form>" + items(sSuggestions));
        } else if (path.equals("/map")) {
            html = html("地图", "<h1>地图</h1><p>这里是地图页的占位：本机的服务没有地图数据，请在活动中直接填写地址。</p>");
        } else {
            send(ex, 404, "text/html; charset=utf-8", html("页面不存在", "<p>页面不存在</p>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A protected topic (isSafe 1) asks its question first; the right answer opens it. The open
     * page takes "join" (until the end time or the action's limit) and replies, which the
     * discovery order counts.
     */
    private static String topicPage(Topic topic, Map<String, String> params) {
        JsonObject d = topic.data;
        String title = str(d, "title");
        String answer = params.containsKey("answer") ? params.get("answer") : "";
        StringBuilder b = new StringBuilder("<h1>" + esc(title) + "</h1><p>"
                + TYPE_NAMES[(int) num(d, "type")] + " · " + time(topic.createOn) + "</p>");
        if (num(d, "isSafe") == 1 && !answer.equals(str(d, "answer"))) {
            b.append("<form method=\"get\"><p>").append(esc(str(d, "question")))
                    .append("</p><input name=\"answer\"><button>进入</button></form>");
            return html(title, b.toString());
        }
        JsonObject extra = d.has("extraInfo") ? d.getAsJsonObject("extraInfo") : new JsonObject();
        String notice = "";
        if ("join".equals(params.get("action"))) {
            if (num(d, "isEnd") == 1 && num(d, "endTime") < System.currentTimeMillis()) {
                notice = "已经截止";
            } else if (num(extra, "limit") > 0 && topic.joinCount >= num(extra, "limit")) {
                notice = "人数已满";
            } else {
                topic.joinCount++;
                notice = "参与成功";
            }
        }
        String reply = params.get("reply");
        if ("reply".equals(params.get("action")) && !reply.trim().isEmpty()) {
            topic.replies.add(reply.trim());
            topic.replyCount++;
        }
        b.append("<p>").append(esc(str(d, "content"))).append("</p>");
        if (d.has("images")) {
            for (JsonElement image : d.getAsJsonArray("images")) {
                b.append("<img src=\"").append(esc(image.getAsString())).append("\" style=\"max-width:100%\"><br>");
            }
        }
        b.append("<ul>");
        if (extra.has("options")) {
            for (JsonElement option : extra.getAsJsonArray("options")) {
                b.append("<li>").append(esc(option.getAsString()));
            }
            b.append("<li>").append(num(extra, "isMultiple") == 1 ? "可多选" : "单选");
        }
        if (extra.has("prods")) {
            for (JsonElement prod : extra.getAsJsonArray("prods")) {
                b.append("<li>").append(esc(str(prod.getAsJsonObject(), "title"))).append(" × ")
                        .append(num(prod.getAsJsonObject(), "amount"));
            }
        }
        if (extra.has("startAt")) {
            b.append("<li>时间：").append(time(num(extra, "startAt"))).append(" 至 ").append(time(num(extra, "endAt")))
                    .append("<li>地点：").append(esc(str(extra, "address")))
                    .append("<li>人数：").append(num(extra, "limit") > 0 ? "限 " + num(extra, "limit") + " 人" : "不限");
        }
        if (extra.has("shape")) {
            b.append("<li><div style=\"position:relative;width:240px;height:240px\">")
                    .append("<img src=\"").append(sBase).append("/images/background").append(num(extra, "background"))
                    .append(".png\"><img src=\"").append(sBase).append("/images/shape").append(num(extra, "shape"))
                    .append(".png\" style=\"position:absolute;left:0;top:0\"></div>");
        }
        if (num(d, "isEnd") == 1) {
            b.append("<li>截止：").append(time(num(d, "endTime")));
        }
        b.append("</ul><p>参与 ").append(topic.joinCount).append(" · 回复 ").append(topic.replyCount)
                .append(" · 分享 ").append(topic.shareCount).append(" ").append(notice).append("</p>");
        b.append("<form method=\"post\"><input type=\"hidden\" name=\"answer\" value=\"").append(esc(answer))
                .append("\"><button name=\"action\" value=\"join\">参与</button> <input name=\"reply\" placeholder=\"说点什么\">")
                .append("<button name=\"action\" value=\"reply\">回复</button></form>");
        return html(title, b.append(items(topic.replies)).toString());
    }

    private static String items(List<String> texts) {
        StringBuilder b = new StringBuilder("<ul>");
        for (String text : texts) {
            b.append("<li>").append(esc(text));
        }
        return b.append("</ul>").toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
