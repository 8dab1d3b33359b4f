/*
 * Public entry points of the offers library, plus the Params value that callers build and pass in.
 * loadOffers checks the user id, saves the params and validates the device. On success it marks
 * offers as loaded, starts OffersLoader and schedules the periodic pending-app check and the daily
 * notifier; on failure it passes the validation result to the listener instead.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * API class
 */

public class WelnoDex {
    /**
     * Builds the intent only; unlike loadOffers, it does not check the user id or save the params.
     */
    public static Intent getOffersIntent(Context context, Params params) {
        return OffersActivity.createIntent(context, params);
    }

    public static void loadOffers(Context context, Params params, OnOffersLoadListener listener) {
        // Checked before saving, so an empty user id throws IllegalArgumentException and nothing
        // is stored.
        validateParams(params);

        // Saved before validation, so the params persist even when the device check fails.
        DeviceInfo.saveParams(context, params);

        DeviceValidationResult validationResult = DeviceInfo.validateDevice(context);
        if (validationResult == DeviceValidationResult.SUCCESS) {
            DeviceInfo.markOffersLoaded(context);
            OffersLoader.load(context, listener);
            PendingAppsCheckerService.schedulePeriodicCheck(context, false);
            PendingAppsNotifierService.scheduleDailyNotification(context);
        } else {
            AppLog.log("WelnoDex", "Failed to load offers: " + validationResult.getDescription());
            // Called synchronously on the caller's thread with the validation result and the
            // generic no_offers text.
            listener.onOffersFailedToLoad(validationResult,
                    context.getString(R.string.no_offers));
        }
    }

    private static void validateParams(Params params) {
        // isEmpty rejects null and zero-length ids; an id made only of spaces passes.
        if (TextUtils.isEmpty(params.getUserId())) {
            throw new IllegalArgumentException("UserId cannot be empty");
        }
    }

    /**
     * Fields are package-private, so the Builder writes them directly, and this package reads them
     * through getters.
     */
    public static class Params implements Parcelable {
        String userId;
        String customParam;
        String offerWallTitle;
        String admobInterstitialId;
        String openOfferPackageName;

        /**
         * Optional fields start as empty strings, so getters return "" rather than null unless a
         * builder setter passed null.
         */
        private Params(String userId) {
            this.userId = userId;
            this.customParam = "";
            this.offerWallTitle = "";
            this.admobInterstitialId = "";
            this.openOfferPackageName = "";
        }

        String getUserId() {
            return userId;
        }

        String getCustomParam() {
            return customParam;
        }

        String getOfferWallTitle() {
            return offerWallTitle;
        }

        public String getAdmobInterstitialId() {
            return admobInterstitialId;
        }

        String getOpenOfferPackageName() {
            return openOfferPackageName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The order must match the Parcel constructor below, or the fields are swapped when
            // read back.
            parcel.writeString(userId);
            parcel.writeString(customParam);
            parcel.writeString(offerWallTitle);
            parcel.writeString(admobInterstitialId);
            parcel.writeString(openOfferPackageName);
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel parcel) {
                return new Params(parcel);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        protected Params(Parcel parcel) {
            this.userId = parcel.readString();
            this.customParam = parcel.readString();
            this.offerWallTitle = parcel.readString();
            this.admobInterstitialId = parcel.readString();
            this.openOfferPackageName = parcel.readString();
        }

        /**
         * Wraps a single Params, and build returns that same instance, so a setter called after
         * build also changes the object already returned.
         */
        public static class Builder {
            private Params params;

            /**
             * The user id is not checked here. It is checked in WelnoDex.loadOffers.
             */
            public Builder(String userId) {
                params = new Params(userId);
            }

            public Builder setCustomParam(String customParam) {
                params.customParam = customParam;
                return this;
            }

            public Builder setOfferWallTitle(String offerWallTitle) {
                params.offerWallTitle = offerWallTitle;
                return this;
            }

            public Builder setAdmobInterstitialId(String admobInterstitialId) {
                params.admobInterstitialId = admobInterstitialId;
                return this;
            }

            public Builder setOpenOfferPackageName(String packageName) {
                params.openOfferPackageName = packageName;
                return this;
            }

            public Params build() {
                return params;
            }
        }
    }
}
