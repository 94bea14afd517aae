package hsl.p2pipcam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import bravocam.p2pipcam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the header (back, title, function), a progress dialog, toasts and a
 * short vibration. Every live instance is kept in activitys so the main screen can finish them
 * all when it closes.
 */
public class BaseActivity extends Activity {

	public static List<Activity> activitys = new ArrayList<Activity>();

	private TextView backItem;
	private TextView titleItem;
	private TextView functionItem;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layouts bring their own header, so the window title bar is not wanted.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activitys.add(this);
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		activitys.remove(this);
		super.onDestroy();
	}

	/**
	 * Finds the header views of the layout (include of @layout/header). Call after setContentView.
	 */
	protected void initHeaderView() {
		backItem = (TextView) findViewById(R.id.back_item);
		titleItem = (TextView) findViewById(R.id.title_item);
		functionItem = (TextView) findViewById(R.id.fun_item);
		if (backItem != null) {
			backItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					back();
				}
			});
		}
		if (functionItem != null) {
			functionItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					function();
				}
			});
		}
	}

	protected void setTitleText(String text) {
		if (titleItem != null) {
			titleItem.setText(text);
		}
	}

	protected void setBackText(String text) {
		if (backItem != null) {
			backItem.setText(text);
		}
	}

	protected void hideFunction() {
		if (functionItem != null) {
			functionItem.setVisibility(View.GONE);
		}
	}

	/** Called by the header's back item. */
	protected void back() {
		finish();
	}

	/** Called by the header's function item; screens with an action override it. */
	protected void function() {
	}

	protected void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	protected void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected String getStringText(int resId) {
		return getResources().getString(resId);
	}

	/** Two digits, for times such as 05:09. */
	protected String formatNum(int num) {
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	/** A short vibration (50 ms). */
	protected void virbate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(50);
		}
	}
}
