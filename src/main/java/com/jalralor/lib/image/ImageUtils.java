/*
 * Decodes an image file and re-encodes it as a JPEG byte array at quality 90. It first reads only
 * the dimensions, then downsamples by a power of two when both sides exceed twice 600 pixels. The
 * file is opened twice, once for each decode pass.
 */
package com.jalralor.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * 获取图片字节数<br/>
	 * 宽高都超过600像素两倍以上的图片按2的幂缩小采样
	 */
	public static byte[] getShrinkedImage(String filename) throws IOException {
		// 读取图片的尺寸
		InputStream in0 = new FileInputStream(filename);
		final BitmapFactory.Options bfo0 = new BitmapFactory.Options();
		bfo0.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeStream(in0, null, bfo0);
		in0.close();
		
		Bitmap thumb = null;
		
		int maxLen = 600;
		
		InputStream in1 = new FileInputStream(filename);
		if (bfo0.outWidth/(float)maxLen > 2 && bfo0.outHeight/(float)maxLen > 2) {
			final BitmapFactory.Options bfo1 = new BitmapFactory.Options();
			
			// 取宽高中较小的缩放比例
			float target = bfo0.outWidth/(float)maxLen > bfo0.outHeight/(float)maxLen ? bfo0.outHeight/(float)maxLen : bfo0.outWidth/(float)maxLen;
			// Example: a 3000x2000 file gives ratios 5 and 3.33, so round is 3; the loop sets
			// inSampleSize to 2 and stops at 4, decoding 1500x1000. For 4800x4800, round 8 gives
			// 4. With round 2 the loop never runs and the image decodes at full size.
			int round = (int)Math.floor(target);
			
			for (int i = 2; i < round; i*=2) {
				bfo1.inSampleSize = i;
			}
			thumb = BitmapFactory.decodeStream(in1, null, bfo1);
		} else {
			thumb = BitmapFactory.decodeStream(in1);
		}
		in1.close();
		// A null decode means the data was not a recognized image.
		if (thumb == null) {
			throw new IOException("not an image: " + filename);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return baos.toByteArray(); 
	}
	
}
