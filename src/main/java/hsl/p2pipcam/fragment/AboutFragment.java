/*
 * Builds the settings page and binds three checkboxes to boolean flags in the "AlarmBellSet"
 * preferences. Each change is written back as soon as it happens. The preferences are read each
 * time the view is created, so a recreated page shows what was last committed. The exit button
 * calls the MainActivity given through setMainActivity. That setter must therefore have been
 * called before the button can be pressed.
 */
package hsl.p2pipcam.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import bravocam.p2pipcam.R;

/**
 * The settings tab: the app's name and version, the alarm switches that DeviceManager reads from
 * the "AlarmBellSet" preferences (sound, vibration, dialog; all on by default) and the exit
 * button, which asks through MainActivity.showSureDialog().
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

	private MainActivity mainActivity;
	private SharedPreferences share;

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// share must be assigned before the bindSwitch calls below, since each one reads from it.
		View view = inflater.inflate(R.layout.about_screen, container, false);
		// MODE_MULTI_PROCESS as in DeviceManager and MainActivity, so each side reads the other's
		// writes.
		share = getActivity().getSharedPreferences("AlarmBellSet", Context.MODE_MULTI_PROCESS);

		TextView titleItem = (TextView) view.findViewById(R.id.title_item);
		titleItem.setText(R.string.tab_settings);
		view.findViewById(R.id.back_item).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.fun_item).setVisibility(View.INVISIBLE);

		TextView versionItem = (TextView) view.findViewById(R.id.about_version_item);
		// The version name fills the string's format argument. It is "" when the name is null or
		// cannot be looked up.
		versionItem.setText(getString(R.string.about_version, getVersionName()));

		bindSwitch((CheckBox) view.findViewById(R.id.alarm_bell_cbx), "alarm_bell_on_off");
		bindSwitch((CheckBox) view.findViewById(R.id.alarm_vibration_cbx),
				"alarm_vibration_on_off");
		bindSwitch((CheckBox) view.findViewById(R.id.alarm_dialog_cbx), "alarm_dialog_on_off");

		view.findViewById(R.id.exit_btn).setOnClickListener(this);
		return view;
	}

	/**
	 * A key that was never written reads as true. setChecked runs before the listener is attached,
	 * so showing the stored value does not write it back.
	 */
	private void bindSwitch(CheckBox checkBox, final String key) {
		checkBox.setChecked(share.getBoolean(key, true));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit() writes synchronously, so the value is on disk when this returns.
				share.edit().putBoolean(key, isChecked).commit();
			}
		});
	}

	/**
	 * The lookup uses this app's own package name. Both the NameNotFoundException case and a null
	 * versionName give "".
	 */
	private String getVersionName() {
		try {
			String name = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		// Only the exit button is registered with this listener, and the id check passes on any
		// other view unchanged.
		if (v.getId() == R.id.exit_btn) {
			mainActivity.showSureDialog();
		}
	}
}
