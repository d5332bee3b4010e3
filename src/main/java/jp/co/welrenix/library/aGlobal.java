/*
 * Holds process-wide state shared by the library. The constructor stores itself in a static field
 * that getInstance and aApplicationBase read, setSize fits the drawable into the window, and an
 * event queue lets other code defer work until eventController runs. The context, GL, resource
 * manager and application fields are plain set-then-get slots.
 */
package jp.co.welrenix.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class aGlobal {

	/*==================
		static
	===================*/

	static aGlobal _global;

	public static aGlobal getInstance() { return _global; }


	/*==================
		構築
	===================*/

	public aGlobal(aSettings settings) {
		// The most recently constructed instance replaces any earlier one as the shared instance.
		_global = this;
		_settings = settings;
		_rand = new Random();

		_touch_enabled = true;
	}


	/*==================
		設定
	===================*/

	public void setSize(int drawable_w, int drawable_h, int window_w, int window_h) {
		_window_w = window_w;
		_window_h = window_h;
		_drawable_w = drawable_w;
		_drawable_h = drawable_h;

		// Letterboxes the drawable at its own aspect ratio using integer division. A 480x800
		// drawable in a 720x1280 window gives 720*800/480 = 1200, which fits, so the view is
		// 720x1200 at y 40. In a 1080x1200 window the height 1800 is too tall, so the view is
		// 720x1200 at x 180.
		if (_window_w * drawable_h / drawable_w <= _window_h) {
			_view_w = _window_w;
			_view_h = _window_w * drawable_h / drawable_w;
			_view_x = 0;
			_view_y = (_window_h - _view_h) / 2;
		} else {
			_view_w = _window_h * drawable_w / drawable_h;
			_view_h = _window_h;
			_view_x = (_window_w - _view_w) / 2;
			_view_y = 0;
		}
	}

	Context _context;

	public void setContext(Context context) { _context = context; }
	public Context getContext() { return _context; }

	GL10 _gl;

	public void setGL(GL10 gl) { _gl = gl; }

	aResourceManager _rm;

	public void setResourceManager(aResourceManager rm) { _rm = rm; }
	public aResourceManager getResourceManager() { return _rm; }

	aApplicationBase _app;

	public void setApplication(aApplicationBase app) { _app = app; }
	public aApplicationBase getApplication() { return _app; }


	int _view_x;
	int _view_y;

	int _view_w;
	int _view_h;

	int _window_w;
	int _window_h;

	int _drawable_w;
	int _drawable_h;


	/*==================
		システム
	===================*/

	ArrayList<aEventData> _event_list = new ArrayList<aEventData>();

	public void eventController() {
		// Entries run oldest first and are removed only after their controller returns. Anything
		// queued during a controller also runs in the same pass, because the size is checked again
		// on each loop.
		while (_event_list.size() > 0) {
			_event_list.get(0).controller();
			_event_list.remove(0);
		}
	}

	public ArrayList<aEventData> getEventList() { return _event_list; }

	Random _rand;

	boolean _touch_enabled;

	/** タッチイベントが有効かどうかを返します */
	public boolean isTouchEventEnabled() { return _touch_enabled; }


	/*==================
		その他
	===================*/

	aSettings _settings;
}
