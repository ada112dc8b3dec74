/*
 * Shows one consultation order: its description, submit time, uploaded case images and, once the
 * order is finished, the reply time, analysis, expert remark and a list of recommended doctors.
 * The order comes either as a serialized object in the intent or as an id string that is fetched
 * first. Each network call goes through the ContactUtil singleton with the shared handler, which
 * dispatches replies by msg.what and hides the loading dialog after every message. svUserSeekOrder
 * must be set before initContrls and initFragment run, since both read it. A doctor row's button
 * fetches that doctor's info and opens DingdfTimeActivity.
 */
package com.telromex.kbzs;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telromex.kbzs.bean.DoctorRecommend;
import com.telromex.kbzs.bean.MobileDoctorInfo;
import com.telromex.kbzs.bean.SvUserSeekOrder;
import com.telromex.kbzs.bean.UserUpload;
import com.telromex.kbzs.bean.UserVisitRecord;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.constant.SeekStatusEnum;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.HorizontalListView;

import java.util.List;
import java.util.zip.Adler32;

public class KbzxOrderDetailActivity extends BaseActivity {

	/**
	 * Set either from the intent extra or by the LOAD_SEEK_ORDER_SUCCESS branch; every
	 * view-building, visit and flag method reads it.
	 */
	private SvUserSeekOrder svUserSeekOrder;
	private HorizontalListView mCaseImageList;
	private TextView mCaseDescriptionView, mSubmitTimeView;
	private ListView mRecommendedDoctorList;
	/**
	 * Shared by every row of UploadListAdapter: one placeholder drawable covers loading, empty URL
	 * and failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	private NotificationManager notiManager;
	/**
	 * Used for both the submit time and the reply time, so changing it changes both.
	 */
	private String dateTimeFormat = "yyyy-MM-dd HH:mm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kbzx_order_detail);
		// Must run before any request, because the fetch methods call dialog.show() and
		// animation.start(), and the handler hides the dialog.
		initDialog();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pictures_no)
				.showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.pictures_no)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();// 构建完成
		initTitle();
		// When present, this extra holds the order id as decimal text; Integer.parseInt below
		// throws NumberFormatException for anything else.
		String data = getIntent().getStringExtra("data");
		if (StringUtils.isEmpty(data)) {
			// Without the id text, a serialized order must be supplied, because its id is read at
			// once.
			svUserSeekOrder = (SvUserSeekOrder) getIntent().getSerializableExtra("svUserSeekOrder");
			notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The key must stay exactly KBZX_MODLE plus the order id, or cancel() will target a
			// different id and leave the notification showing.
			int notificationId = getNofiticationID(ConstValue.KBZX_MODLE + svUserSeekOrder.getId());
			notiManager.cancel(notificationId);
			initContrls();
			initFragment();
		} else {
			// The views are not built here. They are built in the handler's LOAD_SEEK_ORDER_SUCCESS branch once the
			// fetched order is stored in svUserSeekOrder.
			getSvUserSeekOrder(0, Integer.parseInt(data));
			// Runs without waiting for the fetch; after a successful fetch, initFragment sends the
			// flag request again with the order's own user id.
			setSetKbzxOrderFlag(0, Integer.parseInt(data));
		}
	}

	@Override
	public void initFragment() {
		// Both requests reply on the handler in whatever order they finish; the visits reply fills
		// the image strip and the flag reply stores a count.
		loadCaseVisits();
		setSetKbzxOrderFlag(svUserSeekOrder.getUserId(), svUserSeekOrder.getId());
	}

	/**
	 * Fills the text views from svUserSeekOrder, then shows one of three layouts chosen by the
	 * order's status.
	 */
	private void initContrls() {
		mCaseDescriptionView = (TextView) findViewById(R.id.kbzx_order_dsp_text);
		mSubmitTimeView = (TextView) findViewById(R.id.kbzx_order_optime_text);
		mCaseImageList = (HorizontalListView) findViewById(R.id.kbzx_order_image_list);
		LinearLayout mRecommendationLayout = (LinearLayout) findViewById(R.id.kbzx_order_recommendation_layout);
		LinearLayout mHintLayout = (LinearLayout) findViewById(R.id.kbzx_order_hint_layout);
		mCaseDescriptionView.setText("描述:"
				+ ConvertUtil.getParamString(svUserSeekOrder.getVisitDescpt(), "无"));
		mSubmitTimeView.setText(ConvertUtil.getParamFormatDate(
				svUserSeekOrder.getOperateTime(), dateTimeFormat));
		// Pending orders show only the waiting hint, finished orders show only the recommendation
		// block, and any other status shows the hint with a plain fallback text.
		if (svUserSeekOrder.getnStatus().intValue() == SeekStatusEnum.TO_BE_ANSWERED
				.getStatusKey()) {
			mRecommendationLayout.setVisibility(View.GONE);
			mHintLayout.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.kbzx_order_hint_text)).setText("暂未回复，请稍候...");
		} else if (svUserSeekOrder.getnStatus().intValue() == SeekStatusEnum.FINISHED
				.getStatusKey()) {
			mRecommendationLayout.setVisibility(View.VISIBLE);
			mHintLayout.setVisibility(View.GONE);
			TextView mReplyTimeView = (TextView) findViewById(R.id.kbzx_order_replytime_text);
			TextView mAnalysisView = (TextView) findViewById(R.id.kbzx_order_analysis_text);
			TextView mRemarkView = (TextView) findViewById(R.id.kbzx_order_remark_text);
			mReplyTimeView.setText(ConvertUtil.getParamFormatDate(
					svUserSeekOrder.getReplyTime(), dateTimeFormat));
			// A blank analysis leaves the view with whatever text the layout gives it.
			if (StringUtils.isNotBlank(svUserSeekOrder.getConditionAnalysis())) {
				mAnalysisView.setText(svUserSeekOrder.getConditionAnalysis());
			}
			// getSpannableStringBuilder supplies its own fallback, so a null remark is accepted
			// here.
			mRemarkView.setText(this.getSpannableStringBuilder(svUserSeekOrder
					.getResRemark()));
			mRecommendedDoctorList = (ListView) findViewById(R.id.kbzx_order_doctor_list);
			// Set even for a null list, because getCount then reports 0 rows.
			DoctorListAdapter doctorListAdapter = new DoctorListAdapter(this,
					svUserSeekOrder.getDoctorRecommendList());
			mRecommendedDoctorList.setAdapter(doctorListAdapter);
			if (svUserSeekOrder.getDoctorRecommendList() != null
					&& svUserSeekOrder.getDoctorRecommendList().size() > 0) {
				// Sizes the list to the sum of its rows plus dividers so all rows are laid out at
				// full height; for example 3 rows of 80px with a 2px divider give 240 + 2 × 2 =
				// 244px.
				int totalHeight = 0;
				for (int i = 0; i < doctorListAdapter.getCount(); i++) {
					// Passing a null convertView inflates a fresh row for each position just to
					// measure it.
					View listItem = doctorListAdapter.getView(i, null,
							mRecommendedDoctorList);
					// A spec value of 0 means UNSPECIFIED with size 0, so each row reports its
					// natural size.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = mRecommendedDoctorList.getLayoutParams();
				params.height = totalHeight
						+ (mRecommendedDoctorList.getDividerHeight() * (doctorListAdapter
								.getCount() - 1));
				mRecommendedDoctorList.setLayoutParams(params);
			}
		} else {
			mRecommendationLayout.setVisibility(View.GONE);
			mHintLayout.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.kbzx_order_hint_text)).setText("无");
		}
	}

	/**
	 * Sets a fixed title, hides the right-hand action icon and makes the back icon close this
	 * screen.
	 */
	private void initTitle() {
		// 返回
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleTextView = (TextView) findViewById(R.id.title_text_view);
		mTitleTextView.setText("订单详情");
		mOpImage.setVisibility(View.GONE);
		// 返回
		mBackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				KbzxOrderDetailActivity.this.finish();
			}
		});
	}

	private void getSvUserSeekOrder(Integer userId, Integer orderId) {
		// Without Wi-Fi or cellular, this posts CONNECT_ERROR and sends nothing. Cellular alone shows a toast
		// and then still sends the request.
		boolean wifiFlag = NetworkDetector.wifiIsActive(this);
		boolean g3Flag = NetworkDetector.G3IsActive(this);
		if (!wifiFlag && !g3Flag) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			// 显示提示框
			dialog.show();
			animation.start();
			if (!wifiFlag) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			// The reply is handled by the LOAD_SEEK_ORDER_SUCCESS branch, which stores the order
			// and builds the views.
			ContactUtil.getInstance().getSeekOrderById(userId, orderId, handler);
		}
	}

	/**
	 * Uses the same network check as getSvUserSeekOrder; the visits are looked up by the order's
	 * case id, so svUserSeekOrder must be set.
	 */
	private void loadCaseVisits() {
		boolean wifiFlag = NetworkDetector.wifiIsActive(this);
		boolean g3Flag = NetworkDetector.G3IsActive(this);
		if (!wifiFlag && !g3Flag) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			// 显示提示框
			dialog.show();
			animation.start();
			if (!wifiFlag) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			ContactUtil.getInstance().getCaseVisits(
					svUserSeekOrder.getCaseId(), handler);
		}
	}

	/**
	 * Called from a doctor row's button; the GET_DOCTOR_INFO_SUCCESS reply starts
	 * DingdfTimeActivity with the returned info.
	 */
	private void getMobileDoctorInfo(Integer doctorId) {
		boolean wifiFlag = NetworkDetector.wifiIsActive(this);
		boolean g3Flag = NetworkDetector.G3IsActive(this);
		if (!wifiFlag && !g3Flag) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			// 显示提示框
			dialog.show();
			animation.start();
			if (!wifiFlag) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			ContactUtil.getInstance().getMobileDoctorInfo(doctorId, handler);
		}
	}

	/**
	 * Unlike the other requests, this one shows no loading dialog; its reply still passes through
	 * the handler, which hides any dialog that is open.
	 */
	private void setSetKbzxOrderFlag(Integer userId, Integer orderId) {
		boolean wifiFlag = NetworkDetector.wifiIsActive(this);
		boolean g3Flag = NetworkDetector.G3IsActive(this);
		if (!wifiFlag && !g3Flag) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			if (!wifiFlag) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			ContactUtil.getInstance().setSetKbzxOrderFlag(userId, orderId, handler);
		}
	}

	/**
	 * Runs only after a non-null order has been stored, so both calls find svUserSeekOrder set.
	 */
	private void afterGetSvUserSeekOrder() {
		initContrls();
		initFragment();
	}

	private void afterSetKbzxOrderFlag(Integer nKbzxOrderNumber) {
		// Stores the count from the flag reply under KBZX_ORDER_NUMBER, overwriting any earlier
		// value.
		SharedPreferencesHelper.setInt(ConstValue.KBZX_ORDER_NUMBER, nKbzxOrderNumber);
	}

	private void afterGetUserVisitRecord(
			UserVisitRecord userVisitRecord) {
		// Only the first visit record's uploads are shown; the handler passes element 0.
		UploadListAdapter uploadListAdapter = new UploadListAdapter(this,
				userVisitRecord.getUserUploads());
		mCaseImageList.setAdapter(uploadListAdapter);
	}

	private void afterGetMobileDoctorInfo(
			MobileDoctorInfo mobileDoctorInfo) {
		Intent intent = new Intent();
		intent.setClass(this, DingdfTimeActivity.class);
		Bundle mBundle = new Bundle();
		// The receiving activity must read the extra under the key "mobileDoctorInfo".
		mBundle.putSerializable("mobileDoctorInfo", mobileDoctorInfo);
		intent.putExtras(mBundle);// 将Bundle添加到intent
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private SpannableStringBuilder getSpannableStringBuilder(String content) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String prefix = "专家建议: ";
		SpannableString spannableString = new SpannableString(prefix);
		// SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the start of a span take its colour,
		// while text added at the end does not.
		spannableString.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.customblue)), 0, prefix.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.append(spannableString);
		// Null or blank content is replaced before the span is set, so the content span is never
		// empty.
		if (!StringUtils.isNotBlank(content))
			content = "无";
		spannableString = new SpannableString(content);
		spannableString.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.customblack)), 0, content.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.append(spannableString);
		return ssb;
	}

	// 返回数据处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.LOAD_VISITS_SUCCESS: {
				@SuppressWarnings("unchecked")
				List<UserVisitRecord> userVisitRecords = (List<UserVisitRecord>) msg.obj;
				// A null or empty list shows a toast and leaves the image strip without an
				// adapter.
				if (userVisitRecords != null && userVisitRecords.size() > 0)
					afterGetUserVisitRecord(userVisitRecords.get(0));
				else
					Toast.makeText(KbzxOrderDetailActivity.this, "未获取到病例信息", Toast.LENGTH_SHORT).show();
			}
				break;
			case Constant.LOAD_SEEK_ORDER_SUCCESS: {
				// The field is overwritten before the null check, so a failed lookup leaves
				// svUserSeekOrder null.
				svUserSeekOrder = (SvUserSeekOrder) msg.obj;
				if (svUserSeekOrder != null)
					afterGetSvUserSeekOrder();
				else
					Toast.makeText(KbzxOrderDetailActivity.this, "未获取到订单信息", Toast.LENGTH_SHORT).show();
			}
				break;
			case Constant.GET_DOCTOR_INFO_SUCCESS: {
				MobileDoctorInfo mobileDoctorInfo = (MobileDoctorInfo) msg.obj;
				afterGetMobileDoctorInfo(mobileDoctorInfo);
			}
				break;
			case Constant.SET_KBZX_ORDER_FLAG_SUCCESS: {
				Integer nKbzxOrderNumber = (Integer) msg.obj;
				afterSetKbzxOrderFlag(nKbzxOrderNumber);
			}
				break;
			// The toast text comes from getMessage applied to msg.obj.
			case Constant.EXECUTE_ERROR:
				Toast.makeText(KbzxOrderDetailActivity.this,
						getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(KbzxOrderDetailActivity.this, "出异常了~！",
						Toast.LENGTH_SHORT).show();
				break;
			case Constant.CONNECT_ERROR:
				Toast.makeText(KbzxOrderDetailActivity.this, "网络貌似开小差了~！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 取消加载对话框
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
		}

	};

	/**
	 * Binds each recommended doctor to a row holding the name, the hospital and a button that is
	 * visible only when the entry's exist flag is 1.
	 */
	private class DoctorListAdapter extends BaseAdapter {

		public final class ViewHolder {
			public TextView doctorName;
			public TextView doctorHospital;
			public Button yyjhBtn;
		}

		private LayoutInflater mInflater;
		private Context mContext;
		private List<DoctorRecommend> doctorRecommends;

		public DoctorListAdapter(Context context, List<DoctorRecommend> doctorRecommends) {
			mContext = context;
			this.doctorRecommends = doctorRecommends;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// A null list yields 0 rows, so the constructor accepts the order's list as is.
			return (doctorRecommends != null) ? doctorRecommends.size() : 0;
		}

		public Object getItem(int position) {
			return doctorRecommends.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Any exception while binding is printed and the method returns whatever convertView
			// holds at that point.
			try {
				final DoctorRecommend doctorRecommend = doctorRecommends.get(position);
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_kbzx_order_doctor_content, null);
					holder.doctorName = (TextView) convertView
							.findViewById(R.id.kbzx_order_doctor_name_text);
					holder.doctorHospital = (TextView) convertView
							.findViewById(R.id.kbzx_order_doctor_hospital_text);
					holder.yyjhBtn = (Button) convertView
							.findViewById(R.id.kbzx_order_yyjh_btn);
					// The holder stored in the tag lets a recycled row skip the findViewById
					// lookups.
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (doctorRecommend != null) {
					holder.doctorName.setText(ConvertUtil
							.getParamString(doctorRecommend.getDoctorName()));
					holder.doctorHospital.setText(ConvertUtil
							.getParamString(doctorRecommend.getHosName()));
					// A value of 1 shows the button; any other value uses INVISIBLE, so the row
					// keeps the button's space.
					if (ConvertUtil.getParamInteger(doctorRecommend.getExist()).intValue() == 1) {
						holder.yyjhBtn.setVisibility(View.VISIBLE);
						// A new listener is set on every bind, so a recycled row always fetches
						// the doctor it shows now.
						holder.yyjhBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								getMobileDoctorInfo(doctorRecommend
										.getDoctorId());
							}
						});
					} else {
						holder.yyjhBtn.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Shows one uploaded image per row, loaded by URL through ImageLoader with the activity's
	 * shared options.
	 */
	private class UploadListAdapter extends BaseAdapter {

		public final class ViewHolder {
			public ImageView uploadImage;
		}

		private LayoutInflater mInflater;
		private Context mContext;
		private List<UserUpload> uploadList;

		public UploadListAdapter(Context context, List<UserUpload> mUserUploadList) {
			mContext = context;
			uploadList = mUserUploadList;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return (uploadList != null) ? uploadList.size() : 0;
		}

		public Object getItem(int position) {
			return uploadList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			try {
				UserUpload userUpload = uploadList.get(position);
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_upload_content, null);
					holder.uploadImage = (ImageView) convertView
							.findViewById(R.id.visit_upload_image);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (userUpload != null) {
					// The URL is the host URL, a slash, then the path run through
					// resolveCNEncoder; host H and path P give H/P.
					String picUrl = ContactUtil.getInstance().getHostUrl()
							+ "/" + StringUtils.resolveCNEncoder(userUpload.getUrlPath());
					// ImageLoader loads in the background and shows the placeholders from options
					// until the image arrives or fails.
					ImageLoader.getInstance().displayImage(picUrl,
							holder.uploadImage, options, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Turns a string into a notification id through an Adler32 checksum, so equal strings give
	 * equal ids; null or empty input gives 0.
	 */
	public static int getNofiticationID(String friend) {
        int nId = 0;
        if (TextUtils.isEmpty(friend)) {
            nId = 0;
        } else {
            Adler32 adler32 = new Adler32();
            adler32.update(friend.getBytes());
            // The checksum is an unsigned 32-bit value held in a long; the int cast keeps the low
            // 32 bits, so 3000000000 becomes -1294967296.
            nId = (int) adler32.getValue();
            if (nId < 0) {
                // Makes a wrapped value positive; for the example above, -1294967296 becomes
                // 1294967296.
                nId = Math.abs(nId);
            }
            if (nId < 0) {
                nId = Math.abs(nId);
            }
        }
        return nId;
    }
}
