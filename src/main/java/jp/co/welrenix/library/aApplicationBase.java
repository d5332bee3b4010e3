/*
 * Base for an application: it defines the touch event codes and reads the drawable size and the
 * letterboxed view rectangle from the shared aGlobal instance. That instance must already exist,
 * and the values stay zero until aGlobal.setSize has run.
 */
package jp.co.welrenix.library;

public abstract class aApplicationBase {

	/*==================
		Constant
	===================*/

	public static final int EVENT_TOUCH_DOWN = 0;
	public static final int EVENT_TOUCH_MOVE = 1;
	public static final int EVENT_TOUCH_UP   = 2;

	/*==================
		Window
	===================*/

	public int getWidth  () { return aGlobal._global._drawable_w; }
	public int getHeight () { return aGlobal._global._drawable_h; }

	public int getViewX () { return aGlobal._global._view_x; }
	public int getViewY () { return aGlobal._global._view_y; }

	public int getViewWidth () { return aGlobal._global._view_w; }
	public int getViewHeight() { return aGlobal._global._view_h; }
}
