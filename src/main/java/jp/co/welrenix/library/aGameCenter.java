/*
 * Sends leaderboard requests to a web service whose base address comes from
 * aUtility.getTaisenbakaURL. showLeaderBoard opens the leaderboard page at once. reportScore
 * instead queues a ReportScoreEvent on aGlobal's event list. When aGlobal.eventController drains
 * that list, the event starts a ReportScoreTask, which sends the scores over HTTP on a worker
 * thread and passes the outcome to the listener set through setListener. createInstance must run
 * before getInstance returns an object, and a listener must be set before a report finishes, since
 * it is used without a check.
 */
package jp.co.welrenix.library;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class aGameCenter {

	/*==================
		雑務
	===================*/

	static aGameCenter _gamectr;

	public static void createInstance() { _gamectr = new aGameCenter(); }
	public static aGameCenter getInstance() { return _gamectr; }

	public void setListener(aGameCenterListener listener) {
		_listener = listener;
	}

	aGameCenterListener _listener;


	/*==================
		Constant
	===================*/

	public static final int STATE_CONNECTING = 0;
	public static final int STATE_COMPLETED  = 1;
	public static final int STATE_FAILED     = 2;


	/*==================
		認証
	===================*/

	public void authenticate() {
	}

	public boolean isAuthenticated() {
		return true;
	}

	public boolean showLeaderBoard(String category) {
		aUtility.getInstance().showURL(
				aUtility.getTaisenbakaURL() + "leaderboard.php"
				+ "?uid=" + URLEncoder.encode(aUtility.encrypt(aUtility.md5(aSettings.getInstance().PROJECT_NAME + "leaderboard"), aMyMenuAuth.getInstance()._uid))
				+ "&appli=" + aSettings.getInstance().PROJECT_NAME
				+ "&id=" + category);
		return true;
	}

	public boolean reportScore(String category, int value) {
		return reportScore (category, new int[]{ value }, null );
	}

	public boolean reportScore(String category, int[] value, int[] param) {

		// With no logged-in uid nothing is queued and the caller gets false.
		if (aMyMenuAuth.getInstance()._uid == null) { return false; }

		// The request is only queued here; it is sent on the next aGlobal.eventController pass.
		aGlobal.getInstance().getEventList().add(new ReportScoreEvent(
				  aUtility.getTaisenbakaURL() + "leaderboard_reg.php"
				+ "?uid=" + URLEncoder.encode(aUtility.encrypt(aUtility.md5(aSettings.getInstance().PROJECT_NAME + "leaderboard_reg"), aMyMenuAuth.getInstance()._uid))
				+ "&appli=" + aSettings.getInstance().PROJECT_NAME
				, category, value, param));

		return true;
	}

	class ReportScoreEvent extends aEventData {
		String _url;
		String _category;
		int[] _value;
		int[] _param;

		ReportScoreEvent(String url, String category, int[] value, int[] param) {
			_url = url;
			_category = category;
			_value = value;
			_param = param;
		}

		@Override
		public void controller() {
			new ReportScoreTask().execute(_url, _category, _value, _param);
		}
	}

	class ReportScoreTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			boolean error_flag;
			HttpURLConnection hc = null;
			try {
				error_flag = false;

				//  [0]=URL, [1]=CATEGORY, [2]=VALUE, [3]=PARAM

				String u = params[0] + "&id=" + params[1];
				String check = aMyMenuAuth.getInstance()._uid + params[1];

				for (int i = 0; i < ((int[])params[2]).length; i++) {
					u += "&score" + i + "=" + ((int[])params[2])[i];
					// Numbers are joined without separators, so the check string covers the uid,
					// the category and every score and param in order.
					check += Integer.toString(((int[])params[2])[i]);
				}
				if (params[3] != null) {
					for (int i = 0; i < ((int[])params[3]).length; i++) {
						u += "&param" + i + "=" + ((int[])params[3])[i];
						check += Integer.toString(((int[])params[3])[i]);
					}
				}
				u += "&check=" + URLEncoder.encode(aUtility.encrypt(aUtility.md5(aSettings.getInstance().PROJECT_NAME + "leaderboard_reg_check"), check));

				URL url = new URL(u);
				hc = (HttpURLConnection)url.openConnection();
				hc.setConnectTimeout(10000);
				hc.setReadTimeout(10000);
				hc.connect();
				InputStream is = hc.getInputStream();
				// Success needs the body to start with the bytes 'O' then 'K'. Any other reply, a
				// timeout after 10 seconds, or any exception sets the failure state.
				if ( is.read() != 'O' || is.read() != 'K' ) {
					error_flag = true;
				}
				is.close();

			} catch (Exception e) {
				error_flag = true;
			} finally {
				if (hc != null) hc.disconnect();
			}
			// Both overloads are called on the worker thread for every report, and the
			// single-value overload receives only the first score.
			_listener.reportScoreCompleted((String)params[1], ((int[])params[2])[0], error_flag == false ? STATE_COMPLETED : STATE_FAILED);
			_listener.reportScoreCompleted((String)params[1], (int[])params[2], params[3] != null ? (int[])params[3] : null, error_flag == false ? STATE_COMPLETED : STATE_FAILED);
			return null;
		}
	}
}
