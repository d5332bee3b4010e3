/*
 * Provides static helpers (MD5 hex digests, AES with Base64 text, direct native-order NIO buffers,
 * a network check, resource string lookup) and an instance API that queues UI and network work as
 * aEventData events on aGlobal._global._event_list instead of doing it directly. Each queued event
 * does its work in controller(): alert or spinner dialogs, opening aUtilityActivity for a URL, or
 * starting GetSiteTask. Outcomes reach the caller through a supplied aState, whose _state becomes
 * STATE_CONNECTING, then STATE_COMPLETED or STATE_FAILED, or a pressed button index. _progress,
 * _state and _site_url are shared between the instance methods and those events, and showing a
 * dialog sets the global _touch_enabled to false until a button or a hide turns it back on.
 */
package jp.co.welrenix.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class aUtility {

	aState						_state;
	/**
	 * Singleton reference; it stays null until createInstance() runs, so getInstance() returns
	 * null before that.
	 */
	static aUtility				_util = null;
	/**
	 * Spinner dialog made by the last ShowIndicatorViewEvent; it is dismissed before a new one is
	 * made and by HideIndicatorViewEvent.
	 */
	ProgressDialog				_progress;
	/**
	 * Set by GetSiteTask from the response body; openSite() and showSite() read it, so they need
	 * requestSiteURL to have reached STATE_COMPLETED first.
	 */
	String						_site_url;

	public static aUtility getInstance() {
		return _util;
	}
	
	public static void createInstance() {
		_util = new aUtility();
	}

	/**
	 * Fixed answers for platform queries: retina is always reported, iPad never, and RSS is always
	 * 0.
	 */
	public static boolean isRetina() {
		return true;
	}

	public static boolean isiPad() {
		return false;
	}

	public static int getRSS() {
		return 0;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) aGlobal.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ani = cm.getActiveNetworkInfo();
		if (ani != null) {
			return ani.isConnected();
		}
		else { return false; }
	}
	
	public static String localize(String name) {
		// The name is mapped to a resource id through the global _rm lookup, and that id is then
		// resolved to text by the context.
		return aGlobal.getInstance().getContext().getString(aGlobal._global._rm.getString(name));
	}

	/**
	 * Window and GL view coordinates are the same here, so all four conversions return their input
	 * unchanged.
	 */
	public static int transCoordWindowToGLView(int point) {
		return point;
	}

	public static float transCoordWindowToGLView(float point) {
		return point;
	}

	public static int transCoordGLViewToWindow(int point) {
		return point;
	}

	public static float transCoordGLViewToWindow(float point) {
		return point;
	}

    /**
     * Digests length bytes starting at start and returns the 16-byte result as 32 lowercase hex
     * characters; any exception, such as an out-of-range slice, yields null.
     */
    public static String md5(byte[] target, int start, int length){
        String result = null;

        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(target, start, length);
            byte[] abyte = md.digest();
            
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < abyte.length; i++){
                // Integer.toHexString drops a leading zero, so byte 0x0a would give "a"; the
                // padding makes it "0a" and keeps every byte at two characters.
                if((abyte[i] & 0xff) < 0x10)
                    sb.append("0" + Integer.toHexString(abyte[i] & 0xff));
                else
                    sb.append(Integer.toHexString(abyte[i] & 0xff));
            }

            result = sb.toString();
        }catch(Exception ex){
        }

        return result;
    }

	public static String md5(String str) {
		String result = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the digest of non-ASCII text
			// depends on that charset.
			md.update(str.getBytes());
			byte[] abyte = md.digest();
			
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < abyte.length; i++) {
				if ((abyte[i] & 0xff) < 0x10) { sb.append("0" + Integer.toHexString(abyte[i] & 0xff)); }
				else { sb.append(Integer.toHexString(abyte[i] & 0xff)); }
			}
			
			result = sb.toString();
		}
		catch(Exception e) {} 

		return result;
	}

	/**
	 * The key's bytes are used directly as the AES key, so they must be 16, 24 or 32 bytes long;
	 * the output is Base64 without line breaks, and any failure returns null.
	 */
	public static String encrypt(String key, String text) {

		String result = null;

		try
		{
			SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, sk);

			result = new String(Base64.encode(cipher.doFinal(text.getBytes()), Base64.NO_WRAP));			
		}
		catch(Exception e) {}

		return result;
	}

	/**
	 * Reverses encrypt: Base64-decodes the text, decrypts it with the same key bytes and
	 * transformation, and decodes the result with the default charset; a wrong key, bad padding or
	 * malformed input returns null.
	 */
	public static String decrypt(String key, String text) {

		String result = null;

		try
		{
			SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, sk);

			result = new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)));			
		}
		catch(Exception e) {}

		return result;
	}

	/**
	 * Values written to aState._state by requestSiteURL and GetSiteTask.
	 */
	public static final int STATE_CONNECTING = 0;
	public static final int STATE_COMPLETED = 1;
	public static final int STATE_FAILED = 2;

	/**
	 * Marks the state as connecting and then queues a GetSiteEvent whose background task sets it
	 * to completed or failed; callers read state._state to learn the outcome.
	 */
	public void requestSiteURL(String page, aState state) {
		_state = state;
		_state._state = STATE_CONNECTING;
		// The request joins the project name and page into query parameters, including a ref value
		// of appli_access_<project>_<page>.
		aGlobal._global._event_list.add(new GetSiteEvent(getTaisenbakaURL() + "link.php?type=1&" +
																  "&appli=" + aGlobal._global._settings.PROJECT_NAME +
																  "&page=" + page +
																  "&ref=appli_access_" + aGlobal._global._settings.PROJECT_NAME + "_" + page
		));
	}
	
	/**
	 * Hands the URL at once to whichever app handles ACTION_VIEW, whereas showURL queues the
	 * in-app web view.
	 */
	public void openURL(String url) {
		aGlobal.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void openSite() {
		aGlobal.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_site_url)));
	}
	
	/**
	 * Queued, so aUtilityActivity is opened later from the event's controller().
	 */
	public void showURL(String url) {
		aGlobal._global._event_list.add(new GetURLEvent(url));
	}

	public void showSite() {
		aGlobal._global._event_list.add(new GetURLEvent(_site_url));
	}
	
	public void showAlertView(String message)
	{
		aGlobal._global._event_list.add(new ShowAlertViewEvent(message));
	}
	
	/**
	 * Sets the state to -1 so callers can tell that no button has been pressed yet; a click later
	 * stores 0, 1 or 2.
	 */
	public void showAlertView(String message, String[] button, int buttonCount, aState state)
	{
		state._state = -1;
		aGlobal._global._event_list.add(new ShowAlertViewEvent(message, button, buttonCount, state));
	}

	public void showIndicatorView()
	{
		// Queues a hide ahead of the show, so any earlier spinner is removed before the new one
		// appears.
		hideIndicatorView();
		aGlobal._global._event_list.add(new ShowIndicatorViewEvent(""));
	}

	public void showIndicatorView(String message)
	{
		hideIndicatorView();
		aGlobal._global._event_list.add(new ShowIndicatorViewEvent(message));
	}

	public void hideIndicatorView()
	{
		aGlobal._global._event_list.add(new HideIndicatorViewEvent());
	}

	/**
	 * Builds a non-cancelable AlertDialog: with no button array it shows a single OK button,
	 * otherwise up to three buttons taken from _button.
	 */
	class ShowAlertViewEvent extends aEventData
	{
		String		_message;
		String[]	_button;
		int			_buttonCount;
		aState		_state;

		ShowAlertViewEvent(String message)
		{
			_message = message;
			_button = null;
		}

		ShowAlertViewEvent(String message, String[] button, int buttonCount, aState state)
		{
			_message = message;
			_button = button;
			_buttonCount = buttonCount;
			_state = state;
		}

		@Override
		public void controller()
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(aGlobal.getInstance().getContext());
			
			if(_button == null) {
				alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							aGlobal._global._touch_enabled = true;
						}
					});
			}
			else {
				// The chosen button index is reported through _state
				alert.setPositiveButton(_button[0],
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							_state._state = 0;
							aGlobal._global._touch_enabled = true;
						}
					});

				// The positive, neutral and negative slots map to indexes 0, 1 and 2; with
				// buttonCount 2 only the first two appear, and _button must hold at least
				// buttonCount entries.
				if(_buttonCount >= 2)
				{
					alert.setNeutralButton(_button[1],
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								_state._state = 1;
								aGlobal._global._touch_enabled = true;
							}
						});
				}
				
				if(_buttonCount >= 3)
				{
					alert.setNegativeButton(_button[2],
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								_state._state = 2;
								aGlobal._global._touch_enabled = true;
							}
						});
				}
			}

			alert.setMessage(_message);
			// Because the dialog cannot be cancelled, it closes only through a button, and the
			// button is what restores touch input.
			alert.setCancelable(false);
			alert.show();
			// Touch is disabled once the dialog shows, and each button listener turns it back on.
			aGlobal._global._touch_enabled = false;
		}
	}
	
	class ShowIndicatorViewEvent extends aEventData {
		String	_message;

		ShowIndicatorViewEvent(String message)
		{
			_message = message;
		}
		
		@Override
		public void controller() {
			// Dismisses the older spinner so it is not left on screen when _progress is replaced.
			if(_progress != null) {
				_progress.dismiss();
			}
			_progress = new ProgressDialog(aGlobal.getInstance().getContext());
			_progress.setMessage(_message);
			_progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progress.setCancelable(false);
			_progress.show();
			aGlobal._global._touch_enabled = false;
		}
	}

	class HideIndicatorViewEvent extends aEventData {
		@Override
		public void controller() {
			// Does nothing when no spinner was ever shown, and _touch_enabled is then left as it
			// is.
			if(_progress != null) {
				_progress.dismiss();
				aGlobal._global._touch_enabled = true;
			}
		}
	}

	static IntBuffer getIntBuffer(int[] param) {

		// Allocates 4 bytes per int in a direct buffer in native byte order, and rewinds to
		// position 0 after the put so the reader starts at the first element.
		ByteBuffer bb = ByteBuffer.allocateDirect(param.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(param);
		((Buffer) ib).position(0);

		return ib;
	}

	static IntBuffer getIntBuffer(int[] param, int param_ofst, int param_length) {

		// Capacity follows the whole array length, not param_length, so copying 3 ints from a
		// 10-int array leaves 7 unused slots after the copied values.
		ByteBuffer bb = ByteBuffer.allocateDirect(param.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(param, param_ofst, param_length);
		((Buffer) ib).position(0);

		return ib;
	}

	static ShortBuffer getShortBuffer(short[] param) {

		// Same layout as getIntBuffer, but with 2 bytes per short.
		ByteBuffer bb = ByteBuffer.allocateDirect(param.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer sb = bb.asShortBuffer();
		sb.put(param);
		((Buffer) sb).position(0);

		return sb;
	}

	static ShortBuffer getShortBuffer(short[] param, int param_ofst, int param_length) {

		ByteBuffer bb = ByteBuffer.allocateDirect(param.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer sb = bb.asShortBuffer();
		sb.put(param, param_ofst, param_length);
		((Buffer) sb).position(0);

		return sb;
	}
	
	class GetURLEvent extends aEventData {
		
		String	_url;
		
		GetURLEvent(String url) {
			_url = url;
		}
		
		@Override
		public void controller() {
			Intent intent = new Intent();
			// The URL travels as the "url" extra that aUtilityActivity loads, and the context must
			// be an Activity for the cast below to work.
			intent.setClass(aGlobal.getInstance().getContext(), aUtilityActivity.class);
			intent.putExtra("url", _url);
			((Activity)aGlobal.getInstance().getContext()).startActivityForResult(intent, 1);
		}
	}
	
	class GetSiteTask extends AsyncTask<String, Void, Void> {

		protected Void doInBackground(String... params) {

			HttpURLConnection hc = null;
			try {
				URL		url = new URL(params[0]);
				hc = (HttpURLConnection)url.openConnection();
				// Connect and read are each limited to 10 seconds, so a stalled server ends in
				// STATE_FAILED instead of holding the task.
				hc.setConnectTimeout(10000);
				hc.setReadTimeout(10000);
				hc.connect();
				InputStream is = hc.getInputStream();
				// The response body is the site URL itself
				byte[] buf = new byte[256];
				// Reads until end of stream or until the 256-byte buffer is full; once full, read
				// is asked for 0 bytes and returns 0, so a longer body is cut at 256 bytes.
				int len = 0, n;
				while((n = is.read(buf, len, buf.length - len)) > 0) len += n;
				// Decoded with the default charset and stored before the state is set to
				// completed.
				_site_url = new String(buf, 0, len);
				is.close();
				_state._state = STATE_COMPLETED;
			}
			catch(Exception e) {
				// Any error, including a timeout or an HTTP error status, marks the request as
				// failed, and _site_url keeps its previous value.
				_state._state = STATE_FAILED;
			}
			finally {
				// Runs on both success and failure, so the connection is always released.
				if(hc != null) hc.disconnect();
			}

			return null;
		}
	}

	class GetSiteEvent extends aEventData {

		String	_url;

		GetSiteEvent(String url) {
			_url = url;
		}

		@Override
		public void controller() {
			// The download runs on AsyncTask's background thread, not on the thread that handles
			// the event.
			new GetSiteTask().execute(_url);
		}
	}

	public static String getTaisenbakaURL() {
		
		// The DEBUG_TEST_URL setting picks the test base path over the production one; both end in
		// a slash so that callers can append a page name.
		if(aGlobal._global._settings.DEBUG_TEST_URL) {
			return "http://www.studio.example/sp_test/taisenbaka/";
		}
		else {
			return "http://www.studio.example/sp/taisenbaka/";
		}
	}
}
