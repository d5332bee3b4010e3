/*
 * Tracks a sign-in flow in one shared instance through _flag: 0 not started, 1 activity launched,
 * 2 succeeded, 3 ended otherwise, 4 finished. authenticate launches aMyMenuAuthActivity only in
 * state 0, then returns true once setResult has stored an outcome.
 */
package jp.co.welrenix.library;

import android.app.Activity;
import android.content.Intent;

public class aMyMenuAuth{

	static aMyMenuAuth	_mymenu;
	
	int					_flag;
	String				_uid;
	
	public aMyMenuAuth(){
		_flag = 0;
	}

	/**
	 * getInstance returns null until this has run.
	 */
	public static void createInstance(){
		_mymenu = new aMyMenuAuth();
	}
	
	public static aMyMenuAuth getInstance() {
		return _mymenu;
	}

	public boolean authenticate() {
		if(_flag == 0){
			Intent	authIntent = new Intent();
			authIntent.setClass(aGlobal.getInstance().getContext(),aMyMenuAuthActivity.class );
			((Activity) aGlobal.getInstance().getContext()).startActivityForResult(authIntent, 0);
			_flag	= 1;
		}else
		if(_flag == 2){
			// States 2 and 3 both return true; isAuthenticated tells them apart.
			return true;
		}else
		if(_flag == 3){
			return true;
		}
		
		return false;
	}
	
	public boolean isAuthenticated(){
		if(_flag==2){
			return true;
		}
		return false;
	}
	
	public boolean isFinished(){
		if(_flag==4){
			return true;
		}
		return false;
	}
	
	public void finish(){
		_flag	= 4;
	}
	
	public void setResult(int result) {
		// aMyMenuAuthActivity answers 1 only for a completed sign-in.
		if(result == 1){
			_flag	= 2;
		}else{
			_flag	= 3;
		}
	}
}
