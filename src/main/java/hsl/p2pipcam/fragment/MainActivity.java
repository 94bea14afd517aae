/*
 * Hosts the app's four main tabs (devices, messages, scenes and about) in one container, switching
 * between fragments that are created on first use and afterwards only hidden or shown.
 * setTabSelection resets every tab's icon and text colour, hides each fragment already created and
 * then adds or shows the chosen one in a single transaction. Each resume clears
 * DeviceManager.isBackgroundRunning and starts BridgeService with tag 0. A quick double back press
 * sets that flag and moves the task behind others, while the menu key offers a full exit that
 * stops the service and ends the process. A locale change broadcast stops the service and closes
 * this screen.
 */
package hsl.p2pipcam.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.BaseActivity;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.service.BridgeService;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The platform's locale-changed broadcast action; the receiver for it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	public static final String ACTION_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";

	private View deviceLayout, messageLayout, settingLayout, sceneLayout;

	private ImageView deviceImage, messageImage, settingImage, sceneImage;

	private TextView deviceText, messageText, settingText, sceneText;

	private FragmentManager fragmentManager;

	/**
	 * Each fragment field stays null until its tab is first chosen; hideFragments relies on null
	 * meaning the fragment was never added.
	 */
	private SceneFragment sceneFragment;

	private DeviceFragment deviceFragment;

	private MessageFragment messageFragment;

	private AboutFragment settingFragment;

	private LocalBroadcastReceiver localBroadcastReceiver;
	/**
	 * 0 means no back press is pending; 1 means a first press happened at timeOne and the next one
	 * is measured against it.
	 */
	private int timeTag = 0;
	private long timeOne = 0, timeTwo = 0;
	/**
	 * Opened in onCreate and read only in the exit dialog.
	 */
	private SharedPreferences share;

	private boolean background_push = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen);
		initViews();
		// MODE_MULTI_PROCESS makes the preferences reload when opened, so values written by
		// another process of the app are picked up.
		share = getSharedPreferences("AlarmBellSet", MODE_MULTI_PROCESS);
		fragmentManager = getSupportFragmentManager();
		// The devices tab is shown first; this must run after initViews and after fragmentManager
		// is set, since setTabSelection uses both.
		setTabSelection(0);
		localBroadcastReceiver = new LocalBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOCALE_CHANGED);
		registerReceiver(localBroadcastReceiver, filter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Coming back to the foreground undoes the flag that the back handler sets before
		// moveTaskToBack.
		DeviceManager.isBackgroundRunning = false;
		Intent intent = new Intent(this, BridgeService.class);
		// Sent on every resume; startService on a running service delivers the intent again
		// instead of creating a second instance.
		intent.putExtra("tag", 0);
		startService(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(localBroadcastReceiver);
		// Finishes every activity tracked in BaseActivity.activitys and empties that list, so none
		// outlives the main screen.
		if (BaseActivity.activitys.size() > 0) {
			for (Activity activity : BaseActivity.activitys) {
				activity.finish();
			}
			BaseActivity.activitys.clear();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void initViews() {
		deviceLayout = findViewById(R.id.device_layout);
		messageLayout = findViewById(R.id.message_layout);
		sceneLayout = findViewById(R.id.scene_layout);
		settingLayout = findViewById(R.id.setting_layout);
		deviceImage = (ImageView) findViewById(R.id.device_image);
		messageImage = (ImageView) findViewById(R.id.message_image);
		sceneImage = (ImageView) findViewById(R.id.scene_image);
		settingImage = (ImageView) findViewById(R.id.setting_image);
		deviceText = (TextView) findViewById(R.id.device_text);
		messageText = (TextView) findViewById(R.id.message_text);
		sceneText = (TextView) findViewById(R.id.scene_text);
		settingText = (TextView) findViewById(R.id.setting_text);
		deviceLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		sceneLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_layout:
			setTabSelection(0);
			break;
		case R.id.message_layout:
			setTabSelection(1);
			break;
		case R.id.scene_layout:
			setTabSelection(2);
			break;
		case R.id.setting_layout:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Example: on start, index 0 adds the device fragment. Tapping messages calls index 1, which
	 * hides the device fragment and adds the message fragment. Tapping devices again hides the
	 * message fragment and shows the existing device fragment without recreating it.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			deviceImage
					.setImageResource(R.drawable.index_bottom_icon_kits_over);
			deviceText
					.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (deviceFragment == null) {
				deviceFragment = new DeviceFragment();
				transaction.add(R.id.content, deviceFragment);
			} else {
				transaction.show(deviceFragment);
			}
			break;
		case 1:
			messageImage
					.setImageResource(R.drawable.index_bottom_icon_cloud_over);
			messageText
					.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				transaction.add(R.id.content, messageFragment);
			} else {
				transaction.show(messageFragment);
			}
			break;
		case 2:
			sceneImage
					.setImageResource(R.drawable.index_bottom_icon_model_over);
			sceneText
					.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (sceneFragment == null) {
				sceneFragment = new SceneFragment();
				transaction.add(R.id.content, sceneFragment);
			} else {
				transaction.show(sceneFragment);
			}
			break;
		// Index 3 and any unknown index both select the about tab.
		case 3:
		default:
			settingImage
					.setImageResource(R.drawable.index_bottom_icon_info_over);
			settingText
					.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (settingFragment == null) {
				settingFragment = new AboutFragment();
				// Gives the about fragment a reference back to this activity, set once when the
				// fragment is created.
				settingFragment.setMainActivity(this);
				transaction.add(R.id.content, settingFragment);
			} else {
				transaction.show(settingFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * Puts all four tabs in their unselected icon and white text, so setTabSelection only has to
	 * highlight the chosen one.
	 */
	private void clearSelection() {
		deviceImage.setImageResource(R.drawable.index_bottom_icon_kits);
		deviceText.setTextColor(getResources().getColor(R.color.color_white));
		messageImage
				.setImageResource(R.drawable.index_bottom_icon_cloud_default);
		messageText.setTextColor(getResources().getColor(R.color.color_white));
		sceneImage.setImageResource(R.drawable.index_bottom_icon_model_default);
		sceneText.setTextColor(getResources().getColor(R.color.color_white));
		settingImage
				.setImageResource(R.drawable.index_bottom_icon_info_default);
		settingText.setTextColor(getResources().getColor(R.color.color_white));
	}

	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (deviceFragment != null) {
			transaction.hide(deviceFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (sceneFragment != null) {
			transaction.hide(sceneFragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showSureDialog();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never finishes this screen. The first press shows a hint. A second press at
			// most 3 seconds later marks the app as running in the background and moves the task
			// behind others; a later one shows the hint again and counts as the first. The time
			// since boot is used, which a change of the clock does not move.
			if (timeTag == 0) {
				timeOne = SystemClock.elapsedRealtime();
				timeTag = 1;
				Toast.makeText(MainActivity.this, R.string.main_show_back,
						Toast.LENGTH_SHORT).show();
			} else if (timeTag == 1) {
				timeTwo = SystemClock.elapsedRealtime();
				long subTime = timeTwo - timeOne;
				// Example: a first press at 10,000 ms and a second at 12,500 ms give 2,500, so the
				// task moves back. A second press at 14,000 ms gives 4,000, which shows the hint
				// and makes 14,000 the new first press.
				if (subTime <= 3000) {
					DeviceManager.isBackgroundRunning = true;
					moveTaskToBack(true);
					timeTag = 0;
				} else {
					timeTag = 1;
					timeOne = timeTwo;
					Toast.makeText(MainActivity.this,
							R.string.main_show_back, Toast.LENGTH_SHORT)
							.show();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opened by the menu key. OK stops BridgeService, finishes this screen and ends the process;
	 * cancel only closes the dialog.
	 */
	public void showSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.exit) + " "
				+ getResources().getString(R.string.app_name));

		builder.setMessage(R.string.exit_chenxu_show);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						background_push = share.getBoolean("background_push",
								true);
						Intent intent = new Intent(MainActivity.this,
								BridgeService.class);
						stopService(intent);
						MainActivity.this.finish();
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * Registered in onCreate for the locale-changed action only.
	 */
	private class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_LOCALE_CHANGED)) {
				// A locale change stops BridgeService and closes the main screen.
				Intent i = new Intent(MainActivity.this, BridgeService.class);
				MainActivity.this.stopService(i);
				finish();
			}
		}

	}

}
