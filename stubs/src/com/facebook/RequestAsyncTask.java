// Stand-in for Facebook SDK 3's RequestAsyncTask: runs its requests on the main thread after the current task.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {

    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Request r : requests) {
                r.run();
            }
        });
        return this;
    }
}
