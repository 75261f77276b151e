/*
 * Lets subclasses reach the shared application object as an AppContext.
 */
package com.selvevik.android;

import android.app.Activity;

import com.selvevik.android.context.AppContext;

public class BaseActivity extends Activity {
	public AppContext getAppContext(){
		return (AppContext) this.getApplication();
	}
}
