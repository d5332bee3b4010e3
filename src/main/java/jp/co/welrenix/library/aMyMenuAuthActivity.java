/*
 * Gates the app behind a web login and caches the result in an encrypted file tied to this device.
 * onCreate reads the cache. If the cache matches this device and its counter is 1 to 9, onCreate
 * raises the counter, saves it and returns result 1 without going online. Otherwise a WebView
 * loads a login or re-check page, whose scripts report back through JSInterface; a success resets
 * the counter to 1 and saves. MyWebViewClient keeps the current page URL, which JSInterface checks
 * before acting, and shows a busy dialog while pages load.
 */
package jp.co.welrenix.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import jp.co.welrenix.library.io.aFileStream;

public class aMyMenuAuthActivity extends Activity
{
	WebView _webview;
	/**
	 * Device ID read back from the cache file; it must equal the live device ID, so a file copied
	 * from another device is rejected.
	 */
	String _devid = null;
	/**
	 * Launch count on the cached result: an online success sets it to 1 and each cached launch
	 * raises it.
	 */
	int _counter = 0;
	/**
	 * Written by WebViewClient callbacks on the UI thread and read by JSInterface methods, which
	 * Android calls on a background thread; hence volatile.
	 */
	volatile String _pageUrl = null;

	private boolean isServicePage()
	{
		String url = _pageUrl;
		if(url == null)
			return false;
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(aUtility.getTaisenbakaURL());
		return base.getScheme() != null && base.getHost() != null
			&& base.getScheme().equalsIgnoreCase(page.getScheme())
			&& base.getHost().equalsIgnoreCase(page.getHost())
			&& base.getPort() == page.getPort();
	}

