/*
 * Shows a paged, pull-to-refresh list of doctors, and tapping a row opens DingdfTimeActivity with
 * that doctor. The list listener's onRefresh resets curPageIndex and empties doctorList, while
 * onLoadMore keeps both. Each path then calls loadDoctors, which checks the network and asks
 * ContactUtil for page curPageIndex + 1 of PAGE_NUMBER items. Replies come back to handler, which
 * stops the spinners, advances curPageIndex on a non-empty page and appends the rows through
 * afterLoadDoctors. The inner adapter reads the activity's doctorList directly, so every change to
 * that list is followed by notifyDataSetChanged.
 */
package com.telromex.kbzs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telromex.kbzs.bean.MobileDoctorInfo;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoctorsActivity extends BaseActivity {

	/**
	 * Page size sent with every request, and also the end-of-data test: a reply with fewer items
	 * than this is taken as the last page, so load-more is switched off.
	 */
	private static final int PAGE_NUMBER = 10;// 每次请求数据分页数目

	private ImageView doctorSearchImage;

	private XListView doctorListView;

	private DoctorListAdapter doctorListAdapter;

	private List<MobileDoctorInfo> doctorList;

	/**
	 * Never reassigned in this class, so every request here carries an empty filter.
	 */
	private String searchFilter = "";// 搜索关键字过滤

	/** 当前数据页索引 **/
	private int curPageIndex = 0;

	/**
	 * Built once in onCreate and shared by every row's photo request in getView.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctors);
		inPutManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The loading, empty-URI and failure states all show the same doctor icon, and images are
		// cached in memory and on disk and drawn with rounded corners of radius 79.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.doctors_doctor_icon)
				.showImageForEmptyUri(R.drawable.doctors_doctor_icon)
				.showImageOnFail(R.drawable.doctors_doctor_icon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(79)).build();
		initTitle();
		initContrls();
	}

	@Override
	protected void initFragment() {

	}

	/**
	 * 初始化通用标题
	 * 
	 * @Title: initTitle
	 * @return void
	 */
	private void initTitle() {
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);
		// Only the back button is used on this screen, so the right-hand title action is hidden.
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("选择医生");
		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 * 
	 * @Title: initContrls
	 * @return void
	 */
	private void initContrls() {
		// find controls
		doctorSearchImage = (ImageView) findViewById(R.id.doctors_search_image);
		doctorListView = (XListView) findViewById(R.id.doctors_list_view);

		doctorListView.setPullRefreshEnable(true);
		doctorListView.setPullLoadEnable(true);

		// set adapter
		doctorListAdapter = new DoctorListAdapter(this);
		doctorListView.setAdapter(doctorListAdapter);

		// Opens a separate search screen; searchFilter is not passed to it and stays unchanged
		// here.
		doctorSearchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(DoctorsActivity.this,
						DoctorSearchActivity.class);
				startActivity(intent);
			}
		});
		
		doctorListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Load-more is re-enabled because an earlier short or empty page may have turned
				// it off.
				doctorListView.setPullRefreshEnable(true);
				doctorListView.setPullLoadEnable(true);
				// Resetting to 0 makes loadDoctors ask for page 1 again.
				curPageIndex = 0;
				// The list is cleared and redrawn before the request, so old rows vanish at once;
				// doctorList is still null before the first successful page.
				if (doctorList != null && doctorList.size() > 0) {
					doctorList.clear();
				}
				if (doctorListAdapter != null) {
					doctorListAdapter.notifyDataSetChanged();
				}
				loadDoctors();
			}

			@Override
			public void onLoadMore() {
				// Requests page curPageIndex + 1; since curPageIndex only advances on a non-empty
				// reply, a failed load-more retries the same page.
				loadDoctors();
			}
		});
		
		doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// Rows with id -1 are skipped. Doctor positions are offset by one leading row, so
				// position 1 maps to doctorList index 0.
				if(id != -1) {
					MobileDoctorInfo mobileDoctorInfo = (MobileDoctorInfo) doctorListAdapter.getItem(position - 1);
					Intent intent = new Intent();
					intent.setClass(DoctorsActivity.this, DingdfTimeActivity.class);
					Bundle mBundle = new Bundle();  
					// The receiving activity must read the doctor back as a Serializable under the
					// key "mobileDoctorInfo".
					mBundle.putSerializable("mobileDoctorInfo", mobileDoctorInfo);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});

		// load doctors
		doctorListView.startRefresh();
	}

	/**
	 * 刷新数据完成后的界面处理
	 * @Title: afterRefresh
	 * @param bRealRefresh
	 * @return void
	 */
	private void afterRefresh(boolean bRealRefresh) {
		// Both indicators are stopped, because the same handler serves refresh and load-more
		// replies.
		doctorListView.stopRefresh();
		doctorListView.stopLoadMore();
		// Only successful replies update the shown refresh time; on errors the previous stamp
		// stays.
		if (bRealRefresh) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年MM月dd日   HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			doctorListView.setRefreshTime(str);
		}
	}

	/**
	 * 装载数据成功后的事件处理
	 * @Title: afterLoadDoctors
	 * @param mobileDoctors
	 * @return void
	 */
	private void afterLoadDoctors(List<MobileDoctorInfo> mobileDoctors) {
		// Created lazily on the first successful page.
		if (doctorList == null) {
			doctorList = new ArrayList<MobileDoctorInfo>();
		}
		// Rows are appended; a refresh relies on onRefresh having cleared the list first.
		doctorList.addAll(mobileDoctors);
		// The adapter is normally already set in initContrls, so this usually just redraws.
		if (doctorListAdapter == null) {
			doctorListAdapter = new DoctorListAdapter(this);
			doctorListView.setAdapter(doctorListAdapter);
		} else {
			doctorListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载医生数据
	 * @Title: loadDoctors
	 * @return void
	 */
	private void loadDoctors() {
		boolean wifiAvailable = NetworkDetector.wifiIsActive(this);
		boolean g3Available = NetworkDetector.G3IsActive(this);
		// With no network the failure is posted to the handler, so the spinners stop through the
		// same path as server errors.
		if (!wifiAvailable && !g3Available) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			// On mobile data only, the user is told Wi-Fi is off, but the request still goes out.
			if (!wifiAvailable) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			// Pages are 1-based: with curPageIndex 0 page 1 is requested, and after two loaded
			// pages (curPageIndex 2) page 3 is requested.
			ContactUtil.getInstance().getDingdfDoctors(curPageIndex + 1, PAGE_NUMBER,
							searchFilter, handler);
		}
	}
	
	/**
	 * Created on the main thread, so replies are handled on it. Both page codes carry a doctor List
	 * in obj, and EXECUTE_ERROR a message in obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.LOAD_FIRST_SUCCESS:
			case Constant.LOAD_NEXT_SUCCESS:
				// Runs even for an empty page, so the spinners stop and the time is stamped in
				// every success case.
				afterRefresh(true);
				@SuppressWarnings("unchecked")
				List<MobileDoctorInfo> mobileDoctors = (List<MobileDoctorInfo>) msg.obj;
				// Example with PAGE_NUMBER 10: a reply of 7 items raises curPageIndex, turns off
				// load-more and appends 7 rows. A reply of 10 keeps load-more on, and a later
				// empty reply turns it off and shows the no-more toast.
				if (mobileDoctors != null && mobileDoctors.size() != 0) {
					curPageIndex++;
					if (mobileDoctors.size() < PAGE_NUMBER) {
						doctorListView.setPullLoadEnable(false);
					}
					afterLoadDoctors(mobileDoctors);
				} else {
					doctorListView.setPullLoadEnable(false);
					Toast.makeText(DoctorsActivity.this, "没有更多的内容了-_-|",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case Constant.CONNECT_ERROR:
				afterRefresh(false);
				// 网络不可用
				Toast.makeText(DoctorsActivity.this, "网络貌似开小差了~！",
						Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				afterRefresh(false);
				// 服务异常
				Toast.makeText(DoctorsActivity.this, "出异常了~！", Toast.LENGTH_SHORT)
						.show();
				break;
			case Constant.EXECUTE_ERROR:
				afterRefresh(false);
				// The toast text is derived from msg.obj by getMessage.
				Toast.makeText(DoctorsActivity.this, getMessage(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 医生列表数据处理对象
	 */
	private class DoctorListAdapter extends BaseAdapter {

		/**
		 * Used only to inflate row layouts.
		 */
		private Context context = null;

		public DoctorListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reports zero rows until the first page creates doctorList.
			if (doctorList != null) {
				return doctorList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return doctorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position, so a real row never yields the -1 that
			// onItemClick skips.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			MobileDoctorInfo mobileDoctorInfo = doctorList.get(position);
			// A new row view is inflated only when none is recycled, and its child views are
			// looked up once and stored in the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.item_doctor_content, null);
				holder.nameView = (TextView) view.findViewById(R.id.doctor_name_text);
				holder.dutyView = (TextView) view.findViewById(R.id.doctor_duty_text);
				holder.hospitalView = (TextView) view.findViewById(R.id.doctor_hospital_text);
				holder.departmentView = (TextView) view.findViewById(R.id.doctor_department_text);
				holder.doctorImage = (ImageView) view.findViewById(R.id.doctor_icon_image);
				holder.professionalView = (TextView) view.findViewById(R.id.doctor_Professional_text);
				holder.keywordsView = (TextView) view.findViewById(R.id.doctor_keywords_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (mobileDoctorInfo != null) {
				holder.nameView.setText(mobileDoctorInfo.getRealName());
				// A missing duty, hospital or department shows the placeholder text "未知" rather
				// than an empty field.
				holder.dutyView.setText(mobileDoctorInfo.getDutyName() != null ? mobileDoctorInfo.getDutyName() : "未知");
				holder.hospitalView.setText(mobileDoctorInfo.getHospitalName() != null ? mobileDoctorInfo.getHospitalName() : "未知");
				holder.departmentView.setText(mobileDoctorInfo.getDepartmentName() != null ? mobileDoctorInfo.getDepartmentName() : "未知");
				holder.professionalView.setText(ConvertUtil.getParamString(mobileDoctorInfo.getProfessional()));
				holder.keywordsView.setText(ConvertUtil.getParamString(mobileDoctorInfo.getKeywords()));
				// The photo URL is the host URL, a slash, and the encoded photo path from the
				// doctor record.
				String picUrl = ContactUtil.getInstance().getHostUrl() + "/" + StringUtils.resolveCNEncoder(mobileDoctorInfo.getPhotoUrl());
				ImageLoader.getInstance().displayImage(picUrl, holder.doctorImage, options, null);
			}
			return view;
		}

		/**
		 * Holds a row's child views so recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			public TextView nameView;
			public TextView dutyView;
			public TextView hospitalView;
			public TextView departmentView;
			public ImageView doctorImage;
			public TextView professionalView;
			public TextView keywordsView;
		}
	}

}
