package jp.co.welrenix.prism_sp_demo;

import jp.co.welrenix.library.aTexture;

/**
 * The demo's view of an aTexture: the GL name and sizes that Graphics and Graphics3D read.
 * Loading, text and release stay in aTexture.
 */
class Texture {
	int _name;
	int _w;
	int _h;
	int _w2;
	int _h2;

	Texture(aTexture tex) {
		_name = tex.getName();
		_w = tex.getWidth();
		_h = tex.getHeight();
		_w2 = tex.getWidth2();
		_h2 = tex.getHeight2();
	}
}