	/**
	 * Writes uid, device ID and counter, in that order, to a file named by an MD5 of device ID,
	 * project name and a suffix. Each value is encrypted with a key built the same way with a
	 * numbered suffix, and onCreate reads them back in the same order. Returns false if the file
	 * cannot be opened or any step throws.
	 */
	boolean save()
	{
		TelephonyManager tm =
			(TelephonyManager)aGlobal.getInstance()
			.getContext().getSystemService(TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		aFileStream fs = new aFileStream();
		try
		{
			if(fs.openWrite(aUtility.md5(
				device_id+aSettings.getInstance().PROJECT_NAME+"mycheck")+".dat"))
			{
				fs.write(aUtility.encrypt(
					aUtility.md5(
					device_id+aSettings.getInstance().PROJECT_NAME+"mycheck_1"),
					aMyMenuAuth.getInstance()._uid));
				fs.write(aUtility.encrypt(
					aUtility.md5(
					device_id+aSettings.getInstance().PROJECT_NAME+"mycheck_2"),
					device_id));
				fs.write(aUtility.encrypt(
					aUtility.md5(
					device_id+aSettings.getInstance().PROJECT_NAME+"mycheck_3"),
					Integer.toString(_counter)));
				fs.close();
				return true;
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}

	/**
	 * Non-cancelable, so its button is the only way out; it finishes this activity and the
	 * activity held as the global context.
	 */
	void showErrorDialog(String message)
	{
        AlertDialog.Builder alert =
        	new AlertDialog.Builder(_webview.getContext());
        alert.setPositiveButton("終了",
        	new DialogInterface.OnClickListener()
        	{
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	aMyMenuAuthActivity.this.finish();
	            	((Activity)aGlobal.getInstance().getContext()).finish();
	            }
       	});
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.show();
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _webview = new WebView(this);
        _webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach JSInterface under the name "welrenix".
		_webview.addJavascriptInterface(new JSInterface(), "welrenix");
		_webview.setWebViewClient(new MyWebViewClient());
        _webview.requestFocus();
        setContentView(_webview);

        // Default result, so any exit other than a success path reports cancel to the caller.
        setResult(RESULT_CANCELED);

        TelephonyManager tm =
			(TelephonyManager)aGlobal.getInstance()
			.getContext().getSystemService(TELEPHONY_SERVICE);
        String device_id = tm.getDeviceId();

		// The cache decides the path. A valid cache finishes at once. With no network an error
		// dialog shows. If the uid and device ID match, the re-check page gets the uid encrypted
		// under md5(project name + "appli_check") and URL-encoded. Otherwise the login page loads.
		aFileStream fs = new aFileStream();
		try
		{
			// A null device ID goes to the catch, the same as a missing file.
			if(device_id == null)
				throw new Exception();

			if(fs.openRead(aUtility.md5(
				device_id+aSettings.getInstance().PROJECT_NAME+"mycheck")+".dat"))
			{
				aMyMenuAuth.getInstance()._uid =
					aUtility.decrypt(
					aUtility.md5(
					device_id+aSettings.getInstance().PROJECT_NAME
					+"mycheck_1"), fs.readString());
				_devid =
					aUtility.decrypt(
					aUtility.md5(
					device_id+aSettings.getInstance().PROJECT_NAME
					+"mycheck_2"), fs.readString());
				String n =
					aUtility.decrypt(
					aUtility.md5(
					device_id+aSettings.getInstance().PROJECT_NAME
					+"mycheck_3"), fs.readString());
				// A non-numeric value throws NumberFormatException into the catch.
				_counter = Integer.parseInt(n);
				fs.close();
				if(aMyMenuAuth.getInstance()._uid == null || _devid == null)
					throw new Exception();
			}
			else
				throw new Exception();
		}
		catch(Exception e)
		{
			// Any read failure clears all cached state so that one of the online branches runs.
			aMyMenuAuth.getInstance()._uid = null;
			_devid = null;
			_counter = 0;
		}

       	// 保存済みの認証結果を確認
       	if(aMyMenuAuth.getInstance()._uid != null && _devid != null
			&& (_devid == null || _devid.equals(device_id))
			&& _counter > 0 && _counter < 10)
       	{
			// Trace: an online success saves 1, then launches read 1 to 9 and save 2 to 10. That
			// gives nine offline launches; the launch that reads 10 falls through to the re-check
			// page.
			_counter++;
			if(save())
        	{
				// Result code 1 signals success to the caller.
				setResult(1);
				finish();
			}
			else
			{
				// 保存に失敗
				showErrorDialog("システムデータの保存に失敗しました。");
			}
		}
		else
        if(!aUtility.isNetworkAvailable())
        {
	        // ネットワークに接続出来ない。
        	showErrorDialog(
        		"ネットワークに接続できません。通信状態を確認してください。");
		}
        else if(
			aMyMenuAuth.getInstance()._uid != null && _devid != null
			&& _devid.equals(device_id))
        {
	        // 再ログイン
	        _webview.loadUrl(
	        	aUtility.getTaisenbakaURL()+"appli_check.php?uid="
				+URLEncoder.encode(
					aUtility.encrypt(
						aUtility.md5(
						aSettings.getInstance().PROJECT_NAME+"appli_check"),
						aMyMenuAuth.getInstance()._uid))+"&appli="
				+aSettings.getInstance().PROJECT_NAME+"&ref=appli_check_"
				+aSettings.getInstance().PROJECT_NAME);
		}
		else
        {
	        // ログイン
	        _webview.loadUrl(
	        	aUtility.getTaisenbakaURL()+"appli_login.php?appli="
				+aSettings.getInstance().PROJECT_NAME+"&ref=appli_login_"
				+aSettings.getInstance().PROJECT_NAME);
		}
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
		_webview.stopLoading();
        _webview.destroy();
        _webview = null;

        // Clears every WebView cookie, so the next login page starts without this session's
        // cookies.
        CookieManager.getInstance().removeAllCookie();
    }

	/**
	 * Methods called from page script; each returns early unless the current page has the service
	 * base URL's scheme, host and port, so scripts from other pages loaded in the view are
	 * ignored.
	 */
	class JSInterface
	{
		public void auth_verified(String sSuid, String flag)
		{
			if(!isServicePage())
				return;
			if(flag.equals("OK"))
			{
				// The page sends the uid encrypted under md5("user_verify"); decrypting it here
				// sets the uid that save() then stores.
				aMyMenuAuth.getInstance()._uid =
					aUtility.decrypt(aUtility.md5("user_verify"), sSuid);
				// A fresh online success resets the counter to 1, which allows nine cached
				// launches.
				_counter = 1;
				if(save())
	        	{
					setResult(1);
					finish();
				}
				else
				{
					// 保存に失敗
					showErrorDialog("システムデータの保存に失敗しました。");
				}
			}
			else
			{
		        // Any flag other than "OK" asks whether to open the service site. "Yes" opens the
		        // base URL with ACTION_VIEW; both answers finish this activity and the global
		        // context activity.
		        AlertDialog.Builder alert =
		        	new AlertDialog.Builder(_webview.getContext());
		        alert.setPositiveButton("はい",
		        	new DialogInterface.OnClickListener()
		        	{
			            public void onClick(DialogInterface dialog, int which)
			            {
			            	aGlobal.getInstance().getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(
									aUtility.getTaisenbakaURL())));
			            	aMyMenuAuthActivity.this.finish();
			            	((Activity)aGlobal
								.getInstance().getContext()).finish();
			            }
	        	});
		        alert.setNegativeButton("いいえ",
		        	new DialogInterface.OnClickListener()
		        	{
			            public void onClick(DialogInterface dialog, int which)
			            {
			            	aMyMenuAuthActivity.this.finish();
			            	((Activity)aGlobal
								.getInstance().getContext()).finish();
			            }
	        	});
		        alert.setMessage(
		        	"アプリをプレイするには「対戦☆バカ一台」のマイメニュー登録が必要です。"
		        	+"「対戦☆バカ一台」にアクセスしますか？");
		        alert.setCancelable(false);
		        alert.show();
			}
		}

		public void auth_failed()
		{
			if(!isServicePage())
				return;
	        // ログインに失敗
			showErrorDialog("認証に失敗しました。");
		}

		/**
		 * Re-check result: unlike auth_verified, it keeps the uid already read from the cache and
		 * only resets the counter.
		 */
		public void check_completed(String flag)
		{
			if(!isServicePage())
				return;
			if(flag.equals("OK"))
			{
				_counter = 1;
				if(save())
	        	{
					setResult(1);
					finish();
				}
				else
				{
					// 保存に失敗
					showErrorDialog("システムデータの保存に失敗しました。");
				}
			}
			else
			{
		        // Same prompt and button actions as in auth_verified.
		        AlertDialog.Builder alert =
		        	new AlertDialog.Builder(_webview.getContext());
		        alert.setPositiveButton("はい",
		        	new DialogInterface.OnClickListener()
		        	{
			            public void onClick(DialogInterface dialog, int which)
			            {
			            	aGlobal.getInstance().getContext().startActivity(
			            		new Intent(Intent.ACTION_VIEW, Uri.parse(
			            		aUtility.getTaisenbakaURL())));
			            	aMyMenuAuthActivity.this.finish();
			            	((Activity)aGlobal
								.getInstance().getContext()).finish();
			            }
	        	});
		        alert.setNegativeButton("いいえ",
		        	new DialogInterface.OnClickListener()
		        	{
			            public void onClick(DialogInterface dialog, int which)
			            {
			            	aMyMenuAuthActivity.this.finish();
			            	((Activity)aGlobal
								.getInstance().getContext()).finish();
			            }
	        	});
		        alert.setMessage(
		        	"アプリをプレイするには「対戦☆バカ一台」のマイメニュー登録が必要です。"
		            +"「対戦☆バカ一台」にアクセスしますか？");
		        alert.setCancelable(false);
		        alert.show();
			}
		}
	}

