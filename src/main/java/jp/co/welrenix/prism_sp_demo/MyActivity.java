/*
 * Hosts the game. onCreate creates the library singletons and a GL view that renders only on
 * request, and a Handler loop of FPS ticks runs the library's event controller and requests one
 * frame per tick. onResume rebuilds the SoundPool and starts the loop, while onPause stops the
 * loop and releases sound. When the lock screen is still up at resume, that work waits until the
 * USER_PRESENT broadcast arrives.
 */
package jp.co.welrenix.prism_sp_demo;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import jp.co.welrenix.library.aGameCenter;
import jp.co.welrenix.library.aGlobal;
import jp.co.welrenix.library.aGraphics;
import jp.co.welrenix.library.aMyMenuAuth;
import jp.co.welrenix.library.aSound;
import jp.co.welrenix.library.aUtility;

public class MyActivity extends Activity {
	/**
	 * The tick delay is 1000 / FPS in integer milliseconds, which is 66 for 15.
	 */
	static final int FPS = 15;
	MySurfaceView glview;
	MyHandler handler;
	BroadcastReceiver receiver;
	boolean resume_flag = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /*
         * create instance
         */
		new aGlobal(new MySettings());
		aGlobal.getInstance().setContext(this);
		aGlobal.getInstance().setResourceManager(new MyResourceManager());
		aGameCenter.createInstance();
		aGraphics.createInstance();
		aSound.createInstance();
		aUtility.createInstance();
		aMyMenuAuth.createInstance();

		/*
		 * settings
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to run before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		glview = new MySurfaceView(this);
		glview.setFocusableInTouchMode(true);
		// In this mode a frame is drawn only when onTick calls requestRender.
		glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setContentView(glview);
		
		// Resumes sound and ticking once the keyguard is dismissed
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(resume_flag) {
					// The pool is rebuilt because onPause released it. Only sounds whose snd_ele
					// has IS_SE are loaded.
					glview.renderer.sp = new SoundPool(glview.renderer.snd.length, AudioManager.STREAM_MUSIC, 0);
					for(int i=0;i<glview.renderer.snd.length;i++) {
						if ((MyRenderer.snd_ele[i] & aSound.IS_SE)!= 0) {
							glview.renderer.snd[i] = glview.renderer.sp.load(glview.renderer.context, MyRenderer.snd_list[i], 1);
						}
					}
					handler = new MyHandler();
					handler.sleep(0);
					glview.renderer.soundResume();
					resume_flag = false;
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		try {
			registerReceiver(receiver, filter);
		} catch (RuntimeException e) {
		}
		glview.renderer.initSound();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 0 is aMyMenuAuth.authenticate's sign-in.
    	if(requestCode == 0) {
    		aMyMenuAuth.getInstance().setResult(resultCode);
    	}
    }
    
    @Override
	public void onResume() {
    	super.onResume();
        KeyguardManager km = (KeyguardManager)glview.renderer.context.getSystemService(KEYGUARD_SERVICE);
        // While the keyguard restricts input, startup is postponed by setting resume_flag for the
        // receiver.
        if(km.inKeyguardRestrictedInputMode() == false){
        	glview.renderer.sp = new SoundPool(glview.renderer.snd.length, AudioManager.STREAM_MUSIC, 0);
			for(int i=0;i<glview.renderer.snd.length;i++) {
				if ((MyRenderer.snd_ele[i] & aSound.IS_SE)!= 0) {
					glview.renderer.snd[i] = glview.renderer.sp.load(glview.renderer.context, MyRenderer.snd_list[i], 1);
				}
			}
        	handler = new MyHandler();
        	// A delay of 0 queues the first tick at once, and each tick then schedules the next
        	// one.
        	handler.sleep(0);
        	glview.renderer.soundResume();
        } else {
        	resume_flag = true;
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
		// Clearing handler ends the loop: a tick already queued still reaches onTick, which does
		// nothing when handler is null and so schedules no further ticks.
		handler = null;
		glview.renderer.soundPause();
		glview.renderer.soundRelease();
		// Clearing the flag stops an unlock broadcast that arrives while paused from restarting
		// sound and ticking.
		resume_flag = false;
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
		unregisterReceiver(receiver);
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    }

	void onTick() {
		if(handler != null) {
			aGlobal.getInstance().eventController();
			glview.requestRender();
			// The next tick is scheduled after the work, so the real period is 1000 / FPS plus the
			// time spent in eventController.
			handler.sleep(1000 / FPS);
		}
	}
	
	class MyHandler extends Handler {
		void sleep(int delayMillis) {
			// Removing any pending message first keeps at most one tick queued, even if sleep is
			// called again before the tick fires.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

		@Override
		public void handleMessage(Message msg) {
			onTick();
		}
	}
}
