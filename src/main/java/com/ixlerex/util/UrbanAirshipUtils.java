package com.ixlerex.util;

import com.urbanairship.UAirship;

import java.util.Set;

/**
 * Thin wrappers over the shared Urban Airship push manager's tag set.
 */
public class UrbanAirshipUtils {

	/**
	 * Tag values recognized by app, and used in push notification alerts.
	 */
	public interface TAGS {
		public static final String COMPLETED_PROFILE = "completedprofile";

		// open app tags
		public static final String APP_FIRST_OPEN = "open_firstappopen_both";
		public static final String APP_FIRST_OPEN_AFTER_CORP_CHECK_IN = "open_afterlastcheckin_corp";
		public static final String APP_FIRST_OPEN_AFTER_FRAN_CHECK_IN = "open_afterlastcheckin_fran";

		// favorite salon tags
		public static final String FAVORITE_CORP_SALON = "favorite_corp";
		public static final String FAVORITE_FRAN_SALON = "favorite_fran";

		// no check ins tags
		public static final String NO_CHECKINS = "nocheckins_both";

		// abandoned check-in tags
		public static final String CANCELLED_COMPLETED_CHECK_IN = "ci_cancelled";
		public static final String ABANDONED_CHECK_IN = "ci_abandoned";

		// reminder, time of day check-in tags
		public static final String MORNING_CHECK_IN = "ci_morning";
		public static final String MID_DAY_CHECK_IN = "ci_midday";
		public static final String AFTERNOON_CHECK_IN = "ci_afternoon";
		public static final String EVENING_CHECK_IN = "ci_evening";

		// loyalty/frequency check-in tags
		public static final String LOYALTY_SALON = "ci_loyaltysalon";

		// reminder, check in because first check in reminder
		public static final String CHECK_IN_FIRST_REMINDER_CORP = "ci_firstreminder_corp";
		public static final String CHECK_IN_FIRST_REMINDER_FRAN = "ci_firstreminder_fran";

		// reminder, check in because of second check in reminder
		public static final String CHECK_IN_SECOND_REMINDER_CORP = "ci_secondreminder_corp";
		public static final String CHECK_IN_SECOND_REMINDER_FRAN = "ci_secondreminder_fran";

		// reminder, check in because user might be a potential haircut service
		public static final String HAIRCUT_SERVICES = "ci_haircut";
		public static final String COLOR_SERVICES = "ci_color";
		public static final String WAX_SERVICES = "ci_wax";

		// reminder, check in guest
		public static final String ADD_GUEST = "addguest";

		// style gallery
		public static final String VIEW_STYLE_GALLERY = "view_style_gallery";

		// remind me later
		public static final String REMIND_ME_LATER = "ci_remind_me_later";

		public static final String CHECK_IN_CORP = "ci_corp";
		public static final String CHECK_IN_FRAN = "ci_fran";

		public static final String DID_NOT_PICK_NEXT_AVAILABLE_STYLIST_CORP = "ci_notnextavailablestylist_corp";
		public static final String DID_NOT_PICK_NEXT_AVAILABLE_STYLIST_FRAN = "ci_notnextavailablestylist_fran";
	}

	/**
	 * Method adds passed tag into UrbanAirship.
	 */
	public static void setTag(final String tag) {
		// The whole set is read, changed and written back; two calls running together can lose one
		// of the changes.
		final Set<String> tags = UAirship.shared().getPushManager().getTags();
		// Adding a tag already present leaves the set unchanged.
		tags.add(tag);
		UAirship.shared().getPushManager().setTags(tags);
	}

	/**
	 * Method removes passed tag from UrbanAirship.
	 */
	public static void removeTag(final String tag) {
		final Set<String> tags = UAirship.shared().getPushManager().getTags();
		// Removing a tag that is absent leaves the set unchanged.
		tags.remove(tag);
		UAirship.shared().getPushManager().setTags(tags);
	}
}
