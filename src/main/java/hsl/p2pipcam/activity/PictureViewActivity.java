/*
 * Sets up a header with only back and a fixed title, then decodes the picture at filePath into the
 * image view.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.util.FileHelper;

/**
 * Shows one saved picture ("filePath" extra).
 */
public class PictureViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_view_screen);
		initHeaderView();
		hideFunction();
		setBackText(getStringText(R.string.back));
		setTitleText(getStringText(R.string.picture_lable));

		String filePath = getIntent().getStringExtra("filePath");
		ImageView pictureItem = (ImageView) findViewById(R.id.picture_item);
		// With no path or an empty one, decodeImage is not called and the image view stays empty.
		if (!TextUtils.isEmpty(filePath)) {
			pictureItem.setImageBitmap(FileHelper.decodeImage(filePath));
		}
	}
}
