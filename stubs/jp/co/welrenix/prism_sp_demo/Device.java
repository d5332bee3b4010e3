package jp.co.welrenix.prism_sp_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import device.ShadowGLSurfaceView;

/**
 * Stand-in for the device that runs the app, which Robolectric lacks: it launches MyActivity,
 * gives it touches and back presses, and lets its ticks pass. run() is the README's start: it
 * takes the taps ("x,y" in screen pixels) and back presses ("back") listed in the system property
 * "input", and prints what each frame drew, the tap sound and any dialog that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
	static final String[] MODES = { "points", "lines", "line loop", "line strip", "triangles", "triangle strip", "triangle fan" };

	public ActivityController<MyActivity> controller;
	public MyActivity activity;
	public ShadowGLSurfaceView gl;

	public Device start() {
		// Media info for the BGM, which MediaPlayer.create needs under Robolectric
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
		gl = Shadow.extract(activity.glview);
		return this;
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Lets one tick pass and returns the GL calls made meanwhile. */
	public List<Object[]> tick() {
		int from = gl.calls.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / MyActivity.FPS));
		return new ArrayList<>(gl.calls.subList(from, gl.calls.size()));
	}

	@Test
	public void run() {
		start();
		System.out.println("screen " + activity.glview.getWidth() + "x" + activity.glview.getHeight());
		print(tick());
		for(String in : System.getProperty("input", "").trim().split("\\s+")) {
			if(in.equals("back")) {
				System.out.println("> back");
				back();
			} else if(!in.isEmpty()) {
				System.out.println("> tap " + in);
				String[] xy = in.split(",");
				tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			}
			print(tick());
		}
		// What the last input asked for, such as a dialog, comes with the next tick.
		print(tick());
	}

	Object[] view;
	Dialog dialog;
	int frames;

	void print(List<Object[]> calls) {
		int texture = 0;
		boolean textured = false;
		short[] vertices = null;
		int size = 0;
		String color = null;
		for(Object[] c : calls) {
			String name = (String)c[0];
			if(name.equals("glViewport") && !Arrays.equals(c, view)) {
				view = c;
				System.out.println("view " + c[1] + "," + c[2] + " " + c[3] + "x" + c[4]);
			} else if(name.equals("glGenTextures")) {
				System.out.println("texture made");
			} else if(name.equals("glOrthof")) {
				System.out.println("frame " + ++frames + ((Float)c[1] < (Float)c[2] ? ", upright" : ", turned 180 degrees"));
			} else if(name.equals("glBindTexture")) {
				texture = (Integer)c[2];
			} else if(name.matches("gl(En|Dis)able") && (Integer)c[1] == GL10.GL_TEXTURE_2D) {
				textured = name.equals("glEnable");
			} else if(name.equals("glVertexPointer")) {
				size = (Integer)c[1];
				vertices = (short[])c[4];
			} else if(name.equals("glColor4f")) {
				color = c[1] + "," + c[2] + "," + c[3];
			} else if(name.equals("glDrawArrays")) {
				int n = (Integer)c[3];
				System.out.println("  draw " + MODES[(Integer)c[1]] + " of " + n
						+ (textured ? ", texture " + texture + " coloured " + color : ", untextured")
						+ " at " + Arrays.toString(Arrays.copyOf(vertices, n * size)));
			}
		}
		if(activity.glview.renderer.sp != null
				&& shadowOf(activity.glview.renderer.sp).wasResourcePlayed(R.raw.snd001)) {
			System.out.println("sound: tap (snd001) played");
			shadowOf(activity.glview.renderer.sp).clearPlayed();
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		if(latest != dialog && latest instanceof AlertDialog && latest.isShowing()) {
			dialog = latest;
			AlertDialog alert = (AlertDialog)latest;
			System.out.println("dialog: \"" + shadowOf(alert).getMessage() + "\" ["
					+ alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + "]");
		}
	}
}
