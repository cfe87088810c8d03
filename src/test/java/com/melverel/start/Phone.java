package com.melverel.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverel.main.FlashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Acts as the phone around the app under Robolectric: starts the launcher activity, starts each
 * activity that the app starts (back stack, results), and lets a user tap, type, pick rows, go back
 * and read what the screen shows. The start (StartSession) and the tests drive the app through it.
 * A finger's touches go to the window of the view touched, as down, move and up events.
 */
public class Phone {

	/** One activity on the back stack, with the request that started it. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		boolean paused;
	}

	/** A step's target: ID_OR_TEXT, then >Kind (a view of that class in it), then #N (the n-th of several). */
	private static final Pattern TARGET = Pattern.compile("(.*?)(?:>([A-Z]\\w*))?(?:#(\\d+))?", Pattern.DOTALL);

	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<String> toasts = new ArrayList<String>();
	private final List<String> outside = new ArrayList<String>();
	private int toastsSeen;

	/** Starts the launcher activity and lets it settle. */
	public static Phone start() {
		// The display shows a frame each 15 ms of the phone's time, not at once when asked.
		ShadowChoreographer.setPaused(true);
		Devices.install();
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

	/** Taps the view a target names (see find) as a finger does, else a link with that text in a web page; a disabled view takes no tap. */
	public void tap(String target) {
		View v = find(target);
		if (v == null && WebPage.tap(windows(), target)) {
			settle(1000);
			return;
		}
		tap(v == null ? found(target) : v, TARGET.matcher(target).replaceFirst("$1"));
	}

	public void tap(View v) {
		tap(v, "");
	}

	/** Touches a view at a point given in percent of its width and height (a rating bar, a letter bar). */
	public void touch(String target, float xPercent, float yPercent) {
		View v = found(target);
		touch(v, v.getWidth() * xPercent / 100, v.getHeight() * yPercent / 100, 0, 0, 0);
		settle(1000);
	}

	/** Holds a finger on a view for some seconds of the phone's time, then lifts it. */
	public void hold(String target, double seconds) {
		View v = found(target);
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f, (long) (seconds * 1000), 0, 0);
		settle(1000);
	}

	/** Puts a finger on a view, moves it by dx, dy (dp; negative is left or up) and lifts it. */
	public void drag(String target, float dx, float dy) {
		drag(found(target), dx, dy);
	}

