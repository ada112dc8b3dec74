/*
 * Home screen: each module tile and the account icon open an activity through ModuleClickListener,
 * which asks for login first for the order and education modules. Each time the screen comes to
 * the front with a logged-in user, it requests the unread order counts. The reply comes back
 * through mHandler and is written to SharedPreferences. On create it also makes sure a PNG of the
 * launcher icon exists in the cache directory and publishes that path in TEST_IMAGE.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.widget.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * 主界面：看病找谁、我的订单、加号陪诊、健康教育四个模块和个人设置入口
 */
public class MainActivity extends Activity {

	/**
	 * 分享用的本地图片路径，启动时从应用图标生成
	 */
	public static String TEST_IMAGE;

	/**
	 * Created on the main thread, so handleMessage runs there; messages with other what values are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 未读订单数，键与保存用的键相同
			if (msg.what == Constant.GET_KBZS_ORDER_NUMBER_SUCCESS) {
				@SuppressWarnings("unchecked")
				Map<String, String> numbers = (Map<String, String>) msg.obj;
				saveUnreadNumber(numbers, ConstValue.KBZX_ORDER_NUMBER);
				saveUnreadNumber(numbers, ConstValue.YYJH_ORDER_NUMBER);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initImagePath();
		initContrls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no logged-in user no request is made, so the stored counts keep their last values.
		if (CacheDataUtil.getInstance().getCurLineUser() != null) {
			ContactUtil.getInstance().getGetKbzsOrderNumber(
					CacheDataUtil.getInstance().getCurLineUser().getId(), mHandler);
		}
	}

	private void initContrls() {
		findViewById(R.id.module_kbzs_layout).setOnClickListener(new ModuleClickListener(KbzsTabsActivity.class, false));
		findViewById(R.id.module_jhpz_layout).setOnClickListener(new ModuleClickListener(DoctorsActivity.class, false));
		findViewById(R.id.module_order_layout).setOnClickListener(new ModuleClickListener(OrderTabsActivity.class, true));
		findViewById(R.id.module_education_layout).setOnClickListener(new ModuleClickListener(EducationActivity.class, true));
		findViewById(R.id.title_account).setOnClickListener(new ModuleClickListener(PersonalSetActivity.class, false));
	}

	/**
	 * Skips a missing map or key; a present value must be decimal integer text, as it goes through
	 * Integer.parseInt.
	 */
	private void saveUnreadNumber(Map<String, String> numbers, String key) {
		if (numbers != null && numbers.get(key) != null) {
			SharedPreferencesHelper.setInt(key, Integer.parseInt(numbers.get(key)));
		}
	}

	private void initImagePath() {
		File file = new File(getCacheDir(), "share_image.png");
		// The file is written only when absent; a failed write is only logged, and the path is
		// published anyway.
		if (!file.exists()) {
			try {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TEST_IMAGE = file.getAbsolutePath();
	}

	private void showLoginDialog() {
		new AlertDialog(this).builder().setTitle("提示")
			.setMsg("您尚未登录，请先登录")
			.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.putExtra("srcType", 0);
					startActivity(intent);
				}
			}).show();
	}

	// 模块点击：订单和健康教育需要登录
	private class ModuleClickListener implements View.OnClickListener {
		private Class<?> target;
		private boolean needLogin;

		ModuleClickListener(Class<?> target, boolean needLogin) {
			this.target = target;
			this.needLogin = needLogin;
		}

		@Override
		public void onClick(View v) {
			// Only listeners built with needLogin check the cached user; the others always open
			// their screen directly.
			if (needLogin && CacheDataUtil.getInstance().getCurLineUser() == null) {
				showLoginDialog();
			} else {
				startActivity(new Intent(MainActivity.this, target));
			}
		}
	}
}
