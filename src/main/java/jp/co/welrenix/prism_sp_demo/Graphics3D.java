/*
 * Converts a PrimitiveArray's integer quads into OpenGL ES fixed-point vertex, color and texture
 * arrays, then draws them as triangles. Each quad becomes six vertices through list. Colors and
 * texture coordinates are scaled to 16.16 fixed point, and the blend bits of attr pick the blend
 * function. setPrimitiveTexture must bind a texture before textured primitives are drawn, since
 * that texture's size scales their coordinates.
 */
package jp.co.welrenix.prism_sp_demo;

import javax.microedition.khronos.opengles.GL10;

class Graphics3D {
	/**
	 * attr and PrimitiveArray params are bit fields, and each group is tested by masking: blend
	 * uses bits 5–7, color bits 10–11 and texture bits 12–13.
	 */
	static final int ATTR_BLEND_NORMAL = 0x00;
	static final int ATTR_BLEND_HALF = 0x20;
	static final int ATTR_BLEND_ADD = 0x40;
	static final int ATTR_BLEND_MUL = 0x80;
	static final int ATTR_BLEND_SCREEN = 0xa0;
	static final int MASK_BLEND = 0xe0;
	static final int PRIMITIVE_QUADS = 0x04;
	static final int COLOR_NONE = 0x0000;
	static final int COLOR_PER_COMMAND = 0x0400;
	static final int COLOR_PER_FACE = 0x0800;
	static final int COLOR_PER_VERTEX = 0x0c00;
	static final int MASK_COLOR = 0x0c00;
	static final int TEXTURE_COORD_NONE = 0x0000;
	static final int TEXTURE_COORD_PER_VERTEX = 0x3000;
	static final int MASK_TEXTURE = 0x3000;
	
	// Quad corner order for the two triangles of each quad
	static final int[] list = { 0, 1, 3, 2, 3, 1 };
	
	GL10 _gl;
	
	int _pro_width;
	int _pro_height;
	int _pro_near;
	int _pro_far;
	
	int _center_x;
	int _center_y;
	
	Texture _tex;
	
	Graphics3D(GL10 gl) {
		_gl = gl;
	}
	
	void setPrimitiveTexture(Texture tex) {
		_tex = tex;
		_gl.glBindTexture(GL10.GL_TEXTURE_2D, _tex._name);
	}
	
	void renderPrimitives(PrimitiveArray prim, int attr) {
		renderPrimitives(prim, 0, prim._n, attr);
	}
	
