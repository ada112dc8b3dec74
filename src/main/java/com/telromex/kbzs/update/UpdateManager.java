/*
 * checkUpdate fetches the version JSON on a background thread and posts the result to afterCheck
 * on the main thread. afterCheck compares versions, records the outcome and may open the notice
 * dialog. Accepting it shows the progress dialog and starts downloadApk on a second thread. That
 * thread streams to a file, posts progress, and finally dismisses the dialog and starts
 * installApk. mApkUrl, mProgress and mDownloadDialog are set on the main thread before the
 * download thread reads them. cancelUpdate is volatile because the dialog button writes it while
 * the worker reads it. Dialogs need a window-capable context such as an Activity.
 */
package com.telromex.kbzs.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telromex.kbzs.R;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.net.HttpClientUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Checks the version the server publishes at soft_update_serverurl (JSON
 * {"versionCode":2,"versionName":"1.1","url":"/update/app.apk"}) against this app's versionCode,
 * stores the result in the VersionUpdate preference, and offers to download the newer apk.
 */
public class UpdateManager {
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mApkUrl;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	private volatile boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// It stays null on any failure, which afterCheck reports as a failed check.
				JSONObject version = null;
				try {
					HttpClient client = HttpClientUtil.getInstance().getHttpClient();
					HttpClientUtil.getInstance().setTimeOut(client, 10000, 10000);
					InputStream in = HttpClientUtil.getInstance().executeStream(client,
							new HttpGet(ContactUtil.getInstance().getHostUrl() + mContext.getString(R.string.soft_update_serverurl)));
					if (in != null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int len;
						// The whole body is buffered before parsing, because JSONObject needs the
						// complete text.
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						in.close();
						version = new JSONObject(out.toString("UTF-8"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = version;
				// Toasts and dialogs must be made on the main thread, hence the post.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						afterCheck(result);
					}
				});
			}
		}).start();
	}

	private void afterCheck(JSONObject version) {
		if (version == null) {
			Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// A missing versionCode reads as 0, which is never newer than an installed build.
		boolean newer = version.optInt("versionCode", 0) > getVersionCode();
		// Both outcomes are stored, so an earlier true is cleared once the app is current.
		SharedPreferencesHelper.setBoolean(ConstValue.VERSION_UPDATE, newer);
		if (newer) {
			mApkUrl = version.optString("url", "");
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives 0, so any published versionCode of 1 or more looks newer.
			return 0;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.soft_update_title)
		.setMessage(R.string.soft_update_info)
		.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		})
		.setNegativeButton(R.string.soft_update_later, null)
		.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
		.setTitle(R.string.soft_updating)
		.setView(v)
		.setCancelable(false)
		.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelUpdate = true;
			}
		})
		.show();
		// Started after show, so mProgress and mDownloadDialog already exist when the worker posts
		// to them.
		downloadApk();
	}

	/** Downloads the apk into the app's files folder, updating the progress bar. */
	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apkFile = null;
				try {
					// A relative url such as "/update/app.apk" is prefixed with the host; an
					// absolute one is used as given.
					String url = mApkUrl.startsWith("http") ? mApkUrl : ContactUtil.getInstance().getHostUrl() + mApkUrl;
					File dir = mContext.getExternalFilesDir(null);
					// getExternalFilesDir returns null when external storage is not available;
					// internal storage is used instead.
					if (dir == null) {
						dir = mContext.getFilesDir();
					}
					File file = new File(dir, Uri.parse(url).getLastPathSegment());
					HttpClient client = HttpClientUtil.getInstance().getHttpClient();
					HttpClientUtil.getInstance().setTimeOut(client, 10000, 10000);
					HttpResponse response = client.execute(new HttpGet(url));
					// Any other status leaves apkFile null, so the dialog just closes and nothing
					// is installed.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						long length = response.getEntity().getContentLength();
						InputStream is = response.getEntity().getContent();
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buf = new byte[4096];
						long count = 0;
						int lastProgress = -1;
						int numread;
						// Cancel is checked before each read, so it takes effect within one
						// 4096-byte block.
						while (!cancelUpdate && (numread = is.read(buf)) > 0) {
							fos.write(buf, 0, numread);
							count += numread;
							// For example, 1.5 MB read of 6 MB gives 25; an unknown length (-1)
							// keeps the bar at 0.
							final int progress = length > 0 ? (int) (count * 100 / length) : 0;
							// Posting only on a change caps the main-thread updates at 101,
							// however many blocks arrive.
							if (progress != lastProgress) {
								lastProgress = progress;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mProgress.setProgress(progress);
									}
								});
							}
						}
						fos.close();
						is.close();
						// A cancelled download leaves the partial file on disk but never hands it
						// to the installer.
						if (!cancelUpdate) {
							apkFile = file;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final File result = apkFile;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed on success, failure and cancel alike.
						mDownloadDialog.dismiss();
						if (result != null) {
							installApk(result);
						}
					}
				});
			}
		}).start();
	}

	private void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Required when mContext is not an Activity, since the activity is started outside any
		// task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(i);
		} catch (Exception e) {
			// newer systems refuse file uris; the apk stays in the app's files folder
			Toast.makeText(mContext, apkFile.getPath(), Toast.LENGTH_LONG).show();
		}
	}
}