	public void drag(View v, float dx, float dy) {
		float dp = v.getResources().getDisplayMetrics().density;
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f, 0, dx * dp, dy * dp);
		settle(1000);
	}

	/** Types text into the field whose id name or hint is the target; the field takes the focus first. */
	public void type(String target, String text) {
		View v = find(target);
		if (!(v instanceof TextView)) {
			throw new AssertionError("no field: " + target + "\n" + screen());
		}
		v.requestFocus();
		((TextView) v).setText(text);
		if (v instanceof EditText) {
			// the cursor after the words typed, as a keyboard leaves it
			((EditText) v).setSelection(((EditText) v).length());
		}
		// typing takes a moment, in which the field is scrolled into view
		settle(500);
	}

	/** Presses the keyboard's action key for a field: go, search, send, next, done, else the field's own. */
	public void key(String target, String action) {
		TextView v = (TextView) found(target);
		v.requestFocus();
		settle(100);
		int code = Arrays.asList("", "none", "go", "search", "send", "next", "done").indexOf(action);
		code = code > 0 ? code : v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
		v.onEditorAction(code == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : code);
		settle(1000);
	}

	/** Picks row n of a list (the named one, else the first list shown). */
	public void row(int n, String list) {
		AdapterView<?> av = list(list, n);
		View rowView = av.getAdapter().getView(n, null, av);
		av.performItemClick(rowView, n, av.getAdapter().getItemId(n));
		settle(1000);
	}

	/** Taps a view of a kind in row n of a list, scrolled on screen: "TextView#2" the second, "TextView" the last. */
	public void row(int n, String list, String view) {
		AdapterView<?> av = list(list, n);
		av.setSelection(n);
		settle(200);
		Matcher m = TARGET.matcher(">" + view);
		m.matches();
		View rowView = av.getChildAt(n - av.getFirstVisiblePosition());
		List<View> in = rowView == null ? new ArrayList<View>() : inside(Collections.singletonList(rowView), m.group(2));
		int k = m.group(3) == null ? in.size() : Integer.parseInt(m.group(3));
		if (k < 1 || k > in.size()) {
			throw new AssertionError("no " + view + " in row " + n + "\n" + screen());
		}
		tap(in.get(k - 1), "");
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

	/** Turns the phone (portrait to landscape and back): the system rebuilds the top activity from its saved state. */
	public void rotate() {
		boolean land = app().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
		Entry e = stack.get(stack.size() - 1);
		Bundle state = new Bundle();
		e.controller.pause().stop().saveInstanceState(state).destroy();
		e.controller = Robolectric.buildActivity(e.controller.get().getClass(), e.controller.get().getIntent()).setup(state);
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
			if (top() != null) {
				// The window's focus, as the window manager tells it to the activity.
				shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			transitions();
			// The display draws a frame of each window shown and laid out: what scrolls or moves as it is
			// drawn goes on.
			for (View w : windows()) {
				if (!w.isLayoutRequested()) {
					w.draw(new android.graphics.Canvas(Bitmap.createBitmap(Math.max(1, w.getWidth()), Math.max(1, w.getHeight()), Bitmap.Config.ARGB_8888)));
				}
			}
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

	/** Toast texts shown since the last call (the intents for other apps shown are dropped too). */
	public List<String> takeToasts() {
		List<String> t = new ArrayList<String>(toasts);
		toasts.clear();
		outside.clear();
		return t;
	}

	/** The top activity, the windows over it, the texts on screen with their id names, and intents for other apps. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("== activity: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
		for (String t : toasts) {
			sb.append("== toast: ").append(t).append('\n');
		}
		for (String t : outside) {
			sb.append("== intent: ").append(t).append('\n');
		}
		if (a != null) {
			dump(a.getWindow().getDecorView(), sb, "  ");
		}
		for (View root : windows()) {
			if (a == null || root != a.getWindow().getDecorView()) {
				sb.append("== window: ").append(root.getClass().getSimpleName().contains("Popup") ? "popup" : "dialog").append('\n');
				dump(root, sb, "  ");
			}
		}
		return sb.toString();
	}

	public boolean shows(String text) {
		return screen().contains(text);
	}

	/**
	 * The view a target names: its id name (the app's before android's), its whole text or hint, else
	 * a part of its text. "X>Kind" is a view of that class (or a subclass) in X, or in the nearest view
	 * around X that holds one; X may be left out (the whole window). "#N" is the n-th of several in
	 * reading order, else the last. The topmost window first; a list's rows off screen are scrolled to.
	 */
	public View find(String target) {
		Matcher m = TARGET.matcher(target);
		m.matches();
		for (int scroll = 0; scroll < 2; scroll++) {
			List<View> ws = windows();
			for (int pass = 0; pass < 4; pass++) {
				for (int i = ws.size() - 1; i >= 0; i--) {
					List<View> found = new ArrayList<View>();
					if (m.group(1).isEmpty()) {
						found.add(ws.get(i));
					} else {
						find(ws.get(i), m.group(1), pass, found);
					}
					if (m.group(2) != null) {
						found = inside(found, m.group(2));
					}
					int n = m.group(3) == null ? found.size() : Integer.parseInt(m.group(3));
					if (n > 0 && n <= found.size()) {
						return found.get(n - 1);
					}
				}
			}
			if (!scrollTo(ws, m.group(1))) {
				return null;
			}
		}
		return null;
	}

	/** The windows on screen, bottom to top: the top activity's, its dialogs and popups; not those of the activities under it. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		List<Object> under = new ArrayList<Object>();
		for (int i = 0; i < stack.size() - 1; i++) {
			Window w = stack.get(i).controller.get().getWindow();
			under.add(w.getAttributes().token);
			under.add(w.getDecorView().getWindowToken());
		}
		List<View> out = new ArrayList<View>();
		try {
			Class<?> c = Class.forName("android.view.WindowManagerGlobal");
			Object global = c.getMethod("getInstance").invoke(null);
			Field f = c.getDeclaredField("mViews");
			f.setAccessible(true);
			for (View v : (List<View>) f.get(global)) {
				Object token = ((WindowManager.LayoutParams) v.getLayoutParams()).token;
				if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE && (token == null || !under.contains(token))) {
					out.add(v);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	// ---------------------------------------------------------------- inside

	private void tap(View v, String words) {
		float[] at = spot(v, words);
		if (!touch(v, at[0], at[1], 0, 0, 0) && v.isEnabled()) {
			click(v);
		}
		settle(1000);
	}

	private AdapterView<?> list(String name, int n) {
		AdapterView<?> av = null;
		for (View root : windows()) {
			av = findList(root, name);
		}
		if (av == null || av.getAdapter() == null || n >= av.getAdapter().getCount()) {
			throw new AssertionError("no " + (av == null ? "list " + (name == null ? "" : name) : "row " + n) + "\n" + screen());
		}
		return av;
	}

	private View found(String target) {
		View v = find(target);
		if (v == null) {
			throw new AssertionError("nothing to touch: " + target + "\n" + screen());
		}
		return v;
	}

	/** Adds the views under v that match the target in this pass: app id, android id, text or hint, part of a text. */
	private static void find(View v, String target, int pass, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (pass < 2 && target.equals(idName(v)) && (v.getId() >>> 24 == 1) == (pass == 1)) {
			found.add(v);
		}
		if (pass >= 2 && v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = tv.getText() == null ? "" : tv.getText().toString().trim();
			String hint = tv.getHint() == null ? "" : tv.getHint().toString();
			if (pass == 2 ? text.equals(target) || (v instanceof EditText && hint.equals(target))
					: text.contains(target) && !(v instanceof EditText)) {
				found.add(v);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				find(g.getChildAt(i), target, pass, found);
			}
		}
	}

	/** The views of a kind in each view, or in the nearest view around it that holds one. */
	private static List<View> inside(List<View> views, String kind) {
		List<View> out = new ArrayList<View>();
		for (View v : views) {
			List<View> in = new ArrayList<View>();
			for (View c = v; in.isEmpty() && c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
				ofKind(c, kind, in);
				in.remove(c);
			}
			for (View k : in) {
				if (!out.contains(k)) {
					out.add(k);
				}
			}
		}
		return out;
	}

	private static void ofKind(View v, String kind, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		for (Class<?> c = v.getClass(); c != null; c = c.getSuperclass()) {
			if (c.getSimpleName().equals(kind)) {
				found.add(v);
				break;
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ofKind(((ViewGroup) v).getChildAt(i), kind, found);
			}
		}
	}

	/** Scrolls a list of the topmost window that has one to its first row off screen that holds the target. */
	private boolean scrollTo(List<View> ws, String target) {
		for (int i = ws.size() - 1; i >= 0; i--) {
			List<View> lists = new ArrayList<View>();
			ofKind(ws.get(i), "AbsListView", lists);
			for (View l : lists) {
				AbsListView list = (AbsListView) l;
				for (int r = 0; !target.isEmpty() && list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
					List<View> found = new ArrayList<View>();
					for (int pass = 0; pass < 4 && (r < list.getFirstVisiblePosition() || r > list.getLastVisiblePosition()); pass++) {
						find(list.getAdapter().getView(r, null, list), target, pass, found);
					}
					if (!found.isEmpty()) {
						list.setSelection(r);
						settle(200);
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Where a finger touches a view: the middle of the words named in its text, else its middle. */
	private static float[] spot(View v, String words) {
		Layout layout = v instanceof TextView ? ((TextView) v).getLayout() : null;
		int at = layout == null || words.isEmpty() ? -1 : ((TextView) v).getText().toString().indexOf(words);
		if (at < 0 || words.length() == ((TextView) v).getText().length()) {
			return new float[] { v.getWidth() / 2f, v.getHeight() / 2f };
		}
		TextView tv = (TextView) v;
		at += words.length() / 2;
		int line = layout.getLineForOffset(at);
		return new float[] { layout.getPrimaryHorizontal(at) + tv.getTotalPaddingLeft() - tv.getScrollX(),
				(layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop() - tv.getScrollY() };
	}

	/**
	 * A finger put down at (x, y) of a view (scrolled on screen first), held for ms, moved by dx, dy
	 * and lifted, as events to the view's window. False when the point is off the window or nothing
	 * takes the touch.
	 */
	private boolean touch(View v, float x, float y, long ms, float dx, float dy) {
		bringIntoSight(v, x, y);
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		x += at[0];
		y += at[1];
		long t = SystemClock.uptimeMillis();
		if (v.getWidth() == 0 || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()
				|| !root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))) {
			return false;
		}
		long end = System.currentTimeMillis() + ms;
		settle(ms);
		try {
			// held as long on the wall clock too: the app times a recording with System.currentTimeMillis
			Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		int n = dx == 0 && dy == 0 ? 0 : (int) Math.max(10, Math.hypot(dx, dy) / 8);
		long now = SystemClock.uptimeMillis();
		for (int i = 1; i <= n; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, now + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / n, y + dy * i / n, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, now + n * 10 + 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		return true;
	}

	/**
	 * Scrolls each scroll view around a view that doesn't show it whole, or whose point x, y a view
	 * drawn over it covers, so that the view stands at its middle, as far as it scrolls: a finger
	 * scrolls until it sees what it taps. A view in sight stays.
	 */
	private static void bringIntoSight(View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		boolean covered = covered(v, at[0] + x, at[1] + y);
		Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			View p = (View) c.getParent();
			r.offset(c.getLeft(), c.getTop());
			if (p instanceof ScrollView && (covered || r.top < p.getScrollY() || r.bottom > p.getScrollY() + p.getHeight())) {
				p.scrollTo(p.getScrollX(), r.centerY() - p.getHeight() / 2);
			}
			if (p instanceof HorizontalScrollView && (covered || r.left < p.getScrollX() || r.right > p.getScrollX() + p.getWidth())) {
				p.scrollTo(r.centerX() - p.getWidth() / 2, p.getScrollY());
			}
			r.offset(-p.getScrollX(), -p.getScrollY());
		}
	}

	/** Whether a view drawn after a view, over it, covers the point x, y of the window. */
	private static boolean covered(View v, float x, float y) {
		int[] at = new int[2];
		for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
			ViewGroup g = (ViewGroup) c.getParent();
			for (int i = g.indexOfChild(c) + 1; i < g.getChildCount(); i++) {
				View o = g.getChildAt(i);
				o.getLocationInWindow(at);
				if (o.getVisibility() == View.VISIBLE && x >= at[0] && y >= at[1] && x < at[0] + o.getWidth() && y < at[1] + o.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Where a touch can't be made: a click on the view, or on the row of a list that holds it. */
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
		sb.append(WebPage.print(v, indent));
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			Adapter adapter = av.getAdapter();
			int n = adapter == null ? 0 : adapter.getCount();
			sb.append(indent).append("list ").append(id == null ? "" : id).append(" (").append(n).append(" rows)")
					.append(av.getChildCount() == 0 ? "" : ", on screen " + av.getFirstVisiblePosition() + "-" + av.getLastVisiblePosition())
					.append('\n');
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
		} else if (v instanceof RatingBar) {
			sb.append(indent).append(id == null ? "" : id + ": ").append(((RatingBar) v).getRating()).append(" stars\n");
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

	static void collect(View v, StringBuilder sb) {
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
			collect(v, sb);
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
				if (next.intent.getComponent() == null) {
					outside(next.intent, next.requestCode);
				} else {
					push(next.intent, next.requestCode);
				}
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

	/** An intent that names no activity, for another app (OutsideApps answers it): shown with the screen. */
	private void outside(Intent intent, int requestCode) {
		String answer = OutsideApps.answer(top(), intent, requestCode);
		outside.add(intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()) + answer);
	}

	private void push(Intent intent, int requestCode) {
		String name = intent.getComponent().getClassName();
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
