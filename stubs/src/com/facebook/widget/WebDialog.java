// Stand-in for Facebook SDK 3's WebDialog: shows the request and completes it at once with the chosen ids.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    private static int requests;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Bundle params;
    private OnCompleteListener listener;

    private WebDialog(Context context, String action, Bundle params) {
        super(context);
        this.params = params == null ? new Bundle() : params;
        TextView text = new TextView(context);
        text.setText(action + ": " + this.params.getString("message", "") + " to " + this.params.getString("to", ""));
        setContentView(text);
    }

    @Override
    public void show() {
        super.show();
        // Unlike the SDK's web dialog, which loads a page and waits for the user, this posted task
        // completes the request on its own, naming every id in "to" as a recipient.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isShowing()) {
                return;
            }
            Bundle values = new Bundle();
            values.putString("request", String.valueOf(++requests));
            String to = params.getString("to", "");
            String[] ids = to.isEmpty() ? new String[0] : to.split(",");
            for (int i = 0; i < ids.length; i++) {
                values.putString("to[" + i + "]", ids[i]);
            }
            dismiss();
            if (listener != null) {
                listener.onComplete(values, null);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The session is ignored here, while the SDK's builder uses it for the access token.
         */
        public Builder(Context context, Session session, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            WebDialog d = new WebDialog(context, action, params);
            d.listener = listener;
            return d;
        }
    }
}
