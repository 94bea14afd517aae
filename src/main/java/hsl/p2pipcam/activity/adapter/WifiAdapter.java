/*
 * Binds Wi-Fi scan entries to list rows. Each row is inflated from wifi_list_item the first time.
 * A WifiHolder kept in the view's tag caches its three text views, so a recycled row skips the
 * lookups. Each bind writes the SSID, the signal label followed by dbm0, and the text for the
 * security code.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.bean.WifiModel;

import java.util.List;

/**
 * Rows of a Wi-Fi scan: network name, signal and security. The security codes are the authtype
 * numbering of the camera (0 none, 1 WEP, 2 WPA_PSK(AES), 3 WPA_PSK(TKIP), 4 WPA2_PSK(AES),
 * 5 WPA2_PSK(TKIP)).
 */
public class WifiAdapter extends ArrayAdapter<WifiModel> {

	private LayoutInflater inflater;
	private Context context;

	public WifiAdapter(Context context, List<WifiModel> objects) {
		super(context, 0, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WifiHolder holder;
		// A null convertView means the list has no row to reuse, so a new one is inflated and
		// given its holder. Otherwise the holder stored earlier is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wifi_list_item, parent, false);
			holder = new WifiHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (WifiHolder) convertView.getTag();
		}

		WifiModel model = getItem(position);
		holder.ssidItem.setText(model.getSsid());
		// dbm0 is already text and is appended unchanged. For "-60" the row shows the signal
		// label, then ": -60".
		holder.signalItem.setText(context.getResources().getString(R.string.wifi_label_signal)
				+ ": " + model.getDbm0());
		holder.safeItem.setText(securityText(model.getSecurity()));
		return convertView;
	}

	/**
	 * Codes 0 to 5 each pick one string resource. Any other code, such as 6 or -1, falls to the
	 * default and leaves the security text blank.
	 */
	private String securityText(int security) {
		switch (security) {
		case 0:
			return context.getResources().getString(R.string.wifi_no_safe);
		case 1:
			return context.getResources().getString(R.string.wifi_security_wep);
		case 2:
			return context.getResources().getString(R.string.wifi_security_wpa_aes);
		case 3:
			return context.getResources().getString(R.string.wifi_security_wpa_tkip);
		case 4:
			return context.getResources().getString(R.string.wifi_security_wpa2_aes);
		case 5:
			return context.getResources().getString(R.string.wifi_security_wpa2_tkip);
		default:
			return "";
		}
	}

	/**
	 * Built once for each inflated row, so findViewById runs only when a row is created.
	 */
	private class WifiHolder {
		private TextView ssidItem;
		private TextView signalItem;
		private TextView safeItem;

		public WifiHolder(View view) {
			ssidItem = (TextView) view.findViewById(R.id.wifi_ssid_item);
			signalItem = (TextView) view.findViewById(R.id.wifi_signal_item);
			safeItem = (TextView) view.findViewById(R.id.wifi_safe_item);
		}
	}
}
