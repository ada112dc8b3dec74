/*
 * Lets the user pick pictures from the device's JPEG and PNG images, grouped by folder. scanImages
 * reads all image paths on a worker thread and groups the file names by parent folder. Back on the
 * main thread it stores that map in mFolders and shows the folder with the most pictures through
 * showFolder. The bottom bar opens a popup listing every folder with its newest picture and count,
 * and picking one calls showFolder again. Until the scan finishes mFolders is empty, so the popup
 * does not open.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telromex.kbzs.picture.PictureCommonAdapter;
import com.telromex.kbzs.picture.PictureMyAdapter;
import com.telromex.kbzs.picture.PictureViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Album picker. Shows the folder with the most pictures; the bottom bar opens a folder list.
 * The chosen pictures (full paths) are in the static PictureMyAdapter.mSelectedImage;
 * the finish icon returns RESULT_OK, back returns RESULT_CANCELED and drops the choice.
 */
public class PictureMainActivity extends Activity {
	private GridView mGridView;
	private TextView mChooseDir;
	private TextView mImageCount;
	private View mBottomLy;
	private PopupWindow mDirPopupWindow;

	/** folder path to the names of its pictures, in scan order */
	private Map<String, List<String>> mFolders = new LinkedHashMap<String, List<String>>();
	/**
	 * Bound to the main thread when the activity is built; scanImages posts its result through it,
	 * so mFolders is only replaced on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_main);

		mGridView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
		mBottomLy = findViewById(R.id.id_bottom_ly);

		findViewById(R.id.title_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.title_op_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		mBottomLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDirPopup();
			}
		});

		scanImages();
	}

	@Override
	public void onBackPressed() {
		// The selection is static, so without this clear it would still hold these paths the next
		// time the picker opens.
		PictureMyAdapter.mSelectedImage.clear();
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Reads the pictures from MediaStore off the main thread, then shows the largest folder. */
	private void scanImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
				// Sorted newest first, so each folder's list starts with its most recently
				// modified picture, and folders enter the map in the order their newest picture
				// appears.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (path == null) {
							continue;
						}
						File file = new File(path);
						// Entries without a path or a parent folder are skipped, so every folder
						// kept has at least one name.
						String dir = file.getParent();
						if (dir == null) {
							continue;
						}
						List<String> names = folders.get(dir);
						if (names == null) {
							names = new ArrayList<String>();
							folders.put(dir, names);
						}
						names.add(file.getName());
					}
					cursor.close();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mFolders = folders;
						String maxDir = null;
						for (String dir : folders.keySet()) {
							// The strict comparison keeps the earliest folder on a tie: with
							// counts A 3, B 5, C 5 in that order, B is shown.
							if (maxDir == null || folders.get(dir).size() > folders.get(maxDir).size()) {
								maxDir = dir;
							}
						}
						// No pictures at all leaves the grid empty.
						if (maxDir != null) {
							showFolder(maxDir);
						}
					}
				});
			}
		}).start();
	}

	private void showFolder(String dir) {
		List<String> names = mFolders.get(dir);
		mGridView.setAdapter(new PictureMyAdapter(this, names, R.layout.picture_grid_item, dir));
		mChooseDir.setText(new File(dir).getName());
		mImageCount.setText(names.size() + "张");
	}

	private void showDirPopup() {
		if (mFolders.isEmpty()) {
			return;
		}
		final List<String> dirs = new ArrayList<String>(mFolders.keySet());
		View view = LayoutInflater.from(this).inflate(R.layout.picture_list_dir, null);
		ListView listView = (ListView) view.findViewById(R.id.id_list_dir);
		listView.setAdapter(new PictureCommonAdapter<String>(this, dirs, R.layout.picture_list_dir_item) {
			@Override
			public void convert(PictureViewHolder helper, String dir) {
				List<String> names = mFolders.get(dir);
				// The cover is the first name, which is the newest picture; it always exists
				// because no folder list is empty.
				helper.setImageByUrl(R.id.id_dir_item_image, dir + "/" + names.get(0));
				((TextView) helper.getView(R.id.id_dir_item_name)).setText(new File(dir).getName());
				((TextView) helper.getView(R.id.id_dir_item_count)).setText(names.size() + "张");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showFolder(dirs.get(position));
				mDirPopupWindow.dismiss();
			}
		});

		// The popup takes 70% of the screen height and is focusable, so the back key closes it.
		int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
		mDirPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
		// The background drawable together with outside touch lets a tap outside the popup dismiss
		// it.
		mDirPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mDirPopupWindow.setOutsideTouchable(true);
		mDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
		// just above the bottom bar
		mDirPopupWindow.showAtLocation(mBottomLy, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomLy.getHeight());
	}
}
