/*
 * Turns text into a QR code bitmap. ZXing encodes the text into a module matrix scaled to the
 * requested size, and each cell becomes an opaque black or white pixel. BitmapUtil.createQRCode
 * calls it and saves the result.
 */
package com.melverel.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码图片
 */
public class EncodingHandler {
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	/**
	 * 把 str 编成边长 widthAndHeight 像素的黑白二维码（UTF-8，带 1 格白边）。
	 * Throws WriterException for empty text or text too long for a QR code.
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		if (str == null || str.length() == 0) {
			throw new WriterException("二维码内容为空");
		}
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// A margin of 1 leaves a border one module wide, so the code fills more of the image.
		hints.put(EncodeHintType.MARGIN, 1);
		// The matrix can come back larger than requested when the code needs more modules than the
		// size allows. Width and height are therefore read from the matrix, not from
		// widthAndHeight.
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The pixel array is row-major, so cell (x, y) goes to y * width + x; for example,
				// x 3 and y 2 in a 100-wide code is index 203.
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
