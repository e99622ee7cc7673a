/*
 * Deletes profile picture files in the app's files directory that no longer belong to the profile
 * passed in the intent. createIntent packs the ProfileData as an extra, and onHandleIntent unpacks
 * it. It collects the picture paths of the user and every guest, then deletes each file whose name
 * starts with "profile" and is not in that list.
 */
package com.ixlerex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ixlerex.RegisApplication;
import com.ixlerex.data.Guest;
import com.ixlerex.data.ProfileData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RegisDeleteImagesService extends IntentService
{

    private static final String PROFILE_KEY = "PROFILE_KEY";
    
    private static final String REGIS_DELETE_IMAGE_SERVICE = "RegisDeleteImagesService";

    /**
     * Callers should start the service through this method so the extra is stored under the key
     * that onHandleIntent reads.
     */
    public static Intent createIntent(Context context, ProfileData profile) {
        Intent intent = new Intent(context, RegisDeleteImagesService.class);
        intent.putExtra(PROFILE_KEY, profile);
        return intent;
    }

    public RegisDeleteImagesService()
    {
        super(REGIS_DELETE_IMAGE_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {

        ProfileData profileData = intent.getParcelableExtra(PROFILE_KEY);
        File regisDir = RegisApplication.getInstance().getFilesDir();
        List<String> imgListProfileData = new ArrayList<>();
        // Stored paths are compared with bare file names (f.getName()), so a path only protects a
        // file if it equals the file name exactly. For example, "profile_7.jpg" is kept, but a
        // full path to it would not match.
        if(profileData.getUser().getProfilePicturePath() != null)
        {
            imgListProfileData.add(profileData.getUser().getProfilePicturePath());
        }
        for(Guest guest : profileData.getGuestList())
        {
            if(guest.getProfilePicturePath() != null)
            {
                imgListProfileData.add(guest.getProfilePicturePath());
            }
        }

        // Delete stored profile pictures that no longer belong to the user or a guest
        File[] profilePics = regisDir.listFiles();
        for(File f : profilePics)
        {
            String imgPath = f.getName();
            // Files whose names don't start with "profile" are never touched. The result of delete
            // is ignored, so a file that can't be removed just stays.
            if(imgPath.startsWith("profile") && !imgListProfileData.contains(imgPath))
            {
                f.delete();
            }
        }
    }
}
