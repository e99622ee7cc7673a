/*
 * Guest profile that Gson maps to and from the guest API and that passes between screens through a
 * Parcel. Every field, favSalon included, goes through writeToParcel and the Parcel constructor in
 * one fixed order. Preference lookups scan the Preferences list by code, ignoring case;
 * getPreferenceValue and getPrefferedSalon both build on getPreferenceValidValue. Equality and
 * hash come from the Gson JSON of the whole object, so two bodies match only when every field
 * serialises alike.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest's profile as the guest API sends and takes it; favSalon is filled in locally from the
 * PREF_SALON preference.
 */
public class UserDetailBody implements Parcelable {

    /**
     * firstName and lastName are public as well as having accessors, so they can also be read or
     * set directly.
     */
    @SerializedName("FirstName")
    public String firstName;
    @SerializedName("LastName")
    public String lastName;
    @SerializedName("Gender")
    private String gender;
    @SerializedName("EmailAddress")
    private String emailAddress;
    @SerializedName("EmailAddressType")
    private String emailAddressType;
    @SerializedName("PostalCode")
    private String postalCode;
    @SerializedName("Address1")
    private String address1;
    @SerializedName("City")
    private String city;
    @SerializedName("State")
    private String state;
    @SerializedName("CountryCode")
    private String countryCode;
    @SerializedName("Birthday")
    private String birthday;
    @SerializedName("LoyaltyInd")
    private String loyaltyInd;
    @SerializedName("IndividualId")
    private String individualId;
    @SerializedName("ProfileID")
    private String profileID;
    @SerializedName("RegisteredDate")
    private String registeredDate;
    @SerializedName("RegistrationChannel")
    private String registrationChannel;
    @SerializedName("Preferences")
    private List<Preference> preferences;
    @SerializedName("Subscriptions")
    private List<Subscription> subscriptions;
    @SerializedName("ContactDetails")
    private List<ContactDetails> contactDetails;
    @SerializedName("PrimaryContactDetails")
    private PrimaryContactDetails primaryContactDetails;
    /**
     * Has no SerializedName, so Gson uses the field name; it is part of the JSON that equals and
     * hashCode compare.
     */
    private StoreDetail favSalon;

