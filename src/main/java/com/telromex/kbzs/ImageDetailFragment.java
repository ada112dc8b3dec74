/*
 * Builds one full-screen page for a picture file, decoded at a reduced size to save memory.
 * newInstance keeps the path in the fragment arguments, and onCreateView reads it back from there.
 */
package com.telromex.kbzs;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of PictureBrowseActivity: a local picture shown full screen.
 */
public class ImageDetailFragment extends Fragment {
	private static final String ARG_PATH = "imagePath";

	public static ImageDetailFragment newInstance(String imagePath) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, imagePath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		// No arguments or no path leaves the image view empty.
		String path = getArguments() == null ? null : getArguments().getString(ARG_PATH);
		if (path != null) {
			// decoded down to about the screen size
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles the power-of-two sample while the halved image still reaches the screen size
			// in either dimension; a 4000x3000 file on a 1080x1920 screen stops at 2, giving
			// 2000x1500.
			while (options.outWidth / (sample * 2) >= metrics.widthPixels
					|| options.outHeight / (sample * 2) >= metrics.heightPixels) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
			imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		}
		return view;
	}
}
