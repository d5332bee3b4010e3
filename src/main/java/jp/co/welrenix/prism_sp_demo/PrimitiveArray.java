/*
 * Holds the integer source data for n primitives, together with the expanded GL arrays and direct
 * buffers that Graphics3D fills and draws. Only PRIMITIVE_QUADS sets a shape: four source corners
 * and six drawn vertices per quad. Any other type leaves both counts at 0 and every array empty.
 */
package jp.co.welrenix.prism_sp_demo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

class PrimitiveArray {
	int _type;
	int _param;
	int _n;
	int _point;
	int _tri_point;
	int[] _vertex;
	short[] _gl_vertex;
	ShortBuffer _sb_vertex;
	int[] _color;
	int[] _gl_color;
	IntBuffer _ib_color;
	int[] _texture;
	int[] _gl_texture;
	IntBuffer _ib_texture;
	
	PrimitiveArray(int type, int param, int n) {
		_type = type;
		_param = param;
		_n = n;
		if(type == Graphics3D.PRIMITIVE_QUADS) {
			_point = 4;
			_tri_point = 6;
		}
		_vertex = new int[_point * 3 * n];
		_gl_vertex = new short[_tri_point * 3 * n];
		// Direct, native-order buffers are used because GL pointer calls read memory outside the
		// Java heap. Sizes are in bytes, so 10 quads need 180 shorts, or 360 bytes.
		ByteBuffer bb_vertex = ByteBuffer.allocateDirect(_gl_vertex.length * 2);
		bb_vertex.order(ByteOrder.nativeOrder());
		_sb_vertex = bb_vertex.asShortBuffer();
		if((param & Graphics3D.MASK_COLOR) != 0) {
			if((param & Graphics3D.MASK_COLOR) == Graphics3D.COLOR_PER_COMMAND) {
				_color = new int[1];
			} else if((param & Graphics3D.MASK_COLOR) == Graphics3D.COLOR_PER_FACE) {
				_color = new int[n];
			}
			_gl_color = new int[_tri_point * 4 * _n];
			ByteBuffer bb_color = ByteBuffer.allocateDirect(_gl_color.length * 4);
			bb_color.order(ByteOrder.nativeOrder());
			_ib_color = bb_color.asIntBuffer();
		} else if((param & Graphics3D.MASK_TEXTURE) ==  Graphics3D.TEXTURE_COORD_PER_VERTEX) {
			_texture = new int[_point * 2 * n];
			_gl_texture = new int[_tri_point * 2 * n];
			ByteBuffer bb_texture = ByteBuffer.allocateDirect(_gl_texture.length * 4);
			bb_texture.order(ByteOrder.nativeOrder());
			_ib_texture = bb_texture.asIntBuffer();
		}
	}
	int getType() {
		return _type;
	}
	int getParam() {
		return _param;
	}
	int size() {
		return _n;
	}
	int[] getVertexArray() {
		return _vertex;
	}
	int[] getColorArray() {
		return _color;
	}
	int[] getTextureCoordArray() {
		return _texture;
	}
}
