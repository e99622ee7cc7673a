/*
 * Decides whether to ask the user to update the app, based on a server list of required versions
 * per operating system. checkForUpdate starts at most one load a day through the fragment's
 * LoaderManager; the loader callback caches the response in RegisPreferences and passes it to
 * showUpdatePopupIfRequired, while checks later that day reuse the cache. A forced update shows a
 * single-button dialog on every check, an optional one a two-button dialog at most daily, and
 * choosing update opens the store listing. Loading needs the non-null fragment the helper was
 * created with.
 */
package com.ixlerex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.ixlerex.R;
import com.ixlerex.data.ForceUpdateData;
import com.ixlerex.data.ForceUpdatesResult;
import com.ixlerex.task.ForceUpdateDataLoader;
import com.ixlerex.task.LoaderResultRetrofit;
import com.ixlerex.ui.view.CustomDialogFragment;

import java.util.Calendar;

public class ForceUpdateHelper implements CustomDialogFragment.CustomDialogListener
{
    private Activity activity;
    private Fragment fragment;
    private ForceUpdatesResult result;
    /**
     * Passed to every dialog this helper creates; yesSelected and noSelected ignore the code they
     * receive.
     */
    private static int POPUP_REQUEST_CODE = 101;

    LoaderManager.LoaderCallbacks<LoaderResultRetrofit<ForceUpdatesResult>> forceUpdateLoaderCallback = new LoaderManager.LoaderCallbacks<LoaderResultRetrofit<ForceUpdatesResult>>()
    {

        @Override
        public Loader<LoaderResultRetrofit<ForceUpdatesResult>> onCreateLoader(int id, Bundle args)
        {
            return new ForceUpdateDataLoader(activity);
        }

        @Override
        public void onLoadFinished(Loader<LoaderResultRetrofit<ForceUpdatesResult>> loader,
                LoaderResultRetrofit<ForceUpdatesResult> loaderResult)
        {
            if (loaderResult != null)
            {
                // On error only a log line is written; the cached result stays as it was, and
                // since the check date was already stored, the next load waits a day unless no
                // result is cached.
                if (loaderResult.getError() != null)
                {
                    LogUtils.LOGD("ForceUpdateHelper",
                            "onLoadFinished: ERROR" + loaderResult.getError().toString());
                }
                else
                {
                    // Cached before the popup check so later checks that day can decide without a
                    // network load.
                    result = loaderResult.getData();
                    RegisPreferences.setForceUpdateResult(result);
                    showUpdatePopupIfRequired(result);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResultRetrofit<ForceUpdatesResult>> loader)
        {

        }
    };

    private ForceUpdateHelper(Activity activity,Fragment fragment)
    {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ForceUpdateHelper newInstance(Activity activity,Fragment fragment)
    {
       return new ForceUpdateHelper(activity, fragment);
    }

    private void callForceUpdateLoader()
    {
        if (fragment != null)
        {
           // restartLoader rather than initLoader so a fresh request runs even when loader 0
           // already holds an older result; with a null fragment nothing loads, though the check
           // date has already moved on.
           fragment.getLoaderManager().restartLoader(0, null, forceUpdateLoaderCallback);
        }
    }

    private void showUpdatePopupIfRequired(ForceUpdatesResult result)
    {
        if (result != null)
        {
            try
            {
                if (activity != null)
                {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

                    // versionName is compared part by part as dotted numbers, so "2.10" counts
                    // as newer than "2.9".
                    String version = packageInfo.versionName;
                    ForceUpdateData data = null;
                    // Takes the first entry whose operating system equals android ignoring case;
                    // if none matches, data stays null and no dialog appears.
                    for (int i = 0; i < result.getDataList().size(); i++)
                    {
                        if (((ForceUpdateData) result.getDataList().get(i)).getOperatingSystem()
                                .equalsIgnoreCase("android"))
                        {
                            data = (ForceUpdateData) result.getDataList().get(i);
                            break;
                        }
                    }
                    // Prompts only when the installed version is strictly lower: installed 3.1
                    // against required 3.1.1 reaches the third part, 0 < 1, gives -1 and prompts;
                    // equal versions give 0 and do not.
                    if (data != null && compareVersions(version, data.getVersion()) < 0)
                    {
                        boolean showDialog = false;
                        String message = data.getMessage();
                        // Falls back to the app's own message when the server entry's message is
                        // null or empty.
                        if (TextUtils.isEmpty(message))
                        {
                            message = activity.getString(R.string.force_update_popup_message);
                        }
                        CustomDialogFragment dialog = null;
                        // The forced path sets showDialog unconditionally, so this dialog
                        // reappears on every check until the installed version is no longer lower.
                        if (data.getForceUpdate())
                        {
                            showDialog = true;
                            dialog = CustomDialogFragment
                                    .newInstance(activity.getString(R.string.force_update_popup_title),
                                            message,
                                            activity.getString(R.string.force_update),
                                            POPUP_REQUEST_CODE, true);
                        }
                        else
                        {
                            // optional update: prompt at most once a day
                            if (RegisPreferences.getForceUpdatePopupShownDate() == null || DateUtils
                                    .getDateDifferenceFromToday(
                                            RegisPreferences.getForceUpdatePopupShownDate())
                                    >= 1)
                            {
                                showDialog = true;
                                RegisPreferences.setForceUpdatePopupShownDate(Calendar.getInstance());
                            }
                            // The optional dialog is built even when showDialog stayed false, but
                            // it is then never shown.
                            dialog = CustomDialogFragment
                                    .newInstance(activity.getString(R.string.force_update_popup_title),
                                            message,
                                            activity.getString(R.string.force_update),
                                            activity.getString(R.string.force_update_popup_close),
                                            POPUP_REQUEST_CODE);
                        }
                        if (showDialog)
                        {
                            // Not cancelable, so back presses and outside taps cannot dismiss it;
                            // the user must press a button, which reports to this helper.
                            dialog.setCancelable(false);
                            dialog.setListener(this);
                            dialog.show(activity.getFragmentManager().beginTransaction(),
                                    Constants.CUSTOM_DIALOG_FRAGMENT);
                        }
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Compares dotted versions part by part as numbers, with a missing part counting as 0: "1.2"
     * and "1.2.0" compare equal, and "1.5" against "1.12" returns -1 at the second part since 5 <
     * 12.
     */
    private static int compareVersions(String a, String b)
    {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            long va = i < pa.length ? versionPart(pa[i]) : 0;
            long vb = i < pb.length ? versionPart(pb[i]) : 0;
            if (va != vb)
            {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads leading digits after trimming and stops at the first non-digit, so "3-beta" gives 3,
     * and an empty part or one starting with a letter gives 0.
     */
    private static long versionPart(String part)
    {
        long n = 0;
        for (char c : part.trim().toCharArray())
        {
            if (c < '0' || c > '9')
            {
                break;
            }
            n = n * 10 + (c - '0');
        }
        return n;
    }

    public void checkForUpdate()
    {
        // A missing check date or missing cached result forces an immediate load; the date is
        // stored before the load starts, whatever its outcome.
        if (RegisPreferences.getAppUpdateCheckDate() == null
                || RegisPreferences.getForceUpdateResult() == null)
        {
            RegisPreferences.setAppUpdateCheckDate(Calendar.getInstance());
            callForceUpdateLoader();
        }
        else
        {
            Calendar lastPromptLaunched = RegisPreferences.getAppUpdateCheckDate();
            Calendar current = Calendar.getInstance();

            // A reload is due one day after the last check: a check at 10:00 means one at 09:59
            // the next day reuses the cache, while one at 10:00 or later reloads.
            lastPromptLaunched.add(Calendar.DATE, 1);
            if (current.after(lastPromptLaunched) || lastPromptLaunched.equals(current))
            {
                RegisPreferences.setAppUpdateCheckDate(current);
                callForceUpdateLoader();
            }
            else
            {
                showUpdatePopupIfRequired(RegisPreferences.getForceUpdateResult());
            }
        }

    }

    /**
     * Tries the store app's market URI first and falls back to the store's web page; if neither
     * can be opened, nothing happens.
     */
    private void showPlayStore()
    {
        final String appPackageName = activity.getPackageName();
        try
        {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            try
            {
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + appPackageName)));
            }
            catch (android.content.ActivityNotFoundException anfe2)
            {
            }
        }
    }

    @Override
    public void yesSelected(int requestCodeForDialog)
    {
        showPlayStore();
    }

    @Override
    public void noSelected(int requestCodeForDialog)
    {

    }
}
