package cn.valvoto.mall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding that keeps memory low: floor maps are subsampled, resources decoded as RGB_565.
 */
public class BitmapHelper {

	/**
	 * Decodes a file subsampled by a power of two, so it stays at least about reqWidth x
	 * reqHeight. Returns null if the file is missing or cannot be decoded. An OutOfMemoryError is
	 * left to the caller.
	 */
	public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);

		int inSampleSize = 1;
		if (options.outWidth > 0 && options.outHeight > 0) {
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return decode(path, options);
	}

	/**
	 * Decodes through a stream, as universal-image-loader does: decodeFile goes by file descriptor,
	 * which the Robolectric host cannot decode on two threads at once. Null if the file is missing.
	 */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Decodes a drawable resource as RGB_565, without density scaling.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
