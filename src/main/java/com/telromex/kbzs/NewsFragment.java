package com.telromex.kbzs;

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
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telromex.kbzs.bean.NewsflashInfo;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**  
 * 资讯Tab类
 */
public class NewsFragment extends BaseFragment
{
	private static final int PAGE_NUMBER = 10; //每页记录数
	//当前页码
	private int curPageIndex = 0;
	//上拉下拉LISTVIEW容器
	private XListView newListView;
	//资讯列表适配器
	private NewListAdapter newListAdapter;
	//已加载的资讯信息列表
	private List<NewsflashInfo> newList;
	//时间
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	//图片加载
	private DisplayImageOptions options;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.fragment_news, null);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.new_default_icon)
				.showImageForEmptyUri(R.drawable.new_default_icon)
				.showImageOnFail(R.drawable.new_default_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		initContrls(view);
		initFragment();
		return view;
    }
	
	@Override
    protected void initFragment()
    {
	}

	/**
	 * 初始化控件
	 */
    private void initContrls(View v)
    {
    	newListView = (XListView)v.findViewById(R.id.news_list_view);
    	newListView.setPullRefreshEnable(true);
    	newListView.setPullLoadEnable(true);
    	
    	newListAdapter = new NewListAdapter(getActivity());
    	newListView.setAdapter(newListAdapter);
    	newListView.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				newListView.setPullRefreshEnable(true);//打开下拉刷新
				newListView.setPullLoadEnable(true);//打开上拉加载
				curPageIndex = 0;
				if(newList != null && newList.size() > 0)
				{
					newList.clear();
				}
				if(newListAdapter != null)
				{
					newListAdapter.notifyDataSetChanged();
				}
				loadNews();
			}

			@Override
			public void onLoadMore()
			{
				loadNews();
			}
		});
    	newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
            {
				if (arg3 == -1)
				{
					return;
				} 
				else
				{
					NewsflashInfo newsflashInfo = (NewsflashInfo) newListAdapter.getItem(arg2 - 1);
					Intent intent = new Intent();
					intent.setClass(getActivity(), NewActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("newsflashInfo", newsflashInfo);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
            }
		});
    	newListView.startRefresh();
	}
    
    private void afterRefresh(boolean bRealRefresh)
    {
    	//停止下拉刷新和上拉加载
    	newListView.stopRefresh();
    	newListView.stopLoadMore();
    	if(bRealRefresh)
		{
	    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
	    	Date curDate = new Date(System.currentTimeMillis());
	    	newListView.setRefreshTime(formatter.format(curDate));
		}
    }
    
    private void afterLoadNews(List<NewsflashInfo> mobilenews) 
    {
    	if(newList == null)
    	{
    		newList = new ArrayList<NewsflashInfo>();
    	}
    	newList.addAll(mobilenews);
		
		if(newListAdapter == null)
		{
			newListAdapter = new NewListAdapter(getActivity());
			newListView.setAdapter(newListAdapter);
		}
		else
		{
			newListAdapter.notifyDataSetChanged();
		}
	}
    
    private void loadNews()
    {
		boolean wifiIsActive = NetworkDetector.wifiIsActive(getActivity());
		boolean g3IsActive = NetworkDetector.G3IsActive(getActivity());
		if (wifiIsActive || g3IsActive)
		{
			if (!wifiIsActive)
			{
				Toast.makeText(getActivity(), "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			ContactUtil.getInstance().getUserDingdfNews(CacheDataUtil.getInstance().getCurLineUser().getId(), curPageIndex + 1 ,PAGE_NUMBER,"", handler);
		} 
		else
		{
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		}
	}
	
    /**
     * 自定义listview适配器
     */
    private class NewListAdapter extends BaseAdapter
    {
    	private Context context;
    	public NewListAdapter(Context context)
    	{
    		super();
    		this.context = context;
    	}
		@Override
        public int getCount()
        {
			return newList != null ? newList.size():0;
        }

		@Override
        public Object getItem(int arg0)
        {
	        return newList.get(arg0);
        }

		@Override
        public long getItemId(int position)
        {
	        return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
			final NewsflashInfo newsflashInfo = newList.get(position);
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();  
				convertView = View.inflate(context, R.layout.item_new_content,null);
				holder.titleView = (TextView) convertView.findViewById(R.id.item_new_title_text);//标题
				holder.publicTimeView =  (TextView) convertView.findViewById(R.id.item_new_time_text); //发布时间
				holder.readNumberView = (TextView) convertView.findViewById(R.id.item_new_readnumber_text); //阅读次数
				holder.contentView = (TextView) convertView.findViewById(R.id.item_new_content_text); //资讯内容
				holder.imageView =  (ImageView) convertView.findViewById(R.id.item_new_image); //图标
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			if(newsflashInfo != null)
			{
				holder.publicTimeView.setText(format.format(newsflashInfo.getPublishDate()));
				holder.titleView.setText(ConvertUtil.getParamString(newsflashInfo.getTitle()));
				holder.readNumberView.setText(ConvertUtil.getParamString(newsflashInfo.getReadNumber(),0));
				holder.contentView.setText(ConvertUtil.getParamString(newsflashInfo.getContentText()));
				String picUrl = ContactUtil.getInstance().getHostUrl() + "/" + StringUtils.resolveCNEncoder(newsflashInfo.getHomePageImgPath());
				ImageLoader.getInstance().displayImage(picUrl, holder.imageView, options, null);
			}
			return convertView;
        }
    	
        public final class ViewHolder
        {
        	public  TextView publicTimeView; //发布时间
        	public  TextView titleView; //资讯标题
        	public  TextView readNumberView; //阅读次数
        	public  TextView contentView; //资讯内容
        	public  ImageView imageView; //图标
        }
    }
    
    private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			//回答到达时界面已离开则丢弃
			if (getActivity() == null) return;
			switch (msg.what)
			{
			case Constant.EXECUTE_ERROR://请求异常
				afterRefresh(false);
				Toast.makeText(getActivity(), getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				afterRefresh(false);
				Toast.makeText(getActivity(), "出异常了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.CONNECT_ERROR:
				//网络不可用情况
				afterRefresh(false);
				Toast.makeText(getActivity(), "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.LOAD_FIRST_SUCCESS: //刷新操作
			case Constant.LOAD_NEXT_SUCCESS: //分页加载操作
				afterRefresh(true);
				@SuppressWarnings("unchecked")
				List<NewsflashInfo> mobilenews = (List<NewsflashInfo>)msg.obj;
				if(mobilenews == null || mobilenews.size() == 0)
				{
					newListView.setPullLoadEnable(false);
					Toast.makeText(getActivity(), "没有更多的内容了-_-|", Toast.LENGTH_SHORT).show();
					return;
				}
				//分页记录数
				curPageIndex ++;
				if(mobilenews.size() < PAGE_NUMBER)
				{
					newListView.setPullLoadEnable(false);
				}
				
				afterLoadNews(mobilenews);
				break;
			default:
				break;
			}
		}
	};
}
