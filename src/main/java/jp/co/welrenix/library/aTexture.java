/*
 * Loads an image, or renders a line of text, into an OpenGL texture whose size is rounded up to
 * powers of two, and can also read a list of sub-rectangles along with the image. Each load or
 * setText call first deletes the texture it holds. _create then pads the bitmap, uploads it
 * through the shared GL object in aGlobal and records the new texture name. The getters return the
 * image size, the padded texture size and the rectangle list, and release frees the GL texture; a
 * _name of 0 marks the empty state.
 */
package jp.co.welrenix.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLUtils;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import jp.co.welrenix.library.io.aResourceTextFileStream;
import jp.co.welrenix.library.io.aTextFileStream;

public class aTexture {
	/**
	 * Option bits for load, combined with |; only the LOAD_FROM_DOCUMENTS bit is tested, so
	 * LOAD_FROM_RESOURCE is simply its absence.
	 */
	public final static int LOAD_FROM_RESOURCE	= 0x00;
	public final static int LOAD_FROM_DOCUMENTS	= 0x01;

	public final static int USE_HALF_SIZE		= 0x02;
	public final static int USE_DOUBLE_SIZE		= 0x04;

	// key point
	public final static int ALIGN_LEFT			= 0x00;
	public final static int ALIGN_CENTER		= 0x01;
	public final static int ALIGN_RIGHT			= 0x02;

	// format
	public final static int FILTER_LINEAR		= 0x00;
	/**
	 * _create tests only this bit; when it is clear, linear filtering is used, so FILTER_LINEAR is
	 * the zero default.
	 */
	public final static int FILTER_NEAREST		= 0x08;

	int		_name;
	int		_option;

	/**
	 * Image size in pixels, halved or doubled after load by USE_HALF_SIZE or USE_DOUBLE_SIZE,
	 * while _width2 and _height2 keep the real power-of-two texture size.
	 */
	int		_width;
	int		_height;
	int		_width2;
	int		_height2;

	/**
	 * Rectangles from the most recent load that was given a list name; release does not clear
	 * them.
	 */
	aRectangle	_rect[];

	public aTexture() {
	}

	/**
	 * Uploads the bitmap as a new GL texture and leaves it bound on return. Callers release any
	 * previous texture first, because _name is overwritten here.
	 */
	void _create(Bitmap bitmap, int option) {
		int		a;
		int		name[]	= new int[1];

		_width			= bitmap.getWidth();
		_height			= bitmap.getHeight();

		// round the texture size up to powers of two
		for(a = 1; a < _width; a <<= 1);
		// For example, a width of 100 doubles a through 64 up to 128, while a width of 1 or less
		// leaves a at 1.
		_width2 = a;
		for(a = 1; a < _height; a <<= 1);
		_height2 = a;

		Bitmap newBitmap	= Bitmap.createBitmap(_width2, _height2, Bitmap.Config.ARGB_8888);
		Canvas canvas		= new Canvas(newBitmap);
		BitmapDrawable draw = new BitmapDrawable(bitmap);

		// The image is drawn at its own size in the top-left corner, so the rest of the padded
		// bitmap is left as created.
		draw.setBounds(0, 0, _width, _height);
		draw.draw(canvas);

		aGlobal._global._gl.glGenTextures(1, name, 0);
		aGlobal._global._gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);

		if((option & FILTER_NEAREST) != 0) {
			aGlobal._global._gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			aGlobal._global._gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		}
		else {
			aGlobal._global._gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			aGlobal._global._gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}

		// Uploads to the currently bound texture, so it must follow glBindTexture.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, newBitmap, 0);

