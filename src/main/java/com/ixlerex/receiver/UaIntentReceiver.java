/*
 * Handles Urban Airship push callbacks: channel registration results, foreground and background
 * pushes, notification opens, action-button taps and dismissals, logging each through LOGD. The
 * button tap is the only callback that changes state. When the tapped button's id matches the
 * remind_me_later string resource, it adds the REMIND_ME_LATER tag through
 * UrbanAirshipUtils.setTag. That call reads the push manager's tag set, adds the tag and writes
 * the set back.
 */
package com.ixlerex.receiver;

import static com.ixlerex.util.LogUtils.LOGD;

import android.content.Context;

import com.ixlerex.R;
import com.ixlerex.util.UrbanAirshipUtils;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

public class UaIntentReceiver extends BaseIntentReceiver {

	private static final String TAG = "UaIntentReceiver";

	@Override
	protected void onChannelRegistrationSucceeded(Context context, String channelId) {
		LOGD(TAG, "Channel registration updated. Channel Id:" + channelId + ".");

	}

	@Override
	protected void onChannelRegistrationFailed(Context context) {
		LOGD(TAG, "Channel registration failed.");
	}

	@Override
	protected void onPushReceived(Context context, PushMessage message, int notificationId) {
		LOGD(TAG, "Received push notification. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);
	}

	@Override
	protected void onBackgroundPushReceived(Context context, PushMessage message) {
		LOGD(TAG, "Received background push message: " + message);
	}

	@Override
	protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
		LOGD(TAG, "User clicked notification. Alert: " + message.getAlert());
		// Both open callbacks return false and start no activity of their own.
		return false;
	};

	@Override
	protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground) {
		LOGD(TAG, "User clicked notification button. Button ID: " + buttonId + " Alert: " + message.getAlert());
		// A null buttonId fails the first check before equals runs, so such a tap is only logged.
		// The id is compared with the resource string as resolved for the current context.
		if (buttonId != null && buttonId.equals(context.getString(R.string.remind_me_later))) {
			// The tags are held in a Set, so repeated taps leave one copy of REMIND_ME_LATER
			// rather than duplicates.
			UrbanAirshipUtils.setTag(UrbanAirshipUtils.TAGS.REMIND_ME_LATER);
		}
		return false;
	};

	@Override
	protected void onNotificationDismissed(Context context, PushMessage message, int notificationId) {
		LOGD(TAG, "Notification dismissed. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);
	}

}
