/*
 * Wraps each call the app makes to its backend as a static method that builds a JSON payload,
 * sends it and turns the reply into an entity. Every method except uploadPic passes its payload
 * through getRequestData. That method nests the payload under "data" beside a shared "common"
 * block of platform, channel, version and device identifiers, then encodes the whole object as
 * UTF-8 bytes for HttpConnects.getData. Replies come back through an anonymous PinResponseParser
 * that maps the reply object to an entity class with Gson, and the caller casts HttpResult.data to
 * that type. The typed newXxxTopic methods only build the type-specific "extraInfo" object and
 * then defer to newTopic, while the load methods post a subject id and differ in the class the
 * reply is mapped into.
 */
package com.jalralor.quanmi.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalralor.lib.app.PinApplication;
import com.jalralor.lib.image.ImageUtils;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpConnects;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.exception.DataException;
import com.jalralor.lib.network.parser.PinResponseParser;
import com.jalralor.lib.utils.PinUUID;
import com.jalralor.quanmi.entity.ActionExtraInfo;
import com.jalralor.quanmi.entity.BallotExtraInfo;
import com.jalralor.quanmi.entity.ExtraInfo;
import com.jalralor.quanmi.entity.FaceWallInfo;
import com.jalralor.quanmi.entity.HostInfo;
import com.jalralor.quanmi.entity.IdeaExtraInfo;
import com.jalralor.quanmi.entity.PlazaInfo;
import com.jalralor.quanmi.entity.ProdInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.entity.ShowExtraInfo;
import com.jalralor.quanmi.entity.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {

    /**
     * The server address; the JVM system property "quanmi.server" replaces it (runs and tests).
     */
    public static final String URL_DATA_BASE = System.getProperty("quanmi.server",
            "https://api.sample-app.example");

    /**
     * Page size sent as "count" by requestPlazaInfos and requestHostInfos, next to the start
     * offset chosen by the caller.
     */
    public static final int ITEM_COUNT = 20;
    private static final String PLATFORM_ANDROID = "1";
    private static final String URL_UPLOAD = "/upload";
    private static final String URL_FACEWALLS = "/facewalls";
    private static final String URL_USER_INFO = "/userInfo";
    private static final String URL_SUBJECT_NEW = "/subject/new";
    private static final String URL_SUBJECT_MY = "/subject/my";
    private static final String URL_SUBJECT_DELETE = "/subject/delete";
    private static final String URL_SUBJECT_DISCOVERY = "/subject/discovery";
    private static final String URL_SUBJECT_LOAD = "/subject/load";
    private static final String URL_SHARE_CALLBACK = "/share/callback";

    /**
     * Common block is built on the first request and then reused for every later one, so channel,
     * version and identifiers are read once per process; all access to it goes through the
     * synchronized getRequestData.
     */
    private static JSONObject sCommonInfo = null;

    /**
     * Synchronized so that two threads making their first request cannot both see null and build
     * the block twice, and so that no request serializes the shared object while it is still being
     * filled. Passing null as data leaves the "data" key out entirely, because org.json's put
     * removes a key whose value is null.
     */
    private static synchronized byte[] getRequestData(JSONObject data) throws DataException {
        try {
            if (sCommonInfo == null) {
                sCommonInfo = new JSONObject();
                sCommonInfo.put("platform", PLATFORM_ANDROID);
                sCommonInfo.put("channel", String.valueOf(PinApplication.getApp().getChannelName()));
                sCommonInfo.put("version", PinApplication.getApp().getVersionName());
                // Token and uuid both come from the same PinUUID.get call on the application, so
                // the server receives one identifier under two keys.
                sCommonInfo.put("token", PinUUID.get(PinApplication.getApp()));
                sCommonInfo.put("uuid", PinUUID.get(PinApplication.getApp()));
            }

            JSONObject json = new JSONObject();
            json.put("common", sCommonInfo);
            json.put("data", data);
            // only the payload is logged, the common part carries the token
            Logger.d(String.valueOf(data));

            // Java requires every platform to support UTF-8, so the encoding branch below should
            // not be reached in practice.
            return json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            // A JSON failure becomes an unchecked IllegalArgumentException, so it passes through
            // each caller's throws IOException clause rather than being reported as a network
            // error.
            throw new IllegalArgumentException("getRequestData createJson failed");
        } catch (UnsupportedEncodingException e) {
            throw new DataException(e);
        }
    }

    /**
     * Sends only the common block, with no payload, and maps the whole reply object to UserInfo.
     */
    public static UserInfo requestUserInfo() throws IOException {
        byte[] requestData = getRequestData(null);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_USER_INFO,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        return new Gson().fromJson(jsonObj.toString(), UserInfo.class);
                    }
                });
        return (UserInfo) result.data;
    }

    public static String uploadPic(String filePath) throws IOException {
        byte[] data = ImageUtils.getShrinkedImage(filePath.substring("file://".length()));
        // The shrunken image bytes are posted as the body itself, without the common JSON
        // envelope, and no response parser is supplied.
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_UPLOAD, data,
                false, null);
        // The cast holds only if the reply is left as a JSONObject when no parser is given;
        // optString returns "" rather than null when "url" is absent.
        JSONObject jsonObj = (JSONObject) result.data;
        return jsonObj.optString("url");
    }

    /**
     * Shared path for every new topic: copies the common topic fields into the payload, attaches
     * the type-specific object built by the caller under "extraInfo", and maps the reply to
     * ShareInfo.
     */
    public static ShareInfo newTopic(ExtraInfo topic, JSONObject extra) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("type", topic.type);
            data.put("title", topic.title);
            data.put("content", topic.content);
            // A null image list omits the "images" key, while an empty list is sent as []; URLs
            // keep their list order.
            if (topic.images != null) {
                JSONArray array = new JSONArray();
                for (String url : topic.images) {
                    array.put(url);
                }
                data.put("images", array);
            }
            data.put("isReply", topic.isReply);
            data.put("isSafe", topic.isSafe);
            // Any of these values that is a null reference is dropped from the payload by put
            // instead of being sent as JSON null.
            data.put("question", topic.question);
            data.put("answer", topic.answer);
            data.put("isPublic", topic.isPublic);
            data.put("isEnd", topic.isEnd);
            data.put("endTime", topic.endTime);
            data.put("extraInfo", extra);
        } catch (JSONException e) {
            throw new IllegalArgumentException("newTopic createJson failed");
        }
        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SUBJECT_NEW,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        return new Gson().fromJson(jsonObj.toString(), ShareInfo.class);
                    }
                });
        return (ShareInfo) result.data;
    }

    /**
     * Options are copied in index order. isMultiple is sent whenever extraInfo exists, even
     * without options. A null extraInfo sends an empty "extraInfo" object.
     */
    public static ShareInfo newIdeaTopic(IdeaExtraInfo topic) throws IOException {
        JSONObject extra = new JSONObject();
        try {
            if (topic.extraInfo != null) {
                if (topic.extraInfo.options != null) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < topic.extraInfo.options.length; i++) {
                        array.put(topic.extraInfo.options[i]);
                    }
                    extra.put("options", array);
                }
                extra.put("isMultiple", topic.extraInfo.isMultiple);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("newIdeaTopic createJson failed");
        }

        return newTopic(topic, extra);
    }

    /**
     * When extraInfo exists, "prods" is always sent, as [] if there are no prods. Each entry
     * carries only title and amount, so no other ProdInfo field reaches the server.
     */
    public static ShareInfo newBallotTopic(BallotExtraInfo topic) throws IOException {
        JSONObject extra = new JSONObject();
        try {
            if (topic.extraInfo != null) {
                JSONArray array = new JSONArray();
                if (topic.extraInfo.prods != null) {
                    for (ProdInfo prod : topic.extraInfo.prods) {
                        JSONObject prodJson = new JSONObject();
                        prodJson.put("title", prod.title);
                        prodJson.put("amount", prod.amount);
                        array.put(prodJson);
                    }
                }
                extra.put("prods", array);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("newBallotTopic createJson failed");
        }

        return newTopic(topic, extra);
    }

    /**
     * Copies the six event fields one to one; a null extraInfo leaves extra empty, so the topic is
     * created with "extraInfo": {}.
     */
    public static ShareInfo newActionTopic(ActionExtraInfo topic) throws IOException {
        JSONObject extra = new JSONObject();
        try {
            if (topic.extraInfo != null) {
                extra.put("startAt", topic.extraInfo.startAt);
                extra.put("endAt", topic.extraInfo.endAt);
                extra.put("address", topic.extraInfo.address);
                extra.put("lat", topic.extraInfo.lat);
                extra.put("lng", topic.extraInfo.lng);
                extra.put("limit", topic.extraInfo.limit);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("newActionTopic createJson failed");
        }

        return newTopic(topic, extra);
    }

    /**
     * Only shape and background are sent; with no extraInfo the payload carries an empty object.
     */
    public static ShareInfo newShowTopic(ShowExtraInfo topic) throws IOException {
        JSONObject extra = new JSONObject();
        try {
            if (topic.extraInfo != null) {
                extra.put("shape", topic.extraInfo.shape);
                extra.put("background", topic.extraInfo.background);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("newShowTopic createJson failed");
        }

        return newTopic(topic, extra);
    }

    /**
     * Asks for one page of ITEM_COUNT subjects starting at offset start, narrowed by filter and
     * type.
     */
    public static List<PlazaInfo> requestPlazaInfos(int filter, int type, int start) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("filter", filter);
            data.put("type", type);
            data.put("start", start);
            data.put("count", ITEM_COUNT);
        } catch (JSONException e) {
            throw new IllegalArgumentException("requestPlazaInfos createJson failed");
        }

        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SUBJECT_DISCOVERY,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        // A reply without "subjectList" is parsed as "[]", so callers get an empty
                        // list rather than null and need no null check.
                        JSONArray array = jsonObj.optJSONArray("subjectList");
                        // The anonymous TypeToken subclass keeps the generic element type at run
                        // time, so Gson builds PlazaInfo objects instead of generic maps.
                        Type type = new TypeToken<List<PlazaInfo>>() {
                        }.getType();
                        return new Gson().fromJson(array == null ? "[]" : array.toString(), type);
                    }
                });
        // Unchecked cast that relies on the parser above having produced the list.
        return (List<PlazaInfo>) result.data;
    }

    /**
     * Same paging scheme as requestPlazaInfos against the /subject/my endpoint, without filter or
     * type.
     */
    public static List<HostInfo> requestHostInfos(int start) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("start", start);
            data.put("count", ITEM_COUNT);
        } catch (JSONException e) {
            throw new IllegalArgumentException("requestHostInfos createJson failed");
        }

        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SUBJECT_MY,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        JSONArray array = jsonObj.optJSONArray("subjectList");
                        Type type = new TypeToken<List<HostInfo>>() {
                        }.getType();
                        // As in requestPlazaInfos, a missing "subjectList" yields an empty list,
                        // and the TypeToken keeps HostInfo as the element type.
                        return new Gson().fromJson(array == null ? "[]" : array.toString(), type);
                    }
                });
        return (List<HostInfo>) result.data;
    }

    /**
     * No parser is passed and the returned HttpResult is ignored, so a caller learns of a failed
     * delete only through an exception thrown by getData.
     */
    public static void deleteTopic(long subjectId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("subjectId", subjectId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("deleteTopic createJson failed");
        }

        byte[] requestData = getRequestData(data);
        HttpConnects.getData(URL_DATA_BASE + URL_SUBJECT_DELETE, requestData,
                null);
    }

    /**
     * One of five loaders that post the same {"subjectId": id} body to /subject/load. They differ
     * only in the class the reply is mapped into, so the caller picks the method that matches the
     * subject's type. Gson fills matching fields and ignores unknown ones, so a mismatched choice
     * yields an object with unset fields rather than an error.
     */
    public static IdeaExtraInfo requestIdeaInfo(long subjectId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("subjectId", subjectId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("requestIdeaInfo createJson failed");
        }

        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SUBJECT_LOAD,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        return new Gson().fromJson(jsonObj.toString(), IdeaExtraInfo.class);
                    }
                });
        return (IdeaExtraInfo) result.data;
    }

    public static BallotExtraInfo requestBallotInfo(long subjectId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("subjectId", subjectId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("requestBallotInfo createJson failed");
        }

        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SUBJECT_LOAD,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        return new Gson().fromJson(jsonObj.toString(), BallotExtraInfo.class);
                    }
                });
        return (BallotExtraInfo) result.data;
    }

    public static ActionExtraInfo requestActionInfo(long subjectId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("subjectId", subjectId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("requestActionInfo createJson failed");
        }

        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SUBJECT_LOAD,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        return new Gson().fromJson(jsonObj.toString(), ActionExtraInfo.class);
                    }
                });
        return (ActionExtraInfo) result.data;
    }

    /**
     * Maps the reply to the base ExtraInfo, so only the common topic fields such as type, title
     * and content are filled.
     */
    public static ExtraInfo requestExtraInfo(long subjectId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("subjectId", subjectId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("requestExtraInfo createJson failed");
        }

        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SUBJECT_LOAD,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        return new Gson().fromJson(jsonObj.toString(), ExtraInfo.class);
                    }
                });
        return (ExtraInfo) result.data;
    }

    public static ShowExtraInfo requestShowInfo(long subjectId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("subjectId", subjectId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("requestShowInfo createJson failed");
        }

        byte[] requestData = getRequestData(data);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_SUBJECT_LOAD,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        return new Gson().fromJson(jsonObj.toString(), ShowExtraInfo.class);
                    }
                });
        return (ShowExtraInfo) result.data;
    }

    /**
     * Like requestUserInfo, sends only the common block and maps the whole reply to FaceWallInfo.
     */
    public static FaceWallInfo requestFaceWalls() throws IOException {
        byte[] requestData = getRequestData(null);
        HttpResult result = HttpConnects.getData(URL_DATA_BASE + URL_FACEWALLS,
                requestData, new PinResponseParser() {
                    @Override
                    public Object parseData(Object object) {
                        JSONObject jsonObj = (JSONObject) object;
                        return new Gson().fromJson(jsonObj.toString(), FaceWallInfo.class);
                    }
                });
        return (FaceWallInfo) result.data;
    }

    /**
     * Returns the raw HttpResult with no parser attached, leaving the caller to read result.data
     * itself.
     */
    public static HttpResult share(long subjectId) throws IOException {
        JSONObject data = new JSONObject();
        try {
            data.put("subjectId", subjectId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("requestShowInfo createJson failed");
        }

        byte[] requestData = getRequestData(data);
        return HttpConnects.getData(URL_DATA_BASE + URL_SHARE_CALLBACK, requestData, null);
    }
}
