package com.valrebex.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

public class UiUtils {

	/**
	 * Turns an image file embedded as Base64 text (a PNG) into a Drawable.
	 */
	public static Drawable decodeImage(Context context, String base64Image) {
		// Bad Base64 throws IllegalArgumentException. Bytes that are no image give a null bitmap
		// and so an empty drawable.
		byte[] image = Base64.decode(base64Image, Base64.DEFAULT);
		return new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeByteArray(image, 0, image.length));
	}
}
