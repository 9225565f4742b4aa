package al.eng.wineoox.aktiviti;

import al.eng.utils.BaseActivity;
import al.eng.utils.TwitterHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wineoox.R;

/**
 * Shows Twitter's authorisation page from the "URL" extra and returns the callback Uri under
 * "URI" once Twitter redirects to TwitterHelper.TWITTER_CALLBACK_URL.
 */
public class TwitterWebviewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_webview);

        WebView webView = (WebView) findViewById(R.id.webview_twitter);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(TwitterHelper.TWITTER_CALLBACK_URL)) {
                    Intent result = new Intent();
                    result.putExtra("URI", Uri.parse(url));
                    setResult(RESULT_OK, result);
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
