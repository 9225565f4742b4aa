package al.eng.wineoox.aktiviti;

import al.eng.utils.BaseActivity;

import android.os.Handler;
import android.widget.TextView;

public class BarcodeReaderActivity extends BaseActivity {
	
		/**
		 * Built with the activity, so it posts to the main thread's looper.
		 */
		private Handler handler = new Handler();
		
		// TextView that will tell the user what happened
		private TextView txtScanResult;
}
