/*
 * Draws lines, filled rectangles and textured quads with OpenGL ES 1.0 fixed-function calls on a
 * 480 by 800 virtual screen. init must run first: it sets the viewport, texture modulation, client
 * arrays and blending, allocates the direct buffers and applies default state, and begin then
 * resets the projection each frame. Every draw call adds the origin offset, fills the shared
 * _vertex and _texture scratch arrays, copies them into native-order buffers and issues one draw.
 * Colour, image tint, blend pair and flip mode persist until changed and apply to all later calls
 * of the kind that reads them.
 */
package jp.co.welrenix.prism_sp_demo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

//-----------------------------------------------------------------------------
class Graphics {
	//-----------------------------------------------------------------------------
	static final int OP_REPL = 0;
	static final int OP_ADD = 1;
	static final int OP_MUL = 3;
	static final int OP_SCREEN = 4;
   	/**
   	 * Flip modes are read only by the ten-argument drawScaledImage, which the drawImage and
   	 * shorter drawScaledImage overloads call; drawTransformedImage and drawString ignore them.
   	 */
   	static final int FLIP_NONE = 0;
	static final int FLIP_HORIZONTAL = 1;
	static final int FLIP_VERTICAL = 2;
	static final int FLIP_ROTATE = 3;
	static final int FLIP_ROTATE_LEFT = 4;
	static final int FLIP_ROTATE_RIGHT = 5;
	//-----------------------------------------------------------------------------
	GL10 _gl;
	//-----------------------------------------------------------------------------
	int _ox;
	int _oy;
	/**
	 * Four (x, y) screen corners in triangle-strip order, reused by every draw call.
	 */
	short[] _vertex;
	/**
	 * Four (s, t) texture corners, first filled in texture pixels and then overwritten with 16.16
	 * fixed-point values.
	 */
	int[] _texture;
	ShortBuffer _sb_vertex;
	IntBuffer _ib_texture;
	//-----------------------------------------------------------------------------
	int _color_r;
	/**
	 * Together with _color_r, these are 0..255 components used by drawLine, fillRect and
	 * drawString; each is divided by 255 for glColor4f.
	 */
	int _color_g;
	int _color_b;
	int _color_alpha;
	/**
	 * Image tint, 0..255, multiplied into texels because init selects GL_MODULATE; 255 in all four
	 * draws textures unchanged.
	 */
	int _image_r;
	int _image_g;
	int _image_b;
	int _image_alpha;
	/**
	 * Source and destination blend factors chosen by setRenderMode and reapplied by every draw.
	 */
	int _blend_src;
	int _blend_dst;
	/**
	 * Any value other than the six FLIP constants leaves _vertex as the previous draw set it.
	 */
	int _flip_mode;
	//-----------------------------------------------------------------------------
	boolean _reverse;
	//-----------------------------------------------------------------------------
	Graphics( GL10 gl ) {
		// Eight slots hold four two-component corners.
		_vertex = new short[8];
		_texture = new int[8];
		_gl = gl;
	}
	//-----------------------------------------------------------------------------
	void init( int x , int y , int w , int h ) {
		_gl.glViewport( x , y , w , h );
		// GL_MODULATE multiplies each texel by the current glColor, which is how image tint and
		// string colour take effect.
		_gl.glTexEnvx( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE , GL10.GL_MODULATE );
		_gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		_gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		_gl.glEnable( GL10.GL_BLEND );
		ByteBuffer bb;
		// 8 shorts of 2 bytes give 16 bytes; GL reads the direct buffer in native byte order.
		bb = ByteBuffer.allocateDirect( _vertex.length * 2 );
      	bb.order( ByteOrder.nativeOrder() );
		_sb_vertex = bb.asShortBuffer();
     	// 8 ints of 4 bytes give 32 bytes.
     	bb = ByteBuffer.allocateDirect( _texture.length * 4 );
      	bb.order( ByteOrder.nativeOrder() );
		_ib_texture = bb.asIntBuffer();
		// Defaults are opaque black for primitives, opaque white tint, normal alpha blending and
		// no offset.
		setColor( 0 , 0 , 0 , 255 );
		setImageColor( 255 , 255 , 255 , 255 );
		setRenderMode( OP_REPL );
		setOrigin( 0 , 0 );
	}
	//-----------------------------------------------------------------------------
	void clear() {
		// Fixed-point colour where 0x10000 is 1.0, so this clears to black with alpha just under
		// 1.0.
		_gl.glClearColorx( 0x0000 , 0x0000 , 0x0000 , 0xFFFF );
		_gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
	}
	//-----------------------------------------------------------------------------
	void begin() {
		_gl.glMatrixMode( GL10.GL_PROJECTION );
		_gl.glLoadIdentity();
		// With bottom 800 and top 0, y grows downward and (0,0) is the top-left corner. The
		// reversed projection swaps both axes, turning the screen 180 degrees so (0,0) lands
		// bottom-right.
		if ( !_reverse ) {
			_gl.glOrthof( 0.0f , 480.0f , 800.0f , 0.0f , -1.0f , 1.0f );
		} else {
			_gl.glOrthof( 480.0f , 0.0f , 0.0f , 800.0f , -1.0f , 1.0f );
		}
		_gl.glMatrixMode( GL10.GL_MODELVIEW );
		_gl.glLoadIdentity();
	}
	//-----------------------------------------------------------------------------
	void setOrigin( int x , int y ) {
		// Added to every screen coordinate by the draw calls, never to texture coordinates.
		_ox = x;
		_oy = y;
	}
	//-----------------------------------------------------------------------------
	void setColor( int r , int g , int b ) {
		_color_r = r;
		_color_g = g;
		_color_b = b;
		// The three-argument form resets alpha to opaque.
		_color_alpha = 255;
	}
	//-----------------------------------------------------------------------------
	void setColor( int r , int g , int b , int a ) {
		_color_r = r;
		_color_g = g;
		_color_b = b;
		_color_alpha = a;
	}
	//-----------------------------------------------------------------------------
	void setAlpha( int a ) {
		// Changes only alpha and keeps the current red, green and blue.
		_color_alpha = a;
	}
	//-----------------------------------------------------------------------------
	void drawLine( int x1 , int y1 , int x2 , int y2 ) {
		// transform
		// Coordinates are offset by setOrigin and then cast to short, so values outside
		// -32768..32767 wrap.
		int tx1 = x1 + _ox;
		int ty1 = y1 + _oy;
		int tx2 = x2 + _ox;
		int ty2 = y2 + _oy;
		// set geometry
		_vertex[0] = (short)tx1;
		_vertex[1] = (short)ty1;
		_vertex[2] = (short)tx2;
		_vertex[3] = (short)ty2;
		((Buffer)_sb_vertex).clear();
		// put advances the position, so it is reset to 0 for GL to read from the first vertex.
		_sb_vertex.put( _vertex );
		((Buffer)_sb_vertex).position( 0 );
    	// draw geometry
		_gl.glDisable( GL10.GL_TEXTURE_2D );
   		// Blend, colour and texture enable are reapplied on every call, so line, rectangle and
   		// image draws can be mixed in any order.
   		_gl.glBlendFunc( _blend_src , _blend_dst );
		_gl.glColor4f( _color_r / 255.0f , _color_g / 255.0f , _color_b / 255.0f , _color_alpha / 255.0f );
   		_gl.glVertexPointer( 2 , GL10.GL_SHORT , 0 , _sb_vertex );
      	// Two vertices with GL_LINES give a single segment.
      	_gl.glDrawArrays( GL10.GL_LINES , 0 , 2 );
	}
	//-----------------------------------------------------------------------------
	void fillRect( int x , int y , int w , int h ) {
		// transform
		int tx = x + _ox;
		int ty = y + _oy;
		// Corners go top-left, bottom-left, top-right, bottom-right so the strip's two triangles
		// cover the box. For example, fillRect(10, 20, 30, 40) with origin (0, 0) gives (10,20),
		// (10,60), (40,20), (40,60).
		_vertex[0] = (short)tx;
		_vertex[1] = (short)ty;
		_vertex[2] = (short)tx;
		_vertex[3] = (short)( ty + h );
		_vertex[4] = (short)( tx + w );
		_vertex[5] = (short)ty;
		_vertex[6] = (short)( tx + w );
		_vertex[7] = (short)( ty + h );
		// set geometry
		((Buffer)_sb_vertex).clear();
		_sb_vertex.put( _vertex );
		((Buffer)_sb_vertex).position( 0 );
    	// draw geometry
		_gl.glDisable( GL10.GL_TEXTURE_2D );
   		_gl.glBlendFunc( _blend_src , _blend_dst );
		_gl.glColor4f( _color_r / 255.0f , _color_g / 255.0f , _color_b / 255.0f , _color_alpha / 255.0f );
   		_gl.glVertexPointer( 2 , GL10.GL_SHORT , 0 , _sb_vertex );
      	_gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP , 0 , 4 );
	}
	//-----------------------------------------------------------------------------
	void setImageColor( int r , int g , int b ) {
		_image_r = r;
		_image_g = g;
		_image_b = b;
		_image_alpha = 255;
	}
	//-----------------------------------------------------------------------------
	void setImageColor( int r , int g , int b , int a ) {
		_image_r = r;
		_image_g = g;
		_image_b = b;
		_image_alpha = a;
	}
	//-----------------------------------------------------------------------------
	void setImageAlpha( int a ) {
		_image_alpha = a;
	}
	//-----------------------------------------------------------------------------
	void drawImage( Texture tex , int x , int y ) {
		// Whole texture at its own size.
		drawScaledImage( tex , x , y , tex._w  , tex._h , 0 , 0 , tex._w , tex._h );
	}
	//-----------------------------------------------------------------------------
	void drawImage( Texture tex , int x , int y , int ix , int iy , int iw , int ih ) {
		// Source rectangle (ix, iy, iw, ih) drawn unscaled.
		drawScaledImage( tex , x , y , iw , ih , ix , iy , iw , ih );
	}
	//-----------------------------------------------------------------------------
	void drawScaledImage( Texture tex , int x , int y , int w , int h ) {
		// Whole texture stretched to w by h.
		drawScaledImage( tex , x , y , w , h , 0 , 0 , tex._w , tex._h );
	}
	//-----------------------------------------------------------------------------
	void drawScaledImage( Texture tex , int x , int y , int w , int h , int ix , int iy , int iw , int ih ) {
		// transform
		int tx = x + _ox;
		int ty = y + _oy;
		// set geometry
		if ( _flip_mode == FLIP_NONE ) {
			// Same corner order as _texture below, so each image corner lands on the matching box
			// corner; the other modes permute the screen corners instead of the texture ones.
			_vertex[0] = (short)tx;
			_vertex[1] = (short)ty;
			_vertex[2] = (short)tx;
			_vertex[3] = (short)( ty + h );
			_vertex[4] = (short)( tx + w );
			_vertex[5] = (short)ty;
			_vertex[6] = (short)( tx + w );
			_vertex[7] = (short)( ty + h );
		} else if ( _flip_mode == FLIP_HORIZONTAL ) {
			// x is swapped, mirroring left to right.
			_vertex[0] = (short)( tx + w );
			_vertex[1] = (short)ty;
			_vertex[2] = (short)( tx + w );
			_vertex[3] = (short)( ty + h );
			_vertex[4] = (short)tx;
			_vertex[5] = (short)ty;
			_vertex[6] = (short)tx;
			_vertex[7] = (short)( ty + h );
		} else if ( _flip_mode == FLIP_VERTICAL ) {
			// y is swapped, mirroring top to bottom.
			_vertex[0] = (short)tx;
			_vertex[1] = (short)( ty + h );
			_vertex[2] = (short)tx;
			_vertex[3] = (short)ty;
			_vertex[4] = (short)( tx + w );
			_vertex[5] = (short)( ty + h );
			_vertex[6] = (short)( tx + w );
			_vertex[7] = (short)ty;
		} else if ( _flip_mode == FLIP_ROTATE ) {
			// Both axes are swapped, giving a 180-degree turn.
			_vertex[0] = (short)( tx + w );
			_vertex[1] = (short)( ty + h );
			_vertex[2] = (short)( tx + w );
			_vertex[3] = (short)ty;
			_vertex[4] = (short)tx;
			_vertex[5] = (short)( ty + h );
			_vertex[6] = (short)tx;
			_vertex[7] = (short)ty;
		} else if ( _flip_mode == FLIP_ROTATE_LEFT ) {
			// The image's top edge goes to the box's left edge.
			_vertex[0] = (short)tx;
			_vertex[1] = (short)( ty + h );
			_vertex[2] = (short)( tx + w );
			_vertex[3] = (short)( ty + h );
			_vertex[4] = (short)tx;
			_vertex[5] = (short)ty;
			_vertex[6] = (short)( tx + w );
			_vertex[7] = (short)ty;
		} else if ( _flip_mode == FLIP_ROTATE_RIGHT ) {
			// The image's top edge goes to the box's right edge.
			_vertex[0] = (short)( tx + w );
			_vertex[1] = (short)ty;
			_vertex[2] = (short)tx;
			_vertex[3] = (short)ty;
			_vertex[4] = (short)( tx + w );
			_vertex[5] = (short)( ty + h );
			_vertex[6] = (short)tx;
			_vertex[7] = (short)( ty + h );
		}
		((Buffer)_sb_vertex).clear();
		_sb_vertex.put( _vertex );
		((Buffer)_sb_vertex).position( 0 );
    	// set texture
		_texture[0] = ix;
		_texture[1] = iy;
		_texture[2] = ix;
		_texture[3] = iy + ih;
		_texture[4] = ix + iw;
		_texture[5] = iy;
		_texture[6] = ix + iw;
		_texture[7] = iy + ih;
		// texture coodinate to fixed point
		for ( int i = 0 ; i < 4 ; i++ ) {
    		// Multiplying by 65536 before dividing keeps precision: with ix + iw = 64 and _w2 =
    		// 128 the value is 32768, which is 0.5. Pixel values of 32768 or more overflow int
    		// before the division.
    		_texture[i * 2] = 65536 * _texture[i * 2] / tex._w2;
    		_texture[i * 2 + 1] = 65536 * _texture[i * 2 + 1] / tex._h2;
		}
		((Buffer)_ib_texture).clear();
		_ib_texture.put( _texture );
		((Buffer)_ib_texture).position( 0 );
		// draw mesh
		_gl.glEnable( GL10.GL_TEXTURE_2D );
   		_gl.glBlendFunc( _blend_src , _blend_dst );
		_gl.glColor4f( _image_r / 255.0f , _image_g / 255.0f , _image_b / 255.0f , _image_alpha / 255.0f );
		// tex._name is the GL texture bound for this draw.
		_gl.glBindTexture( GL10.GL_TEXTURE_2D , tex._name );
   		_gl.glVertexPointer( 2 , GL10.GL_SHORT , 0 , _sb_vertex );
		// GL_FIXED matches the 16.16 ints computed above.
		_gl.glTexCoordPointer( 2 , GL10.GL_FIXED , 0 , _ib_texture );
		_gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP , 0 , 4 );
	}
	//-----------------------------------------------------------------------------
	void drawTransformedImage( Texture tex , int x1 , int y1 , int x2 , int y2 , int x3 , int y3 , int x4 , int y4 , int ix , int iy , int iw , int ih ) {
		// transform
		int tx1 = x1 + _ox;
		int ty1 = y1 + _oy;
		int tx2 = x2 + _ox;
		int ty2 = y2 + _oy;
		int tx3 = x3 + _ox;
		int ty3 = y3 + _oy;
		int tx4 = x4 + _ox;
		int ty4 = y4 + _oy;		
		// set geometry
		_vertex[0] = (short)tx1;
		_vertex[1] = (short)ty1;
		_vertex[2] = (short)tx2;
		_vertex[3] = (short)ty2;
		_vertex[4] = (short)tx4;
		_vertex[5] = (short)ty4;
		_vertex[6] = (short)tx3;
		_vertex[7] = (short)ty3;
		((Buffer)_sb_vertex).clear();
		_sb_vertex.put( _vertex );
		((Buffer)_sb_vertex).position( 0 );
    	// set texture
		_texture[0] = ix;
		_texture[1] = iy;
		_texture[2] = ix;
		_texture[3] = iy + ih;
		_texture[4] = ix + iw;
		_texture[5] = iy;
		_texture[6] = ix + iw;
		_texture[7] = iy + ih;
		// texture coodinate to fixed point
		for ( int i = 0 ; i < 4 ; i++ ) {
    		_texture[i * 2] = 65536 * _texture[i * 2] / tex._w2;
    		_texture[i * 2 + 1] = 65536 * _texture[i * 2 + 1] / tex._h2;
		}
		((Buffer)_ib_texture).clear();
		_ib_texture.put( _texture );
		((Buffer)_ib_texture).position( 0 );
		// draw mesh
		_gl.glEnable( GL10.GL_TEXTURE_2D );
   		_gl.glBlendFunc( _blend_src , _blend_dst );
		_gl.glColor4f( _image_r / 255.0f , _image_g / 255.0f , _image_b / 255.0f , _image_alpha / 255.0f );
		_gl.glBindTexture( GL10.GL_TEXTURE_2D , tex._name );
   		_gl.glVertexPointer( 2 , GL10.GL_SHORT , 0 , _sb_vertex );
		_gl.glTexCoordPointer( 2 , GL10.GL_FIXED , 0 , _ib_texture );
		_gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP , 0 , 4 );
	}
	//-----------------------------------------------------------------------------
	void drawString( Texture tex , int x , int y ) {
		// transform
		int tx = x + _ox;
		int ty = y + _oy;
		// Draws the whole texture at its own size, with no flip applied.
		_vertex[0] = (short)tx;
		_vertex[1] = (short)ty;
		_vertex[2] = (short)tx;
		_vertex[3] = (short)( ty + tex._h );
		_vertex[4] = (short)( tx + tex._w );
		_vertex[5] = (short)ty;
		_vertex[6] = (short)( tx + tex._w );
		_vertex[7] = (short)( ty + tex._h );
		// set geometry
		((Buffer)_sb_vertex).clear();
		_sb_vertex.put( _vertex );
		((Buffer)_sb_vertex).position( 0 );
    	// set texture
		_texture[0] = 0;
		_texture[1] = 0;
		_texture[2] = 0;
		_texture[3] = tex._h;
		_texture[4] = tex._w;
		_texture[5] = 0;
		_texture[6] = tex._w;
		_texture[7] = tex._h;
		// texture coodinate to fixed point
		for ( int i = 0 ; i < 4 ; i++ ) {
    		_texture[i * 2] = 65536 * _texture[i * 2] / tex._w2;
    		_texture[i * 2 + 1] = 65536 * _texture[i * 2 + 1] / tex._h2;
		}
		((Buffer)_ib_texture).clear();
		_ib_texture.put( _texture );
		((Buffer)_ib_texture).position( 0 );
		// draw mesh
		_gl.glEnable( GL10.GL_TEXTURE_2D );
   		_gl.glBlendFunc( _blend_src , _blend_dst );
		// Unlike the image draws, this tints the texture with the primitive colour from setColor
		// rather than the image colour.
		_gl.glColor4f( _color_r / 255.0f , _color_g / 255.0f , _color_b / 255.0f , _color_alpha / 255.0f );
		_gl.glBindTexture( GL10.GL_TEXTURE_2D , tex._name );
   		_gl.glVertexPointer( 2 , GL10.GL_SHORT , 0 , _sb_vertex );
		_gl.glTexCoordPointer( 2 , GL10.GL_FIXED , 0 , _ib_texture );
		_gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP , 0 , 4 );
	}
	//-----------------------------------------------------------------------------
	void setFlipMode( int mode ) {
		// Not validated; see _flip_mode for values outside the constants.
		_flip_mode = mode;
	}
	//-----------------------------------------------------------------------------
	void setRenderMode( int op ) {
		// REPL blends src × alpha + dst × (1 − alpha), ADD gives src × alpha + dst, MUL gives dst
		// × src colour with source alpha unused, and SCREEN gives src × (1 − dst) + dst. An
		// unknown op keeps the previous pair.
		if ( op == OP_REPL ) {
	    	_blend_src = GL10.GL_SRC_ALPHA;
	    	_blend_dst = GL10.GL_ONE_MINUS_SRC_ALPHA;
		} else if ( op == OP_ADD ) {
	    	_blend_src = GL10.GL_SRC_ALPHA;
	    	_blend_dst = GL10.GL_ONE;
		} else if ( op == OP_MUL ) {
	    	_blend_src = GL10.GL_ZERO;
	    	_blend_dst = GL10.GL_SRC_COLOR;
		} else if ( op == OP_SCREEN ) {
	    	_blend_src = GL10.GL_ONE_MINUS_DST_COLOR;
	    	_blend_dst = GL10.GL_ONE;
		}
    }
	//-----------------------------------------------------------------------------
}
