package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

/**
 * A doorbell call that DeviceManager.showNotification raised (extras "tag", "did", "time",
 * "message"). With tag DeviceManager.DOORBELL_TAG it is a ring: answering opens the doorbell's
 * live picture, hanging up closes. Any other tag is another alarm of the doorbell, closed with OK.
 * When the screen goes away the call is over, so the next ring of the doorbell shows again.
 */
public class DoorbellNotifytionActivity1 extends BaseActivity {

	private String did;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doorbell_notify_screen);
		int tag = getIntent().getIntExtra("tag", 0);
		did = getIntent().getStringExtra("did");
		Device device = DeviceManager.getDeviceManager(getApplicationContext()).getDevice(did);

		initHeaderView();
		hideFunction();
		setBackText(getStringText(R.string.back));
		if (device != null) {
			setTitleText(device.getDeviceModel().getDevName());
		} else {
			setTitleText(getStringText(R.string.app_name));
		}
		((TextView) findViewById(R.id.doorbell_message_item)).setText(getIntent().getStringExtra("message"));
		((TextView) findViewById(R.id.doorbell_time_item)).setText(getIntent().getStringExtra("time"));

		Button answerButton = (Button) findViewById(R.id.doorbell_answer_btn);
		Button hangUpButton = (Button) findViewById(R.id.doorbell_hang_up_btn);
		if (tag == DeviceManager.DOORBELL_TAG && device != null) {
			answerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DoorbellNotifytionActivity1.this, DoorbellPlayActivity.class);
					intent.putExtra("did", did);
					startActivity(intent);
					finish();
				}
			});
		} else {
			answerButton.setVisibility(View.GONE);
			hangUpButton.setText(R.string.str_ok);
		}
		hangUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// showNotification and alarmMessage only ever set these; the call ends here.
		DeviceManager.isDoorBellCalling = false;
		if (did != null) {
			DeviceManager.doorBellAlarmMap.put(did, false);
		}
	}
}
