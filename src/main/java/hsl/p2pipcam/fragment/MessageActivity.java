/*
 * Shows one device's records in three tabs (messages, videos and pictures), switching between
 * fragments in one container that are created on first use. The device is looked up in
 * DeviceManager by the "did" extra. Each fragment gets it through setDevice before it is added,
 * which ImageFragment needs before its view is built. setTabSelection resets all three icons,
 * hides each fragment already created and adds or shows the chosen one in a single transaction, so
 * a fragment is built once and kept.
 */
package hsl.p2pipcam.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

public class MessageActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The three click areas reuse the ids device_layout, message_layout and scene_layout; onClick
	 * maps them to the messages, videos and pictures tabs, in that order.
	 */
	private View deviceLayout, messageLayout,  sceneLayout;
	private ImageView msg_item, video_item, image_item;
	private FragmentManager fragmentManager;
	private MsgFragment msgFragment;
	private VideoFragment videoFragment;
	private ImageFragment imageFragment;
	private DeviceManager deviceManager;
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_screen1);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// The id passed in by the caller decides which device's records every tab shows.
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		// An id that DeviceManager does not know gives null, and the screen is asked to close.
		if (device == null) {
			this.finish();
		}
		initViews();
		fragmentManager = getSupportFragmentManager();
		// Shows the messages tab first; initViews and fragmentManager must be set before this
		// call.
		setTabSelection(0);

	}
	


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void initViews() {
		deviceLayout = findViewById(R.id.device_layout);
		messageLayout = findViewById(R.id.message_layout);
		sceneLayout = findViewById(R.id.scene_layout);
		msg_item = (ImageView) findViewById(R.id.msg_item);
		video_item = (ImageView) findViewById(R.id.video_item);
		image_item = (ImageView) findViewById(R.id.image_item);
		deviceLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		sceneLayout.setOnClickListener(this);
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
		default:
			break;
		}
	}

	/**
	 * Example: start shows index 0, creating MsgFragment. Tapping the pictures area calls index 2,
	 * which hides MsgFragment and adds ImageFragment. Returning to 0 shows the kept MsgFragment
	 * again. An index outside 0 to 2 only clears the highlights and hides all fragments.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			msg_item.setImageResource(R.drawable.msg_selected_icon);
			if (msgFragment == null) {
				msgFragment = new MsgFragment();
				msgFragment.setDevice(device);
				transaction.add(R.id.content, msgFragment);
			} else {
				transaction.show(msgFragment);
			}
			break;
		case 1:
			video_item.setImageResource(R.drawable.video_selected_icon);
			if (videoFragment == null) {
				videoFragment = new VideoFragment();
				videoFragment.setDevice(device);
				transaction.add(R.id.content, videoFragment);
			} else {
				transaction.show(videoFragment);
			}
			break;
		case 2:
			image_item.setImageResource(R.drawable.image_selected_icon);
			if (imageFragment == null) {
				imageFragment = new ImageFragment();
				imageFragment.setDevice(device);
				transaction.add(R.id.content, imageFragment);
			} else {
				transaction.show(imageFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * Sets every tab to its unselected icon, so the switch only has to mark the chosen one.
	 */
	private void clearSelection() {
		msg_item.setImageResource(R.drawable.msg_icon);
		video_item.setImageResource(R.drawable.video_icon);
		image_item.setImageResource(R.drawable.image_icon);
	}

	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (msgFragment != null) {
			transaction.hide(msgFragment);
		}
		if (videoFragment != null) {
			transaction.hide(videoFragment);
		}
		if (imageFragment != null) {
			transaction.hide(imageFragment);
		}
	}


}