	/**
	 * offset and length count primitives, not vertices, and offset + length must stay within
	 * prim._n.
	 */
	void renderPrimitives(PrimitiveArray prim, int offset, int length, int attr) {
		if(prim._type == PRIMITIVE_QUADS) {
			for(int i = 0; i < length; i++) {
				for(int j = 0; j < prim._tri_point; j++) {
					// Vertex j of quad i takes corner list[j] of quad offset + i and is packed
					// from index 0, so GL always reads the drawn range from the start of each
					// array.
					prim._gl_vertex[(prim._tri_point * i + j) * 3] = (short)prim._vertex[((offset + i) * prim._point + list[j]) * 3];
					prim._gl_vertex[(prim._tri_point * i + j) * 3 + 1] = (short)prim._vertex[((offset + i) * prim._point + list[j]) * 3 + 1];
					prim._gl_vertex[(prim._tri_point * i + j) * 3 + 2] = (short)-prim._vertex[((offset + i) * prim._point + list[j]) * 3 + 2];
				}
			}
		}
		prim._sb_vertex.clear();
		// Only the drawn vertices are uploaded: _gl_vertex.length * length / _n equals _tri_point
		// * 3 * length, for example 180 * 4 / 10 = 72 shorts.
		prim._sb_vertex.put(prim._gl_vertex, 0, prim._gl_vertex.length * length / prim._n);
		prim._sb_vertex.position(0);
		_gl.glVertexPointer(3, GL10.GL_SHORT, 0, prim._sb_vertex);
		
		int alpha;
		if((attr & MASK_BLEND) == ATTR_BLEND_HALF) {
			// In GL_FIXED, 0x8000 is 0.5 and 0x10000 is 1.0.
			alpha = 0x8000;
		} else {
			alpha = 0x10000;
		}
		if((prim._param & MASK_COLOR) == COLOR_PER_COMMAND) {
			for(int v = 0; v < prim._tri_point * length; v++) {
				// Each 0–255 channel of the packed RGB value becomes 16.16 fixed point: 255 gives
				// 0x10000, and 128 gives 65536 * 128 / 255 = 32896.
				prim._gl_color[v * 4] = 0x10000 * ((prim._color[0] >> 16) & 0xff) / 255;
				prim._gl_color[v * 4 + 1] = 0x10000 * ((prim._color[0] >> 8) & 0xff) / 255;
				prim._gl_color[v * 4 + 2] = 0x10000 * (prim._color[0] & 0xff) / 255;
				prim._gl_color[v * 4 + 3] = alpha;
			}
		} else if((prim._param & MASK_COLOR) == COLOR_PER_FACE) {
			for(int v = 0; v < prim._tri_point * length; v++) {
				// v / _tri_point is the quad's index within the drawn range, so all six vertices
				// of a quad share one color.
				prim._gl_color[v * 4] = 0x10000 * ((prim._color[v / prim._tri_point + offset] >> 16) & 0xff) / 255;
				prim._gl_color[v * 4 + 1] = 0x10000 * ((prim._color[v / prim._tri_point + offset] >> 8) & 0xff) / 255;
				prim._gl_color[v * 4 + 2] = 0x10000 * (prim._color[v / prim._tri_point + offset] & 0xff) / 255;
				prim._gl_color[v * 4 + 3] = alpha;
			}
		} else if((prim._param & MASK_COLOR) == COLOR_PER_VERTEX) {
			if(prim._point == 4) {
				for(int i = 0; i < length; i++) {
					for(int j = 0; j < prim._tri_point; j++) {
						prim._gl_color[(prim._tri_point * i + j) * 4] = 0x10000 * ((prim._color[(offset + i) * prim._point + list[j]] >> 16) & 0xff) / 255;
						prim._gl_color[(prim._tri_point * i + j) * 4 + 1] = 0x10000 * ((prim._color[(offset + i) * prim._point + list[j]] >> 8) & 0xff) / 255;
						prim._gl_color[(prim._tri_point * i + j) * 4 + 2] = 0x10000* (prim._color[(offset + i) * prim._point + list[j]] & 0xff) / 255;
						prim._gl_color[(prim._tri_point * i + j) * 4 + 3] = alpha;
					}
				}
			}
		}
		if((prim._param & MASK_TEXTURE) != 0) {
			if(prim._point == 4) {
				for(int i = 0; i < length; i++) {
					for(int j = 0; j < prim._tri_point; j++) {
						// Coordinates become fractions of _tex._w2 and _tex._h2; with _w2 of 256,
						// a coordinate of 64 gives 16384, which is 0.25.
						prim._gl_texture[(prim._tri_point * i + j) * 2] = 0x10000 * prim._texture[(((offset + i) * prim._point) + list[j]) * 2] / _tex._w2;
						prim._gl_texture[(prim._tri_point * i + j) * 2 + 1] = 0x10000 * prim._texture[(((offset + i) * prim._point) + list[j]) * 2 + 1] / _tex._h2;
					}
				}
			}
			prim._ib_texture.clear();
			prim._ib_texture.put(prim._gl_texture, 0, prim._gl_texture.length * length / prim._n);
			prim._ib_texture.position(0);
			// This white current color applies only while no color array is enabled.
			_gl.glColor4x(0x10000, 0x10000, 0x10000, alpha);
			_gl.glEnable(GL10.GL_TEXTURE_2D);
			_gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, prim._ib_texture);
		} else {
			_gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		// Only the color array's client state is toggled here, and it is turned off again after
		// the draw.
		if((prim._param & MASK_COLOR) != 0) {
			prim._ib_color.clear();
			prim._ib_color.put(prim._gl_color, 0, prim._gl_color.length * length / prim._n);
			prim._ib_color.position(0);
			_gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			_gl.glColorPointer(4, GL10.GL_FIXED, 0, prim._ib_color);
		}
		// Normal mode turns blending off for this draw alone; it is switched back on after
		// glDrawArrays.
		if((attr & MASK_BLEND) == ATTR_BLEND_NORMAL) {
			_gl.glDisable(GL10.GL_BLEND);
		}
		if((attr & MASK_BLEND) == ATTR_BLEND_HALF) {
			_gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		} else if((attr & MASK_BLEND) == ATTR_BLEND_ADD) {
			_gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		} else if((attr & MASK_BLEND) == ATTR_BLEND_MUL) {
			_gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
		} else if((attr & MASK_BLEND) == ATTR_BLEND_SCREEN) {
			_gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
		} else {
			_gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		_gl.glDrawArrays(GL10.GL_TRIANGLES, 0, prim._tri_point * length);
		if((prim._param & MASK_COLOR) != 0) {
			_gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		if((attr & MASK_BLEND) == ATTR_BLEND_NORMAL) {
			_gl.glEnable(GL10.GL_BLEND);
		}
	}
}
