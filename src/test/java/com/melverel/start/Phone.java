package com.melverel.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverel.main.FlashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Acts as the phone around the app under Robolectric: starts the launcher activity, starts each
 * activity that the app starts (back stack, results), and lets a user tap, type, pick rows, go back
 * and read what the screen shows. The start (StartSession) and the tests drive the app through it.
 */
public class Phone {

	/** One activity on the back stack, with the request that started it. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		boolean paused;
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<String> toasts = new ArrayList<String>();
	private int toastsSeen;

	/** Starts the launcher activity and lets it settle. */
	public static Phone start() {
		Phone phone = new Phone();
		phone.launch();
		return phone;
	}

	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), FlashScreenActivity.class);
		push(intent, -1);
		settle(1000);
	}

	/** Finishes every activity and starts the launcher again; stored data stays. */
	public void restart() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			e.controller.get().finish();
			close(e);
		}
		stack.clear();
		instrumentation().clearNextStartedActivities();
		launch();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		if (a == null || !cls.isInstance(a)) {
			throw new AssertionError("top activity is " + (a == null ? "none" : a.getClass().getName()) + ", not " + cls.getName());
		}
		return (T) a;
	}

	// ---------------------------------------------------------------- steps

	/** Taps the view whose id name or text is the target (topmost window first). */
	public void tap(String target) {
		View v = find(target);
		if (v == null) {
			throw new AssertionError("nothing to tap: " + target + "\n" + screen());
		}
		click(v);
		settle(1000);
	}

	/** Types text into the field whose id name or hint is the target. */
	public void type(String target, String text) {
		View v = find(target);
		if (!(v instanceof TextView)) {
			throw new AssertionError("no field: " + target + "\n" + screen());
		}
		((TextView) v).setText(text);
		settle(200);
	}

	/** Picks row n of a list (the named one, else the first list shown). */
	public void row(int n, String list) {
		AdapterView<?> av = null;
		for (View root : windows()) {
			av = findList(root, list);
		}
		if (av == null) {
			throw new AssertionError("no list " + (list == null ? "" : list) + "\n" + screen());
		}
		Adapter adapter = av.getAdapter();
		if (adapter == null || n >= adapter.getCount()) {
			throw new AssertionError("no row " + n + "\n" + screen());
		}
		View rowView = adapter.getView(n, null, av);
		av.performItemClick(rowView, n, adapter.getItemId(n));
		settle(1000);
	}

	public void back() {
		List<View> ws = windows();
		View topWindow = ws.isEmpty() ? null : ws.get(ws.size() - 1);
		Activity a = top();
		if (a != null && (topWindow == null || topWindow == a.getWindow().getDecorView())) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (topWindow != null) {
			topWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			topWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle(1000);
	}

	/** Lets the app's requests, timers and started activities run for about ms of its time. */
	public void settle(long ms) {
		for (long t = 0; t <= ms; t += 100) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			transitions();
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = toastsSeen; i < shown.size(); i++) {
			toasts.add(textOf(shown.get(i)));
		}
		toastsSeen = shown.size();
	}

	/** Writes a PNG of the topmost window. */
	public void png(String file) throws Exception {
		List<View> ws = windows();
		View v = ws.get(ws.size() - 1);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	// ---------------------------------------------------------------- reading the screen

	/** Toast texts shown since the last call. */
	public List<String> takeToasts() {
		List<String> t = new ArrayList<String>(toasts);
		toasts.clear();
		return t;
	}

	/** The top activity, the windows over it and the texts on screen with their id names. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("== activity: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
		for (String t : toasts) {
			sb.append("== toast: ").append(t).append('\n');
		}
		List<View> decors = new ArrayList<View>();
		for (Entry e : stack) {
			decors.add(e.controller.get().getWindow().getDecorView());
		}
		if (a != null) {
			dump(a.getWindow().getDecorView(), sb, "  ");
		}
		for (View root : windows()) {
			if (!decors.contains(root)) {
				sb.append("== window: ").append(root.getClass().getSimpleName().contains("Popup") ? "popup" : "dialog").append('\n');
				dump(root, sb, "  ");
			}
		}
		return sb.toString();
	}

	/** All texts shown in the top activity and the windows over it, joined by new lines. */
	public String texts() {
		return screen();
	}

	public boolean shows(String text) {
		return screen().contains(text);
	}

	public View find(String target) {
		List<View> ws = windows();
		for (int pass = 0; pass < 3; pass++) {
			for (int i = ws.size() - 1; i >= 0; i--) {
				View v = find(ws.get(i), target, pass);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- inside

	private View find(View v, String target, int pass) {
		if (!v.isShown()) {
			return null;
		}
		if (pass == 0 && target.equals(idName(v))) {
			return v;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = tv.getText() == null ? "" : tv.getText().toString().trim();
			String hint = tv.getHint() == null ? "" : tv.getHint().toString();
			if (pass == 1 && (text.equals(target) || (v instanceof EditText && hint.equals(target)))) {
				return v;
			}
			if (pass == 2 && text.contains(target) && !(v instanceof EditText)) {
				return v;
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View f = find(g.getChildAt(i), target, pass);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private void click(View v) {
		View c = v;
		while (c != null && !c.isClickable() && !c.hasOnClickListeners()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> av = (AdapterView<?>) c.getParent();
				int pos = av.getPositionForView(c);
				av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
				return;
			}
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		}
		(c == null ? v : c).performClick();
	}

	private AdapterView<?> findList(View v, String name) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof AdapterView && (name == null || name.equals(idName(v)))) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AdapterView<?> f = findList(g.getChildAt(i), name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private void dump(View v, StringBuilder sb, String indent) {
		if (!v.isShown()) {
			return;
		}
		String id = idName(v);
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			Adapter adapter = av.getAdapter();
			int n = adapter == null ? 0 : adapter.getCount();
			sb.append(indent).append("list ").append(id == null ? "" : id).append(" (").append(n).append(" rows)\n");
			for (int i = 0; i < n && i < 30; i++) {
				StringBuilder row = new StringBuilder();
				try {
					collect(adapter.getView(i, null, av), row);
				} catch (RuntimeException e) {
					row.append("?");
				}
				sb.append(indent).append("  row ").append(i).append(":").append(row).append('\n');
			}
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (v instanceof EditText) {
				CharSequence hint = ((TextView) v).getHint();
				sb.append(indent).append(id == null ? "" : id).append(": [").append(text).append("]")
						.append(hint == null ? "" : " (" + hint + ")").append('\n');
			} else if ((text != null && text.length() > 0) || v.isClickable()) {
				sb.append(indent).append(id == null ? "" : id + ": ").append(text).append('\n');
			}
		} else if (id != null && (v instanceof ImageView || v.isClickable() || v.hasOnClickListeners())) {
			sb.append(indent).append('[').append(id).append("]\n");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb, indent);
			}
		}
	}

	private void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(' ').append(t).append(" |");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() <= 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String textOf(Toast toast) {
		View v = toast.getView();
		if (v != null) {
			StringBuilder sb = new StringBuilder();
			new Phone().collect(v, sb);
			return sb.toString().replace(" |", "").trim();
		}
		try {
			Object shadow = Shadow.extract(toast);
			Field f = ShadowToast.class.getDeclaredField("text");
			f.setAccessible(true);
			return String.valueOf(f.get(shadow));
		} catch (Exception e) {
			return "?";
		}
	}

	/** The windows on screen, bottom to top. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		List<View> out = new ArrayList<View>();
		try {
			Class<?> c = Class.forName("android.view.WindowManagerGlobal");
			Object global = c.getMethod("getInstance").invoke(null);
			Field f = c.getDeclaredField("mViews");
			f.setAccessible(true);
			for (View v : (List<View>) f.get(global)) {
				if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) {
					out.add(v);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	private static ShadowApplication instrumentation() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Starts what the app asked to start and drops what it finished, returning results. */
	private void transitions() {
		boolean changed = true;
		while (changed) {
			changed = false;
			ShadowActivity.IntentForResult next = instrumentation().getNextStartedActivityForResult();
			if (next != null) {
				instrumentation().getNextStartedActivity();
				push(next.intent, next.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (e.controller.get().isFinishing() || e.controller.get().isDestroyed()) {
					stack.remove(i);
					close(e);
					if (e.requestCode >= 0 && i > 0) {
						Activity caller = stack.get(i - 1).controller.get();
						ShadowActivity s = shadowOf(e.controller.get());
						shadowOf(caller).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
					}
					changed = true;
				}
			}
			if (!stack.isEmpty()) {
				Entry topEntry = stack.get(stack.size() - 1);
				if (topEntry.paused) {
					topEntry.controller.restart().start().resume();
					topEntry.paused = false;
				}
			}
		}
	}

	private void push(Intent intent, int requestCode) {
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (name == null) {
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no activity " + name);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				Entry e = stack.remove(stack.size() - 1);
				e.controller.get().finish();
				close(e);
			}
		} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass() == cls) {
					while (stack.size() > i + 1) {
						Entry e = stack.remove(stack.size() - 1);
						e.controller.get().finish();
						close(e);
					}
					Entry same = stack.get(i);
					if (same.paused) {
						same.controller.restart().start();
						same.paused = false;
					}
					same.controller.newIntent(intent).resume();
					return;
				}
			}
		}
		if (!stack.isEmpty()) {
			Entry below = stack.get(stack.size() - 1);
			if (!below.paused && !below.controller.get().isFinishing()) {
				below.controller.pause().stop();
				below.paused = true;
			}
		}
		Entry e = new Entry();
		e.intent = intent;
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(cls, intent);
		stack.add(e);
		e.controller.setup();
	}

	private void close(Entry e) {
		try {
			if (!e.paused) {
				e.controller.pause().stop();
			}
			e.controller.destroy();
		} catch (RuntimeException ex) {
			// already destroyed
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