		_name	= name[0];
	}

	public boolean load(String name) {
		return load(name, LOAD_FROM_RESOURCE);
	}

	public boolean load(String name, int option) {
		return load(name, null, option);
	}

	public boolean load(String name, String imgcutName) {
		return load(name, imgcutName, LOAD_FROM_RESOURCE);
	}

	/**
	 * Returns false if the list file cannot be opened or if any exception is thrown. Because
	 * release runs first, the old texture is gone even on failure.
	 */
	public boolean load(String name, String imgcutName, int option) {
		try {
			InputStream		is;

			release();
			_option	= option;

			if(imgcutName != null) {
				if((option & LOAD_FROM_DOCUMENTS) != 0) {
					aTextFileStream fs	= new aTextFileStream();

					if(!fs.openRead(imgcutName)) {
						return false;
					}

					// List layout: skip three lines, then read a CSV line whose first field is the
					// rectangle count, then one CSV line per rectangle as x, y, width, height.
					fs.readLine();
					fs.readLine();
					fs.readLine();
					fs.readCSVLine();

					int	count	= fs.getInt(0);

					_rect	= new aRectangle[count];

					for(int a = 0; a < count; a++) {
						fs.readCSVLine();
						_rect[a]		= new aRectangle();
						_rect[a].x		= fs.getInt(0);
						_rect[a].y		= fs.getInt(1);
						_rect[a].width	= fs.getInt(2);
						_rect[a].height	= fs.getInt(3);
					}

					fs.close();
				}
				else {
					// Same parse as above, but the list is read from the app resources.
					aResourceTextFileStream fs	= new aResourceTextFileStream();

					if(!fs.openRead(imgcutName)) {
						return false;
					}

					fs.readLine();
					fs.readLine();
					fs.readLine();
					fs.readCSVLine();

					int	count	= fs.getInt(0);

					_rect = new aRectangle[count];

					for(int a = 0; a < count; a++) {
						fs.readCSVLine();
						_rect[a]		= new aRectangle();
						_rect[a].x		= fs.getInt(0);
						_rect[a].y		= fs.getInt(1);
						_rect[a].width	= fs.getInt(2);
						_rect[a].height	= fs.getInt(3);
					}

					fs.close();
				}
			}

			// The same bit also picks the image source: an app file opened by name, or a drawable
			// resource looked up by the name without its extension.
			if((option & LOAD_FROM_DOCUMENTS) != 0) {
				is = aGlobal._global._context.openFileInput(name);
			}
			else {
				is = aGlobal._global._context.getResources().openRawResource(aGlobal._global._rm.getDrawable(aStringUtility.getFileNameWithoutExtension(name)));
			}

			Bitmap		bitmap	= BitmapFactory.decodeStream(is);

			_create(bitmap, option);
			is.close();

			// Only the reported size changes and the texture keeps all its pixels; for example, a
			// 100-pixel image reports 50 while _width2 stays 128.
			if((option & USE_HALF_SIZE) != 0) {
				_width	/= 2;
				_height /= 2;
			}
			else if((option & USE_DOUBLE_SIZE) != 0) {
				_width	*= 2;
				_height	*= 2;
			}
		}
		catch(Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Throws if no rectangle list has been loaded or if index is out of range.
	 */
	public aRectangle getRect(int index) {
		return _rect[index];
	}

	public int getRectCount() {
		return _rect.length;
	}

	public boolean setText(String text, int textSize) {
		return setText(text, textSize, ALIGN_LEFT);
	}

	/**
	 * Renders the text in white at textSize into a bitmap that just fits it, then uploads it with
	 * linear filtering; always returns true.
	 */
	public boolean setText(String text, int textSize, int align) {
		Paint		paint		= new Paint();
		int			w, h;

		paint.setAntiAlias(true);

		paint.setTextSize(textSize);
		paint.setColor(0xffffffff);

		w					= (int)paint.measureText(text);
		// Height runs from ascent to descent. With an ascent of -20 and a descent of 5, the bitmap
		// is 25 high and the baseline sits at y 20, so the ascent starts on the top row.
		h					= (int)(paint.descent() - paint.ascent());

		Bitmap bitmap		= Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas		= new Canvas(bitmap);

		canvas.drawText(text, 0, -(int)paint.ascent(), paint);

		release();
		_create(bitmap, 0);
		return true;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public int getWidth2() {
		return _width2;
	}

	public int getHeight2() {
		return _height2;
	}

	public int getName() {
		return _name;
	}

	public boolean isCreated() {
		// GL never hands out texture name 0, so 0 marks the empty state.
		return _name != 0;
	}

	public void release() {
		if(_name != 0) {
			aGlobal._global._gl.glDeleteTextures(1, new int[] { _name }, 0);
			_name = 0;
		}
	}
}
