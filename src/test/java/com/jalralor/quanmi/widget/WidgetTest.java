/*
 * Exercises the app's list-item widgets inside a WidgetView set as the content of a Robolectric
 * FragmentActivity. It covers inflating every item kind, finding and removing items by tag,
 * validation popups, clear icons that restore the default expiry, choice and face-wall selection,
 * images loaded from URLs built on TestSupport.server(), server share calls and the main pager's
 * pages. Each test gets a fresh activity and WidgetView from setUp.
 */
package com.jalralor.quanmi.widget;

import static com.jalralor.quanmi.TestSupport.server;
import static com.jalralor.quanmi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.adapter.MainPagerAdapter;
import com.jalralor.quanmi.entity.ExtraInfo;
import com.jalralor.quanmi.entity.FaceWallInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.fragment.HostFragment_;
import com.jalralor.quanmi.fragment.PlazaFragment_;
import com.jalralor.quanmi.fragment.TopicFragment_;
import com.jalralor.quanmi.manager.UploadManager;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.TopicUtils;
import com.jalralor.quanmi.utils.ValidatorUtils;
import com.jalralor.quanmi.view.CheckEditView;
import com.jalralor.quanmi.view.ChoiceTextView;
import com.jalralor.quanmi.view.ClearTextView;
import com.jalralor.quanmi.view.UploadPhotoView;
import com.jalralor.quanmi.view.UploadStateImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private FragmentActivity activity;
	private WidgetView widgets;

	@Before
	public void setUp() {
		// Called before anything else is built, and its result is not kept here. Tests call
		// server() again whenever they need its base URL.
		server();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		widgets = new WidgetView(activity);
		activity.setContentView(widgets);
	}

	/**
	 * Lays the view out 400 px wide and presses at x 390, y 40, inside the end side where the
	 * drawable at compound index 2 sits. Only a down event is sent.
	 */
	private static void tapRightEdge(View view) {
		view.layout(0, 0, 400, 80);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 390, 40, 0));
	}

	@Test
	public void everyKindInflatesAndItemsAreFoundAndRemoved() {
		ListItem[] items = { new FaceWallListItem(), new HorizontalCountDeleteListItem(), new HorizontalCountItem(),
				new HorizontalDeleteListItem(), new HorizontalHListItem(), new HorizontalListItem(),
				new HorizontalScrollListItem(), new HorizontalTextListItem(), new ImageListItem(),
				new SubmitButtonListItem(), new ToggleListItem(), new VerticalPhotoListItem(), new GroupListItem(activity) };
		for (ListItem item : items) {
			widgets.addItem(item.setTitle("标题"));
			assertSame(widgets, item.getView().getParent());
		}
		assertEquals(items.length, widgets.getChildCount());
		// Only the first item shows no divider; the second shows one.
		assertEquals(View.GONE, items[0].getViewById(R.id.divider).getVisibility());
		assertEquals(View.VISIBLE, items[1].getViewById(R.id.divider).getVisibility());

		GroupListItem group = (GroupListItem) items[items.length - 1];
		HorizontalDeleteListItem option = new HorizontalDeleteListItem();
		// After addItemTo the group becomes visible and lists the option's description. The
		// option's tag is set after adding, yet findByTag still finds it through the group.
		widgets.addItemTo(group, option.setDescription("选项"));
		option.setTag("option");
		assertEquals(View.VISIBLE, group.getView().getVisibility());
		assertEquals(Arrays.asList("选项"), group.getAllChildDescription());

		items[5].setTag("title");
		assertSame(items[5], widgets.findByTag("title"));
		assertSame(option, widgets.findByTag("option"));
		widgets.removeItem(items[5]);
		assertNull(widgets.findByTag("title"));
		// Deleting by tag reaches the option inside the group, leaving the group with no child
		// items.
		widgets.deleteViewWithTag("option");
		assertFalse(widgets.hasViewWithTag("option"));
		assertFalse(group.hasChildItems());
	}

	@Test
	public void validateShowsTheFirstFailingMessage() {
		HorizontalListItem title = new HorizontalListItem();
		// Validators run in the order added, so an empty field reports the not-empty message
		// first.
		title.setDescriptionEditable(true)
				.setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.topic_title_null))
				.setDescriptionValidator(new ValidatorUtils.TooLongValidator(R.string.topic_title_too_long, 25));
		widgets.addItem(title);
		CheckEditView field = (CheckEditView) title.getViewById(R.id.description);
		assertFalse(widgets.validate());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("标题不能为空", ((TextView) popup.getContentView().findViewById(R.id.text)).getText().toString());
		// A failing field gets a drawable at compound index 2, the end side.
		assertNotNull(field.getCompoundDrawables()[2]);
		// Ten plus ten plus six characters make 26, one past the limit of 25.
		field.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六");
		assertFalse(title.validate());
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("标题不能超过25个字", ((TextView) popup.getContentView().findViewById(R.id.text)).getText().toString());
		field.setText("一二三");
		assertTrue(widgets.validate());
	}

	@Test
	public void clearIconsRestoreTheDefaultExpiry() {
		String never = Res.getString(R.string.topic_expire_time_default);
		HorizontalTextListItem expire = new HorizontalTextListItem();
		// The clear text names the string that tapping the icon restores. While the field holds
		// that same default, no icon shows.
		expire.setClearText(R.string.topic_expire_time_default);
		expire.setDescriptionEditable(true).setDescription(never);
		widgets.addItem(expire);
		CheckEditView field = (CheckEditView) expire.getViewById(R.id.description);
		assertNull(field.getCompoundDrawables()[2]);
		expire.setDescription("2030-01-02 03:04");
		assertNotNull(field.getCompoundDrawables()[2]);
		tapRightEdge(field);
		assertEquals(never, field.getText().toString());
		assertNull(field.getCompoundDrawables()[2]);

		// This ClearTextView gets no clear text set, yet tapping restores the default expiry
		// string too.
		ClearTextView clear = new ClearTextView(activity);
		widgets.addView(clear);
		clear.setText("2030-01-02 03:04");
		assertNotNull(clear.getCompoundDrawables()[2]);
		tapRightEdge(clear);
		assertEquals(never, clear.getText().toString());
		assertNull(clear.getCompoundDrawables()[2]);
	}

	@Test
	public void choiceSelectsByItemAndReportsItsId() {
		ChoiceTextView choice = new ChoiceTextView(activity);
		widgets.addView(choice);
		ChoiceTextView.DataItem seven = new ChoiceTextView.DataItem(7, "七");
		ChoiceTextView.DataItem nine = new ChoiceTextView.DataItem(9, "九");
		choice.setTextList(Arrays.asList(seven, nine));
		// Selection is made by the DataItem itself rather than by its index.
		choice.setSelection(nine);
		shadowOf(Looper.getMainLooper()).idle();
		// The selected id is the DataItem's own id, 9, not its position 1.
		assertEquals(9, choice.getSelectedItemId());
		assertEquals("九", ((TextView) choice.getSelectedView()).getText().toString());
	}

	private static List<FaceWallInfo.ImageInfo> images(long... ids) {
		List<FaceWallInfo.ImageInfo> images = new ArrayList<>();
		for (long id : ids) {
			// ImageInfo is a non-static inner class, so each instance needs an enclosing
			// FaceWallInfo.
			FaceWallInfo.ImageInfo image = new FaceWallInfo().new ImageInfo();
			image.id = id;
			images.add(image);
		}
		return images;
	}

	@Test
	public void faceWallStripChecksByIdAcrossBatches() {
		HorizontalHListItem strip = new HorizontalHListItem();
		widgets.addItem(strip);
		strip.addImageInfo(images(1, 2));
		strip.addImageInfo(images(3, 4));
		// The second batch is appended after the first, so id 4 sits at position 3 (ids 1, 2, 3, 4
		// at positions 0 to 3).
		strip.setItemCheckedById(4);
		assertEquals(3, strip.getItemCheckedPosition());
		assertEquals(4, strip.getItemCheckedId());
		assertEquals(1, strip.getItemById(1).id);
	}

	@Test
	public void photoRowAndFaceWallShowServedImages() throws Exception {
		VerticalPhotoListItem photos = new VerticalPhotoListItem();
		widgets.addItem(photos);
		String icon = server() + "/images/icon.png";
		photos.setPhotoUrl(icon);
		ViewGroup tiles = (ViewGroup) ((UploadPhotoView) photos.getViewById(R.id.photo)).getChildAt(0);
		// One URL gives two tiles, and UploadManager records that URL as the upload list.
		assertEquals(2, tiles.getChildCount());
		assertEquals(Arrays.asList(icon), UploadManager.getUploadPhotos());
		ImageView image = ((UploadStateImageView) tiles.getChildAt(0).findViewById(R.id.item_image_image)).getImageView();
		// Loading is asynchronous, so this polls until the bitmap arrives. 96 is the width of
		// icon.png on the local server.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);

		FaceWallListItem face = new FaceWallListItem();
		widgets.addItem(face);
		face.setShap(server() + "/images/shape2.png");
		face.setBackground(server() + "/images/background2.png");
		View progress = face.getViewById(R.id.progressBar);
		ImageView shape = (ImageView) face.getViewById(R.id.shap);
		ImageView background = (ImageView) face.getViewById(R.id.background);
		waitFor(() -> progress.getVisibility() == View.GONE && shape.getDrawable() instanceof BitmapDrawable
				&& background.getDrawable() instanceof BitmapDrawable);
		// The second background is filled solid with 0x30A050. The second shape is a square inset
		// by 240 / 6 = 40 px, so pixel (1, 1) stays fully transparent.
		assertEquals(0xFF30A050, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(1, 1));
		assertEquals(0, ((BitmapDrawable) shape.getDrawable()).getBitmap().getPixel(1, 1));
	}

	@Test
	public void shareCallbackAndMainPagerAdapter() throws Exception {
		ExtraInfo topic = TopicUtils.getExtraInfoByType(TopicUtils.PHOTO_TOPIC);
		topic.title = "share " + System.nanoTime();
		topic.content = " ";
		ShareInfo info = Server.newTopic(topic, new JSONObject());
		// The topic just created is shared by its returned subjectId. An id one million higher
		// names no topic, so the server's 404 text comes back as the ServerException message.
		assertEquals(200, Server.share(info.subjectId).code);
		try {
			Server.share(info.subjectId + 1000000);
			fail();
		} catch (ServerException e) {
			assertEquals("话题不存在", e.getMessage());
		}

		MainPagerAdapter pager = new MainPagerAdapter(activity.getSupportFragmentManager());
		// The pager has three pages: plaza, topic and host, in that order, titled to match.
		assertEquals(3, pager.getCount());
		assertTrue(pager.getItem(0) instanceof PlazaFragment_);
		assertTrue(pager.getItem(1) instanceof TopicFragment_);
		assertTrue(pager.getItem(2) instanceof HostFragment_);
		assertEquals("广场 发起 我的", pager.getPageTitle(0) + " " + pager.getPageTitle(1) + " " + pager.getPageTitle(2));
	}
}
