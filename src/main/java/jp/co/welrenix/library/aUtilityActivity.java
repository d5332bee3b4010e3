/*
 * Shows a full-screen web page for the URL passed by aUtility in the "url" extra. The page loads
 * without cache and with JavaScript on, and it can call a "welrenix" object whose cancel() closes
 * the screen. When a load fails, the page is blanked and a dialog whose only button finishes the
 * activity is shown. Back walks through the web history first and then falls through to the
 * default handling.
 */
package jp.co.welrenix.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class aUtilityActivity extends Activity {

	WebView		_webview;
	
	class JSInterface {
		
		public void cancel() {
			finish();
		}
	}

	class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Blanks the view so the failed page's error content does not stay visible behind the
			// dialog.
			_webview.loadData("", "text/html", "UTF-8");
			showErrorDialog("通信エラーが発生しました。");
		}
	}

	void showErrorDialog(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(_webview.getContext());
		
		// Non-cancelable, so this button is the only way out and it closes the whole activity.
		alert.setPositiveButton("終了",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

		alert.setMessage(message);
		alert.setCancelable(false);
		alert.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		_webview = new WebView(this);
		_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		_webview.getSettings().setJavaScriptEnabled(true);
		_webview.addJavascriptInterface(new JSInterface(), "welrenix");
		_webview.setWebViewClient( new MyWebViewClient() );
		_webview.requestFocus();      
		_webview.loadUrl(getIntent().getStringExtra("url"));

		setContentView(_webview);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops loading and destroys the view after the activity is torn down, then drops the
		// reference.
		_webview.stopLoading();
		_webview.destroy();
		_webview = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		
		boolean result;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the page has history, Back steps back within it instead of closing the
			// activity.
			if(_webview.canGoBack()){
				_webview.goBack();
				result = false;
			}
			else {
				result = super.onKeyDown(keyCode, keyEvent);
			}
			break;
		default:
				result = super.onKeyDown(keyCode, keyEvent);
			break;
		}

		return result;
	}
}
