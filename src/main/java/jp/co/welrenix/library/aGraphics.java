/*
 * Draws 2D lines, rectangles, text textures and images through the OpenGL ES 1.x fixed-function
 * calls on aGlobal._global._gl, using one shared instance made by createInstance. Callers run init
 * once that GL object exists, then begin (and usually clear) each frame before drawing. Colour,
 * blend factors, origin, flip mode and image mode are fields read by every later draw, so a setter
 * affects all draws until it is called again. Each draw writes its corners into the reused _vertex
 * and _texture arrays, copies them into direct buffers, points GL at them and makes one
 * glDrawArrays call. The many image overloads all end in drawScaledImage or drawTransformedImage.
 */
package jp.co.welrenix.library;

import android.opengl.GLES11;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class aGraphics {
	/**
	 * Shared instance; null until createInstance runs, and getInstance returns it as it is.
	 */
	static aGraphics _g;

	/**
	 * Direct, native-order buffer of eight shorts (x,y for up to four vertices), allocated in
	 * init; each draw refills it from _vertex, so every draw needs init to have run first.
	 */
	ShortBuffer _sb_vertex;
	/**
	 * Eight ints of texture coordinates in 16.16 fixed point, matching the GL_FIXED type given to
	 * glTexCoordPointer.
	 */
	IntBuffer _ib_texture;
	/**
	 * Offset added to caller coordinates by each draw; drawRotatedScaledImage leaves it to
	 * drawTransformedImage so it is added once.
	 */
	int _origin_x, _origin_y;

	/**
	 * Colour for lines, rectangles and drawString, 0..255 per channel, divided by 255 for
	 * glColor4f.
	 */
	int _color_r, _color_g, _color_b, _color_alpha;
	/**
	 * Colour for image draws; init sets opaque white so textures show unchanged under GL_MODULATE.
	 */
	int _image_r, _image_g, _image_b, _image_alpha;
	/**
	 * MODE_ADD switches the texture environment to GL_ADD around each image draw; any other value
	 * keeps GL_MODULATE.
	 */
	int _image_mode;
	/**
	 * Blend factors chosen by setRenderMode and passed to glBlendFunc on every draw.
	 */
	int _blend_src, _blend_dst;
	/**
	 * One of the FLIP_* values; read only by drawScaledImage.
	 */
	int _flip_mode;
	

	/**
	 * Scratch corner lists reused by every draw, four x,y pairs each; _texture holds pixel
	 * positions until they are rescaled in place.
	 */
	short _vertex[] = new short[8];
	int _texture[] = new int[8];

	public static final int FLIP_NONE			= 0;
	public static final int FLIP_HORIZONTAL	= 1;
	public static final int FLIP_VERTICAL		= 2;
	/**
	 * Both swaps at once, left with right and top with bottom, which gives a half turn.
	 */
	public static final int FLIP_ROTATE		= 3;

	public static final int FLIP_ROTATE_LEFT	= 4;
	public static final int FLIP_ROTATE_RIGHT	= 5;
	
	public static final int MODE_MUL = 0;
	public static final int MODE_ADD = 1;

	public static final int OP_REPL	= 0;
	public static final int OP_ADD		= 1;
	public static final int OP_MUL		= 3;
	public static final int OP_SCREEN	= 4;

	public static final int ALIGN_LEFT		= 0;
	public static final int ALIGN_CENTER	= 1;
	public static final int ALIGN_RIGHT	= 2;

	public static final int VALIGN_TOP		= 0;
	/**
	 * Vertical bits 2 and 3 let one be ORed with a horizontal value, e.g.
	 * ALIGN_RIGHT|VALIGN_BOTTOM = 10.
	 */
	public static final int VALIGN_MIDDLE	= 1 << 2;
	public static final int VALIGN_BOTTOM	= 1 << 3;

	public static final int POS_LEFT		= 0;
	public static final int POS_CENTER		= 1;
	public static final int POS_RIGHT		= 2;

	public static final int VPOS_TOP		= 0;
	public static final int VPOS_MIDDLE	= 1 << 2;
	public static final int VPOS_BOTTOM	= 1 << 3;

	/**
	 * Flag for the rpos argument of drawRotatedScaledImage: the pivot is given directly rather
	 * than relative to the rectangle.
	 */
	public static final int SCREEN_COORD	= 1 << 4;

	public static void createInstance() {
		_g = new aGraphics();
	}

	public static aGraphics getInstance() {
		return _g;
	}

	public void init() {
		// The viewport comes from aGlobal while begin fixes the logical space at 640×960, so
		// drawing is scaled to whatever viewport is set here.
		aGlobal._global._gl.glViewport(aGlobal._global._view_x, aGlobal._global._view_y, aGlobal._global._view_w, aGlobal._global._view_h);

		// GL_MODULATE multiplies texels by the current glColor; image draws treat this as the
		// default and restore it after using GL_ADD.
		aGlobal._global._gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		// Both client arrays stay enabled for all draws; untextured draws keep the texture array
		// enabled but turn off GL_TEXTURE_2D instead.
		aGlobal._global._gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		aGlobal._global._gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		aGlobal._global._gl.glEnable(GL10.GL_BLEND);

		ByteBuffer bb;

		// Two bytes per short; native order is needed because GL reads the buffer memory directly.
		bb = ByteBuffer.allocateDirect(_vertex.length * 2);
		bb.order(ByteOrder.nativeOrder());
		_sb_vertex = bb.asShortBuffer();
		
		// Four bytes per int for the fixed-point texture coordinates.
		bb = ByteBuffer.allocateDirect(_texture.length * 4);
		bb.order(ByteOrder.nativeOrder());
		_ib_texture = bb.asIntBuffer();

		// Defaults: no offset, opaque black for primitives, opaque white for images, ordinary
		// alpha blending.
		setOrigin(0, 0);
		setColor(0, 0, 0, 255);
		setImageColor(0xff, 0xff, 0xff, 255);
		setRenderMode(OP_REPL);
	}

	public void clear() {
		// Clears to opaque black; 0xffff is just under 1.0 in 16.16 fixed point.
		aGlobal._global._gl.glClearColorx(0, 0, 0, 0xffff);
		aGlobal._global._gl.glClear(GLES11.GL_COLOR_BUFFER_BIT | GLES11.GL_DEPTH_BUFFER_BIT);
	}

	public void begin() {
		aGlobal._global._gl.glMatrixMode(GLES11.GL_PROJECTION);
		aGlobal._global._gl.glLoadIdentity();
		// Top is 0 and bottom 960, so y grows downward and (0,0) is the top-left of a 640×960
		// space.
		aGlobal._global._gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, -1.0f, 1.0f);
		aGlobal._global._gl.glMatrixMode(GLES11.GL_MODELVIEW);
		// An identity model-view leaves no transform between draw coordinates and the projection.
		aGlobal._global._gl.glLoadIdentity();
	}

	/**
	 * Replaces the previous offset rather than adding to it.
	 */
	public void setOrigin(int x, int y) {
		_origin_x = x;
		_origin_y = y;
	}

	/**
	 * Sets factors for later draws: OP_REPL is alpha blending, OP_ADD adds source times alpha onto
	 * the destination, OP_MUL multiplies the destination by the source colour, OP_SCREEN gives
	 * src*(1-dst)+dst. Any other value leaves the current factors in place.
	 */
	public void setRenderMode(int mode) {
		if (mode == OP_REPL) {
			_blend_src = GLES11.GL_SRC_ALPHA;
			_blend_dst = GLES11.GL_ONE_MINUS_SRC_ALPHA;
		} else if (mode == OP_ADD) {
			_blend_src = GLES11.GL_SRC_ALPHA;
			_blend_dst = GLES11.GL_ONE;
		} else if (mode == OP_MUL) {
			_blend_src = GLES11.GL_ZERO;
			_blend_dst = GLES11.GL_SRC_COLOR;
		} else if (mode == OP_SCREEN) {
			_blend_src = GLES11.GL_ONE_MINUS_DST_COLOR;
			_blend_dst = GLES11.GL_ONE;
		}
	}

	/**
	 * The three-argument form also resets alpha to 255, undoing an earlier setAlpha.
	 */
	public void setColor(int r, int g, int b) {
		_color_r = r;
		_color_g = g;
		_color_b = b;
		_color_alpha = 255;
	}

	public void setColor(int r, int g, int b, int alpha) {
		_color_r = r;
		_color_g = g;
		_color_b = b;
		_color_alpha = alpha;
	}
	
	/**
	 * Changes alpha for primitives and drawString only; image alpha is set with setImageAlpha.
	 */
	public void setAlpha(int alpha) {
		_color_alpha = alpha;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		x1 += _origin_x;
		y1 += _origin_y;
		x2 += _origin_x;
		y2 += _origin_y;

		// Only the first two vertices are set, and glDrawArrays reads just two. Coordinates are
		// narrowed to short, so values outside -32768..32767 wrap.
		_vertex[0] = (short) x1; _vertex[1] = (short) y1;
		_vertex[2] = (short) x2; _vertex[3] = (short) y2;

		((Buffer) _sb_vertex).clear();
		// Between clear() and position(0) the whole array is written, so the pointer given to GL
		// starts at index 0 of fresh data.
		_sb_vertex.put(_vertex);
		((Buffer) _sb_vertex).position(0);
		// Texturing is off so the line takes the plain glColor; textured draws turn it back on.
		aGlobal._global._gl.glDisable(GL10.GL_TEXTURE_2D);
		aGlobal._global._gl.glBlendFunc(_blend_src, _blend_dst);
		aGlobal._global._gl.glColor4f(_color_r / 255.0f, _color_g / 255.0f, _color_b / 255.0f, _color_alpha / 255.0f);
		aGlobal._global._gl.glVertexPointer(2, GL10.GL_SHORT, 0, _sb_vertex);
		aGlobal._global._gl.glDrawArrays(GL10.GL_LINES, 0, 2);
	}
	
	public void drawRect(int x, int y, int w, int h) {
		x += _origin_x;
		y += _origin_y;

		// Perimeter order top-left, bottom-left, bottom-right, top-right, because GL_LINE_LOOP
		// joins points in sequence and back to the first. A negative w or h draws left of or above
		// x,y.
		_vertex[0] = (short) x;     _vertex[1] = (short) y;
		_vertex[2] = (short) x;     _vertex[3] = (short) (y + h);
		_vertex[4] = (short) (x + w); _vertex[5] = (short) (y + h);
		_vertex[6] = (short) (x + w); _vertex[7] = (short) y;

		((Buffer) _sb_vertex).clear();
		_sb_vertex.put(_vertex);
		((Buffer) _sb_vertex).position(0);
		aGlobal._global._gl.glDisable(GL10.GL_TEXTURE_2D);
		aGlobal._global._gl.glBlendFunc(_blend_src, _blend_dst);
		aGlobal._global._gl.glColor4f(_color_r / 255.0f, _color_g / 255.0f, _color_b / 255.0f, _color_alpha / 255.0f);
		aGlobal._global._gl.glVertexPointer(2, GL10.GL_SHORT, 0, _sb_vertex);
		aGlobal._global._gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
	}

	public void fillRect(int x, int y, int w, int h) {
		x += _origin_x;
		y += _origin_y;

		// Strip order top-left, bottom-left, top-right, bottom-right: triangles (0,1,2) and
		// (1,2,3) cover the rectangle, whereas perimeter order would leave part of it uncovered.
		_vertex[0] = (short) x;       _vertex[1] = (short) y;
		_vertex[2] = (short) x;       _vertex[3] = (short) (y + h);
		_vertex[4] = (short) (x + w); _vertex[5] = (short) y;
		_vertex[6] = (short) (x + w); _vertex[7] = (short) (y + h);

		((Buffer) _sb_vertex).clear();
		_sb_vertex.put(_vertex);
		((Buffer) _sb_vertex).position(0);
		aGlobal._global._gl.glDisable(GL10.GL_TEXTURE_2D);
		aGlobal._global._gl.glBlendFunc(_blend_src, _blend_dst);
		aGlobal._global._gl.glColor4f(_color_r / 255.0f, _color_g / 255.0f, _color_b / 255.0f, _color_alpha / 255.0f);
		aGlobal._global._gl.glVertexPointer(2, GL10.GL_SHORT, 0, _sb_vertex);
		aGlobal._global._gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void drawString(aTexture texture, int x, int y) {
		drawString(texture, x, y, ALIGN_LEFT);
	}

	/**
	 * Draws a whole texture at natural size, tinted by _color_* rather than the image colour,
	 * ignoring flip and image mode. align combines one horizontal and one vertical value; e.g. a
	 * 100-wide texture with ALIGN_CENTER at x=200 starts at x=150.
	 */
	public void drawString(aTexture texture, int x, int y, int align) {
		x += _origin_x;
		y += _origin_y;

		// Centre is tested before right, so if both bits are set centring wins; halves truncate,
		// so width 101 shifts by 50.
		if ((align & ALIGN_CENTER) != 0) {
			x -= texture._width / 2;
		} else if ((align & ALIGN_RIGHT) != 0) {
			x -= texture._width;
		}

		if ((align & VALIGN_MIDDLE) != 0) {
			y -= texture._height / 2;
		} else if ((align & VALIGN_BOTTOM) != 0) {
			y -= texture._height;
		}

		// Same strip order as fillRect; the texture corners below follow it so each corner gets
		// its matching texel.
		_vertex[0] = (short) x;       _vertex[1] = (short) y;
		_vertex[2] = (short) x;       _vertex[3] = (short) (y + texture._height);
		_vertex[4] = (short) (x + texture._width); _vertex[5] = (short) y;
		_vertex[6] = (short) (x + texture._width); _vertex[7] = (short) (y + texture._height);

		((Buffer) _sb_vertex).clear();
		_sb_vertex.put(_vertex);
		((Buffer) _sb_vertex).position(0);

		_texture[0] = 0; _texture[1] = 0;
		_texture[2] = 0; _texture[3] = texture._height;
		_texture[4] = texture._width; _texture[5] = 0;
		_texture[6] = texture._width; _texture[7] = texture._height;

		for (int i = 0; i < 4; i++) {
			// Pixels become 16.16 fixed point as 0x10000*pixel/_width2. With _width 100 and
			// _width2 128, 65536*100/128 = 51200, i.e. 0.78125, so only the used part of the
			// texture is sampled. The product fits in an int only for pixel values below 32768.
			_texture[i * 2]     = 0x10000 * _texture[i * 2] / texture._width2;
			_texture[i * 2 + 1] = 0x10000 * _texture[i * 2 + 1] / texture._height2;
		}

		((Buffer) _ib_texture).clear();
		_ib_texture.put(_texture);
		((Buffer) _ib_texture).position(0);

		// With GL_MODULATE the _color_* tint multiplies the texels, so the default black from init
		// draws the texture black until setColor is called.
		aGlobal._global._gl.glEnable(GL10.GL_TEXTURE_2D);
		aGlobal._global._gl.glBlendFunc(_blend_src, _blend_dst);
		aGlobal._global._gl.glColor4f(_color_r / 255.0f, _color_g / 255.0f, _color_b / 255.0f, _color_alpha / 255.0f);
		aGlobal._global._gl.glBindTexture(GL10.GL_TEXTURE_2D, texture._name);
		aGlobal._global._gl.glVertexPointer(2, GL10.GL_SHORT, 0, _sb_vertex);
		aGlobal._global._gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, _ib_texture);
		aGlobal._global._gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * The three-argument form also resets image alpha to 255.
	 */
	public void setImageColor(int r, int g, int b) {
		_image_r = r;
		_image_g = g;
		_image_b = b;
		_image_alpha = 255;
	}

	public void setImageColor(int r, int g, int b, int alpha) {
		_image_r = r;
		_image_g = g;
		_image_b = b;
		_image_alpha = alpha;
	}
	
	public void setImageAlpha(int alpha) {
		_image_alpha = alpha;
	}

	/**
	 * MODE_MUL or MODE_ADD; read by drawScaledImage and drawTransformedImage.
	 */
	public void setImageColorMode(int mode) {
		_image_mode = mode;
	}

	/**
	 * Applies to drawScaledImage and the drawImage overloads that call it; transformed and rotated
	 * draws ignore it.
	 */
	public void setFlipMode(int mode) {
		_flip_mode = mode;
	}
	
	public void drawImage(aTexture texture, int x, int y) {
		// Destination and source are both _width×_height from (0,0), so the whole texture is drawn
		// unscaled.
		drawScaledImage(texture, x, y, texture._width, texture._height, 0, 0, texture._width, texture._height);
	}
	
	public void drawImage(aTexture texture, int x, int y, int u, int v, int w, int h) {
		// Source rectangle (u,v,w,h) drawn unscaled at x,y.
		drawScaledImage(texture, x, y, w, h, u, v, w, h);
	}

	public void drawImage(aTexture texture, int x, int y, int rect[]) {
		// rect is {u, v, width, height} in texture pixels and needs at least four entries.
		drawScaledImage(texture, x, y, rect[2], rect[3], rect[0], rect[1], rect[2], rect[3]);
	}

	public void drawImage(aTexture texture, int x, int y, int index) {
		// Uses the texture's own rectangle table; index must lie within _rect.
		drawScaledImage(texture, x, y, texture._rect[index].width, texture._rect[index].height,
				texture._rect[index].x, texture._rect[index].y, texture._rect[index].width, texture._rect[index].height);
	}

	public void drawScaledImage(aTexture texture, int x, int y, int w, int h) {
		drawScaledImage(texture, x, y, w, h, 0, 0, texture._width, texture._height);
	}
	
	/**
	 * Maps the source (u,v,uw,vh) in texture pixels onto the w×h box at x,y, so a 32×32 source
	 * with w=h=64 is doubled. Texture corners are always written top-left, bottom-left, top-right,
	 * bottom-right; _flip_mode only changes where each lands on screen.
	 */
	public void drawScaledImage(aTexture texture, int x, int y, int w, int h, int u, int v, int uw, int vh) {
		x += _origin_x;
		y += _origin_y;

		// Screen corners in the same order as the texture corners, so the image appears upright.
		if (_flip_mode == FLIP_NONE) {
			_vertex[0] = (short) x;     _vertex[1] = (short) y;
			_vertex[2] = (short) x;     _vertex[3] = (short) (y + h);
			_vertex[4] = (short) (x + w); _vertex[5] = (short) y;
			_vertex[6] = (short) (x + w); _vertex[7] = (short) (y + h);
		} else if (_flip_mode == FLIP_HORIZONTAL) {
			// Left and right swapped, mirroring across the vertical centre line.
			_vertex[0] = (short) (x + w); _vertex[1] = (short) y;
			_vertex[2] = (short) (x + w); _vertex[3] = (short) (y + h);
			_vertex[4] = (short) x;       _vertex[5] = (short) y;
			_vertex[6] = (short) x;       _vertex[7] = (short) (y + h);
		} else if (_flip_mode == FLIP_VERTICAL) {
			// Top and bottom swapped, mirroring across the horizontal centre line.
			_vertex[0] = (short) x;       _vertex[1] = (short) (y + h);
			_vertex[2] = (short) x;       _vertex[3] = (short) y;
			_vertex[4] = (short) (x + w); _vertex[5] = (short) (y + h);
			_vertex[6] = (short) (x + w); _vertex[7] = (short) y;
		} else if (_flip_mode == FLIP_ROTATE) {
			// Both swapped, giving a half turn.
			_vertex[0] = (short) (x + w); _vertex[1] = (short) (y + h);
			_vertex[2] = (short) (x + w); _vertex[3] = (short) y;
			_vertex[4] = (short) x;       _vertex[5] = (short) (y + h);
			_vertex[6] = (short) x;       _vertex[7] = (short) y;
		} else if (_flip_mode == FLIP_ROTATE_LEFT) {
			// The image's top edge goes to the box's left edge.
			_vertex[0] = (short) x;       _vertex[1] = (short) (y + h);
			// The w×h box is not swapped, so a 40×20 source drawn here with w=40, h=20 is
			// squashed; passing w and h swapped keeps its proportions.
			_vertex[2] = (short) (x + w); _vertex[3] = (short) (y + h);
			_vertex[4] = (short) x;       _vertex[5] = (short) y;
			_vertex[6] = (short) (x + w); _vertex[7] = (short) y;
		} else if (_flip_mode == FLIP_ROTATE_RIGHT) {
			// The image's top edge goes to the box's right edge.
			_vertex[0] = (short) (x + w); _vertex[1] = (short) y;
			_vertex[2] = (short) x;       _vertex[3] = (short) y;
			_vertex[4] = (short) (x + w); _vertex[5] = (short) (y + h);
			_vertex[6] = (short) x;       _vertex[7] = (short) (y + h);
		}

		((Buffer) _sb_vertex).clear();
		_sb_vertex.put(_vertex);
		((Buffer) _sb_vertex).position(0);

		// Source corners in strip order; the vertex array above supplies the matching screen
		// positions.
		_texture[0] = u;     _texture[1] = v;
		_texture[2] = u;     _texture[3] = v + vh;
		_texture[4] = u + uw; _texture[5] = v;
		_texture[6] = u + uw; _texture[7] = v + vh;

		for (int i = 0; i < 4; i++) {
			_texture[i * 2]     = 0x10000 * _texture[i * 2] / texture._width2;
			_texture[i * 2 + 1] = 0x10000 * _texture[i * 2 + 1] / texture._height2;
		}

		((Buffer) _ib_texture).clear();
		_ib_texture.put(_texture);
		((Buffer) _ib_texture).position(0);

		// GL_ADD adds the image colour's RGB to each texel while alpha is still multiplied; it is
		// switched back to GL_MODULATE after the draw so later draws see the init default.
		if (_image_mode == MODE_ADD) {
			aGlobal._global._gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		}

		aGlobal._global._gl.glEnable(GL10.GL_TEXTURE_2D);
		aGlobal._global._gl.glBlendFunc(_blend_src, _blend_dst);
		// Image draws use _image_*; opaque white with GL_MODULATE shows the texture unchanged.
		aGlobal._global._gl.glColor4f(_image_r / 255.0f, _image_g / 255.0f, _image_b / 255.0f, _image_alpha / 255.0f);
		aGlobal._global._gl.glBindTexture(GL10.GL_TEXTURE_2D, texture._name);
		aGlobal._global._gl.glVertexPointer(2, GL10.GL_SHORT, 0, _sb_vertex);
		aGlobal._global._gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, _ib_texture);
		aGlobal._global._gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		if (_image_mode == MODE_ADD) {
			aGlobal._global._gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		}
	}

	public void drawScaledImage(aTexture texture, int x, int y, int w, int h, int rect[]) {
		// rect is {u, v, width, height}; the source is stretched to w×h.
		drawScaledImage(texture, x, y, w, h, rect[0], rect[1], rect[2], rect[3]);
	}

	public void drawScaledImage(aTexture texture, int x, int y, int w, int h, int index) {
		drawScaledImage(texture, x, y, w, h,
				texture._rect[index].x, texture._rect[index].y, texture._rect[index].width, texture._rect[index].height);
	}

	public void drawTransformedImage(aTexture texture, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		drawTransformedImage(texture, x1, y1, x2, y2, x3, y3, x4, y4, 0, 0, texture._width, texture._height);
	}
	
	/**
	 * Maps the source rectangle onto any four screen points: p1 gets the source top-left, p2
	 * bottom-left, p3 bottom-right, p4 top-right. The origin is added to all eight coordinates
	 * here; _flip_mode is not applied.
	 */
	public void drawTransformedImage(aTexture texture, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int u, int v, int uw, int vh) {
		x1 += _origin_x;
		y1 += _origin_y; 
		x2 += _origin_x;
		y2 += _origin_y; 
		x3 += _origin_x;
		y3 += _origin_y; 
		x4 += _origin_x;
		y4 += _origin_y; 

		_vertex[0] = (short) x1; _vertex[1] = (short) y1;
		_vertex[2] = (short) x2; _vertex[3] = (short) y2;
		// p4 is sent before p3 because the strip needs zigzag order, while the points as passed go
		// round the quad.
		_vertex[4] = (short) x4; _vertex[5] = (short) y4;
		_vertex[6] = (short) x3; _vertex[7] = (short) y3;

		((Buffer) _sb_vertex).clear();
		_sb_vertex.put(_vertex);
		((Buffer) _sb_vertex).position(0);

		_texture[0] = u; _texture[1] = v;
		_texture[2] = u; _texture[3] = v + vh;
		_texture[4] = u + uw; _texture[5] = v;
		_texture[6] = u + uw; _texture[7] = v + vh;

		for (int i = 0; i < 4; i++) {
			_texture[i * 2]     = 0x10000 * _texture[i * 2] / texture._width2;
			_texture[i * 2 + 1] = 0x10000 * _texture[i * 2 + 1] / texture._height2;
		}

		((Buffer) _ib_texture).clear();
		_ib_texture.put(_texture);
		((Buffer) _ib_texture).position(0);

		// Same temporary GL_ADD switch as drawScaledImage, undone after glDrawArrays.
		if (_image_mode == MODE_ADD) {
			aGlobal._global._gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		}

		aGlobal._global._gl.glEnable(GL10.GL_TEXTURE_2D);
		aGlobal._global._gl.glBlendFunc(_blend_src, _blend_dst);
		aGlobal._global._gl.glColor4f(_image_r / 255.0f, _image_g / 255.0f, _image_b / 255.0f, _image_alpha / 255.0f);
		aGlobal._global._gl.glBindTexture(GL10.GL_TEXTURE_2D, texture._name);
		aGlobal._global._gl.glVertexPointer(2, GL10.GL_SHORT, 0, _sb_vertex);
		aGlobal._global._gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, _ib_texture);
		aGlobal._global._gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		if (_image_mode == MODE_ADD) {
			aGlobal._global._gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		}
	}

	public void drawTransformedImage(aTexture texture, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int rect[]) {
		drawTransformedImage(texture, x1, y1, x2, y2, x3, y3, x4, y4, rect[0], rect[1], rect[2], rect[3]);
	}

	public void drawTransformedImage(aTexture texture, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int index) {
		drawTransformedImage(texture, x1, y1, x2, y2, x3, y3, x4, y4,
				texture._rect[index].x, texture._rect[index].y, texture._rect[index].width, texture._rect[index].height);
	}
	
	public void drawRotatedImage(aTexture texture, int x, int y, int pos, int rx, int ry, int rpos, float angle) {
		// Rotation about the pivot with the whole texture at natural size.
		drawRotatedScaledImage(texture, x, y, texture._width, texture._height, pos, rx, ry, rpos, angle, 0, 0, texture._width, texture._height);
	}

	public void drawRotatedImage(aTexture texture, int x, int y, int pos, int rx, int ry, int rpos, float angle, int u, int v, int w, int h) {
		drawRotatedScaledImage(texture, x, y, w, h, pos, rx, ry, rpos, angle, u, v, w, h);
	}

	public void drawRotatedImage(aTexture texture, int x, int y, int pos, int rx, int ry, int rpos, float angle, int rect[]) {
		drawRotatedScaledImage(texture, x, y, rect[2], rect[3], pos, rx, ry, rpos, angle, rect[0], rect[1], rect[2], rect[3]);
	}

	public void drawRotatedImage(aTexture texture, int x, int y, int pos, int rx, int ry, int rpos, float angle, int index) {
		drawRotatedScaledImage(texture, x, y, texture._rect[index].width, texture._rect[index].height,
				pos, rx, ry, rpos, angle, texture._rect[index].x, texture._rect[index].y, texture._rect[index].width, texture._rect[index].height);
	}

	public void drawRotatedScaledImage(aTexture texture, int x, int y, int w, int h, int pos, int rx, int ry, int rpos, float angle) {
		drawRotatedScaledImage(texture, x, y, w, h, pos, rx, ry, rpos, angle, 0, 0, texture._width, texture._height);
	}

	/**
	 * Anchors a w×h box at x,y by pos, picks a pivot from rx, ry and rpos, rotates the four
	 * corners about it in integer arithmetic, and passes them to drawTransformedImage in its
	 * p1..p4 order.
	 */
	public void drawRotatedScaledImage(aTexture texture, int x, int y, int w, int h, int pos, int rx, int ry, int rpos, float angle, int u, int v, int uw, int vh) {
		int px1, py1, px2, py2, px3, py3, px4, py4;
		int dx, dy;
		int sx, sy, s;

		// POS_* and VPOS_* use separate bits and are combined with OR. For example,
		// POS_CENTER|VPOS_BOTTOM = 9. The centre bit is tested first, so it wins if both
		// horizontal bits are set. The origin is added once, by drawTransformedImage.
		if ((pos & POS_CENTER) != 0) {
			x = x - w / 2;
		} else if ((pos & POS_RIGHT) != 0) {
			x = x - w;
		}

		if ((pos & VPOS_MIDDLE) != 0) {
			y = y - h / 2;
		} else if ((pos & VPOS_BOTTOM) != 0) {
			y = y - h;
		}

		// With SCREEN_COORD (bit 4), rx,ry is a pivot in the same coordinates as x and y.
		// Otherwise it is an offset from the anchored rectangle's corner, centre or edge chosen by
		// rpos.
		if ((rpos & SCREEN_COORD) != 0) {
			dx = rx;
			dy = ry;
		} else {
			// Example: pos and rpos both POS_CENTER|VPOS_MIDDLE, x=320, y=480, w=100, h=50,
			// rx=ry=0 puts the box top-left at 270,455 and the pivot at its centre, 320,480.
			if ((rpos & POS_CENTER) != 0) {
				dx = x + w / 2 + rx;
			} else if ((rpos & POS_RIGHT) != 0) {
				dx = x + w + rx;
			} else {
				dx = x + rx;
			}
		
			if ((rpos & VPOS_MIDDLE) != 0) {
				dy = y + h / 2 + ry;
			} else if ((rpos & VPOS_BOTTOM) != 0) {
				dy = y + h + ry;
			} else {
				dy = y + ry;
			}
		}


		// Corners relative to the pivot: 1 top-left, 2 bottom-left, 4 top-right, 3 bottom-right,
		// matching drawTransformedImage. In the example, corner 1 is (-50,-25).
		px1 = x - dx; py1 = y - dy;
		px2 = x - dx; py2 = y + h - dy;
		px4 = x + w - dx; py4 = y - dy;
		px3 = x + w - dx; py3 = y + h - dy;

		// The angle in degrees becomes s in aMath's 0x1000 a turn, negated so positive angles
		// turn the other way. For example, 90.0f gives s = -1024.
		s = (int)(-0x1000 * angle / 360.0f);

		// Each corner becomes (cos*px + sin*py)/0x1000 + dx and (-sin*px + cos*py)/0x1000 + dy;
		// the integer division truncates toward zero, so corners can be a pixel off, and adding
		// dx,dy back keeps the pivot fixed.
		sx = (aMath.cosi(s) * px1 + aMath.sini(s) * py1) / 0x1000 + dx;
		sy = (-aMath.sini(s) * px1 + aMath.cosi(s) * py1) / 0x1000 + dy;
		px1 = sx; py1 = sy;

		sx = (aMath.cosi(s) * px2 + aMath.sini(s) * py2) / 0x1000 + dx;
		sy = (-aMath.sini(s) * px2 + aMath.cosi(s) * py2) / 0x1000 + dy;
		px2 = sx; py2 = sy;

		sx = (aMath.cosi(s) * px3 + aMath.sini(s) * py3) / 0x1000 + dx;
		sy = (-aMath.sini(s) * px3 + aMath.cosi(s) * py3) / 0x1000 + dy;
		px3 = sx; py3 = sy;

		sx = (aMath.cosi(s) * px4 + aMath.sini(s) * py4) / 0x1000 + dx;
		sy = (-aMath.sini(s) * px4 + aMath.cosi(s) * py4) / 0x1000 + dy;
		px4 = sx; py4 = sy;

		// Coordinates still lack the origin; drawTransformedImage adds it.
		drawTransformedImage(texture, px1, py1, px2, py2, px3, py3, px4, py4, u, v, uw, vh);
	}

	public void drawRotatedScaledImage(aTexture texture, int x, int y, int w, int h, int pos, int rx, int ry, int rpos, float angle, int rect[]) {
		// rect is {u, v, width, height}, stretched to w×h before rotation.
		drawRotatedScaledImage(texture, x, y, w, h, pos, rx, ry, rpos, angle, rect[0], rect[1], rect[2], rect[3]);
	}

	public void drawRotatedScaledImage(aTexture texture, int x, int y, int w, int h, int pos, int rx, int ry, int rpos, float angle, int index) {
		drawRotatedScaledImage(texture, x, y, w, h, pos, rx, ry, rpos, angle, texture._rect[index].x, texture._rect[index].y, texture._rect[index].width, texture._rect[index].height);
	}

	/**
	 * Draws each part of m in the order held in m._sort_index, passing this object and the
	 * position to each part's flush.
	 */
	public void drawModel(aModel m, int x, int y) {
		// Blend factors and image alpha are saved here and restored after the parts, so what the
		// parts set there does not carry into later draws; colours, flip mode, image mode and
		// origin are not restored.
		int blend_src = _blend_src;
		int blend_dst = _blend_dst;
		int alpha = _image_alpha;

		for (int i = 0; i < m._model_n; i++) {
			m._model[m._sort_index[i]].flush(m, this, x, y);
		}

		_blend_src = blend_src;
		_blend_dst = blend_dst;
		_image_alpha = alpha;
	}

}
