package hsl.p2pipcam.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bravocam.p2pipcam.R;

/**
 * The scene tab: a page with its title and a short text.
 */
public class SceneFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scene_screen, container, false);
		TextView titleItem = (TextView) view.findViewById(R.id.title_item);
		titleItem.setText(R.string.tab_scene);
		// A tab page has nothing to go back to and no action.
		view.findViewById(R.id.back_item).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.fun_item).setVisibility(View.INVISIBLE);
		return view;
	}
}
