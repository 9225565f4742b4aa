// Stand-in for Plot's geo notifications: does nothing.
package com.plotprojects.retail.android;

import android.content.Context;

public class Plot {

    public static void init(Context context) {
    }
}
