/*
 * Tests MyActivity under Robolectric through Device, which launches the activity, feeds it touches
 * and back presses, and advances the main looper one frame period per tick. The GL surface shadow
 * records each GL call as its name followed by its arguments, so the tests filter that log by name
 * with named() and count drawn frames by their glOrthof calls. Game state is checked by reading
 * the renderer's fields directly, such as marker_x, givar and sp.
 */
package jp.co.welrenix.prism_sp_demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.welrenix.library.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	/**
	 * Each test gets a fresh Device, because JUnit creates a new instance of this class for every
	 * test.
	 */
	Device device = new Device();
	MyActivity activity;
	MyRenderer renderer;

	@Before
	public void start() {
		device.start();
		activity = device.activity;
		renderer = activity.glview.renderer;
		// One tick has already passed before each test, so a list returned by a test's own tick()
		// holds only later calls, while device.gl.calls still holds everything since setup.
		device.tick();
	}

	/**
	 * Keeps the matching records in the order they were made; the result is empty when there is no
	 * match.
	 */
	public static List<Object[]> named(List<Object[]> calls, String name) {
		List<Object[]> found = new ArrayList<>();
		for(Object[] c : calls) {
			if(c[0].equals(name)) {
				found.add(c);
			}
		}
		return found;
	}

	/**
	 * Each frame sets its projection with exactly one glOrthof, so zero means the tick drew
	 * nothing.
	 */
	static int frames(List<Object[]> calls) {
		return named(calls, "glOrthof").size();
	}

	@Test
	public void startsFullScreenWithTheGLViewAndTheLibrary() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertSame(activity.glview, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity, aGlobal.getInstance().getContext());
		assertSame(renderer, aGlobal.getInstance().getApplication());
		assertTrue(aGlobal.getInstance().getResourceManager() instanceof MyResourceManager);
		assertEquals("prism_sp_demo", aSettings.getInstance().PROJECT_NAME);
		assertNotNull(aGameCenter.getInstance());
		assertNotNull(aGraphics.getInstance());
		assertNotNull(aSound.getInstance());
		assertNotNull(aUtility.getInstance());
		assertNotNull(aMyMenuAuth.getInstance());
	}

	@Test
	public void eachTickRunsTheQueuedEventsThenDrawsOneFrameUntilPaused() {
		// A one-element array lets the anonymous event write its result; the value stays -1 if the
		// event never runs.
		int[] callsAtEvent = { -1 };
		aGlobal.getInstance().getEventList().add(new aEventData() {
			@Override
			public void controller() {
				callsAtEvent[0] = device.gl.calls.size();
			}
		});
		int before = device.gl.calls.size();
		assertEquals(1, frames(device.tick()));
		// The event saw the same call count as before the tick, so queued events run before any GL
		// call of that tick's frame.
		assertEquals(before, callsAtEvent[0]);
		assertTrue(aGlobal.getInstance().getEventList().isEmpty());
		device.controller.pause();
		assertEquals(0, frames(device.tick()));
	}

	@Test
	public void aResumeUnderTheKeyguardWaitsForTheUserOnce() {
		device.controller.pause();
		// Set before resume, so the activity resumes with the keyguard up.
		shadowOf(activity.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		device.controller.resume();
		assertEquals(0, frames(device.tick()));
		SoundPool released = renderer.sp;
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Idling the looper delivers the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(released, renderer.sp);
		assertEquals(1, frames(device.tick()));
		SoundPool pool = renderer.sp;
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		// A second ACTION_USER_PRESENT leaves the pool in place, so the wait is answered only
		// once.
		assertSame(pool, renderer.sp);

		// Launched under the keyguard, paused before the user comes: no pool, and no restart.
		ActivityController<MyActivity> locked = new Device().start().controller;
		locked.pause();
		locked.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		// The pool stays null because the broadcast came after pause.
		assertNull(locked.get().glview.renderer.sp);
	}

	@Test
	public void framesDrawTheLetterboxedBoardMarkersAndTurnLabel() {
		// Robolectric's 320x470 screen holds the 480x800 view at 282x470, 19 pixels from the left.
		assertArrayEquals(new Object[] { "glViewport", 19, 0, 282, 470 }, named(device.gl.calls, "glViewport").get(0));
		// The shadow hands out texture names 1, 2 and 3, which the binds below refer to.
		assertEquals(3, named(device.gl.calls, "glGenTextures").size());
		List<Object[]> frame = device.tick();
		// Left 0, right 480, bottom 800 and top 0 give y-down coordinates in the 480x800 logical
		// space.
		assertArrayEquals(new Object[] { "glOrthof", 0f, 480f, 800f, 0f, -1f, 1f }, named(frame, "glOrthof").get(0));
		List<Object[]> draws = named(frame, "glDrawArrays");
		assertArrayEquals(new Object[] { "glDrawArrays", GL10.GL_TRIANGLES, 0, 12 }, draws.get(0));
		assertEquals(4, draws.size());
		List<Object[]> binds = named(frame, "glBindTexture");
		// Index 2 of a glBindTexture record is the texture name, after the target.
		assertEquals(1, binds.get(0)[2]);
		assertEquals(1, binds.get(1)[2]);
		assertEquals(2, binds.get(2)[2]);
		// Index 4 is the copied vertex array; the 48-pixel marker's top-left corner is its centre
		// 240,600 minus 24 on each axis.
		short[] marker = (short[])named(frame, "glVertexPointer").get(1)[4];
		assertEquals(240 - 24, marker[0]);
		assertEquals(600 - 24, marker[1]);
		// A marker turned left fills the same box, its top edge at the left.
		renderer.g.setFlipMode(Graphics.FLIP_ROTATE_LEFT);
		renderer.g.drawImage(renderer.marker, 0, 0);
		List<Object[]> vertices = named(device.gl.calls, "glVertexPointer");
		assertArrayEquals(new short[] { 0, 48, 48, 48, 0, 0, 48, 0 }, (short[])vertices.get(vertices.size() - 1)[4]);

		// A textured half-blend primitive draws at half alpha, in GL's 16.16 fixed point.
		renderer.g3d.setPrimitiveTexture(renderer.marker);
		renderer.g3d.renderPrimitives(new PrimitiveArray(Graphics3D.PRIMITIVE_QUADS, Graphics3D.TEXTURE_COORD_PER_VERTEX, 1), Graphics3D.ATTR_BLEND_HALF);
		// 0x10000 is 1.0 and 0x8000 is 0.5 in 16.16 fixed point.
		assertArrayEquals(new Object[] { "glColor4x", 0x10000, 0x10000, 0x10000, 0x8000 }, named(device.gl.calls, "glColor4x").get(0));
	}

	@Test
	public void aTapMovesThePlayersMarkerAndHandsTheTurnToTheOtherMirrored() {
		// Screen 160,235 maps to logical (160 - 19) * 800 / 470 = 240 and 235 * 800 / 470 = 400.
		device.tap(160, 235);
		List<Object[]> frame = device.tick();
		assertEquals(240, renderer.marker_x[0]);
		assertEquals(400, renderer.marker_y[0]);
		// givar[76] holds whose turn it is; the tap moves it from 0 to 1.
		assertEquals(1, renderer.givar[76]);
		// On 2P's turn the next frame flips both axes of the projection.
		assertArrayEquals(new Object[] { "glOrthof", 480f, 0f, 0f, 800f, -1f, 1f }, named(device.tick(), "glOrthof").get(0));
		assertEquals(1, named(frame, "glOrthof").size());

		// 2P faces the other way: screen 66,94 is 80,160 turned around.
		device.touch(MotionEvent.ACTION_DOWN, 66, 94);
		// 66,94 maps to logical 80,160, and mirroring gives 480 - 80 = 400 and 800 - 160 = 640.
		assertEquals(400, renderer.si_x_tmp);
		assertEquals(640, renderer.si_y_down_tmp);
		device.tick();
		device.touch(MotionEvent.ACTION_MOVE, 160, 235);
		device.tick();
		// 240,400 is the centre of the board, so mirroring leaves it in place.
		assertEquals(240, renderer.marker_x[1]);
		assertEquals(400, renderer.marker_y[1]);
		// The turn does not pass on a move; it passes only when the finger is lifted.
		assertEquals(1, renderer.givar[76]);
		device.touch(MotionEvent.ACTION_UP, 160, 235);
		List<Object[]> binds = named(device.tick(), "glBindTexture");
		assertEquals(0, renderer.givar[76]);
		// The last bound texture is 2.
		assertEquals(2, binds.get(binds.size() - 1)[2]);
	}

	@Test
	public void touchesAreDroppedWhileADialogHoldsTouch() {
		// The indicator holds touch, so the tap below is dropped.
		aUtility.getInstance().showIndicatorView();
		device.tick();
		device.tap(160, 235);
		device.tick();
		assertEquals(0, renderer.givar[76]);
		// 600 is the marker's starting y, which the tap left unchanged.
		assertEquals(600, renderer.marker_y[0]);
	}

	@Test
	public void backAsksWhetherToQuitAndYesFinishes() {
		device.back();
		device.tick();
		// The dialog appears only after a second tick.
		device.tick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit the game?", shadowOf(ask).getMessage());
		assertEquals("No", ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// Refused while the question is open: the key is left to the default handling.
		assertFalse(activity.glview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.glview.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// si_back_tmp stays 0, so the refused keys were not queued for the game.
		assertEquals(0, renderer.si_back_tmp);
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		device.tick();
		assertFalse(activity.isFinishing());
		// Choosing No keeps the activity running and re-enables back.
		assertTrue(renderer.getBackEnabled());

		device.back();
		device.tick();
		device.tick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		device.tick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBGMAndTapSoundFollowTheActivity() {
		// Reads aSound's private MediaPlayer field by reflection.
		MediaPlayer bgm = ReflectionHelpers.getField(aSound.getInstance(), "mp");
		assertTrue(bgm.isPlaying());
		device.tap(160, 235);
		device.tick();
		assertTrue(shadowOf(renderer.sp).wasResourcePlayed(R.raw.snd001));
		SoundPool pool = renderer.sp;
		device.controller.pause();
		assertFalse(bgm.isPlaying());
		// PlayerBase's state 0 is released.
		assertEquals(0, (int)ReflectionHelpers.getField(pool, "mState"));
		device.controller.resume();
		assertTrue(((MediaPlayer)ReflectionHelpers.getField(aSound.getInstance(), "mp")).isPlaying());
		// Resume makes a new pool in place of the one released on pause.
		assertNotSame(pool, renderer.sp);
	}

	@Test
	public void resourcesAreFoundByName() {
		MyResourceManager rm = new MyResourceManager();
		assertEquals(R.drawable.marker, rm.getDrawable("marker"));
		assertEquals(R.raw.snd001, rm.getRaw("snd001"));
		assertEquals(R.string.quit_yes, rm.getString("quit_yes"));
		// Each lookup is per resource type, so a raw name asked for as a drawable gives -1, as an
		// unknown name does.
		assertEquals(-1, rm.getDrawable("snd001"));
		assertEquals(-1, rm.getRaw("missing"));
		assertEquals(-1, rm.getString("missing"));
	}
}
