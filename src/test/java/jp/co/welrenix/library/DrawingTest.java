/*
 * Checks the drawing library by recording the GL calls it makes on a started test device and
 * comparing their arguments with hand-worked numbers. Each test starts a device, runs one frame
 * and loads the model texture with its cut file. The size of the call record taken after that load
 * marks where the test's own calls begin. The helpers slice the record from that mark, pick calls
 * by name and pull the vertex or texture-coordinate array out of the nth draw, so assertions index
 * draws in the order the test made them.
 */
package jp.co.welrenix.library;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.welrenix.prism_sp_demo.Device;
import jp.co.welrenix.prism_sp_demo.MyActivityTest;
import jp.co.welrenix.prism_sp_demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** aGlobal, aGraphics, aTexture and aModel, called after MyActivity has started. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
	Device device = new Device();
	aGraphics g;
	aTexture tex = new aTexture();
	/**
	 * calls() skips everything before this index, so setup draws and texture uploads never shift a
	 * test's draw indices.
	 */
	int from;

	@Before
	public void start() {
		device.start();
		device.tick();
		g = aGraphics.getInstance();
		// The model texture and its cut file are loaded for every test; image draws use its cuts,
		// and a later load without a cut file keeps them.
		assertTrue(tex.load("model_tex.png", "model_imgcut.txt"));
		from = device.gl.calls.size();
	}

	/** The GL calls of that name made since the test began. */
	List<Object[]> calls(String name) {
		return MyActivityTest.named(device.gl.calls.subList(from, device.gl.calls.size()), name);
	}

	short[] vertices(int draw) {
		// Each recorded call is an array with the GL function name at index 0 and its arguments
		// after it, so index 4 is glVertexPointer's fourth argument, the vertex array.
		return (short[])calls("glVertexPointer").get(draw)[4];
	}

	int[] texCoords(int draw) {
		// Same layout for glTexCoordPointer: 16.16 fixed-point coordinates, where 0x10000 is the
		// full edge of the texture.
		return (int[])calls("glTexCoordPointer").get(draw)[4];
	}

	/**
	 * Wraps a lambda as an aEventData whose controller runs it, so a test can queue plain code on
	 * the event list.
	 */
	static aEventData event(Runnable run) {
		return new aEventData() {
			@Override
			public void controller() {
				run.run();
			}
		};
	}

	@Test
	public void setSizeLetterboxesEitherWayAndEventsRunInTheirOrder() {
		aGlobal global = aGlobal.getInstance();
		// 480x320 inside 800x600: the width limits the scale to 800/480, giving a view 533 high
		// with (600-533)/2 = 33 above it.
		global.setSize(480, 320, 800, 600);
		assertArrayEquals(new int[] { 0, 33, 800, 533 }, new int[] { global._view_x, global._view_y, global._view_w, global._view_h });
		// 480x800 inside 600x800: the height limits the scale to 1, so the view stays 480x800 with
		// (600-480)/2 = 60 at each side.
		global.setSize(480, 800, 600, 800);
		assertArrayEquals(new int[] { 60, 0, 480, 800 }, new int[] { global._view_x, global._view_y, global._view_w, global._view_h });

		List<String> order = new ArrayList<>();
		global.getEventList().add(event(() -> {
			order.add("a");
			// An event queued by a running event still runs in the same eventController call,
			// after the ones already waiting, and the list is empty afterwards.
			global.getEventList().add(event(() -> order.add("c")));
		}));
		global.getEventList().add(event(() -> order.add("b")));
		global.eventController();
		assertEquals(Arrays.asList("a", "b", "c"), order);
		assertTrue(global.getEventList().isEmpty());
	}

	@Test
	public void shapesAndStringsDrawFromTheOriginInTheirColourAndAlignment() {
		g.begin();
		// The projection spans 640 across and 960 down, with top 0 and bottom 960, so y grows
		// downward as screen pixels do.
		assertArrayEquals(new Object[] { "glOrthof", 0f, 640f, 960f, 0f, -1f, 1f }, calls("glOrthof").get(0));
		g.setOrigin(10, 20);
		g.setColor(255, 0, 0, 51);
		// With the origin at (10,20), the line from (0,0) to (5,5) lands at (10,20)-(15,25).
		g.drawLine(0, 0, 5, 5);
		g.drawRect(0, 0, 4, 6);
		// The outline goes round the corners for GL_LINE_LOOP, while the fill swaps the last two
		// corners into triangle-strip order.
		g.fillRect(0, 0, 4, 6);
		aTexture text = new aTexture();
		text.setText("1P", 48);
		g.drawString(text, 100, 100, aGraphics.ALIGN_CENTER | aGraphics.VALIGN_BOTTOM);
		assertArrayEquals(new short[] { 10, 20, 15, 25 }, Arrays.copyOf(vertices(0), 4));
		assertArrayEquals(new short[] { 10, 20, 10, 26, 14, 26, 14, 20 }, vertices(1));
		assertArrayEquals(new short[] { 10, 20, 10, 26, 14, 20, 14, 26 }, vertices(2));
		// Centre alignment takes half the text width off 110, and bottom alignment puts the text's
		// full height above 120.
		int x = 110 - text.getWidth() / 2;
		int y = 120 - text.getHeight();
		assertArrayEquals(new short[] { (short)x, (short)y, (short)x, 120 }, Arrays.copyOf(vertices(3), 4));
		int[] modes = new int[4];
		for(int i = 0; i < 4; i++) {
			modes[i] = (Integer)calls("glDrawArrays").get(i)[1];
		}
		assertArrayEquals(new int[] { GL10.GL_LINES, GL10.GL_LINE_LOOP, GL10.GL_TRIANGLE_STRIP, GL10.GL_TRIANGLE_STRIP }, modes);
		// Alpha 51 over 255 gives 0.2 in the fourth glColor4f call since setup.
		assertArrayEquals(new Object[] { "glColor4f", 1f, 0f, 0f, 0.2f }, calls("glColor4f").get(3));
	}

	@Test
	public void imagesDrawWholeCutScaledFlippedAndAdded() {
		g.drawImage(tex, 0, 0);
		// Cut 1 lies at x 32 of the 64-wide texture, so its u runs from 32/64 = 0x8000 to 0x10000.
		g.drawImage(tex, 0, 0, 1);
		// The cut (0,16,32,16) is stretched to 128x16, so u runs from 0 to half and v from 16/32
		// to the bottom.
		g.drawScaledImage(tex, 0, 0, 128, 16, new int[] { 0, 16, 32, 16 });
		g.setFlipMode(aGraphics.FLIP_HORIZONTAL);
		// Horizontal flip swaps the left and right x values of the 32x32 box and keeps the corner
		// order.
		g.drawImage(tex, 0, 0, 32, 0, 32, 32);
		g.setFlipMode(aGraphics.FLIP_NONE);
		g.setImageColorMode(aGraphics.MODE_ADD);
		g.setRenderMode(aGraphics.OP_SCREEN);
		// MODE_ADD switches the texture environment to GL_ADD, and OP_SCREEN sets the screen blend
		// checked below.
		g.drawTransformedImage(tex, 0, 0, 0, 10, 10, 10, 10, 0, 0);
		// 16.16 fractions of the 64x32 texture
		assertArrayEquals(new int[] { 0, 0, 0, 0x10000, 0x10000, 0, 0x10000, 0x10000 }, texCoords(0));
		assertArrayEquals(new short[] { 0, 0, 0, 32, 32, 0, 32, 32 }, vertices(1));
		assertArrayEquals(new int[] { 0x8000, 0, 0x8000, 0x10000, 0x10000, 0, 0x10000, 0x10000 }, texCoords(1));
		assertArrayEquals(new short[] { 0, 0, 0, 16, 128, 0, 128, 16 }, vertices(2));
		assertArrayEquals(new int[] { 0, 0x8000, 0, 0x10000, 0x8000, 0x8000, 0x8000, 0x10000 }, texCoords(2));
		assertArrayEquals(new short[] { 32, 0, 32, 32, 0, 0, 0, 32 }, vertices(3));
		assertArrayEquals(new short[] { 0, 0, 0, 10, 10, 0, 10, 10 }, vertices(4));
		// The other flips lay the box out anew: vertical, half turn, turned left and right.
		short[][] flipped = { { 0, 32, 0, 0, 32, 32, 32, 0 }, { 32, 32, 32, 0, 0, 32, 0, 0 },
				{ 0, 32, 32, 32, 0, 0, 32, 0 }, { 32, 0, 0, 0, 32, 32, 0, 32 } };
		for(int mode = aGraphics.FLIP_VERTICAL; mode <= aGraphics.FLIP_ROTATE_RIGHT; mode++) {
			g.setFlipMode(mode);
			g.drawImage(tex, 0, 0, 32, 0, 32, 32);
			assertArrayEquals(flipped[mode - aGraphics.FLIP_VERTICAL], vertices(mode + 3));
		}
		List<Object[]> env = calls("glTexEnvx");
		// The first glTexEnvx since setup sets GL_ADD for the added colour; the next sets
		// GL_MODULATE.
		assertEquals(GL10.GL_ADD, env.get(0)[3]);
		assertEquals(GL10.GL_MODULATE, env.get(1)[3]);
		assertArrayEquals(new Object[] { "glBlendFunc", GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE }, calls("glBlendFunc").get(4));
		// The first blend call is ordinary alpha blending; the fifth is the screen mode's
		// one-minus-destination-colour with one.
		assertArrayEquals(new Object[] { "glBlendFunc", GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA }, calls("glBlendFunc").get(0));
	}

	@Test
	public void rotatedImagesTurnAboutTheirAnchorOrAScreenPoint() {
		int middle = aGraphics.POS_CENTER | aGraphics.VPOS_MIDDLE;
		// 45 makes s -512, an eighth of aMath's 4096: the square stands on a corner.
		g.drawRotatedImage(tex, 100, 100, middle, 0, 0, middle, 45f, 0);
		// With POS_LEFT and no vertical flag the pivot is the top-left corner (84,84): that corner
		// stays put and the centre swings to about (84,106).
		g.drawRotatedImage(tex, 100, 100, middle, 0, 0, aGraphics.POS_LEFT, 45f, 0);
		g.drawRotatedScaledImage(tex, 100, 100, 32, 32, aGraphics.POS_RIGHT | aGraphics.VPOS_BOTTOM, 10, 20, aGraphics.SCREEN_COORD, 45f);
		// A 32x32 square turned 45 degrees about its centre puts each corner 16√2 ≈ 22 from
		// (100,100), so the corners sit at 78 and 122 on each axis.
		assertArrayEquals(new short[] { 100, 78, 78, 100, 122, 100, 100, 122 }, vertices(0));
		assertArrayEquals(new short[] { 84, 84, 62, 106, 106, 106, 84, 129 }, vertices(1));
		// Anchored at its bottom right (68,68), turned about the screen point (10,20)
		assertArrayEquals(new short[] { 17, 94, -5, 117, 39, 117, 17, 140 }, vertices(2));

		// The origin is added once, to the image and to the screen pivot alike.
		g.setOrigin(10, 20);
		g.drawImage(tex, 100, 100, 0);
		g.drawRotatedImage(tex, 100, 100, 0, 0, 0, 0, 0f, 0);
		g.drawRotatedScaledImage(tex, 100, 100, 32, 32, aGraphics.POS_RIGHT | aGraphics.VPOS_BOTTOM, 10, 20, aGraphics.SCREEN_COORD, 45f);
		// Draw 3 at (100,100) plus the origin covers 110 to 142 and 120 to 152; the rotation of 0
		// in draw 4 gives the same box.
		assertArrayEquals(new short[] { 110, 120, 110, 152, 142, 120, 142, 152 }, vertices(3));
		assertArrayEquals(vertices(3), vertices(4));
		// Every corner is draw 2's corner shifted by exactly (10,20).
		assertArrayEquals(new short[] { 27, 114, 5, 137, 49, 137, 27, 160 }, vertices(5));
	}

	@Test
	public void texturesLoadFromResourcesOrFilesWithTheirCutsSizesAndFilter() throws Exception {
		int name = tex.getName();
		// Reloading frees the previous GL texture name before it makes a new one, and
		// FILTER_NEAREST sets GL_NEAREST on the first glTexParameterf.
		assertTrue(tex.load("marker.png", aTexture.FILTER_NEAREST | aTexture.USE_HALF_SIZE));
		assertArrayEquals(new Object[] { "glDeleteTextures", 1, new int[] { name }, 0 }, calls("glDeleteTextures").get(0));
		assertEquals(GL10.GL_NEAREST, ((Float)calls("glTexParameterf").get(0)[3]).intValue());
		assertEquals(24, tex.getWidth());
		// The image reports 24 across, while its power-of-two store is 64 across.
		assertEquals(64, tex.getWidth2());
		// The cuts of the last load stay when no imgcut file is given.
		assertEquals(2, tex.getRectCount());
		assertEquals(32, tex.getRect(1).x);
		assertTrue(tex.load("model_tex.png", aTexture.USE_DOUBLE_SIZE));
		// USE_DOUBLE_SIZE reports the 64-wide model texture as 128.
		assertEquals(128, tex.getWidth());

		try(InputStream in = device.activity.getResources().openRawResource(R.drawable.model_tex);
				OutputStream out = device.activity.openFileOutput("doc.png", 0)) {
			out.write(in.readAllBytes());
		}
		try(OutputStream out = device.activity.openFileOutput("doc_cut.txt", 0)) {
			// One rect at (8,8), 16 wide and 24 high, for a 64x32 image.
			out.write("cut\ndoc.png\n64,32\n1\n8,8,16,24\n".getBytes());
		}
		aTexture doc = new aTexture();
		// LOAD_FROM_DOCUMENTS reads both files from the app's files directory, where they were
		// just written.
		assertTrue(doc.load("doc.png", "doc_cut.txt", aTexture.LOAD_FROM_DOCUMENTS));
		assertEquals(1, doc.getRectCount());
		assertEquals(24, doc.getRect(0).height);
		assertEquals(32, doc.getHeight());
		// The model cut file was never written to the files directory, so this load fails and
		// leaves doc with no texture at all.
		assertFalse(doc.load("doc.png", "model_imgcut.txt", aTexture.LOAD_FROM_DOCUMENTS));
		assertFalse(doc.isCreated());

		aTexture text = new aTexture();
		assertTrue(text.setText("1P", 48));
		assertTrue(text.getWidth() > 0 && text.isCreated());
		// New text frees the old text's texture.
		int first = text.getName();
		text.setText("2P", 48);
		List<Object[]> deleted = calls("glDeleteTextures");
		assertArrayEquals(new int[] { first }, (int[])deleted.get(deleted.size() - 1)[2]);
		text.release();
		assertFalse(text.isCreated());
	}

	@Test
	public void modelsAnimateThroughTheirPartsAndDrawInDisplayOrder() {
		aModel model = new aModel();
		assertTrue(model.load("model.txt"));
		model.setTextureArray(new aTexture[] { tex });
		aModelAnimation anim = new aModelAnimation();
		assertTrue(anim.load("model_anim.txt"));

		// Frame 10: the root is turned 90 degrees about (100,100), halfway through its keys.
		model.setAction(anim, 10);
		assertArrayEquals(new int[] { 116, 84, 84, 84, 84, 116, 116, 116 }, model._model[0]._v);
		// Its child is at half scale 40 along the turned x axis, and the grandchild 10 further.
		assertArrayEquals(new int[] { 108, 132, 92, 132, 92, 148, 108, 148 }, model._model[1]._v);
		assertArrayEquals(new int[] { 108, 142, 92, 142, 92, 158, 108, 158 }, model._model[2]._v);
		assertArrayEquals(new int[] { 1, 0, 2 }, model._sort_index);
		// The turn loops forever; the step keys hold their value and loop twice.
		model.setAction(anim, 30);
		assertArrayEquals(new int[] { 116, 84, 84, 84, 84, 116, 116, 116 }, model._model[0]._v);
		model.setAction(anim, 4);
		assertEquals(0, model._model[1]._x2);
		model.setAction(anim, 17);
		assertEquals(20, model._model[1]._x2);
		// The grandchild's display order loops from frame 12, so at 17 it comes first. Once the
		// steps' two loops end, the last key's value holds.
		assertArrayEquals(new int[] { 2, 1, 0 }, model._sort_index);
		model.setAction(anim, 25);
		assertEquals(40, model._model[1]._x2);

		model.setAction(anim, 10);
		// drawModel follows _sort_index, so draw 0 is part 1: its _v moved 5 in x, with the last
		// two corners swapped into strip order.
		g.drawModel(model, 5, 0);
		List<Object[]> blends = calls("glBlendFunc");
		// Part 1 is drawn with additive blending.
		assertArrayEquals(new Object[] { "glBlendFunc", GL10.GL_SRC_ALPHA, GL10.GL_ONE }, blends.get(0));
		assertArrayEquals(new short[] { 113, 132, 97, 132, 113, 148, 97, 148 }, vertices(0));
		assertArrayEquals(new int[] { 0x8000, 0, 0x8000, 0x10000, 0x10000, 0, 0x10000, 0x10000 }, texCoords(0));
		assertEquals(128 / 255f, (Float)calls("glColor4f").get(2)[4], 1e-6f);
		// Once drawModel returns, the blend destination is GL_ONE_MINUS_SRC_ALPHA and the image
		// alpha is 255, whatever the parts used.
		assertEquals(GL10.GL_ONE_MINUS_SRC_ALPHA, g._blend_dst);
		assertEquals(255, g._image_alpha);
	}
}