    /**
     * Every field starts null until Gson or a caller sets it.
     */
    public UserDetailBody() {

    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected UserDetailBody(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        emailAddress = in.readString();
        emailAddressType = in.readString();
        postalCode = in.readString();
        address1 = in.readString();
        city = in.readString();
        state = in.readString();
        countryCode = in.readString();
        birthday = in.readString();
        loyaltyInd = in.readString();
        individualId = in.readString();
        profileID = in.readString();
        registeredDate = in.readString();
        registrationChannel = in.readString();
        // writeTypedList stores no class names, so each element is rebuilt through the given
        // CREATOR; a list written as null comes back null.
        preferences = in.createTypedArrayList(Preference.CREATOR);
        subscriptions = in.createTypedArrayList(Subscription.CREATOR);
        // A PrimaryContactDetails placed in this list comes back as a plain ContactDetails,
        // because only ContactDetails.CREATOR is used here.
        contactDetails = in.createTypedArrayList(ContactDetails.CREATOR);
        // Uses the class name that writeParcelable stored, so this rebuilds a
        // PrimaryContactDetails through its own CREATOR; null stays null.
        primaryContactDetails = in.readParcelable(PrimaryContactDetails.class.getClassLoader());
        // StoreDetail is Parcelable, as writeParcelable requires; a null favSalon reads back as
        // null.
        favSalon = in.readParcelable(StoreDetail.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position;
        // otherwise every later field reads the wrong value.
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(emailAddress);
        dest.writeString(emailAddressType);
        dest.writeString(postalCode);
        dest.writeString(address1);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(countryCode);
        dest.writeString(birthday);
        dest.writeString(loyaltyInd);
        dest.writeString(individualId);
        dest.writeString(profileID);
        dest.writeString(registeredDate);
        dest.writeString(registrationChannel);
        dest.writeTypedList(preferences);
        dest.writeTypedList(subscriptions);
        dest.writeTypedList(contactDetails);
        // Unlike the typed lists above, writeParcelable records the class name before the fields.
        dest.writeParcelable(primaryContactDetails, flags);
        dest.writeParcelable(favSalon, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserDetailBody> CREATOR = new Creator<UserDetailBody>() {
        @Override
        public UserDetailBody createFromParcel(Parcel in) {
            return new UserDetailBody(in);
        }

        @Override
        public UserDetailBody[] newArray(int size) {
            return new UserDetailBody[size];
        }
    };

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEmailAddressType(String emailAddressType) {
        this.emailAddressType = emailAddressType;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLoyaltyInd() {
        return loyaltyInd;
    }

    public void setLoyaltyInd(String loyaltyInd) {
        this.loyaltyInd = loyaltyInd;
    }

    public String getIndividualId() {
        return individualId;
    }

    public void setIndividualId(String individualId) {
        this.individualId = individualId;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public void setRegisteredDate(String registeredDate) {
        this.registeredDate = registeredDate;
    }

    public void setRegistrationChannel(String registrationChannel) {
        this.registrationChannel = registrationChannel;
    }

    public List<Preference> getPreferences() {
        return preferences;
    }

    /**
     * Replaces the list outright; later lookups scan whatever list is held, and a null list yields
     * null or "-1".
     */
    public void setPreferences(ArrayList<Preference> preferences) {
        this.preferences = preferences;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(ArrayList<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<ContactDetails> getContactDetails() {
        return contactDetails;
    }

    public void setContactDetails(List<ContactDetails> contactDetails) {
        this.contactDetails = contactDetails;
    }

    public PrimaryContactDetails getPrimaryContactDetails() {
        return primaryContactDetails;
    }

    public void setPrimaryContactDetails(PrimaryContactDetails primaryContactDetails) {
        this.primaryContactDetails = primaryContactDetails;
    }

    public StoreDetail getFavSalon() {
        return favSalon;
    }

    public void setFavSalon(StoreDetail favSalon) {
        this.favSalon = favSalon;
    }

    /**
     * The PREF_SALON value, or null when there is none.
     */
    public String getPrefferedSalon() {
        // The lookup ignores case, so an entry coded "pref_salon" also matches.
        return getPreferenceValidValue("PREF_SALON");
    }

    /**
     * Value of the last preference whose code matches ignoring case, or "-1" when none matches.
     */
    public String getPreferenceValue(String preferenceCode) {
        String value = getPreferenceValidValue(preferenceCode);
        // The result is never null: with no CI_SERV_1 entry this returns "-1", and so does a
        // matching entry whose value is null.
        return value != null ? value : "-1";
    }

    /**
     * Like getPreferenceValue, but null when no preference matches.
     */
    public String getPreferenceValidValue(String preferenceCode) {
        String value = null;
        // A body with no Preferences key has a null list and gives null here.
        if (preferences != null) {
            // The scan runs to the end, so with duplicate codes the later entry wins:
            // PREF_SALON=12 followed by PREF_SALON=40 gives "40", and a later match with a null
            // value gives null.
            for (Preference preference : preferences) {
                if (preference.getPreferenceCode().equalsIgnoreCase(preferenceCode)) {
                    value = preference.getPreferenceValue();
                }
            }
        }
        return value;
    }

    /**
     * Equal when both serialise to the same JSON, i.e. every sent field and favSalon match.
     */
    @Override
    public boolean equals(Object o) {
        // A new Gson serialises each side on every call, and fields are written in a fixed order,
        // so equal contents give identical strings; null fields are left out by Gson's defaults,
        // so they count as matching only other nulls.
        return (o instanceof UserDetailBody) && new Gson().toJson(this).equals(new Gson().toJson(o));
    }

    @Override
    public int hashCode() {
        // Hashes the same JSON string that equals compares, so equal bodies always share a hash.
        // Changing any field after the object is put into a hashed collection changes its hash.
        return new Gson().toJson(this).hashCode();
    }
}
