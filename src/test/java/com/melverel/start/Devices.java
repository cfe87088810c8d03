package com.melverel.start;

import android.os.Environment;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/**
 * The phone's own devices, plain stand-ins: a gallery of three solid-colour pictures (red, green,
 * blue) in its Pictures folder, a microphone that hears a 440 Hz tone (through Robolectric's
 * AudioRecord shadow), and a player that plays a clip for as long as the 16-bit 8000 Hz PCM in its
 * file lasts. Phone.start puts them in place.
 */
final class Devices {

	private static final int[] COLOURS = { 0xE53935, 0x43A047, 0x1E88E5 };

	private Devices() {
	}

	/** Puts the devices in place and the other apps (OutsideApps) in their first state. */
	static void install() {
		OutsideApps.install();
		PushService.last = null;
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		long now = System.currentTimeMillis();
		for (int i = 0; i < COLOURS.length; i++) {
			File f = picture(i);
			if (!f.exists()) {
				picture(f, 640, 480, COLOURS[i]);
				// IMG_1 is the newest, so galleries list the pictures in their order
				f.setLastModified(now - 60000L * (i + 1));
			}
		}
		ShadowAudioRecord.setSource(new Microphone());
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				File file = new File(pathOf(source));
				return file.exists() ? new ShadowMediaPlayer.MediaInfo((int) Math.max(1, file.length() / 16), 0) : null;
			}
		});
	}

	/** The gallery's picture n (from 0). */
	static File picture(int n) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_" + (n + 1) + ".png");
	}

	/** Writes a w x h PNG in one colour. */
	static void picture(File file, int w, int h, int rgb) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		try {
			file.getParentFile().mkdirs();
			ImageIO.write(image, "png", file);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String pathOf(DataSource source) {
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			String s = (String) f.get(source);
			return s.startsWith("file://") ? s.substring(7) : s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The microphone: a 440 Hz tone, as much as a read asks for, no faster than real time (the app
	 * times its recordings with System.currentTimeMillis).
	 */
	static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private long next = -1;
		private long sample;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			long now = System.nanoTime();
			if (next < 0 || next < now - 1000000000L) {
				next = now;
			}
			next += size / 16 * 1000000L;
			while (System.nanoTime() < next) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return 0;
				}
			}
			for (int i = 0; i + 1 < size; i += 2) {
				short s = (short) (Math.sin(2 * Math.PI * 440 * sample++ / 8000.0) * 12500);
				data[offset + i] = (byte) (s & 0xff);
				data[offset + i + 1] = (byte) ((s >> 8) & 0xff);
			}
			return size;
		}
	}
}
