/*
 * Hosts the renderer and writes raw input into its *_tmp fields. Touches are mapped into a 480 by
 * 800 coordinate space, and the back key is recorded only when the renderer allows it.
 */
package jp.co.welrenix.prism_sp_demo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

class MySurfaceView extends GLSurfaceView {
	MyRenderer renderer;
	
	MySurfaceView(Context context) {
		super(context);
		renderer = new MyRenderer(context);
		setRenderer(renderer);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_DOWN:
			renderer.si_down_tmp = 1;
			// Touch points are offset by view_x and view_y, then scaled by 480 / view_w and 800 /
			// view_h. With view_x 0 and view_w 720, x = 360 maps to 240. view_w and view_h must be
			// nonzero.
			renderer.si_x_down_tmp = renderer.si_x_tmp = ((int)event.getX() - renderer.view_x) * 480 / renderer.view_w;
			renderer.si_y_down_tmp = renderer.si_y_tmp = ((int)event.getY() - renderer.view_y) * 800 / renderer.view_h;
			// A nonzero givar[76] mirrors both axes, so (100, 200) becomes (380, 600).
			if (renderer.givar[76] != 0) {
				renderer.si_x_down_tmp = renderer.si_x_tmp = 480 - renderer.si_x_tmp;
				renderer.si_y_down_tmp = renderer.si_y_tmp = 800 - renderer.si_y_tmp;
			}
			break;
		// A move updates the position without setting a down or up flag.
		case MotionEvent.ACTION_MOVE:
			renderer.si_x_down_tmp = renderer.si_x_tmp = ((int)event.getX() - renderer.view_x) * 480 / renderer.view_w;
			renderer.si_y_down_tmp = renderer.si_y_tmp = ((int)event.getY() - renderer.view_y) * 800 / renderer.view_h;
			if (renderer.givar[76] != 0) {
				renderer.si_x_down_tmp = renderer.si_x_tmp = 480 - renderer.si_x_tmp;
				renderer.si_y_down_tmp = renderer.si_y_tmp = 800 - renderer.si_y_tmp;
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_UP:
			renderer.si_up_tmp = 1;
			renderer.si_x_down_tmp = renderer.si_x_tmp = ((int)event.getX() - renderer.view_x) * 480 / renderer.view_w;
			renderer.si_y_down_tmp = renderer.si_y_tmp = ((int)event.getY() - renderer.view_y) * 800 / renderer.view_h;
			if (renderer.givar[76] != 0) {
				renderer.si_x_down_tmp = renderer.si_x_tmp = 480 - renderer.si_x_tmp;
				renderer.si_y_down_tmp = renderer.si_y_tmp = 800 - renderer.si_y_tmp;
			}
			break;
		default:
			break;
		}
		// Every touch event is consumed, including cancel and outside.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When back is disabled, the key is not passed to super, and returning false leaves
			// the press to the activity's default handling.
			if(renderer.getBackEnabled()) {
				renderer.si_back_tmp = 1;
				ret = true;
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
