/*
 * Sets the library's project name, turns off the test URL and shares the activity's FPS.
 */
package jp.co.welrenix.prism_sp_demo;

import jp.co.welrenix.library.aSettings;

public class MySettings extends aSettings {
	public MySettings() {
		DEBUG_TEST_URL = false;
		PROJECT_NAME = "prism_sp_demo";
		FPS = MyActivity.FPS;
	}
}