	/**
	 * Keeps _pageUrl current and shows a titled busy dialog for each page load.
	 */
	class MyWebViewClient extends WebViewClient
	{
		Dialog dialog;

	    public void onPageStarted(WebView view, String url, Bitmap favicon)
	    {
	    	_pageUrl = url;
	    	// Any dialog still open is dismissed first, so at most one is shown.
	    	if(dialog != null)
	    	{
	    		dialog.dismiss();
	    		dialog = null;
	    	}
			dialog = new Dialog(_webview.getContext());
	    	dialog.setTitle("　通信中　");
	    	dialog.show();
	    }

	    public void onPageFinished(WebView view, String url)
	    {
	    	// Set again on finish because the final URL can differ from the one that started after
	    	// redirects.
	    	_pageUrl = url;
	    	if(dialog != null)
	    	{
	    		dialog.dismiss();
	    		dialog = null;
	    	}
		}

		public void onReceivedError(
			WebView view, int errorCode, String description, String failingUrl)
		{
	    	if(dialog != null)
	    	{
	    		dialog.dismiss();
	    		dialog = null;
	    	}
	        // Clears the view's contents before showing the error dialog.
	        _webview.loadData("", "text/html", "UTF-8");
	        showErrorDialog("通信エラーが発生しました。");
	    }

	    public void onReceivedSslError(
	    	WebView view, SslErrorHandler handler, SslError error)
	    {
			// 証明書エラーのある接続は中止する
			if (handler != null)
			  handler.cancel();
		}
	}
}
