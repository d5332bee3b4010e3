/*
 * Resolves resource ids by name through reflection on the generated R.drawable, R.raw and R.string
 * classes. It returns -1 when no public field has that name or the lookup fails.
 */
package jp.co.welrenix.prism_sp_demo;

import jp.co.welrenix.library.aResourceManager;

class MyResourceManager extends aResourceManager {
	R.drawable drawable;
	R.raw raw;
	R.string strings;
	
	MyResourceManager() {
		drawable = new R.drawable();
		raw = new R.raw();
		strings = new R.string();
	}

	@Override
	public int getDrawable(String filename) {
		int id = -1;
		try {
			// R fields are static, so getInt ignores the instance passed to it.
			id = drawable.getClass().getField(filename).getInt(drawable);
		} catch (Exception e) {
		}
		return id;
	}

	@Override
	public int getRaw(String filename) {
		int id = -1;
		try {
			id = raw.getClass().getField(filename).getInt(raw);
		} catch (Exception e) {
		}
		return id;
	}

	@Override
	public int getString(String key) {
		int id = -1;
		try {
			id = strings.getClass().getField(key).getInt(strings);
		} catch (Exception e) {
		}
		return id;
	}
}
