/*
 * Validates form input (text length, email, password, phone, pin code, birthday and at least one
 * checked service), hashes passwords to SHA-1 hex, and flattens the check-in guest list into
 * Preference code/value pairs. The builders read the saved guests from
 * RegisProfileManager.getUserListForCheckIn(). Each guest slot i gets the keys "GUEST{i+1}_FN" and
 * "GUEST{i+1}_LN" plus that slot's service keys from Constants.PreferencesKeys, and empty service
 * slots are written as the text "null". The builders differ in which slot takes the new or edited
 * guest from profileData and checkedItems. All but getGuestPreferencesList append a "PREF_SALON"
 * entry when RegisPreferences holds a favourite store ID.
 */
package com.ixlerex.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.ixlerex.R;
import com.ixlerex.data.Guest;
import com.ixlerex.data.Preference;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Pattern;

public class ValidationUtil {

    /**
     * Validates the specified {@code CharSequence} matches EditText field or not.
     *
     * @param target The {@code String} to validate.
     * @return {@code true} if the char is a EditText field, {@code false} otherwise.
     */
    public static boolean validateEditText(final CharSequence target) {
        // True only for text of two or more characters; TextUtils.isEmpty also covers null, so a
        // null target gives false instead of throwing.
        return !(TextUtils.isEmpty(target) || target.length() < 2);
    }

    public static boolean validateEmptyEditText(final CharSequence target) {
        // Any non-empty text passes, including a single space.
        return !(TextUtils.isEmpty(target));
    }

