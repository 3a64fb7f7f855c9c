/*
 * Runs once per process before any activity is created: it initialises DialogX, then passes the
 * application context to the two singletons that later screens read.
 */
package com.calderio.colorful;

import android.app.Application;

import com.calderio.colorful.data.CommonControl;
import com.calderio.colorful.utils.YyyUtil;
import com.kongzue.dialogx.DialogX;

/**
 * Sets up what the singletons and DialogX need before the first screen starts.
 */
public class ColorfulApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DialogX.init(this);
        CommonControl.getInstance().init(this);
        YyyUtil.getInstance().init(this);
    }
}
