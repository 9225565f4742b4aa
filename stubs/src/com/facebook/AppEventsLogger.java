// Stand-in for Facebook SDK 3's AppEventsLogger: logs nothing.
package com.facebook;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logSdkEvent(String eventName, Double valueToSum, Bundle parameters) {
    }
}
