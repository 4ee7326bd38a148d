/*
 * Bitmap helpers: a URL check, decoding of a raw resource or a file with RGB_565 preferred, and
 * two mask-based reshapers. Each reshaper paints a shape onto a new transparent ARGB_8888 canvas,
 * then draws the source with SRC_IN, so source pixels survive only inside the shape.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	public static boolean isUrl(String url) {
		if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
			return true;
		}
		return false;
	}

	public static Bitmap createRoundCornerImage(Bitmap bm) {
		return createRoundCornerImage(bm, 20);
	}

	/**
	 * 
	 * @Description:(载入图片)
	 * 
	 * @param context
	 * @param resId
	 * @return Bitmap
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 needs half the memory of ARGB_8888 but has no alpha channel. The decoder treats
		// inPreferredConfig as a preference only.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// Returns null if the stream cannot be decoded. The stream is closed either way, and
			// any failure to close is ignored.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
	
	public static Bitmap readBitMapByFile(Context context, String filePath) {
		Log.w("filePath", filePath + "------------------");
		File file = new File(filePath);
		// A missing file returns null before any stream is opened. Exceptions from opening or
		// decoding are swallowed below, so the caller gets null in those cases too.
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取文件图片

		FileInputStream is = null;
		Bitmap bitmap = null;
		try {
			is = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			Log.w("filePath", filePath + "------------------==" + bitmap);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

	/**
	 * 以宽高中较小的一边为直径，把整张图缩放进左上角的圆形区域
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size;
		if (width > height) {
			size = height;
		} else {
			size = width;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);

		final RectF rectF = new RectF(0, 0, size, size);
		// Integer division runs before widening, so size 101 gives a radius of 50, not 50.5. A
		// radius of half the side turns the square into a circle.
		float roundPx = size / 2;
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect with rectF as destination scales the whole bitmap into the size×size
		// square. A 200×100 image is squeezed to 100×100 at the top-left, and the rest of output
		// stays transparent.
		canvas.drawBitmap(bitmap, null, rectF, paint);
		return output;
	}

	/**
	 * 将图片修改成圆角
	 * 
	 * @param bm
	 * @param roundPx 圆角半径
	 * @return
	 */
	public static Bitmap createRoundCornerImage(Bitmap bm, int roundPx) {
		final int w = bm.getWidth();
		final int h = bm.getHeight();

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		RectF rectF = new RectF(0, 0, bm.getWidth(), bm.getHeight());
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is drawn at 0,0 without scaling to match the w×h output, so only the areas
		// outside the rounded corners become transparent.
		canvas.drawBitmap(bm, 0, 0, paint);
		return output;
	}
}
