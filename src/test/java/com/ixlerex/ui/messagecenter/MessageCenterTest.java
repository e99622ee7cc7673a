/*
 * Robolectric tests of the message centre and the links that open web pages, using the stub server
 * together with the marketing SDK's in-memory cloud-page messages. Tests seed messages or
 * preferences, build RegisMainActivity, click tabs or rows, and check through nextPage that a
 * WebViewActivity was started with the expected url extra. The push test runs the other way: it
 * builds the notification and its launch PendingIntent from the SDK configuration, starts the main
 * activity from the saved intent, and then follows the page into a WebView.
 */
package com.ixlerex.ui.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.StubServerRule;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.WebViewActivity;
import com.ixlerex.util.RegisPreferences;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.cloudpage.CloudPageMessage;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Set only by the ready callback in sdk(), and null until that callback has run.
     */
    private MarketingCloudSdk sdk;

    private MarketingCloudSdk sdk() {
        // The field is returned straight after requestSdk, so a non-null result requires the ready
        // callback to have run during this call.
        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(MarketingCloudSdk ready) {
                sdk = ready;
            }
        });
        return sdk;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.message_title)).getText().toString();
    }

    /**
     * Takes the next launch off the shadow's queue, so successive calls check successive launches
     * in click order.
     */
    private static Intent nextPage(android.app.Activity activity, String url) {
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        return page;
    }

    @Test
    public void messageCentreListsPromotionsAndMarksOpenedOneRead() throws Exception {
        // A profile id is set so that the message centre loads that profile's promotions from the
        // stub server.
        RegisPreferences.setProfileId("42");
        // This local cloud-page message joins the server promotions and is expected as the third
        // row, with its title shown in upper case.
        sdk().getCloudPageMessageManager().getMessages().add(
                new CloudPageMessage("cp-1", "Salon news", "https://example.com/news", null));
        RegisMainActivity main = Robolectric.buildActivity(RegisMainActivity.class).setup().get();
        main.findViewById(R.id.tab_messages).performClick();
        ShadowLooper.idleMainLooper();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.message_list_recycler_view);
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two server promotions plus the one cloud page make three rows.
                return list.getChildCount() == 3;
            }
        });
        assertEquals("Color week", title(list, 0));
        assertEquals("Spring haircut special", title(list, 1));
        assertEquals("SALON NEWS", title(list, 2));

        list.getChildAt(0).performClick();
        // Opening the first row launches the page for promo 2, and the opened promotion is then
        // counted as read.
        nextPage(main, UrlFactory.getBaseUrl() + "feedback?promo=2");
        // A fresh activity reads the unread count again, and it has dropped to one.
        RegisMainActivity again = Robolectric.buildActivity(RegisMainActivity.class).setup().get();
        assertEquals("Messages (1)", ((TextView) again.findViewById(R.id.tab_messages)).getText().toString());
    }

    @Test
    public void pushMessageOpensMainScreenOnItsPage() {
        String url = UrlFactory.getBaseUrl() + "feedback?promo=1";
        NotificationMessage message = new NotificationMessage("Spring sale", NotificationMessage.Type.OPEN_DIRECT,
                url, Collections.singletonMap("message_id", "m-7"));
        MarketingCloudConfig config = sdk().getMarketingCloudConfig();
        // The builder must keep the message url in the notification's opendirecturl extra.
        assertEquals(url, config.notificationBuilder.setupNotificationBuilder(RuntimeEnvironment.getApplication(), message)
                .build().extras.getString("opendirecturl"));
        PendingIntent launch = config.notificationLaunchIntentProvider
                .getNotificationPendingIntent(RuntimeEnvironment.getApplication(), message);

        // getSavedIntent returns the intent wrapped in the PendingIntent, so the activity starts
        // exactly as a tap on the notification would start it.
        RegisMainActivity main = Robolectric.buildActivity(RegisMainActivity.class, shadowOf(launch).getSavedIntent())
                .setup().get();
        Intent page = nextPage(main, url);
        // Launching from the push records the message_id taken from the message's custom keys.
        assertEquals("m-7", RegisPreferences.getKeySalesforcePushMessageId());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The WebView is read as the first child of the content root, which assumes the activity's
        // content is the web view itself.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void accountTabOpensFeedbackFaqAndStylePages() {
        RegisMainActivity main = Robolectric.buildActivity(RegisMainActivity.class).setup().get();
        main.findViewById(R.id.tab_account).performClick();
        ShadowLooper.idleMainLooper();
        // Each label opens its page in WebViewActivity, and the three checks consume the launches
        // in the same order as the clicks.
        main.findViewById(R.id.feedback_label).performClick();
        nextPage(main, UrlFactory.getServerUrlFeedback("0.0", "0.0"));
        main.findViewById(R.id.faq_label).performClick();
        nextPage(main, main.getString(R.string.faq_url));
        main.findViewById(R.id.style_gallery_label).performClick();
        nextPage(main, main.getString(R.string.style_gallery_url));
    }
}
