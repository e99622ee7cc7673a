/*
 * Opens a push notification's action buttons by resolving the receiver the manifest registers for
 * the opened action and calling its onReceive directly, then reads UAirship's tags to see which
 * button added one.
 */
package com.ixlerex.receiver;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixlerex.util.UrbanAirshipUtils;
import com.urbanairship.UAirship;
import com.urbanairship.push.BaseIntentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UaIntentReceiverTest {

    /**
     * Delivers the broadcast as the platform does: to the receivers the manifest registers for it.
     */
    private void openButton(Context context, String buttonId) throws Exception {
        // The category and package are both the app's, so only the app's own receiver can match.
        Intent intent = new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED)
                .addCategory(context.getPackageName()).setPackage(context.getPackageName())
                .putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_BUTTON_ID, buttonId);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match; none or several fails before any delivery.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, intent);
    }

    @Test
    public void remindMeLaterButtonTagsTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // "Check in now" adds no tag; only "Remind me later" adds its own, and it is the only tag
        // afterwards.
        openButton(context, "Check in now");
        assertEquals(Collections.emptySet(), UAirship.shared().getPushManager().getTags());
        openButton(context, "Remind me later");
        assertEquals(Collections.singleton(UrbanAirshipUtils.TAGS.REMIND_ME_LATER),
                UAirship.shared().getPushManager().getTags());
    }
}
