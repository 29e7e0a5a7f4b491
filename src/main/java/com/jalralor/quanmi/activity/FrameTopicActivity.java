package com.jalralor.quanmi.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalralor.lib.ui.activity.PinBaseActivity;
import com.jalralor.quanmi.event.ShowSelectPhotoEvent;
import com.jalralor.quanmi.manager.UploadManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the topic screens with a photo row. A tap on the row's add tile (ShowSelectPhotoEvent)
 * opens the system image picker; the picked file goes to the listener as "file://" + path.
 */
public class FrameTopicActivity extends PinBaseActivity {

	private static final int REQUEST_SELECT_PHOTO = 1;

	public interface SelectPhotoListener {
		void onSelected(List<String> filePaths);
	}

	private SelectPhotoListener mSelectPhotoListener;

	public void setOnSelectPhotoListener(SelectPhotoListener listener) {
		mSelectPhotoListener = listener;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the visible screen answers the photo row's request.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The photo row's uploads end with its screen, so a later topic starts without them.
		UploadManager.stopUploading();
	}

	public void onEventMainThread(ShowSelectPhotoEvent event) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_SELECT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_PHOTO && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			String path;
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				cursor.moveToFirst();
				path = cursor.getString(0);
				cursor.close();
			}
			List<String> filePaths = new ArrayList<String>();
			filePaths.add("file://" + path);
			mSelectPhotoListener.onSelected(filePaths);
		}
	}
}
