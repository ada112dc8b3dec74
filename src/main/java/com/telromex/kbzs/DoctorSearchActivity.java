/*
 * Runs a doctor search screen that moves between three panels: search conditions (recent and
 * popular keywords), a paged result list, and an error message. Typing a search action or tapping
 * a keyword calls research, which stores the filter, starts a refresh on the result list, records
 * the keyword and shows the result panel. Page requests go out through ContactUtil with the shared
 * handler. Each reply comes back to that one Handler, which picks the panel, advances
 * curPageIndex, turns off pull-load on a short page, and hides the loading dialog. Recent keywords
 * are saved in shared preferences as one comma-joined string, newest first.
 */
package com.telromex.kbzs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telromex.kbzs.bean.DoctorHotSearch;
import com.telromex.kbzs.bean.MobileDoctorInfo;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.AlertDialog;
import com.telromex.kbzs.widget.ClearEditText;
import com.telromex.kbzs.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoctorSearchActivity extends BaseActivity {
	/**
	 * Search box; any edit made while results or an error are shown returns the screen to the
	 * conditions panel, and its search action starts a query.
	 */
	private ClearEditText clearEditText;
	/**
	 * Every place that changes panels sets all three visibilities together, so exactly one of
	 * these layouts shows after each switch.
	 */
	private LinearLayout searchConditionsLayout;
	private RelativeLayout searchDoctorsLayout;
	private RelativeLayout searchErrorlayout;
	private TextView searchErrorText;
	private ListView hotListView;
	/**
	 * Stays null until the popular-keyword reply arrives; the hot adapter treats null as zero
	 * rows.
	 */
	private List<DoctorHotSearch> hotList;
	private HotListAdapter hotListAdapter;
	private XListView doctorListView;
	/**
	 * Created lazily in afterLoadDoctors and grows page by page; onRefresh empties it before a new
	 * first-page request.
	 */
	private List<MobileDoctorInfo> doctorList;
	private DoctorListAdapter doctorListAdapter;
	/**
	 * Keyword sent with every page request; only research changes it, so load-more pages use the
	 * filter from the last search.
	 */
	private String searchFilter = "";
	private LinearLayout historySeachLayout;
	private LinearLayout hotSearchLayout;
	private TextView historyClearLaybel;
	private ListView historyListView;
	/**
	 * Recent keywords, newest at index 0; loaded from preferences in initContrls and written back
	 * after every change.
	 */
	private List<String> historyList;
	private HistoryListAdapter historyListAdapter;

	/**
	 * Page size sent with each request; a reply with fewer items than this turns pull-to-load-more
	 * off.
	 */
	private static final int PAGE_NUMBER = 10;
	/**
	 * Number of pages already loaded; requests ask for curPageIndex + 1. After onRefresh resets it
	 * to 0, page 1 is requested, and each non-empty reply moves it up by one.
	 */
	private int curPageIndex = 0;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_doctor_search);

		// Kept in the inherited field so research can hide the soft keyboard after a search.
		this.inPutManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		this.initDialog();
		this.initTitle();
		this.initContrls();
		// Runs last, once the panels, adapters and list that the handler touches have been looked
		// up and set.
		this.initFragment();
	}

	@Override
	protected void initFragment() {
		// Only the popular keywords load when the screen opens; doctors load once a search begins.
		this.loadDoctorHotSearchs();
	}

	private void initTitle() {
		ImageView mBackImage = (ImageView) this
				.findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) this.findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) this
				.findViewById(R.id.title_text_view);

		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("医生搜索");

		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DoctorSearchActivity.this.finish();
			}
		});
	}

	/**
	 * Looks up every view, sets the starting panel, attaches the three adapters and registers all
	 * listeners. The adapters read the activity's lists directly, so these lists must be changed
	 * and then followed by notifyDataSetChanged.
	 */
	private void initContrls() {
		this.clearEditText = (ClearEditText) this
				.findViewById(R.id.doctor_search_edit);
		this.searchConditionsLayout = (LinearLayout) this
				.findViewById(R.id.doctor_search_conditons_layout);
		this.searchDoctorsLayout = (RelativeLayout) this
				.findViewById(R.id.doctor_search_doctors_layout);
		this.searchErrorlayout = (RelativeLayout) this
				.findViewById(R.id.doctor_search_error_layout);
		this.historySeachLayout = (LinearLayout) this
				.findViewById(R.id.history_search_layout);
		this.hotSearchLayout = (LinearLayout) this
				.findViewById(R.id.hot_search_layout);
		this.searchErrorText = (TextView) this
				.findViewById(R.id.doctor_search_error_text);
		this.historyClearLaybel = (TextView) this
				.findViewById(R.id.history_clear_label);

		this.searchConditionsLayout.setVisibility(View.VISIBLE);
		this.searchDoctorsLayout.setVisibility(View.GONE);
		this.searchErrorlayout.setVisibility(View.GONE);

		// The stored history decides whether the recent block is shown at start; with no saved
		// keywords it keeps its layout visibility.
		this.historyList = this.getHistorySearchs();
		if (this.historyList.size() > 0) {
			this.historySeachLayout.setVisibility(View.VISIBLE);
		}

		this.historyListView = (ListView) this
				.findViewById(R.id.history_list_view);
		this.historyListAdapter = new HistoryListAdapter(this);
		this.historyListView.setAdapter(this.historyListAdapter);

		this.hotListView = (ListView) this.findViewById(R.id.hot_list_view);
		this.hotListAdapter = new HotListAdapter(this);
		this.hotListView.setAdapter(this.hotListAdapter);

		this.doctorListView = (XListView) this
				.findViewById(R.id.doctor_search_doctors_list_view);
		this.doctorListAdapter = new DoctorListAdapter(this);
		// Both pull modes start on; a short or empty page later turns load-more off, and onRefresh
		// turns it back on.
		doctorListView.setPullRefreshEnable(true);
		doctorListView.setPullLoadEnable(true);
		this.doctorListView.setAdapter(this.doctorListAdapter);

		// After confirmation, clears the list, refreshes the adapter, hides the block and saves,
		// which stores an empty string that later reads back as an empty list.
		historyClearLaybel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog(DoctorSearchActivity.this)
						.builder()
						.setTitle("提示")
						.setMsg("确定清空历史数据?")
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DoctorSearchActivity.this.historyList.clear();

								historyListAdapter.notifyDataSetChanged();

								historySeachLayout.setVisibility(View.GONE);

								DoctorSearchActivity.this.saveHistorySearchs();
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		// Refreshing the history adapter here makes the keyword just added by research appear when
		// the conditions panel comes back.
		this.clearEditText
				.setTextChangedCallBack(new ClearEditText.TextChangedCallBack() {
					@Override
					public void callback() {
						if (DoctorSearchActivity.this.searchConditionsLayout
								.getVisibility() == View.GONE) {
							DoctorSearchActivity.this.historyListAdapter
									.notifyDataSetChanged();
							DoctorSearchActivity.this.searchConditionsLayout
									.setVisibility(View.VISIBLE);
							DoctorSearchActivity.this.searchDoctorsLayout
									.setVisibility(View.GONE);
							DoctorSearchActivity.this.searchErrorlayout
									.setVisibility(View.GONE);
						}
					}
				});

		this.clearEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView arg0, int arg1,
							KeyEvent arg2) {

						// Only the IME search action runs a query; true is returned for every
						// action, so the editor treats each one as handled.
						switch (arg1) {
						case EditorInfo.IME_ACTION_SEARCH:
							DoctorSearchActivity.this.research(arg0.getText()
									.toString());
							break;
						default:
							break;
						}
						return true;
					}
				});

		this.doctorListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A new first-page load re-enables load-more, resets the page count and empties
				// the shown list before requesting, so stale rows and paging state from the last
				// query do not carry over.
				DoctorSearchActivity.this.doctorListView.setPullRefreshEnable(true);
				DoctorSearchActivity.this.doctorListView.setPullLoadEnable(true);

				DoctorSearchActivity.this.curPageIndex = 0;
				if (DoctorSearchActivity.this.doctorList != null
						&& DoctorSearchActivity.this.doctorList.size() > 0) {
					DoctorSearchActivity.this.doctorList.clear();
				}
				if (DoctorSearchActivity.this.doctorListAdapter != null) {
					DoctorSearchActivity.this.doctorListAdapter
							.notifyDataSetChanged();
				}
				DoctorSearchActivity.this.loadDoctors();
			}

			@Override
			public void onLoadMore() {
				// Requests the next page from the current count; the handler increments the count
				// only when that reply is non-empty.
				DoctorSearchActivity.this.loadDoctors();
			}
		});
		this.doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override  
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
				// Rows with id -1 are skipped, and the adapter index is the list position minus
				// one, since the list's first row is not an adapter item. The tapped doctor is
				// passed as a serializable extra under "mobileDoctorInfo".
				if (arg3 != -1) {
					MobileDoctorInfo mobileDoctorInfo = (MobileDoctorInfo) DoctorSearchActivity.this.doctorListAdapter
							.getItem(arg2 - 1);
					Intent intent = new Intent();  
			        intent.setClass(DoctorSearchActivity.this, DingdfTimeActivity.class);  
			        Bundle mBundle = new Bundle();    
			        mBundle.putSerializable("mobileDoctorInfo", mobileDoctorInfo);  
			        intent.putExtras(mBundle);
			        DoctorSearchActivity.this.startActivity(intent);
				}
			}
		});  
	}

	/**
	 * Ends both pull indicators after any reply. Only successful replies pass true and stamp the
	 * current time as the refresh time.
	 */
	private void afterRefresh(boolean bRealRefresh) {
		this.doctorListView.stopRefresh();
		this.doctorListView.stopLoadMore();
		if (bRealRefresh) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年MM月dd日   HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			this.doctorListView.setRefreshTime(formatter.format(curDate));
		}
	}

	/**
	 * Appends instead of replacing, so pages add up until onRefresh clears the list.
	 */
	private void afterLoadDoctors(List<MobileDoctorInfo> mobileDoctors) {
		if (this.doctorList == null) {
			this.doctorList = new ArrayList<MobileDoctorInfo>();
		}
		this.doctorList.addAll(mobileDoctors);

		if (this.doctorListAdapter == null) {
			this.doctorListAdapter = new DoctorListAdapter(this);
			this.doctorListView.setAdapter(this.doctorListAdapter);
		} else {
			this.doctorListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * With neither Wi-Fi nor mobile data active, posts CONNECT_ERROR to the handler, so it is
	 * handled like a failed reply. With mobile data alone it shows a toast and still sends the
	 * request.
	 */
	private void loadDoctors() {
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		if (!wifiIsActive && !g3IsActive) {
			this.handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			ContactUtil.getInstance().getDingdfDoctors(this.curPageIndex + 1,
					PAGE_NUMBER, this.searchFilter, this.handler);
		}
	}

	/**
	 * Shows the loading dialog only when a request is sent; the handler hides it after whatever
	 * message comes back.
	 */
	private void loadDoctorHotSearchs() {
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		if (!wifiIsActive && !g3IsActive) {
			this.handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			this.dialog.show();
			this.animation.start();
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			ContactUtil.getInstance().getDoctorHotSearchs(this.handler);
		}
	}

	/**
	 * Makes no request itself; in this class, doctor pages are requested only from the list's
	 * onRefresh and onLoadMore callbacks.
	 */
	private void research(String keyword) {
		this.searchFilter = keyword;
		this.doctorListView.startRefresh();

		// 切换到查询结果
		this.searchConditionsLayout.setVisibility(View.GONE);
		this.searchDoctorsLayout.setVisibility(View.VISIBLE);
		this.searchErrorlayout.setVisibility(View.GONE);

		// 更新历史搜索数据
		if (this.searchFilter != null) {
			this.updateHistorySearchs(this.searchFilter);
		}

		// Hides the keyboard so the result panel is not covered.
		inPutManager.hideSoftInputFromWindow(
				this.clearEditText.getWindowToken(), 0);
	}

	/**
	 * Moves a keyword to the front, removing an earlier case-insensitive match first and dropping
	 * the fourth entry when the list holds exactly four. Example: [a,b,c,d] plus "B" removes b and
	 * gives [B,a,c,d]; [a,b,c,d] plus "e" drops d and gives [e,a,b,c]. Empty keywords are ignored.
	 */
	private void updateHistorySearchs(String history) {
		if (!StringUtils.isEmpty(history)) {

			if (this.historyList == null) {
				this.historyList = new ArrayList<String>();
			}

			if (this.historyList.size() == 0) {
				this.historyList.add(history);
			} else {
				// The loop breaks right after the removal, because continuing a for-each over a
				// list that was just changed would throw ConcurrentModificationException.
				for (String oldhistory : this.historyList) {
					if (history.equalsIgnoreCase(oldhistory)) {
						this.historyList.remove(oldhistory);
						break;
					}
				}

				if (this.historyList.size() == 4) {
					this.historyList.remove(3);
				}

				this.historyList.add(0, history);
			}

			if (this.historyList.size() > 0) {
				this.historySeachLayout.setVisibility(View.VISIBLE);
			} else {
				this.historySeachLayout.setVisibility(View.GONE);
			}

			this.saveHistorySearchs();
		}
	}

	/**
	 * Always returns a new, non-null list; a missing or blank stored value gives an empty list,
	 * and otherwise the value is split on commas in stored order.
	 */
	private List<String> getHistorySearchs() {
		List<String> historyList = new ArrayList<String>();
		String historys = SharedPreferencesHelper.getString(ConstValue.HISTORY_SEARCH,
				null);
		if (StringUtils.isNotBlank(historys)) {
			String[] temphistorys = historys.split(",");
			if (temphistorys != null && temphistorys.length > 0) {
				for (String history : temphistorys) {
					historyList.add(history);
				}
				return historyList;
			}
		}
		return historyList;
	}

	/**
	 * Joins entries with commas and no trailing separator, the format getHistorySearchs splits; an
	 * empty or null list saves an empty string.
	 */
	private void saveHistorySearchs() {
		StringBuilder historyBuilder = new StringBuilder();
		if (this.historyList != null && this.historyList.size() > 0) {
			for (String history : this.historyList) {
				if (historyBuilder.length() == 0) {
					historyBuilder.append(history);
				} else {
					historyBuilder.append(",");
					historyBuilder.append(history);
				}
			}
		}

		SharedPreferencesHelper.setString(ConstValue.HISTORY_SEARCH,
				historyBuilder.toString());
	}

	/**
	 * Binds one doctor per row straight from doctorList; getCount reports zero while that list is
	 * null, and the row id is the position.
	 */
	private class DoctorListAdapter extends BaseAdapter {
		private Context context;

		public DoctorListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return DoctorSearchActivity.this.doctorList != null ? DoctorSearchActivity.this.doctorList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return DoctorSearchActivity.this.doctorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder tag. Duty, hospital and department show "未知"
		 * when null. The photo address is the ContactUtil host, then "/", then the photo path
		 * passed through resolveCNEncoder, and it is handed to ImageLoader with the activity's
		 * display options.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MobileDoctorInfo mobileDoctorInfo = DoctorSearchActivity.this.doctorList
					.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(this.context,
						R.layout.item_doctor_content, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.doctor_name_text);
				holder.dutyView = (TextView) convertView
						.findViewById(R.id.doctor_duty_text);
				holder.hospitalView = (TextView) convertView
						.findViewById(R.id.doctor_hospital_text);
				holder.departmentView = (TextView) convertView
						.findViewById(R.id.doctor_department_text);
				holder.doctorImage = (ImageView) convertView
						.findViewById(R.id.doctor_icon_image);
				holder.professionalView = (TextView) convertView
						.findViewById(R.id.doctor_Professional_text);
				holder.keywordsView = (TextView) convertView
						.findViewById(R.id.doctor_keywords_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mobileDoctorInfo != null) {
				holder.nameView.setText(mobileDoctorInfo.getRealName());
				holder.dutyView.setText(mobileDoctorInfo.getDutyName() != null ? mobileDoctorInfo
						.getDutyName() : "未知");
				holder.hospitalView
						.setText(mobileDoctorInfo.getHospitalName() != null ? mobileDoctorInfo
								.getHospitalName() : "未知");
				holder.departmentView
						.setText(mobileDoctorInfo.getDepartmentName() != null ? mobileDoctorInfo
								.getDepartmentName() : "未知");
				holder.professionalView.setText(ConvertUtil
						.getParamString(mobileDoctorInfo.getProfessional()));
				holder.keywordsView.setText(ConvertUtil
						.getParamString(mobileDoctorInfo.getKeywords()));

				String picUrl = new StringBuilder().append(
						ContactUtil.getInstance().getHostUrl()).append("/")
						.append(StringUtils.resolveCNEncoder(mobileDoctorInfo.getPhotoUrl())).toString();
				ImageLoader.getInstance().displayImage(picUrl,
						holder.doctorImage, DoctorSearchActivity.this.options,
						null);
			}

			return convertView;
		}

		public final class ViewHolder {
			public TextView nameView;
			public TextView dutyView;
			public TextView hospitalView;
			public TextView departmentView;
			public TextView professionalView;
			public TextView keywordsView;
			public ImageView doctorImage;
		}
	}

	/**
	 * Packs two recent keywords per row, so the row count is the item count divided by two,
	 * rounded up: 3 keywords give 2 rows, with the second row showing index 2 and an empty second
	 * slot.
	 */
	private class HistoryListAdapter extends BaseAdapter {
		private Context context;

		public HistoryListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return historyList != null ? (historyList.size() % 2 == 0 ? historyList
					.size() / 2 : (historyList.size() / 2 + 1))
					: 0;
		}

		@Override
		public Object getItem(int position) {
			// Items are not looked up by position; each row's two text views carry their own click
			// listeners instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row p shows items 2p and 2p+1. For any p below getCount, 2p is within the list, so
			// only the second slot can be empty.
			int nRealPosition1 = position * 2;
			int nRealPosition2 = position * 2 + 1;

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(this.context,
						R.layout.item_history_content, null);
				holder.historyContentText1 = (TextView) convertView
						.findViewById(R.id.history_content_text1);
				holder.historyContentText2 = (TextView) convertView
						.findViewById(R.id.history_content_text2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (nRealPosition1 < historyList.size()) {
				final String history1 = historyList.get(nRealPosition1);
				holder.historyContentText1.setText(ConvertUtil
						.getParamString(history1));
				holder.historyContentText1
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Fills the search box with the tapped keyword and runs the same
								// search path as the keyboard action.
								DoctorSearchActivity.this.clearEditText
										.setText(history1);
								DoctorSearchActivity.this.research(history1);
							}
						});
			}
			if (nRealPosition2 < historyList.size()) {
				final String history2 = historyList.get(nRealPosition2);
				holder.historyContentText2.setText(ConvertUtil
						.getParamString(history2));
				holder.historyContentText2
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								DoctorSearchActivity.this.clearEditText
										.setText(history2);
								DoctorSearchActivity.this.research(history2);
							}
						});
			} else {
				// Recycled rows can carry text and a click from an earlier bind, so an empty second
				// slot is cleared explicitly.
				holder.historyContentText2.setText(null);
				holder.historyContentText2.setOnClickListener(null);
			}

			return convertView;
		}

		public final class ViewHolder {
			public TextView historyContentText1;
			public TextView historyContentText2;
		}
	}

	/**
	 * Same two-per-row layout as the history adapter, built from the server's popular keywords;
	 * clicks search on each entry's getSearchKey value.
	 */
	private class HotListAdapter extends BaseAdapter {
		private Context context;

		public HotListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Rounds up as in the history adapter: 5 keywords give 3 rows, the last holding only
			// index 4.
			return hotList != null ? (hotList.size() % 2 == 0 ? hotList
					.size() / 2 : (hotList.size() / 2 + 1))
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int nRealPosition1 = position * 2;
			int nRealPosition2 = position * 2 + 1;

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(this.context,
						R.layout.item_hot_content, null);
				holder.hotContentText1 = (TextView) convertView
						.findViewById(R.id.hot_content_text1);
				holder.hotContentText2 = (TextView) convertView
						.findViewById(R.id.hot_content_text2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (nRealPosition1 < hotList.size()) {
				final DoctorHotSearch doctorHotSearch1 = hotList
						.get(nRealPosition1);
				holder.hotContentText1.setText(ConvertUtil
						.getParamString(doctorHotSearch1.getSearchKey()));
				holder.hotContentText1
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								DoctorSearchActivity.this.clearEditText
										.setText(doctorHotSearch1
												.getSearchKey());
								DoctorSearchActivity.this
										.research(doctorHotSearch1
												.getSearchKey());
							}
						});
			}
			if (nRealPosition2 < hotList.size()) {
				final DoctorHotSearch doctorHotSearch2 = hotList
						.get(nRealPosition2);
				holder.hotContentText2.setText(ConvertUtil
						.getParamString(doctorHotSearch2.getSearchKey()));
				holder.hotContentText2
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								DoctorSearchActivity.this.clearEditText
										.setText(doctorHotSearch2
												.getSearchKey());
								DoctorSearchActivity.this
										.research(doctorHotSearch2
												.getSearchKey());
							}
						});
			} else {
				// Recycled rows can carry text and a click from an earlier bind, so an empty second
				// slot is cleared explicitly.
				holder.hotContentText2.setText(null);
				holder.hotContentText2.setOnClickListener(null);
			}

			return convertView;
		}

		public final class ViewHolder {
			public TextView hotContentText1;
			public TextView hotContentText2;
		}
	}

	/**
	 * Created as a field while the activity is built, so replies are handled on that thread's
	 * looper. Each reply code picks a panel or appends a page. The dialog is hidden after every
	 * message, whatever its code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CONNECT_ERROR:
				// All three error codes stop the pull indicators without a time stamp and switch
				// to the error panel. EXCEPTION_ERROR shows a fixed toast, EXECUTE_ERROR shows the
				// reply message in the toast, and both show that message in the panel.
				afterRefresh(false);
				Toast.makeText(DoctorSearchActivity.this, "网络貌似开小差了~！",
						Toast.LENGTH_SHORT).show();

				searchConditionsLayout.setVisibility(View.GONE);
				searchDoctorsLayout.setVisibility(View.GONE);
				searchErrorlayout.setVisibility(View.VISIBLE);
				searchErrorText.setText("网络貌似开小差了~");
				break;
			case Constant.EXCEPTION_ERROR:
				afterRefresh(false);
				Toast.makeText(DoctorSearchActivity.this, "出异常了~！",
						Toast.LENGTH_SHORT).show();

				searchConditionsLayout.setVisibility(View.GONE);
				searchDoctorsLayout.setVisibility(View.GONE);
				searchErrorlayout.setVisibility(View.VISIBLE);
				searchErrorText.setText(DoctorSearchActivity.this
						.getMessage(msg.obj));
				break;
			case Constant.EXECUTE_ERROR:
				afterRefresh(false);
				Toast.makeText(DoctorSearchActivity.this,
						DoctorSearchActivity.this.getMessage(msg.obj),
						Toast.LENGTH_SHORT).show();

				searchConditionsLayout.setVisibility(View.GONE);
				searchDoctorsLayout.setVisibility(View.GONE);
				searchErrorlayout.setVisibility(View.VISIBLE);
				searchErrorText.setText(DoctorSearchActivity.this
						.getMessage(msg.obj));
				break;
			// A non-empty first page counts as one loaded page. Example: 7 doctors, which is fewer
			// than 10, leave curPageIndex at 1 with load-more off, so no further page is asked
			// for.
			case Constant.LOAD_FIRST_SUCCESS:
				afterRefresh(true);

				@SuppressWarnings("unchecked")
				List<MobileDoctorInfo> mobileDoctors = (List<MobileDoctorInfo>) msg.obj;
				if (mobileDoctors != null && mobileDoctors.size() != 0) {
					DoctorSearchActivity.this.curPageIndex++;
					if (mobileDoctors.size() < PAGE_NUMBER) {
						doctorListView.setPullLoadEnable(false);
					}
					DoctorSearchActivity.this.afterLoadDoctors(mobileDoctors);
				} else {
					// An empty reply here replaces the result list with the error panel. LOAD_NEXT_SUCCESS
					// instead keeps the list and only stops paging.
					searchConditionsLayout.setVisibility(View.GONE);
					searchDoctorsLayout.setVisibility(View.GONE);
					searchErrorlayout.setVisibility(View.VISIBLE);
					searchErrorText.setText("没有查到符合条件的医生");
				}
				break;
			// Counts and appends a non-empty page as LOAD_FIRST_SUCCESS does. An empty reply turns
			// load-more off and shows a toast, but leaves the loaded rows and the panel as they
			// are.
			case Constant.LOAD_NEXT_SUCCESS:
				afterRefresh(true);

				@SuppressWarnings("unchecked")
				List<MobileDoctorInfo> nextMobileDoctors = (List<MobileDoctorInfo>) msg.obj;
				if (nextMobileDoctors != null && nextMobileDoctors.size() != 0) {
					DoctorSearchActivity.this.curPageIndex++;
					if (nextMobileDoctors.size() < PAGE_NUMBER) {
						doctorListView.setPullLoadEnable(false);
					}
					DoctorSearchActivity.this.afterLoadDoctors(nextMobileDoctors);
				} else {
					doctorListView.setPullLoadEnable(false);
					Toast.makeText(DoctorSearchActivity.this, "没有更多的内容了-_-|",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case Constant.GET_DOCTOR_HOT_SEARCHS_SUCCESS:
				// Replaces the popular-keyword list as a whole, and the notify call redraws the
				// rows from it.
				hotList = (List<DoctorHotSearch>) msg.obj;
				hotListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
		}
	};
}
