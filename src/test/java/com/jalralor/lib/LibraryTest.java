/*
 * Robolectric tests of the library layer: manifest values and log appenders, the HTTP helpers
 * against the loopback test server that TestSupport starts once per JVM, request-building rules,
 * the JSON response parser, image shrinking, toasts and the base list adapter. Tests that need
 * files or a second server make their own in a temporary folder or on a free port. Several
 * assertions pin exact formats, such as log line endings and JPEG output, so changing those
 * formats means changing these checks too.
 */
package com.jalralor.lib;

import static com.jalralor.quanmi.TestSupport.lastToast;
import static com.jalralor.quanmi.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;

import com.jalralor.lib.app.PinApplication;
import com.jalralor.lib.image.ImageUtils;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.log.PinFileCat;
import com.jalralor.lib.network.AESCoder;
import com.jalralor.lib.network.HttpConnects;
import com.jalralor.lib.network.HttpResult;
import com.jalralor.lib.network.PinHttpConnection;
import com.jalralor.lib.network.PinMap;
import com.jalralor.lib.network.PinRequest;
import com.jalralor.lib.network.PinRequest.RequestMethod;
import com.jalralor.lib.network.PinResponse;
import com.jalralor.lib.network.exception.DataException;
import com.jalralor.lib.network.exception.HttpException;
import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.lib.network.parser.DefaultResponseParser;
import com.jalralor.lib.network.parser.PinResponseParser;
import com.jalralor.lib.ui.adapter.PinBaseAdapter;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.quanmi.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The token is pasted into the JSON unescaped, so it must hold no quote or backslash.
	 */
	private static byte[] common(String token) throws Exception {
		return ("{\"common\":{\"token\":\"" + token + "\"}}").getBytes("UTF-8");
	}

	@Test
	public void appReadsManifestAndLogsToLogcatAndFile() throws Exception {
		PinApplication app = (PinApplication) RuntimeEnvironment.getApplication();
		assertTrue(PinApplication.isDebug());
		assertEquals("official", app.getChannelName());
		assertEquals("1.0.0", app.getVersionName());

		File file = tmp.newFile("app.log");
		// A file appender is added beside logcat; ShadowLog records what reaches android.util.Log,
		// so both outputs can be checked from one pair of calls.
		Logger.add_appender(new PinFileCat(file.getPath()));
		Logger.e("LibraryTest", "boom", new IllegalStateException("why"));
		Logger.i("LibraryTest", "info line");
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("LibraryTest").get(0);
		assertEquals(Log.ERROR, item.type);
		assertEquals("boom", item.msg);
		assertEquals("why", item.throwable.getMessage());
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The two lines end differently in the file: the error message ends in a bare newline
		// ahead of its stack trace, while the info line ends in CR LF, and both are asserted as
		// written.
		assertTrue(text, text.contains(" boom\n") && text.contains("IllegalStateException: why"));
		assertTrue(text, text.contains(" info line\r\n"));

		// a manifest without meta-data still starts
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		// onCreate runs a second time on the same application; the check reads the newest JALRALOR
		// line, the one this second start wrote.
		app.onCreate();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JALRALOR");
		assertTrue(logs.get(logs.size() - 1).msg.endsWith(" started. ------"));
	}

	@Test
	public void httpConnectsRoundTripThroughTheServer() throws Exception {
		// The share link must begin with this server's address, and verifyCode must be exactly six
		// digits, so 12345 or 1234567 would fail.
		HttpResult result = HttpConnects.getData(server() + "/userInfo", common("lib-user"), null);
		assertEquals(200, result.code);
		JSONObject user = (JSONObject) result.data;
		assertTrue(String.valueOf(user.getInt("verifyCode")).matches("\\d{6}"));
		assertTrue(user.getJSONObject("shareInfo").getString("shareUrl").startsWith(server()));

		PinResponse icon = PinHttpConnection.httpDownloadFile(null,
				PinRequest.newHttpRequest(server() + "/images/icon.png", RequestMethod.GET, null));
		// Decoding the bytes to a 96-pixel-wide bitmap shows the download came back whole and
		// unaltered.
		assertEquals(96, BitmapFactory.decodeByteArray(icon.getData(), 0, icon.getData().length).getWidth());
		try {
			// A missing file must surface as HttpException rather than as empty data.
			PinHttpConnection.httpDownloadFile(null,
					PinRequest.newHttpRequest(server() + "/images/none.png", RequestMethod.GET, null));
			fail();
		} catch (HttpException e) {
			// 404
		}
	}

	@Test
	public void requestRules() throws Exception {
		try {
			PinRequest.newHttpRequest(null, RequestMethod.GET, null);
			fail();
		} catch (IllegalArgumentException e) {
			// no url
		}
		try {
			PinRequest.newHttpRequest(server(), RequestMethod.POST, null);
			fail();
		} catch (IllegalArgumentException e) {
			// POST without body
		}

		// The expected list shows each header name keeps one entry in its first place with the
		// last value set, and that setCookie and a lowercase cookie header end as a single entry.
		PinRequest headed = PinRequest.newHttpRequest(server(), RequestMethod.GET, null);
		headed.addRequestHeader("X-Token", "1");
		headed.setCookie("a=1");
		headed.addRequestHeader("X-Token", "2");
		headed.addRequestHeader("cookie", "a=2");
		// headers is private, so it is read by reflection; renaming that field breaks this test.
		Field field = PinRequest.class.getDeclaredField("headers");
		field.setAccessible(true);
		List<String> headers = new ArrayList<String>();
		for (Object pair : (List<?>) field.get(headed)) {
			headers.add(((PinMap<?, ?>) pair).key + "=" + ((PinMap<?, ?>) pair).value);
		}
		assertEquals(Arrays.asList("X-Token=2", "cookie=a=2"), headers);

		// a GET with a body goes as POST, with the body as it was given
		byte[] body = AESCoder.encrypt(common("lib-get"));
		PinRequest get = PinRequest.newHttpRequest(server() + "/userInfo", RequestMethod.GET, body);
		// The caller's array is zeroed after the request is built; the reply can only be 200 if
		// the request kept the bytes it was given.
		Arrays.fill(body, (byte) 0);
		PinResponse response = PinHttpConnection.httpDownloadFile(null, get);
		// Replies from this endpoint are AES bodies, so they decrypt with the same AESCoder before
		// parsing.
		JSONObject reply = new JSONObject(new String(AESCoder.decrypt(response.getData()), "UTF-8"));
		assertEquals(200, reply.getInt("status"));

		// a Content-Type the caller gives is the one sent
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			byte[] type = exchange.getRequestHeaders().getFirst("Content-Type").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, type.length);
			exchange.getResponseBody().write(type);
			exchange.close();
		});
		echo.start();
		try {
			PinRequest typed = PinRequest.newHttpRequest("http://127.0.0.1:" + echo.getAddress().getPort() + "/",
					RequestMethod.POST, "{}".getBytes("UTF-8"));
			typed.addRequestHeader("Content-Type", "application/json");
			assertEquals("application/json", new String(PinHttpConnection.httpDownloadFile(null, typed).getData(), "UTF-8"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server holding its port.
			echo.stop(0);
		}
	}

	@Test
	public void parserBranches() throws Exception {
		DefaultResponseParser parser = new DefaultResponseParser();
		// With status 200, the text becomes the message and data the result; a missing data key
		// and an empty-string data both give null.
		HttpResult ok = parser.parse("{\"status\":200,\"text\":\"ok\",\"data\":{\"url\":\"u\"}}".getBytes());
		assertEquals("u", ((JSONObject) ok.data).getString("url"));
		assertEquals("ok", ok.message);
		assertNull(parser.parse("{\"status\":200,\"text\":\"ok\"}".getBytes()).data);
		assertNull(parser.parse("{\"status\":200,\"data\":\"\"}".getBytes()).data);
		// A status other than 200, and no status at all, both raise ServerException carrying the
		// text as its message.
		for (String bad : new String[] { "{\"status\":403,\"text\":\"denied\"}", "{\"text\":\"denied\"}" }) {
			try {
				parser.parse(bad.getBytes());
				fail(bad);
			} catch (ServerException e) {
				assertEquals("denied", e.getMessage());
			}
		}
		try {
			parser.parse("<html>".getBytes());
			fail();
		} catch (DataException e) {
			// not JSON
		}
		try {
			// The subclass casts a JSON array to JSONObject; the resulting ClassCastException must
			// come out of parse as DataException.
			new PinResponseParser() {
				@Override
				public Object parseData(Object data) {
					return (JSONObject) data;
				}
			}.parse("{\"status\":200,\"data\":[1]}".getBytes());
			fail();
		} catch (DataException e) {
			// data of another shape
		}
	}

	/**
	 * Writes a solid-colour bitmap of the given size and format to a temporary file, then returns
	 * what getShrinkedImage makes of that path.
	 */
	private byte[] shrink(int width, int height, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF30A050);
		File file = tmp.newFile();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(format, 90, out);
		out.close();
		return ImageUtils.getShrinkedImage(file.getPath());
	}

	@Test
	public void shrinkHalvesOnlyImagesThreeTimesTheLimitOnTheShorterSide() throws Exception {
		// A shorter side of 1800 reaches the threshold, so both sides halve: 1800 by 3000 becomes
		// 900 by 1500.
		byte[] large = shrink(1800, 3000, Bitmap.CompressFormat.JPEG);
		Bitmap half = BitmapFactory.decodeByteArray(large, 0, large.length);
		assertEquals(900, half.getWidth());
		assertEquals(1500, half.getHeight());
		// One pixel under the threshold keeps the full 1799 width, yet the PNG input comes back
		// starting with 0xFF 0xD8, the JPEG start marker.
		byte[] kept = shrink(1799, 1799, Bitmap.CompressFormat.PNG);
		assertEquals(0xFF, kept[0] & 0xFF);
		assertEquals(0xD8, kept[1] & 0xFF);
		assertEquals(1799, BitmapFactory.decodeByteArray(kept, 0, kept.length).getWidth());
	}

	@Test
	public void toastsFromAnyThreadAndAdapterRemoveByPosition() throws Exception {
		// The toast is raised off the main thread; idling the main looper then runs what that call
		// posted to it.
		Thread thread = new Thread(() -> ToastUtils.showFailureToast("出错了"));
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("出错了", lastToast());
		ToastUtils.showSuccessToast(R.string.toast_network_error);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_network_error), lastToast());

		PinBaseAdapter<String> adapter = new PinBaseAdapter<String>(R.layout.item_setting, new ArrayList<String>(Arrays.asList("a", "b"))) {
		};
		// After addAll the items are a, b, c, d; remove(1) drops the item at index 1, b, leaving
		// a, c, d with c at index 1.
		adapter.addAll(Arrays.asList("c", "d"));
		adapter.remove(1);
		assertEquals(3, adapter.getCount());
		assertEquals("c", adapter.getItem(1));
		// The array constructor gives the same count as the list one for two items.
		assertEquals(2, new PinBaseAdapter<CharSequence>(R.layout.item_setting, new String[] { "a", "b" }) {
		}.getCount());
	}
}
