package com.melverel.start;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app as a phone runs it, driven by steps read from standard input, one a line:
 * tap X | touch X PX PY | hold X [SECONDS] | drag X DX DY | type X TEXT | key X [ACTION] |
 * row N [LIST_ID [KIND#K]] | say WORDS | push KIND [ID] | notification | back | wait [SECONDS] | rotate |
 * restart | png FILE | show | quit (X as Phone.find reads it).
 * After each step it prints the screen. Started by Start (surefire skips it by its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

	@Test
	public void run() throws Exception {
		// The phone's storage is mounted, as on a phone with an SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Phone phone = Phone.start();
		System.out.println(phone.screen());
		phone.takeToasts();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] w = line.split("\\s+", 3);
			String[] a = line.split("\\s+");
			System.out.println("> " + line);
			try {
				if (w[0].equals("tap")) {
					phone.tap(line.substring(4).trim());
				} else if (w[0].equals("touch")) {
					phone.touch(a[1], Float.parseFloat(a[2]), Float.parseFloat(a[3]));
				} else if (w[0].equals("hold")) {
					phone.hold(a[1], a.length > 2 ? Double.parseDouble(a[2]) : 2);
				} else if (w[0].equals("drag")) {
					phone.drag(a[1], Float.parseFloat(a[2]), Float.parseFloat(a[3]));
				} else if (w[0].equals("key")) {
					phone.key(a[1], a.length > 2 ? a[2] : null);
				} else if (w[0].equals("type")) {
					phone.type(w[1], w.length > 2 ? w[2] : "");
				} else if (w[0].equals("row")) {
					if (a.length > 3) {
						phone.row(Integer.parseInt(a[1]), a[2], a[3]);
					} else {
						phone.row(Integer.parseInt(a[1]), a.length > 2 ? a[2] : null);
					}
				} else if (w[0].equals("say")) {
					OutsideApps.say(line.substring(4).trim());
				} else if (w[0].equals("push")) {
					System.out.println("== notification: " + PushService.push(Phone.app(), a[1], a.length > 2 ? a[2] : ""));
					phone.settle(1000);
				} else if (w[0].equals("notification")) {
					System.out.println("== opened: " + PushService.open(Phone.app()));
					phone.settle(1000);
				} else if (w[0].equals("back")) {
					phone.back();
				} else if (w[0].equals("wait")) {
					phone.settle(w.length > 1 ? (long) (Double.parseDouble(w[1]) * 1000) : 2000);
				} else if (w[0].equals("rotate")) {
					phone.rotate();
				} else if (w[0].equals("restart")) {
					phone.restart();
				} else if (w[0].equals("png")) {
					phone.png(w[1]);
				} else if (w[0].equals("quit")) {
					break;
				} else if (!w[0].equals("show")) {
					System.out.println("steps: tap X | touch X PX PY | hold X [S] | drag X DX DY | type X TEXT | key X [ACTION]"
							+ " | row N [LIST [KIND#K]] | say WORDS | push KIND [ID] | notification | back | wait [S] | rotate | restart"
							+ " | png FILE | show | quit");
					continue;
				}
			} catch (Throwable e) {
				System.out.println("!! " + e.getMessage());
			}
			System.out.println(phone.screen());
			phone.takeToasts();
		}
	}
}