    /**
     * Validates the specified {@code CharSequence} matches the email pattern or not.
     *
     * @param target The {@code String} to validate.
     * @return {@code true} if the char is an email, {@code false} otherwise.
     * @see {@link Patterns#EMAIL_ADDRESS}
     */
    public static boolean validateEmail(final CharSequence target) {
        // The whole sequence must match the platform email pattern; a substring match is not
        // enough.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean validatePassword(final CharSequence target) {
        // Accepts lengths 8 to 29 inclusive that contain at least one digit. For example
        // "abcdefg1" passes, "abcdefgh" fails the digit rule, and a 30-character password fails
        // the length rule.
        if ((target.length() < 8) || (target.length() >= 30) || (!target.toString().matches(".*\\d+.*"))) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean validatePhoneNumber(final CharSequence target) {
        // Removes every character except digits and dots, then requires exactly ten left. "(555)
        // 123-4567" becomes "5551234567" and passes, but a leading country code gives eleven
        // digits and fails; any dots count toward the ten.
        return target.toString().replaceAll("[^\\d.]", "").length() == 10;
    }

    public static boolean validatePinCode(final CharSequence target) {
        // Only an upper bound is checked, so empty input passes and eleven characters fail.
        return target.length() <= 10;
    }

    public static boolean validateBirthday(final String target) {
        boolean isTrue;
        // For null or empty input this assigns the negation of isEmpty, which is always false.
        if (TextUtils.isEmpty(target)) {
            isTrue = !TextUtils.isEmpty(target);
        } else {
            // Month 01-12, day 01-31 and a year from 1900 to 2099, each separated by a hyphen,
            // space, slash or dot. "07/04/1990" matches and "13/01/1990" fails on the month. The
            // day range ignores the month, so "02/31/2000" still matches.
            String regexMMDDYYYY = "^(0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])[- /.](19|20)\\d\\d$";
            isTrue = Pattern.matches(regexMMDDYYYY, target);
        }
        return isTrue;
    }

    public static boolean validateServiceSelection(final boolean[] target) {
        boolean isSelectedItem = false;
        // Returns true at the first checked entry; an empty array gives false.
        for (boolean aValue : target) {
            if (aValue) {
                isSelectedItem = true;
                break;
            }
        }
        return isSelectedItem;
    }

    //Encrypt password using SHA-1 string

    public static String encryptPassword(String stringToConvert) {
        MessageDigest crypt;

        String sha1 = "";
        try {
            // Hashes the UTF-8 bytes with SHA-1 and renders them through byteToHex as 40 lowercase
            // hex characters. If either checked exception is thrown, the stack trace is printed
            // and the initial empty string is returned.
            crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(stringToConvert.getBytes("UTF-8"));
            sha1 = byteToHex(crypt.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    /**
     * Each byte becomes exactly two lowercase hex digits. Formatter prints a negative byte as
     * unsigned, so -1 gives "ff" and 10 gives "0a".
     */
    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /**
     * Wraps one code/value pair in a new Preference; every builder below creates its entries
     * through this.
     */
    private static Preference addGuestDetailsInPreferences(String preferencesCode, String preferenceValue) {
        Preference preferenceService = new Preference();
        preferenceService.setPreferenceCode(preferencesCode);
        preferenceService.setPreferenceValue(preferenceValue);
        return preferenceService;
    }

    /**
     * Builds the full guest preference list for an add (both positions -1), an edit
     * (editGuestPosition) or a delete (deleteGuestPosition). The slot at position is written from
     * profileData and checkedItems, or blanked to "null" on delete. Every other slot below
     * listSize is copied from the saved guest at the same index.
     */
    public static ArrayList<Preference> getUpdatedGuestPreferencesList(Context context, Guest profileData, int editGuestPosition, int deleteGuestPosition, boolean[] checkedItems) {
        ArrayList<Preference> listGuestPreferences = new ArrayList<>();
        String keyFirstName;
        String keyLastName;
        int listSize;
        String[] servicePrefKeys = null;
        int position = -1;
        String[] servicesArray = context.getResources().getStringArray(R.array.salon_service_list);
        List<String> servicesList = Arrays.asList(servicesArray);
        // With three saved guests and both positions -1, position becomes 3 and listSize 4, so the
        // new guest goes into the GUEST4 keys. With five guests there is no free slot: position
        // stays -1 and only the saved guests are written.
        listSize = RegisProfileManager.getUserListForCheckIn().size();
        if (listSize < 5) {
            position = listSize;
            listSize++;
        }
        // Edit and delete rewrite existing slots only, so listSize drops back to the saved count
        // and no extra slot is written.
        if (deleteGuestPosition != -1) {
            position = deleteGuestPosition;
            listSize = RegisProfileManager.getUserListForCheckIn().size();
        }
        // Checked after delete, so editGuestPosition wins at this point; the equality search below
        // can still move position when a delete is requested.
        if (editGuestPosition != -1) {
            position = editGuestPosition;
            listSize = RegisProfileManager.getUserListForCheckIn().size();
        }
        ArrayList<Guest> listOfSavedGuest = RegisProfileManager.getUserListForCheckIn();
        if (deleteGuestPosition != -1) {
            // On delete, position becomes the last saved index whose guest equals profileData. If
            // nothing matches, the value from deleteGuestPosition stays.
            for (int i = 0; i < listOfSavedGuest.size(); i++) {
                if (profileData.equals(listOfSavedGuest.get(i))) {
                    position = i;
                }
            }
        }

        for (int i = 0; i < listSize; i++) {
            keyFirstName = "GUEST" + (i + 1) + "_FN";
            keyLastName = "GUEST" + (i + 1) + "_LN";
            // The switch maps slots 0 to 4 onto the five key arrays; at a higher index
            // servicePrefKeys keeps the previous slot's array.
            switch (i) {
                case 0:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest1ServiceKeys();
                    break;
                case 1:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest2ServiceKeys();
                    break;
                case 2:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest3ServiceKeys();
                    break;
                case 3:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest4ServiceKeys();
                    break;
                case 4:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest5ServiceKeys();
                    break;
            }
            if (i == position) {
                // Deleting blanks the slot: both names and one service key per checkedItems entry
                // are set to "null". selectedPreferenceCount stays 0, so the key index is simply p
                // and the slot's key array must hold at least checkedItems.length keys.
                if (deleteGuestPosition != -1) {
                    listGuestPreferences.add(addGuestDetailsInPreferences(keyFirstName, "null"));
                    listGuestPreferences.add(addGuestDetailsInPreferences(keyLastName, "null"));
                    int selectedPreferenceCount = 0;
                    for (int p = 0; p < (checkedItems.length - selectedPreferenceCount); p++) {
                        listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[selectedPreferenceCount + p], "null"));
                    }
                } else {
                    if (servicesList == null) {
                        context.getResources().getStringArray(R.array.salon_service_list_for_comparison);
                        servicesList = Arrays.asList(servicesArray);
                    }
                    listGuestPreferences.add(addGuestDetailsInPreferences(keyFirstName, profileData.getFirstName()));
                    listGuestPreferences.add(addGuestDetailsInPreferences(keyLastName, profileData.getLastName()));

                    // checkedItems, salon_service_list and the slot's key array are aligned by
                    // index. A checked j stores the lowercased service name at j, and an unchecked
                    // j stores "null". For example {false, true, false, false} writes the second
                    // service name under the second key and "null" under the other three.
                    for (int j = 0; j < checkedItems.length; j++) {
                        if (checkedItems[j] && servicePrefKeys[j] != null) {
                            listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[j], servicesList.get(j).toLowerCase()));
                        } else {
                            listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[j], "null"));
                        }
                    }
                }
            } else {
                // Slots other than position copy the saved guest. In the add case the only index
                // past the saved list is position itself, so get(i) stays in range.
                listGuestPreferences.add(addGuestDetailsInPreferences(keyFirstName, listOfSavedGuest.get(i).getFirstName()));
                listGuestPreferences.add(addGuestDetailsInPreferences(keyLastName, listOfSavedGuest.get(i).getLastName()));

                // Always writes four service keys per copied slot. The guest's services fill them
                // in order and "null" pads the rest, so one saved service gives one value and
                // three "null" entries; services past the fourth are not written.
                for (int k = 0; k < 4; k++) {
                    int servicesListsize = listOfSavedGuest.get(i).getServiceList().size();
                    if (k < servicesListsize) {
                        listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[k], listOfSavedGuest.get(i).getServiceList().get(k)));
                    } else {
                        listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[k], "null"));
                    }
                }
            }
        }
        // Added after all guest entries and only when a favourite store ID is stored; the getter
        // is read twice.
        if ((RegisPreferences.getFavStoreIDPref()) != null) {
            Preference preferenceFavSalon = new Preference();
            preferenceFavSalon.setPreferenceCode("PREF_SALON");
            preferenceFavSalon.setPreferenceValue(RegisPreferences.getFavStoreIDPref());
            listGuestPreferences.add(preferenceFavSalon);
        }
        return listGuestPreferences;
    }

    /**
     * Builds the same list as getUpdatedGuestPreferencesList for add and edit, but a delete
     * compacts the slots. profileData is removed and all five slots are rewritten, so later guests
     * move down. For example, saved [A, B, C] with B deleted gives GUEST1 = A and GUEST2 = C, with
     * GUEST3 to GUEST5 blanked.
     */
    public static ArrayList<Preference> getUpdatedGuestPreferencesList1(Context context, Guest profileData, int editGuestPosition, int deleteGuestPosition, boolean[] checkedItems) {
        ArrayList<Preference> listGuestPreferences = new ArrayList<>();
        String keyFirstName;
        String keyLastName;
        int listSize;
        String[] servicePrefKeys = null;
        int position = -1;
        String[] servicesArray = context.getResources().getStringArray(R.array.salon_service_list);
        List<String> servicesList = Arrays.asList(servicesArray);
        listSize = RegisProfileManager.getUserListForCheckIn().size();
        if (listSize < 5) {
            position = listSize;
            listSize++;
        }
        if (deleteGuestPosition != -1) {
            position = deleteGuestPosition;
            listSize = RegisProfileManager.getUserListForCheckIn().size();
        }
        if (editGuestPosition != -1) {
            position = editGuestPosition;
            listSize = RegisProfileManager.getUserListForCheckIn().size();
        }
        ArrayList<Guest> listOfSavedGuest = RegisProfileManager.getUserListForCheckIn();
        if (deleteGuestPosition != -1) {
            for (int i = 0; i < listOfSavedGuest.size(); i++) {
                if (profileData.equals(listOfSavedGuest.get(i))) {
                    position = i;
                }
            }
        }
        // On the delete branch the position found above is not read; the slot order comes from the
        // list after removal.
        if (deleteGuestPosition != -1) {

            // With no saved guests no guest entries are written, and only the PREF_SALON entry can
            // follow.
            if (listSize > 0) {
                // listOfUpdatedGuest refers to the same list object as listOfSavedGuest, so
                // remove() changes that list in place. remove uses equals and drops only the first
                // match.
                ArrayList<Guest> listOfUpdatedGuest = listOfSavedGuest;
                if (profileData != null) {
                    if (listOfUpdatedGuest != null && listOfUpdatedGuest.contains(profileData)) {
                        listOfUpdatedGuest.remove(profileData);
                    }
                }
                // Writes all five slots whatever the remaining count, so slots freed by the
                // removal are cleared with "null" values.
                for (int i = 0; i < 5; i++) {
                    keyFirstName = "GUEST" + (i + 1) + "_FN";
                    keyLastName = "GUEST" + (i + 1) + "_LN";
                    switch (i) {
                        case 0:
                            servicePrefKeys = Constants.PreferencesKeys.getGuest1ServiceKeys();
                            break;
                        case 1:
                            servicePrefKeys = Constants.PreferencesKeys.getGuest2ServiceKeys();
                            break;
                        case 2:
                            servicePrefKeys = Constants.PreferencesKeys.getGuest3ServiceKeys();
                            break;
                        case 3:
                            servicePrefKeys = Constants.PreferencesKeys.getGuest4ServiceKeys();
                            break;
                        case 4:
                            servicePrefKeys = Constants.PreferencesKeys.getGuest5ServiceKeys();
                            break;
                    }
                    // Remaining guests are written like copied slots: names plus four service
                    // values padded with "null".
                    if (i < listOfUpdatedGuest.size()) {
                        listGuestPreferences.add(addGuestDetailsInPreferences(keyFirstName, listOfUpdatedGuest.get(i).getFirstName()));
                        listGuestPreferences.add(addGuestDetailsInPreferences(keyLastName, listOfUpdatedGuest.get(i).getLastName()));
                        for (int k = 0; k < 4; k++) {
                            int servicesListsize = listOfUpdatedGuest.get(i).getServiceList().size();
                            if (k < servicesListsize) {
                                listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[k], listOfUpdatedGuest.get(i).getServiceList().get(k)));
                            } else {
                                listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[k], "null"));
                            }
                        }
                    } else {
                        // Empty slots are blanked the same way as a deleted slot in
                        // getUpdatedGuestPreferencesList: names plus checkedItems.length service
                        // keys.
                        listGuestPreferences.add(addGuestDetailsInPreferences(keyFirstName, "null"));
                        listGuestPreferences.add(addGuestDetailsInPreferences(keyLastName, "null"));
                        int selectedPreferenceCount = 0;
                        for (int p = 0; p < (checkedItems.length - selectedPreferenceCount); p++) {
                            listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[selectedPreferenceCount + p], "null"));
                        }
                    }
                }
            }
        } else {
            // The add and edit path matches getUpdatedGuestPreferencesList without its delete
            // handling, because deletes never reach this branch.
            for (int i = 0; i < listSize; i++) {
                keyFirstName = "GUEST" + (i + 1) + "_FN";
                keyLastName = "GUEST" + (i + 1) + "_LN";
                switch (i) {
                    case 0:
                        servicePrefKeys = Constants.PreferencesKeys.getGuest1ServiceKeys();
                        break;
                    case 1:
                        servicePrefKeys = Constants.PreferencesKeys.getGuest2ServiceKeys();
                        break;
                    case 2:
                        servicePrefKeys = Constants.PreferencesKeys.getGuest3ServiceKeys();
                        break;
                    case 3:
                        servicePrefKeys = Constants.PreferencesKeys.getGuest4ServiceKeys();
                        break;
                    case 4:
                        servicePrefKeys = Constants.PreferencesKeys.getGuest5ServiceKeys();
                        break;
                }
                if (i == position) {
                    if (servicesList == null) {
                        context.getResources().getStringArray(R.array.salon_service_list_for_comparison);
                        servicesList = Arrays.asList(servicesArray);
                    }
                    listGuestPreferences.add(addGuestDetailsInPreferences(keyFirstName, profileData.getFirstName()));
                    listGuestPreferences.add(addGuestDetailsInPreferences(keyLastName, profileData.getLastName()));
                    // The same index alignment applies as in the first builder: a checked service
                    // stores its lowercased name and an unchecked one stores "null".
                    for (int j = 0; j < checkedItems.length; j++) {
                        if (checkedItems[j] && servicePrefKeys[j] != null) {
                            listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[j], servicesList.get(j).toLowerCase()));
                        } else {
                            listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[j], "null"));
                        }
                    }
                } else {
                    listGuestPreferences.add(addGuestDetailsInPreferences(keyFirstName, listOfSavedGuest.get(i).getFirstName()));
                    listGuestPreferences.add(addGuestDetailsInPreferences(keyLastName, listOfSavedGuest.get(i).getLastName()));

                    // Copied guests always get four service keys, taken in order and padded with
                    // "null".
                    for (int k = 0; k < 4; k++) {
                        int servicesListsize = listOfSavedGuest.get(i).getServiceList().size();
                        if (k < servicesListsize) {
                            listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[k], listOfSavedGuest.get(i).getServiceList().get(k)));
                        } else {
                            listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[k], "null"));
                        }
                    }
                }
            }
        }
        if ((RegisPreferences.getFavStoreIDPref()) != null) {
            Preference preferenceFavSalon = new Preference();
            preferenceFavSalon.setPreferenceCode("PREF_SALON");
            preferenceFavSalon.setPreferenceValue(RegisPreferences.getFavStoreIDPref());
            listGuestPreferences.add(preferenceFavSalon);
        }
        return listGuestPreferences;
    }

    /**
     * Rewrites the preferences from the saved guests alone, with no new or edited guest. Each
     * guest i gets its names and four service values padded with "null". An empty saved list
     * yields at most the PREF_SALON entry.
     */
    public static ArrayList<Preference> getUpdateGuestPreferencesList(Context context) {
        final int NO_OF_SERVICES = 4;
        ArrayList<Preference> listGuestPreferences = new ArrayList<>();
        String keyFirstName;
        String keyLastName;
        String[] servicePrefKeys = null;
        String[] servicesArray = context.getResources().getStringArray(R.array.salon_service_list);
        List<String> servicesList = Arrays.asList(servicesArray);
        ArrayList<Guest> listOfSavedGuest = RegisProfileManager.getUserListForCheckIn();
        for (int i = 0; i < listOfSavedGuest.size(); i++) {
            keyFirstName = "GUEST" + (i + 1) + "_FN";
            keyLastName = "GUEST" + (i + 1) + "_LN";
            // Past the fifth guest, servicePrefKeys keeps the GUEST5 array while the name keys
            // keep counting up.
            switch (i) {
                case 0:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest1ServiceKeys();
                    break;
                case 1:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest2ServiceKeys();
                    break;
                case 2:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest3ServiceKeys();
                    break;
                case 3:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest4ServiceKeys();
                    break;
                case 4:
                    servicePrefKeys = Constants.PreferencesKeys.getGuest5ServiceKeys();
                    break;
            }
            listGuestPreferences.add(addGuestDetailsInPreferences(keyFirstName, listOfSavedGuest.get(i).getFirstName()));
            listGuestPreferences.add(addGuestDetailsInPreferences(keyLastName, listOfSavedGuest.get(i).getLastName()));

            // NO_OF_SERVICES caps each guest at four service entries; services beyond the fourth
            // are not written.
            for (int k = 0; k < NO_OF_SERVICES; k++) {
                int servicesListsize = listOfSavedGuest.get(i).getServiceList().size();
                if (k < servicesListsize) {
                    listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[k], listOfSavedGuest.get(i).getServiceList().get(k)));
                } else {
                    listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[k], "null"));
                }
            }
        }
        if ((RegisPreferences.getFavStoreIDPref()) != null) {
            Preference preferenceFavSalon = new Preference();
            preferenceFavSalon.setPreferenceCode("PREF_SALON");
            preferenceFavSalon.setPreferenceValue(RegisPreferences.getFavStoreIDPref());
            listGuestPreferences.add(preferenceFavSalon);
        }
        return listGuestPreferences;
    }

    /**
     * Builds entries for one guest slot only, with no other guests and no PREF_SALON entry. With
     * addGuestPosition -1 the slot is the last index of the saved list, which assumes the new
     * guest is already in it: two saved guests give idx 1 and the GUEST2 keys.
     */
    public static ArrayList<Preference> getGuestPreferencesList(Context context, Guest profileData, int addGuestPosition, boolean[] checkedItems) {
        ArrayList<Preference> listGuestPreferences = new ArrayList<>();
        String keyFirstName = "";
        String keyLastName = "";
        String[] servicePrefKeys = null;
        String[] servicesArray = context.getResources().getStringArray(R.array.salon_service_list);
        List<String> servicesList = Arrays.asList(servicesArray);
        int idx = RegisProfileManager.getUserListForCheckIn().size() - 1;
        if (addGuestPosition != -1) {
            idx = addGuestPosition;
        }
        // No case matches an idx outside 0 to 4, so no slot keys are assigned.
        switch (idx) {
            case 0:
                keyFirstName = "GUEST1_FN";
                keyLastName = "GUEST1_LN";
                servicePrefKeys = Constants.PreferencesKeys.getGuest1ServiceKeys();
                break;
            case 1:
                keyFirstName = "GUEST2_FN";
                keyLastName = "GUEST2_LN";
                servicePrefKeys = Constants.PreferencesKeys.getGuest2ServiceKeys();
                break;
            case 2:
                keyFirstName = "GUEST3_FN";
                keyLastName = "GUEST3_LN";
                servicePrefKeys = Constants.PreferencesKeys.getGuest3ServiceKeys();
                break;
            case 3:
                keyFirstName = "GUEST4_FN";
                keyLastName = "GUEST4_LN";
                servicePrefKeys = Constants.PreferencesKeys.getGuest4ServiceKeys();
                break;
            case 4:
                keyFirstName = "GUEST5_FN";
                keyLastName = "GUEST5_LN";
                servicePrefKeys = Constants.PreferencesKeys.getGuest5ServiceKeys();
                break;
        }
        if (servicesList == null) {
            context.getResources().getStringArray(R.array.salon_service_list_for_comparison);
            servicesList = Arrays.asList(servicesArray);
        }
        listGuestPreferences.add(addGuestDetailsInPreferences(keyFirstName, profileData.getFirstName()));
        listGuestPreferences.add(addGuestDetailsInPreferences(keyLastName, profileData.getLastName()));

        // Checked services store their lowercased names from salon_service_list at the same index,
        // and unchecked ones store "null"; checkedItems must not be longer than the slot's key
        // array.
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i] && servicePrefKeys[i] != null) {
                listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[i], servicesList.get(i).toLowerCase()));
            } else {
                listGuestPreferences.add(addGuestDetailsInPreferences(servicePrefKeys[i], "null"));
            }
        }
        return listGuestPreferences;
    }

}
