/*
 * Shows the current user's visit records from the local database in a pull-to-refresh list, where
 * each row shows a visit time, a description and a horizontal strip of upload thumbnails.
 * loadVisits reads the user's medical folders, then the visit record for each folder, then each
 * record's uploads, and posts the result to the handler. The handler swaps in the new list and
 * hides the dialog. Tapping a row opens CaseEditActivity for a result, and that result either
 * shows a notice, reloads one record in place, or removes it. The adapter reads visitList
 * directly, so every change to that list is followed by notifyDataSetChanged.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserMedicalFolder;
import com.telromex.kbzs.bean.UserUpload;
import com.telromex.kbzs.bean.UserVisitRecord;
import com.telromex.kbzs.constant.CaseOpTypeEnum;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.picture.PictureImageLoader;
import com.telromex.kbzs.util.BeanCopyUtil;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.widget.AlertDialog;
import com.telromex.kbzs.widget.HorizontalListView;
import com.telromex.kbzs.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CasesFragment extends BaseFragment {

	private XListView visitListView;
	private VisitListAdapter visitListAdapter;
	private List<UserVisitRecord> visitList;
	/**
	 * Pattern passed to ConvertUtil for the visit time shown on each row.
	 */
	private String dateTimeFormat = "yyyy.MM.dd HH:mm";
	/**
	 * Request code that links skipToCaseEditActivity to the check in onActivityResult.
	 */
	private static final int REQUEST_EDIT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cases, null);
		initDialog();
		// initCtrls must run before initFragment, because the messages that loadVisits sends are
		// handled through visitListView and visitListAdapter.
		initCtrls(view);
		initFragment();
		return view;
	}


	@Override
	public void initFragment() {
		// The list is emptied and the adapter notified before reloading, so stale rows disappear
		// at once; the handler then replaces visitList with a new list object.
		if (visitList != null && visitList.size() > 0) {
			visitList.clear();
		}
		if (visitListAdapter != null) {
			visitListAdapter.notifyDataSetChanged();
		}
		loadVisits();
	}

	private void initCtrls(View view) {
		visitListView = (XListView) view.findViewById(R.id.fcases_list_view);
		visitListAdapter = new VisitListAdapter();
		visitListView.setAdapter(visitListAdapter);
		// Only pull-to-refresh is used, which is why onLoadMore below does nothing.
		visitListView.setPullLoadEnable(false);
		visitListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (visitList != null && visitList.size() > 0) {
					visitList.clear();
				}
				if (visitListAdapter != null) {
					visitListAdapter.notifyDataSetChanged();
				}
				loadVisits();
			}

			@Override
			public void onLoadMore() {
			}
		});
		
		visitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// HeaderViewListAdapter reports id -1 for header and footer rows, while getItemId
				// here returns the position, which is never negative. The "position - 1" assumes
				// one header sits before the data, so the first record at list position 1 maps to
				// index 0.
				if(id!=-1){
					UserVisitRecord userVisitRecord=(UserVisitRecord)visitListAdapter.getItem(position - 1);
					skipToCaseEditActivity(userVisitRecord);
				}
			}
		});
	}


	public void onActivityResult(int requestCode, int resultCode,Intent data){
		if (requestCode == REQUEST_EDIT) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// A missing extra defaults to SEND. Any value other than SEND or MODIFY falls into
				// the delete branch.
				int caseOpType = data.getIntExtra("caseOpType", CaseOpTypeEnum.SEND.getValue());
				if (caseOpType == CaseOpTypeEnum.SEND.getValue()) {
					new AlertDialog(getActivity()).builder().setTitle("提示")
							.setMsg("我们的工作人员将会在一个工作日内联系您,请保持手机畅通").setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
				} else if (caseOpType == CaseOpTypeEnum.MODIFY.getValue()) {
					// A missing id becomes -1 and is compared against the records' local ids.
					Integer localVisitId = data.getIntExtra("localVisitId", -1);
					afterModifyUserVisitRecord(localVisitId);
				} else {
					Integer localVisitId = data.getIntExtra("localVisitId", -1);
					afterDeleteUserVisitRecord(localVisitId);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs for every handler message, including errors, so the pull indicator always stops and the
	 * shown refresh time is updated.
	 */
	private void afterRefresh() {
		visitListView.stopRefresh();
		visitListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		visitListView.setRefreshTime(str);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			afterRefresh();
			// LOAD_CASES_SUCCESS replaces the whole list, ADD_CASE_SUCCESS appends one record, and the
			// errors only show a toast. For EXECUTE_ERROR, the toast text comes from msg.obj.
			switch (msg.what) {
			case Constant.LOAD_CASES_SUCCESS:
				// The adapter reads this field, so replacing the reference is enough once it is
				// notified.
				visitList = (List<UserVisitRecord>) msg.obj;
				visitListAdapter.notifyDataSetChanged();
				break;
			case Constant.ADD_CASE_SUCCESS:
				UserVisitRecord userVisitRecord = (UserVisitRecord) msg.obj;
				if (visitList == null) {
					visitList = new ArrayList<UserVisitRecord>();
				}
				visitList.add(userVisitRecord);
				visitListAdapter.notifyDataSetChanged();
				break;
			case Constant.CONNECT_ERROR:
				Toast.makeText(getActivity(), "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXECUTE_ERROR:
				Toast.makeText(getActivity(), getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(getActivity(), "出异常了~！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
		}
	};

	private void loadVisits() {
		// The database work below runs on the calling thread. The handler belongs to the thread
		// that created the fragment, so its message is handled only after this method returns, and
		// that is where the dialog is hidden.
		dialog.show();
		animation.start();
		try {
			UserInfoBase userInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
			// With no cached user, the folder query is made with a null id.
			Integer userRealId = userInfoBase == null ? null : userInfoBase.getUserInfoBaseId();
			DataBaseService dataBaseHelper = DataBaseService.getInstance();
			dataBaseHelper.OpenDb();
			List<UserMedicalFolder> userMedicalFolderList = dataBaseHelper.getUserMedicalFoldersByUserRealId(userRealId);
			List<UserVisitRecord> tempVisitList = new ArrayList<UserVisitRecord>();
			if (userMedicalFolderList != null && userMedicalFolderList.size() > 0) {
				for (UserMedicalFolder userMedicalFolder : userMedicalFolderList) {
					// Folders with no matching visit record are skipped. Uploads are attached only
					// when the list is non-empty, so the record otherwise keeps whatever
					// getUserUploads already held.
					UserVisitRecord userVisitRecord = dataBaseHelper.findUserVisitRecordByLocalCaseId(userMedicalFolder.getLocalId());
					if (userVisitRecord != null) {
						List<UserUpload> userUploadList = dataBaseHelper.getUserUploadsByLocalFilePackage(userVisitRecord.getLocalFilePackage());
						if (userUploadList != null && userUploadList.size() > 0) {
							userVisitRecord.setUserUploads(userUploadList);
						}
						tempVisitList.add(userVisitRecord);
					}
				}
			}
			dataBaseHelper.CloseDb();
			Message msg = Message.obtain();
			msg.what = Constant.LOAD_CASES_SUCCESS;
			msg.obj = tempVisitList;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = Message.obtain();
			msg.what = Constant.EXCEPTION_ERROR;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Loads one record by its local id with its uploads and appends it to the end of the list.
	 * Nothing changes if no record is found.
	 */
	public void afterAddUserVisitRecord(Integer localVisitId) {
		UserVisitRecord userVisitRecord = loadUserVisitRecord(localVisitId);
		if (userVisitRecord != null) {
			if (visitList == null) {
				visitList = new ArrayList<UserVisitRecord>();
			}
			visitList.add(userVisitRecord);
			visitListAdapter.notifyDataSetChanged();
		}
	}

	private void afterModifyUserVisitRecord(Integer localVisitId) {
		// Only the first record with a matching local id is updated. The fresh copy's fields are
		// written into the existing object, so its place in the list is kept. If the copy throws,
		// the error is logged and the row keeps its old values.
		for (UserVisitRecord vserVisitRecord : visitList) {
			if (vserVisitRecord.getLocalId().equals(localVisitId)) {
				UserVisitRecord newUserVisitRecord = loadUserVisitRecord(localVisitId);
				try {
					BeanCopyUtil.CopyBeanToBean(newUserVisitRecord, vserVisitRecord);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		visitListAdapter.notifyDataSetChanged();
	}

	private void afterDeleteUserVisitRecord(Integer localVisitId) {
		// The break right after remove matters: going on with the for-each loop after a structural
		// change would throw ConcurrentModificationException.
		for (UserVisitRecord vserVisitRecord : visitList) {
			if (vserVisitRecord.getLocalId().equals(localVisitId)) {
				visitList.remove(vserVisitRecord);
				break;
			}
		}
		visitListAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens the database, reads the record and its non-empty upload list, closes the database, and
	 * returns null when no record has this id.
	 */
	private UserVisitRecord loadUserVisitRecord(Integer localVisitId) {
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		dataBaseHelper.OpenDb();
		UserVisitRecord userVisitRecord = dataBaseHelper.findUserVisitRecordByLocalId(localVisitId);
		if (userVisitRecord != null) {
			List<UserUpload> userUploadList = dataBaseHelper.getUserUploadsByLocalFilePackage(userVisitRecord.getLocalFilePackage());
			if (userUploadList != null && userUploadList.size() > 0) {
				userVisitRecord.setUserUploads(userUploadList);
			}
		}
		dataBaseHelper.CloseDb();
		return userVisitRecord;
	}

	private class VisitListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the adapter works before the first load
			// finishes.
			return visitList != null ? visitList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return visitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final UserVisitRecord userVisitRecord = visitList.get(position);
			try {
				// Recycled row views carry their ViewHolder in the tag, so views are looked up
				// only once per inflated row.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(getActivity(), R.layout.item_visit_content, null);
					holder.timeView = (TextView) convertView.findViewById(R.id.visit_time_text);
					holder.descriptionView = (TextView) convertView.findViewById(R.id.visit_description_text);
					holder.listLayout = (RelativeLayout) convertView.findViewById(R.id.visit_upload_layout);
					holder.listView = (HorizontalListView) convertView.findViewById(R.id.visit_upload_list);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (userVisitRecord != null) {
					holder.timeView.setText(ConvertUtil.getParamFormatDate(userVisitRecord.getVisitTime(), dateTimeFormat));
					holder.descriptionView.setText(ConvertUtil.getParamString(userVisitRecord.getDescription()));
					// Each row view keeps its own upload adapter. When a view is reused, only the
					// list is swapped and the strip redraws through SetUploadList.
					if (holder.uploadListAdapter == null) {
						holder.uploadListAdapter = new UploadListAdapter(convertView.getContext(), userVisitRecord.getUserUploads());
						holder.listView.setAdapter(holder.uploadListAdapter);
					} else {
						holder.uploadListAdapter.SetUploadList(userVisitRecord.getUserUploads());
					}
					// The listener is set again on every bind, so a recycled view opens the record
					// now shown, not the one it was first built for.
					holder.listLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							skipToCaseEditActivity(userVisitRecord);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public final class ViewHolder {
			public TextView timeView;
			public TextView descriptionView;
			public RelativeLayout listLayout;
			public HorizontalListView listView;
			public UploadListAdapter uploadListAdapter;
		}
	}

	private class UploadListAdapter extends BaseAdapter {
		private Context mContext;
		private List<UserUpload> uploadList;
		private LayoutInflater mInflater;

		/**
		 * Replaces the list and notifies, so the horizontal strip redraws with the new row's
		 * uploads.
		 */
		public void SetUploadList(List<UserUpload> uploadList) {
			this.uploadList = uploadList;
			notifyDataSetChanged();
		}

		public UploadListAdapter(Context context, List<UserUpload> mUserUploadList) {
			mContext = context;
			uploadList = mUserUploadList;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null upload list shows as an empty strip.
			return uploadList != null ? uploadList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return uploadList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			try {
				final UserUpload userUpload = uploadList.get(position);
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_upload_content, null);
					holder.uploadImage = (ImageView) convertView.findViewById(R.id.visit_upload_image);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (userUpload != null) {
					// The placeholder is set first so a recycled thumbnail does not show the
					// previous upload's image while the loader fetches this one from its local
					// path.
					holder.uploadImage.setImageResource(R.drawable.pictures_no);
					PictureImageLoader.getInstance(3, PictureImageLoader.Type.LIFO).loadImage(userUpload.getLocalUrl(), holder.uploadImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public final class ViewHolder {
			public ImageView uploadImage;
		}
	}


	/**
	 * Sends the record as a Serializable extra under "userVisitRecord" and starts the editor with
	 * REQUEST_EDIT. Its result comes back to onActivityResult, which reads "caseOpType" and
	 * "localVisitId".
	 */
	private void skipToCaseEditActivity(UserVisitRecord userVisitRecord) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CaseEditActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("userVisitRecord", userVisitRecord);
		intent.putExtras(mBundle);
		startActivityForResult(intent, REQUEST_EDIT);
	}
}
