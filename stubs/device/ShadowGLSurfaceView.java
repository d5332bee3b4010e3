package device;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's GL surface and GL thread, which Robolectric lacks: it keeps the
 * renderer that setRenderer is given and, on requestRender, calls it on the calling thread with a
 * GL10 that records every call. As on a device, nothing is drawn before the view has a size, and
 * onSurfaceChanged comes again when the size changes. glGenTextures answers fresh names 1, 2, ...
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	@RealObject GLSurfaceView view;
	GLSurfaceView.Renderer renderer;
	int width;
	int height;
	int textures;

	/** Each GL call: its name, then its arguments, buffers and arrays copied as they were. */
	public final List<Object[]> calls = new ArrayList<>();
	public final GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> record(method, args));

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int mode) {
	}

	@Implementation
	protected void requestRender() {
		int w = view.getWidth();
		int h = view.getHeight();
		if(renderer == null || w == 0 || h == 0) {
			return;
		}
		if(width == 0) {
			renderer.onSurfaceCreated(gl, null);
		}
		if(w != width || h != height) {
			width = w;
			height = h;
			renderer.onSurfaceChanged(gl, w, h);
		}
		renderer.onDrawFrame(gl);
	}

	Object record(Method method, Object[] args) {
		Object[] call = new Object[1 + (args == null ? 0 : args.length)];
		call[0] = method.getName();
		for(int i = 1; i < call.length; i++) {
			call[i] = copy(args[i - 1]);
		}
		calls.add(call);
		if(method.getName().equals("glGenTextures")) {
			int[] names = (int[])args[1];
			for(int i = 0; i < (int)args[0]; i++) {
				names[(int)args[2] + i] = ++textures;
			}
		}
		return method.getReturnType() == int.class ? 0 : null;
	}

	static Object copy(Object arg) {
		if(arg instanceof ShortBuffer) {
			short[] a = new short[((ShortBuffer)arg).remaining()];
			((ShortBuffer)arg).duplicate().get(a);
			return a;
		} else if(arg instanceof IntBuffer) {
			int[] a = new int[((IntBuffer)arg).remaining()];
			((IntBuffer)arg).duplicate().get(a);
			return a;
		} else if(arg instanceof int[]) {
			return ((int[])arg).clone();
		}
		return arg;
	}
}
