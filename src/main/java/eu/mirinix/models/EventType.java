/*
 * Offer and event kinds, each paired with an icon, a title and a description resource id. Gson
 * maps the JSON strings in @SerializedName onto the constants, for example Offer's "event_type"
 * and AccountResponse's "top_offer", while getByName looks a constant up by its Java name instead.
 * Unknown JSON strings become null, so code reading these fields has to handle null.
 */
package eu.mirinix.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import eu.moneymaker.R;

public enum EventType {

    @SerializedName("adscendmedia")
    ADSCENDMEDIA(R.drawable.img_adscendmedia, R.string.adscendmedia_title, R.string.adscendmedia_message),
    @SerializedName("welnodex")
    WELNODEX(R.drawable.img_welnodex, R.string.welnodex_title, R.string.welnodex_message),
    @SerializedName("adxmi")
    ADXMI(R.drawable.img_adxmi, R.string.adxmi_title, R.string.adxmi_message),
    @SerializedName("heyzap")
    HEYZAP(R.drawable.img_heyzap, R.string.heyzap_title, R.string.heyzap_message),
    @SerializedName("vungle")
    VUNGLE(R.drawable.img_vungle, R.string.vungle_title, R.string.vungle_message),
    /**
     * Reuses another entry's title and message strings while keeping its own icon, so both entries
     * show the same text.
     */
    @SerializedName("adscendmedia_survey")
    ADSCENDMEDIA_SURVEY(R.drawable.img_adscendmedia_survey, R.string.pollfish_title, R.string.pollfish_message),
    @SerializedName("trialpay")
    TRIALPAY(R.drawable.img_trialpay, R.string.trialpay_title, R.string.trialpay_message),
    @SerializedName("nativex")
    NATIVEX(R.drawable.img_nativex, R.string.nativex_title, R.string.nativex_message),
    @SerializedName("ad_gate")
    AD_GATE(R.drawable.img_ad_gate, R.string.ad_gate_title, R.string.ad_gate_message),
    @SerializedName("pollfish")
    POLLFISH(R.drawable.img_pollfish, R.string.pollfish_title, R.string.pollfish_message),
    @SerializedName("google_share")
    GOOGLE_SHARE(R.drawable.img_google_plus, R.string.google_share_title, R.string.google_share_message),
    @SerializedName("facebook_share")
    FACEBOOK_SHARE(R.drawable.img_facebook, R.string.facebook_share_title, R.string.facebook__share_message),
    @SerializedName("ad_app_install")
    AD_APP_INSTALL(R.drawable.img_ad_app_install, R.string.ad_app_install_title, R.string.ad_app_install_message),
    @SerializedName("self_app_install")
    SELF_APP_INSTALL(R.drawable.img_self_app, R.string.self_app_install_title, R.string.self_app_install_message),
    @SerializedName("check_in")
    CHECK_IN(R.drawable.img_check_in, R.string.check_in_title, R.string.check_in_message),
    @SerializedName("referral")
    REFERRAL(R.drawable.img_referral, R.string.referral_title, R.string.referral_message),
    @SerializedName("app_rate")
    APP_RATE(R.drawable.img_rate_app, R.string.app_rate_title, R.string.app_rate_message),
    @SerializedName("bonus")
    BONUS(R.drawable.img_bonus, R.string.bonus_title, R.string.bonus_message),
    /**
     * These two carry 0 for every resource id, and 0 is not a valid resource, so passing it to a
     * resource lookup throws Resources.NotFoundException.
     */
    @SerializedName("native_ad_admob")
    NATIVE_AD_ADMOB(0, 0, 0),
    @SerializedName("native_ad_startapp")
    NATIVE_AD_STARTAPP(0, 0, 0),
    @SerializedName("admob_video")
    ADMOB_VIDEO(R.drawable.img_admob, R.string.admob_video_title, R.string.admob_video_message),
    @SerializedName("adcolony")
    ADCOLONY(R.drawable.img_adcolony, R.string.adcolony_title, R.string.adcolony_message),
    /**
     * The lone semicolon ends the constant list so the fields and methods can follow.
     */
    ;


    /**
     * Set only in the constructor and never changed afterwards.
     */
    private int mIconResId;
    private int mTitleResId;
    private int mDescriptionResId;

    /**
     * Enum constructors are implicitly private; each constant passes its icon, title and
     * description ids here in that order.
     */
    EventType(int iconResId, int titleResId, int descriptionResId) {
        mIconResId = iconResId;
        mTitleResId = titleResId;
        mDescriptionResId = descriptionResId;
    }

    /**
     * Returns 0 for the two native ad constants.
     */
    public int getIconResId() {
        return mIconResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getDescriptionResId() {
        return mDescriptionResId;
    }

    public static EventType getByName(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            for (EventType eventType : EventType.values()) {
                if (eventType.name().equalsIgnoreCase(eventName)) {
                    return eventType;
                }
            }
        }
        return null;
    }
}
