package jp.co.welrenix.prism_sp_demo;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.welrenix.library.aApplicationBase;
import jp.co.welrenix.library.aGlobal;
import jp.co.welrenix.library.aGraphics;
import jp.co.welrenix.library.aSound;
import jp.co.welrenix.library.aState;
import jp.co.welrenix.library.aTexture;
import jp.co.welrenix.library.aUtility;

/**
 * Runs the demo. Two players share one device, facing each other: a touch puts the current
 * player's marker down, and lifting the finger hands the turn to the other player, whose view is
 * turned 180 degrees.
 */
class MyRenderer extends aApplicationBase implements GLSurfaceView.Renderer {
	// snd000 is the looping BGM played through aSound, snd001 the tap played from sp.
	static final int[] snd_list = { R.raw.snd000, R.raw.snd001 };
	static final int[] snd_ele = { aSound.IS_BGM | aSound.IS_LOOP, aSound.IS_SE };
	static final int SND_BGM = 0;
	static final int SND_TAP = 1;

	Context context;
	SoundPool sp;
	int[] snd = new int[snd_list.length];

	// Game variables. givar[76] is the player whose turn it is: 0 for 1P, 1 for 2P, who sees the
	// view turned.
	int[] givar = new int[128];

	// Input written by MySurfaceView and taken once a frame.
	int si_down_tmp, si_up_tmp, si_back_tmp;
	int si_x_tmp, si_y_tmp, si_x_down_tmp, si_y_down_tmp;
	int si_down, si_up, si_back, si_x, si_y;

	// The letterboxed 480x800 view inside the surface
	int view_x, view_y, view_w, view_h;

	Graphics g;
	Graphics3D g3d;
	PrimitiveArray board;
	Texture marker;
	Texture[] label = new Texture[2];
	int[] marker_x = { 240, 240 };
	int[] marker_y = { 600, 200 };
	boolean touching;
	// The quit question while it is open
	aState quit;

	MyRenderer(Context context) {
		this.context = context;
		aGlobal.getInstance().setApplication(this);
		// 2P's half at the top, 1P's at the bottom, corners in order around each quad.
		board = new PrimitiveArray(Graphics3D.PRIMITIVE_QUADS, Graphics3D.COLOR_PER_FACE, 2);
		System.arraycopy(new int[] {
				0, 0, 0, 0, 400, 0, 480, 400, 0, 480, 0, 0,
				0, 400, 0, 0, 800, 0, 480, 800, 0, 480, 400, 0 }, 0, board.getVertexArray(), 0, 24);
		board.getColorArray()[0] = 0x202060;
		board.getColorArray()[1] = 0x602020;
	}

	boolean getBackEnabled() {
		return quit == null;
	}

	void initSound() {
		aSound.getInstance().setAttributes(snd_ele, snd_list.length);
	}

	void soundResume() {
		aSound.getInstance().play(SND_BGM);
	}

	void soundPause() {
		aSound.getInstance().pause();
		// No pool yet while the first resume still waits behind the keyguard.
		if(sp != null) {
			sp.autoPause();
		}
	}

	void soundRelease() {
		if(sp != null) {
			sp.release();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		aGlobal.getInstance().setGL(gl);
		g = new Graphics(gl);
		g3d = new Graphics3D(gl);
		aTexture tex = new aTexture();
		tex.load("marker.png");
		marker = new Texture(tex);
		for(int i = 0; i < 2; i++) {
			tex = new aTexture();
			tex.setText((i + 1) + "P", 48);
			label[i] = new Texture(tex);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		aGlobal.getInstance().setSize(480, 800, width, height);
		view_x = getViewX();
		view_y = getViewY();
		view_w = getViewWidth();
		view_h = getViewHeight();
		g.init(view_x, view_y, view_w, view_h);
		aGraphics.getInstance().init();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Input is taken once a frame, and dropped while a dialog holds touch.
		boolean enabled = aGlobal.getInstance().isTouchEventEnabled();
		si_down = enabled ? si_down_tmp : 0;
		si_up = enabled ? si_up_tmp : 0;
		si_back = enabled ? si_back_tmp : 0;
		si_x = si_x_tmp;
		si_y = si_y_tmp;
		si_down_tmp = si_up_tmp = si_back_tmp = 0;

		int p = givar[76];
		if(si_down != 0) {
			touching = true;
			sp.play(snd[SND_TAP], 1f, 1f, 1, 0, 1f);
		}
		if(touching && enabled) {
			marker_x[p] = si_x;
			marker_y[p] = si_y;
		}
		if(si_up != 0 && touching) {
			touching = false;
			givar[76] = 1 - p;
		}
		if(si_back != 0) {
			quit = new aState();
			aUtility.getInstance().showAlertView(aUtility.localize("quit_message"),
					new String[] { aUtility.localize("quit_yes"), aUtility.localize("quit_no") }, 2, quit);
		}
		// -1 until a button is chosen: 0 is yes, 1 is no.
		if(quit != null && quit.getSelectedIndex() >= 0) {
			if(quit.getSelectedIndex() == 0) {
				((Activity)context).finish();
			}
			quit = null;
		}

		g._reverse = givar[76] != 0;
		g.clear();
		g.begin();
		g3d.renderPrimitives(board, Graphics3D.ATTR_BLEND_NORMAL);
		for(int i = 0; i < 2; i++) {
			g.setImageColor(i == 0 ? 255 : 80, 80, i == 0 ? 80 : 255);
			g.drawImage(marker, marker_x[i] - marker._w / 2, marker_y[i] - marker._h / 2);
		}
		g.setColor(255, 255, 255);
		g.drawString(label[givar[76]], 16, 16);
	}
}
