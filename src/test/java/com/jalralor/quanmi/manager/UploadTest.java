/*
 * Tests photo uploads around UploadManager's static state: picking an image on the photo-topic
 * screen, uploading a shrunk copy to the server, retrying after a failure, removing a photo, and
 * submitting topics with the resulting URLs. MediaStoreStandIn is registered under the MediaStore
 * authority to answer the picker's query with a file path, and jpeg writes solid-colour test
 * images. uploadStates calls UploadManager directly and records its status events through an
 * EventBus subscriber, clearing the upload map first since that state is static. controller keeps
 * the screen built by open so tearDown can destroy it.
 */
package com.jalralor.quanmi.manager;

import static com.jalralor.quanmi.TestSupport.server;
import static com.jalralor.quanmi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.activity.CreatePhotoActivity;
import com.jalralor.quanmi.activity.CreatePhotoActivity_;
import com.jalralor.quanmi.activity.CreateShowActivity;
import com.jalralor.quanmi.activity.CreateShowActivity_;
import com.jalralor.quanmi.activity.WebActivity_;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.event.UploadStatusChangedEvent;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.TopicUtils;
import com.jalralor.quanmi.manager.UploadManager.Status;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by open; a test that destroys the screen itself sets it to null so tearDown skips it.
	 */
	private ActivityController<CreatePhotoActivity_> controller;

	/** The media store as the picker leaves it: the picked row's DATA is a file path. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider from its class; the test sets the path
		 * that queries return.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Returns one row holding the path whatever is asked; addRow needs the projection to
			// have exactly one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * The other provider operations do nothing and return defaults.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	public static class Recorder {
		/**
		 * A copy-on-write list lets the test thread read statuses while events are appended on
		 * whichever thread posts them.
		 */
		final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		final String prefix;

		Recorder(String prefix) {
			this.prefix = prefix;
		}

		/**
		 * EventBus finds this public onEvent method by its name and event type, which is why the
		 * class and method are public.
		 */
		public void onEvent(UploadStatusChangedEvent event) {
			// The prefix keeps out events for other files, such as the remote URL the test
			// schedules.
			if (event.getFilePath().startsWith(prefix)) {
				statuses.add(event.getStatus());
			}
		}
	}

	@Before
	public void setUp() {
		server();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private File jpeg(File file, int size) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// A solid colour, saved as JPEG at quality 90, is enough for the server to decode and
		// measure.
		bitmap.eraseColor(0xFF3070D0);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	private CreatePhotoActivity_ open() {
		// The screen gets only the topic type extra.
		Intent intent = new Intent().putExtra(CreatePhotoActivity.KEY_TOPIC_TYPE, TopicUtils.PHOTO_TOPIC);
		controller = Robolectric.buildActivity(CreatePhotoActivity_.class, intent).setup();
		return controller.get();
	}

	/** The photo row's tiles: the photos, then the add tile. */
	private ViewGroup tiles(Activity activity) {
		// The photo view's first child holds the tiles.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.photo)).getChildAt(0);
	}

	private IntentForResult tapAddTile(CreatePhotoActivity_ activity) {
		ViewGroup tiles = tiles(activity);
		// The add tile is always the last child.
		tiles.getChildAt(tiles.getChildCount() - 1).performClick();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void pickedPhotoUploadsShrunkAndIsSubmittedAsItsUrl() throws Exception {
		CreatePhotoActivity_ activity = open();
		IntentForResult pick = tapAddTile(activity);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		// Registered before the result arrives, because receiving it makes the screen query the
		// picked row.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// An 1800-pixel square, so the shrunk width can be checked below.
		MediaStoreStandIn.path = jpeg(tmp.newFile("picked.jpg"), 1800).getPath();
		// The provider ignores the URI, so id 42 only has to form a valid content URI.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42")));
		// One photo tile plus the add tile.
		assertEquals(2, tiles(activity).getChildCount());
		// Waits until every upload has succeeded and at least one URL is listed.
		waitFor(() -> UploadManager.isAllPhotosUploadSucceed() && !UploadManager.getUploadPhotos().isEmpty());
		String url = UploadManager.getUploadPhotos().get(0);
		assertTrue(url.startsWith(server() + "/images/"));
		try (InputStream served = new URL(url).openStream()) {
			// 1800 pixels came back as 900, so the server holds a halved copy.
			assertEquals(900, BitmapFactory.decodeStream(served).getWidth());
		}

		String title = "photos " + System.nanoTime();
		ShareInfo info = submit(activity, title);
		assertEquals(title, info.title);
		// The server stored exactly the uploaded URL as the topic's only image.
		assertEquals(Arrays.asList(url), Server.requestExtraInfo(info.subjectId).images);

		// the opened main screen (singleTask) ends the topic screen; a show made next has no photo
		controller.pause().stop().destroy();
		controller = null;
		// This controller is not stored, so tearDown leaves the show screen alone.
		CreateShowActivity_ show = Robolectric.buildActivity(CreateShowActivity_.class,
				new Intent().putExtra(CreateShowActivity.KEY_TOPIC_TYPE, TopicUtils.SHOW_TOPIC)).setup().get();
		assertTrue(Server.requestShowInfo(submit(show, title + " 秀").subjectId).images.isEmpty());
	}

	/** Types the title, submits and returns the share info of the topic page that opens. */
	private ShareInfo submit(Activity activity, String title) throws Exception {
		((TextView) activity.findViewById(R.id.layout_base).findViewById(R.id.description)).setText(title);
		// Submitting needs the description text set just above.
		shadowOf(activity).clickMenuItem(R.id.action_submit);
		final Intent[] web = new Intent[1];
		// Polls because submitting goes through background work; each call takes the next started
		// intent, so other screens started on the way are consumed and skipped until the web
		// screen's intent appears.
		waitFor(() -> (web[0] = shadowOf(activity).getNextStartedActivity()) != null
				&& web[0].getComponent() != null
				&& web[0].getComponent().getClassName().equals(WebActivity_.class.getName()));
		// The share info is read with a literal key rather than the WebActivity constant.
		return (ShareInfo) web[0].getSerializableExtra("key_share_info");
	}

	@Test
	public void failedMarkRetriesOnTapAndRemovedPhotoIsDropped() throws Exception {
		CreatePhotoActivity_ activity = open();
		IntentForResult pick = tapAddTile(activity);
		// The file does not exist yet, so the first upload fails.
		File file = new File(tmp.getRoot(), "later.jpg");
		// A file URI skips the media-store query.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		View tile = tiles(activity).getChildAt(0);
		View failed = tile.findViewById(R.id.failed_mark);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertTrue(UploadManager.havePhotosFailedToUpload());

		// Writing the file before the retry lets the second attempt succeed.
		jpeg(file, 200);
		failed.performClick();
		// Waits until the retried upload has produced its URL.
		waitFor(() -> UploadManager.getUploadPhotos().size() == 1);
		assertEquals(View.GONE, failed.getVisibility());

		// Closing the tile removes it and drops its URL, which leaves nothing pending or failed.
		tile.findViewById(R.id.item_image_close).performClick();
		assertEquals(1, tiles(activity).getChildCount());
		assertTrue(UploadManager.getUploadPhotos().isEmpty());
		assertTrue(UploadManager.isAllPhotosUploadSucceed());
	}

	@Test
	public void uploadStates() throws Exception {
		// Clears state left by earlier tests in the static manager.
		UploadManager.clearUploadMap();
		// Only files under this test's temporary folder are recorded.
		Recorder recorder = new Recorder("file://" + tmp.getRoot());
		EventBus.getDefault().register(recorder);
		try {
			String remote = server() + "/images/icon.png";
			// An http URL is listed at once and never scheduled.
			UploadManager.scheduleUpload(remote);
			assertEquals(Arrays.asList(remote), UploadManager.getUploadPhotos());
			assertFalse(UploadManager.isScheduled(remote));

			String local = "file://" + jpeg(tmp.newFile("local.jpg"), 100).getPath();
			// The 60-second delay keeps the file scheduled but not uploading, and it counts as
			// unfinished until it is stopped.
			UploadManager.scheduleUploadDelay(local, 60000);
			assertTrue(UploadManager.isScheduled(local));
			assertFalse(UploadManager.isUploading(local));
			assertFalse(UploadManager.isAllPhotosUploadSucceed());
			UploadManager.stopUploading(local);
			assertFalse(UploadManager.isScheduled(local));
			assertTrue(UploadManager.isAllPhotosUploadSucceed());

			// fast failures, also once the upload threads are running
			List<Integer> expected = new ArrayList<Integer>();
			// Each missing file should give UPLOADING then FAILED, and stopping it clears the
			// failure; ten rounds check this still holds once upload threads are running.
			for (int i = 0; i < 10; i++) {
				String missing = "file://" + tmp.getRoot() + "/missing" + i + ".jpg";
				UploadManager.scheduleUpload(missing);
				// No longer scheduled means the attempt has finished.
				waitFor(() -> !UploadManager.isScheduled(missing));
				assertTrue(UploadManager.havePhotosFailedToUpload());
				assertFalse(UploadManager.isAllPhotosUploadSucceed());
				UploadManager.stopUploading(missing);
				assertFalse(UploadManager.havePhotosFailedToUpload());
				expected.addAll(Arrays.asList(Status.UPLOADING, Status.FAILED));
			}
			// The delayed upload that was stopped earlier must not have added any status.
			assertEquals(expected, recorder.statuses);

			recorder.statuses.clear();
			UploadManager.scheduleUpload(local);
			// Two URLs: the remote one and the local file.
			waitFor(() -> UploadManager.getUploadPhotos().size() == 2);
			assertTrue(UploadManager.isAllPhotosUploadSucceed());
			assertFalse(UploadManager.isScheduled(local));
			// The real file gives UPLOADING then SUCCEED.
			assertEquals(Arrays.asList(Status.UPLOADING, Status.SUCCEED), recorder.statuses);
		} finally {
			// The default EventBus is process-wide, so the recorder is unregistered even if an
			// assertion fails.
			EventBus.getDefault().unregister(recorder);
		}
	}
}
