package com.melverel.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The other apps on the phone, plain stand-ins that answer what the app asks of them: the camera
 * (a plain orange picture written to the output file), the gallery's pick (its first picture), the
 * crop app (the picture at the size asked) and the speech recognizer (the words of the last `say`
 * step). Phone shows each intent for another app (these, the dialer, the browser, the installer)
 * with the screen, with the answer given.
 */
public final class OutsideApps {

	static final String RECOGNIZE = "com.baidu.action.RECOGNIZE_SPEECH";
	static final String CROP = "com.android.camera.action.CROP";

	private static String heard;

	private OutsideApps() {
	}

	/** Nothing heard yet; the camera is known to the package manager, which apps ask first. */
	static void install() {
		heard = null;
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** What the phone's microphone hears next, for the speech recognizer. */
	public static void say(String words) {
		heard = words;
	}

	/** Answers an intent that names no activity of the app (the caller gets the result it asked for); says how. */
	static String answer(Activity caller, Intent intent, int requestCode) {
		String action = intent.getAction();
		Intent result = null;
		String answer = "";
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (out != null) {
				Devices.picture(new File(out.getPath()), 640, 480, 0xFB8C00);
				result = new Intent();
				answer = "camera: a picture in " + out.getPath();
			}
		} else if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			result = new Intent().setData(Uri.fromFile(Devices.picture(0)));
			answer = "gallery: " + Devices.picture(0).getName();
		} else if (CROP.equals(action)) {
			int w = intent.getIntExtra("outputX", 200);
			int h = intent.getIntExtra("outputY", 200);
			Bitmap picture = intent.getData() == null ? null : BitmapFactory.decodeFile(intent.getData().getPath());
			result = new Intent().putExtra("data", picture == null ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
					: Bitmap.createScaledBitmap(picture, w, h, true));
			answer = "crop: " + w + "x" + h;
		} else if (RECOGNIZE.equals(action)) {
			if (heard != null) {
				Bundle words = new Bundle();
				words.putStringArrayList("results_recognition", new ArrayList<String>(Arrays.asList(heard)));
				result = new Intent().putExtras(words);
				answer = "speech recognizer: " + heard;
			} else {
				answer = "speech recognizer: heard nothing (say WORDS first)";
			}
			heard = null;
		}
		if (requestCode >= 0 && caller != null) {
			shadowOf(caller).receiveResult(intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		}
		return answer.isEmpty() ? "" : " -> " + answer;
	}
}
