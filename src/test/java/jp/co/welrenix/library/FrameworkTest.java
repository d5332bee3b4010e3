/*
 * Exercises the framework's sound, file, maths and transform helpers on a started test device. The
 * sound test drives the one aSound singleton through load, play, stop, pause, resume and mute,
 * reading its MediaPlayer for BGM and its SoundPool for effects. The file tests write a file, read
 * it back with the matching stream class and then tamper with it. The rest call static helpers and
 * compare fixed results.
 */
package jp.co.welrenix.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;

import jp.co.welrenix.library.io.*;
import jp.co.welrenix.prism_sp_demo.Device;
import jp.co.welrenix.prism_sp_demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** aSound, the file streams, aMath, aTransform and aStringUtility, called after MyActivity has started. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	Device device = new Device();

	@Before
	public void start() {
		device.start();
	}

	@Test
	public void soundsPlayStopPauseAndMuteByTheirFlags() {
		aSound snd = aSound.getInstance();
		snd.setAttributes(new int[] { aSound.IS_BGM | aSound.IS_LOOP, aSound.IS_SE | aSound.IS_LOOP }, 2);
		// The effect is not loaded yet, so this play sends nothing to the pool.
		snd.play(1);
		assertFalse(shadowOf(snd.sp).wasResourcePlayed(R.raw.snd001));
		snd.load(0);
		snd.load(1);
		// Only the SE goes into the pool; the BGM flag leaves isLoaded false for index 0.
		assertFalse(snd.isLoaded(0));
		assertTrue(snd.isLoaded(1));
		snd.play(1);
		assertTrue(shadowOf(snd.sp).wasResourcePlayed(R.raw.snd001));
		snd.play(0);
		assertTrue(snd.mp.isPlaying());
		// STOP_SE stops the looping effect and leaves the BGM running.
		snd.stop(aSound.STOP_SE);
		assertFalse(snd.isPlaying(1));
		assertTrue(snd.isPlaying(0));
		// Pause keeps what was playing, so resume starts it again.
		snd.play(1);
		snd.pause();
		assertFalse(snd.mp.isPlaying());
		MediaPlayer paused = snd.mp;
		// resume builds a new MediaPlayer, so the paused one is released rather than restarted.
		snd.resume();
		assertTrue(snd.mp.isPlaying());
		// The stopped player is released when the next BGM replaces it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
		snd.stop(aSound.STOP_ALL);
		assertFalse(snd.mp.isPlaying());
		assertFalse(snd.isPlaying(0) || snd.isPlaying(1));

		snd.muteBGM(true);
		snd.muteSE(true);
		shadowOf(snd.sp).clearPlayed();
		// While muted, play neither starts the BGM nor sends the effect to the pool.
		snd.play(0);
		snd.play(1);
		assertFalse(snd.mp.isPlaying());
		assertFalse(shadowOf(snd.sp).wasResourcePlayed(R.raw.snd001));
		snd.muteBGM(false);
		// Unmuting alone does not start the BGM; resume does.
		snd.resume();
		assertTrue(snd.mp.isPlaying());
		snd.stop(0);
		assertFalse(snd.mp.isPlaying());
		snd.unload(1);
		assertFalse(snd.isLoaded(1));
	}

	@Test
	public void binaryFilesReadBackAndTheirMD5TrailerCatchesAChange() throws Exception {
		aFileStream out = new aFileStream();
		assertTrue(out.openWrite("save.dat"));
		// The trailer is enabled before the first write, so the digest covers every value written.
		out.enableMD5();
		out.write((byte)-2);
		out.write(true);
		out.write((short)-300);
		out.write(70000);
		out.write(1.5f);
		out.write("名前");
		out.close();

		aFileStream in = new aFileStream();
		assertTrue(in.openRead("save.dat"));
		in.enableMD5();
		// verifyMD5 runs before any read, and the values still read back in order afterwards.
		assertTrue(in.verifyMD5());
		assertEquals(-2, in.readByte());
		assertTrue(in.readBoolean());
		assertEquals(-300, in.readShort());
		assertEquals(70000, in.readInt());
		assertEquals(1.5f, in.readFloat(), 0);
		assertEquals("名前", in.readString());
		in.close();

		in.openRead("save.dat");
		// Another key gives another digest, so the unchanged file fails.
		in.enableMD5("another key");
		assertFalse(in.verifyMD5());
		File file = new File(device.activity.getFilesDir(), "save.dat");
		byte[] data = Files.readAllBytes(file.toPath());
		// Changing one stored byte makes the check fail under the default key.
		data[4]++;
		Files.write(file.toPath(), data);
		in.openRead("save.dat");
		in.enableMD5();
		assertFalse(in.verifyMD5());

		assertFalse(in.openRead("missing.dat"));
		aResourceFileStream res = new aResourceFileStream();
		assertTrue(res.openRead("snd001.wav"));
		assertEquals(0x52494646, res.readInt());
	}

	@Test
	public void textFilesWriteLinesAndReadCSVFields() {
		aTextFileStream out = new aTextFileStream();
		assertTrue(out.openWrite("table.csv"));
		out.write("a,");
		// write adds no line end, so "a," and "-3,2.5" form one line of three fields.
		out.writeLine("-3,2.5");
		out.writeLine("1,\"2,3\",,");
		out.close();

		aTextFileStream in = new aTextFileStream();
		assertTrue(in.openRead("table.csv"));
		assertEquals(3, in.readCSVLine().length);
		assertEquals("a", in.getString(0));
		// The field -3 reads the same as int, short and byte.
		assertEquals(-3, in.getInt(1));
		assertEquals(-3, in.getShort(1));
		assertEquals(-3, in.getByte(1));
		assertEquals(2.5f, in.getFloat(2), 0);
		// No quoting, and trailing empty fields are dropped.
		in.readCSVLine();
		assertEquals(3, in.getN());
		assertEquals("3\"", in.getString(2));
		// At the end the last line's fields stay.
		assertNull(in.readCSVLine());
		assertEquals(3, in.getN());
		assertNull(in.readLine());
		in.close();

		aResourceTextFileStream res = new aResourceTextFileStream();
		assertTrue(res.openRead("model_anim.txt"));
		assertEquals("model_anim", res.readLine());
		assertFalse(res.openRead("missing.txt"));
	}

	@Test
	public void mathTurns4096AnIntegerTurnAndDegreesAsFloats() {
		// An integer turn is 4096 units, so 1024 is a quarter turn and its sine is the full unit
		// 4096.
		assertEquals(4096, aMath.sini(1024));
		assertEquals(-4096, aMath.cosi(2048));
		// atan2i takes y first: (1,0) is a quarter turn, and (-1,0) gives 3072 rather than a
		// negative angle.
		assertEquals(1024, aMath.atan2i(1, 0));
		assertEquals(3072, aMath.atan2i(-1, 0));
		assertEquals(0.5f, aMath.sin(30), 1e-6f);
		assertEquals(-1f, aMath.cos(180), 1e-6f);
		assertEquals(1f, aMath.tan(45), 1e-6f);
		assertEquals(90f, aMath.atan2(1, 0), 1e-4f);
		assertEquals(270f, aMath.atan2(-1, 0), 1e-4f);
		// The same seed repeats the same sequence, and rand(10) stays within 0 to 9.
		aMath.srand(7);
		int a = aMath.rand(10);
		int b = aMath.rand();
		aMath.srand(7);
		assertEquals(a, aMath.rand(10));
		assertEquals(b, aMath.rand());
		assertTrue(a >= 0 && a < 10 && b >= 0);
	}

	@Test
	public void transformsTranslateInTheBottomRowAndComposeByMul() {
		aTransform t = new aTransform();
		t.setRotateZ(90);
		t.setTranslate(1, 2, 3);
		// Each setter starts again from identity, so the rotation is gone and the move sits in the
		// bottom row.
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1 }, t._a, 0);
		// The two-argument form leaves z at 0.
		t.setTranslate(4, 5);
		// A row vector turned a quarter, then moved: x (1,0) goes to (0,1), then to (4,6).
		aTransform r = new aTransform();
		r.setRotateZ(90);
		r.mul(t);
		assertArrayEquals(new float[] { 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 4, 5, 0, 1 }, r._a, 1e-6f);
		// Scales are percentages: 50 and 200 give 0.5 and 2, and the missing z gives 0.
		t.setScale(50, 200);
		assertArrayEquals(new float[] { 0.5f, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 }, t._a, 0);
		t.setScale(50, 200, 300);
		assertEquals(3, t._a[10], 0);
		t.setIdentity();
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, t._a, 0);
	}

	@Test
	public void fileNamesLoseOnlyTheirLastExtension() {
		// Only the text after the last dot goes, and a name with no dot comes back unchanged.
		assertEquals("a.b", aStringUtility.getFileNameWithoutExtension("a.b.png"));
		assertEquals("snd000", aStringUtility.getFileNameWithoutExtension("snd000"));
	}
}
