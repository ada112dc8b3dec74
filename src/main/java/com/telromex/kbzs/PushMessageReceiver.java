/*
 * Turns push custom messages into order notifications. The message extras carry JSON naming the
 * module and the order id, and the module picks the detail activity. That activity's
 * getNofiticationID turns module plus order id into the id used both for the notification and as
 * the PendingIntent request code. Other actions, unknown modules and any parse failure produce
 * nothing.
 */
package com.telromex.kbzs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.telromex.kbzs.constant.ConstValue;

import org.json.JSONObject;

/**
 * 推送消息：订单进度通知，点开进入对应订单详情
 */
public class PushMessageReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "order";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		try {
			// A missing extra or key throws here, and the catch below drops the message.
			JSONObject extra = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			String module = extra.getString(ConstValue.KEY_MODULE_NAME);
			String orderId = extra.getString(ConstValue.KEY_DATA);
			Intent detail = new Intent();
			int notificationId;
			if (ConstValue.KBZX_MODLE.equals(module)) {
				detail.setClass(context, KbzxOrderDetailActivity.class);
				notificationId = KbzxOrderDetailActivity.getNofiticationID(module + orderId);
			} else if (ConstValue.YYJH_MODLE.equals(module)) {
				detail.setClass(context, DingdfOrderDetailActivity.class);
				notificationId = DingdfOrderDetailActivity.getNofiticationID(module + orderId);
			} else {
				return;
			}
			detail.putExtra("data", orderId);
			// A receiver has no activity task, so the detail screen must start in a new one.
			detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Because the notification id is also the request code, each order keeps its own
			// intent, and a repeat for the same order replaces the old one's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, detail,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel that already exists does not replace it, so this can run for
				// every message.
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, module, NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			// Sound and vibration come only from the ConstValue flags; with both off, the
			// notification is silent.
			int defaults = 0;
			if (ConstValue.NOTIFICATION_NEED_SOUND) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (ConstValue.NOTIFICATION_NEED_VIBRATE) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(module)
				.setContentText(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE))
				.setContentIntent(pendingIntent).setAutoCancel(true).setDefaults(defaults);
			manager.notify(notificationId, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
