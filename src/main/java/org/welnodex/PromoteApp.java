/*
 * Holds one promoted-app offer, filled by Gson from the JSON keys in its annotations, and launches
 * it. A caller either calls open directly or calls openWithDialog, which shows the icon and
 * instructions and launches only when the user taps proceed. On a successful launch through
 * AppHelper.launchOffer, the offer stamps its open time in epoch seconds and passes itself to
 * AppTrackingService with the completion PendingIntent. The object is Parcelable so it can travel
 * in intent extras, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package org.welnodex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

/**
 * Promote app offer
 */

public class PromoteApp implements Parcelable {
    /**
     * Gson maps each field by the key in its annotation, so renaming a Java field does not change
     * which JSON key fills it.
     */
    @SerializedName("id")
    private String offerId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("instructions")
    private String instructions;
    @SerializedName("packagename")
    private String packageName;
    @SerializedName("icon")
    private String icon;
    @SerializedName("hours_to_keep")
    private long hoursToKeep;
    /**
     * Kept as the raw string from JSON; this class never parses it.
     */
    @SerializedName("minutes_to_use_values")
    private String minutesToUseValues;
    @SerializedName("usage_type")
    private UsageType usageType;
    @SerializedName("install_type")
    private SearchType installType;
    @SerializedName("keyword")
    private String keyword;
    @SerializedName("points")
    private int points;
    @SerializedName("currency")
    private String currency;
    @SerializedName("flags")
    private String flags;
    @SerializedName("url")
    private String url;
    /**
     * Carried through unchanged; nothing in this class compares it with the clock.
     */
    @SerializedName("expiration_timestamp")
    private long expirationTimestamp;

    /**
     * Epoch second of the last successful launch, written by markOpened and included in the
     * parcel, so the time survives being passed in an intent.
     */
    private long lastOpenedAt;
    /**
     * Epoch seconds written by markCopied, in the same unit as lastOpenedAt.
     */
    private long lastCopiedAt;

    /**
     * Launches with no dialog and returns what AppHelper.launchOffer returned. The open time is
     * stamped and tracking started only on success, so a failed launch leaves lastOpenedAt and the
     * tracker untouched. Unlike openDirect, it never copies the keyword.
     */
    public boolean open(Context context, int requestCode, PendingIntent appCompleteIntent) {
        boolean launchSuccess = AppHelper.launchOffer(context, this, requestCode);
        if (launchSuccess) {
            // Stamped before AppTrackingService.start receives this object, so the object it gets
            // already carries the new open time.
            markOpened();
            // start tracking
            AppTrackingService.start(context, this, appCompleteIntent);
        }

        return launchSuccess;
    }

    /**
     * Builds an AlertDialog from dialog_welnodex_offer with the icon, title and instructions.
     * Nothing launches until the positive button calls openDirect, so closing the dialog any other
     * way launches nothing.
     */
    public void openWithDialog(final Activity activity, final int requestCode, final PendingIntent appCompleteIntent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the dialog, not an existing view tree, hosts it.
        View dialogView = inflater.inflate(R.layout.dialog_welnodex_offer, null);
        ImageView imgIcon = (ImageView) dialogView.findViewById(R.id.icon);
        // Picasso loads the icon string into the image view asynchronously, so the dialog can show
        // before the image arrives.
        PicassoProvider.getInstance(activity.getApplicationContext())
                .load(getIcon())
                .into(imgIcon);

        TextView txtInstructions = (TextView) dialogView.findViewById(R.id.txt_instructions);
        txtInstructions.setText(getInstructions());

        // Only for keyword-search offers: appends the keyword-copy note after a blank line,
        // matching the clipboard copy that openDirect performs for the same install type.
        if (installType == SearchType.COPY_KEYWORD) {
            txtInstructions.append("\n\n");
            String msgKeywordCopy = activity.getString(R.string.welnodex_keyword_copy_note);
            SpannableString spannableString = new SpannableString(msgKeywordCopy);
            int pinkColor = ResourcesCompat.getColor(activity.getResources(), R.color.welnodex_pink, null);
            // Each span runs from index 0 to the end of the note only, so the instructions set
            // earlier keep their normal style.
            spannableString.setSpan(new ForegroundColorSpan(pinkColor),
                    0, spannableString.length(), 0);
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC),
                    0, spannableString.length(), 0);
            txtInstructions.append(spannableString);
        }
        builder.setTitle(getTitle());
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.offer_proceed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDirect(activity, requestCode, appCompleteIntent);
            }
        });

        builder.create()
                .show();
    }

    /**
     * Uses the same launch-then-track sequence as open. For COPY_KEYWORD offers it also copies the
     * keyword to the clipboard and shows it in a long toast. The copy happens only after a
     * successful launch, so a failed launch leaves the clipboard as it was.
     */
    private void openDirect(Activity activity, int requestCode, PendingIntent appCompleteIntent) {
        boolean launchSuccess = AppHelper.launchOffer(activity, this, requestCode);
        if (launchSuccess) {
            markOpened();
            // start tracking
            AppTrackingService.start(activity, this, appCompleteIntent);

            if (installType == SearchType.COPY_KEYWORD) {
                AppHelper.copyToClipboard(activity.getApplicationContext(), keyword);
                // The keyword is passed as the format argument of the copied-message string.
                String copiedText = activity.getString(R.string.welnodex_keyword_copied_message, keyword);
                Toast.makeText(activity.getApplicationContext(), copiedText, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is the wire format. The Parcel constructor reads the same eighteen values in
        // exactly this order, so adding or moving one here without the same change there shifts
        // every later value.
        parcel.writeString(this.offerId);
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        parcel.writeString(this.instructions);
        parcel.writeString(this.packageName);
        parcel.writeString(this.icon);
        parcel.writeLong(this.hoursToKeep);
        parcel.writeString(this.minutesToUseValues);
        // Enums are written as their ordinal, with -1 for null. For example, the second constant
        // is written as 1, so reordering UsageType or SearchType constants changes what a stored
        // ordinal means.
        parcel.writeInt(this.usageType == null ? -1 : this.usageType.ordinal());
        parcel.writeInt(this.installType == null ? -1 : this.installType.ordinal());
        parcel.writeString(this.keyword);
        parcel.writeInt(this.points);
        parcel.writeString(this.currency);
        parcel.writeString(this.flags);
        parcel.writeString(this.url);
        parcel.writeLong(this.expirationTimestamp);
        parcel.writeLong(this.lastOpenedAt);
        parcel.writeLong(this.lastCopiedAt);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild offers from intent extras, such
     * as the one ReportOfferActivity reads.
     */
    public static final Creator<PromoteApp> CREATOR = new Creator<PromoteApp>() {
        @Override
        public PromoteApp createFromParcel(Parcel parcel) {
            return new PromoteApp(parcel);
        }

        @Override
        public PromoteApp[] newArray(int size) {
            return new PromoteApp[size];
        }
    };

    /**
     * Reads values back in writeToParcel's order.
     */
    protected PromoteApp(Parcel parcel) {
        this.offerId = parcel.readString();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.instructions = parcel.readString();
        this.packageName = parcel.readString();
        this.icon = parcel.readString();
        this.hoursToKeep = parcel.readLong();
        this.minutesToUseValues = parcel.readString();
        int tmpUsageType = parcel.readInt();
        // -1 restores null; any other value indexes values(), so an ordinal outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        this.usageType = tmpUsageType == -1 ? null : UsageType.values()[tmpUsageType];
        int tmpInstallType = parcel.readInt();
        this.installType = tmpInstallType == -1 ? null : SearchType.values()[tmpInstallType];
        this.keyword = parcel.readString();
        this.points = parcel.readInt();
        this.currency = parcel.readString();
        this.flags = parcel.readString();
        this.url = parcel.readString();
        this.expirationTimestamp = parcel.readLong();
        this.lastOpenedAt = parcel.readLong();
        this.lastCopiedAt = parcel.readLong();
    }

    public String getId() {
        return offerId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    long getHoursToKeep() {
        return hoursToKeep;
    }

    String getMinutesToUseValues() {
        return minutesToUseValues;
    }

    public UsageType getUsageType() {
        return usageType;
    }

    public SearchType getInstallType() {
        return installType;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPoints() {
        return points;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFlags() {
        return flags;
    }

    public String getUrl() {
        return url;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    /**
     * Private, so only open and openDirect stamp the open time, and only after a successful
     * launch.
     */
    private void markOpened() {
        lastOpenedAt = currentTimeSeconds();
    }

    long getLastOpenedAt() {
        return lastOpenedAt;
    }

    /**
     * Package-private, so other classes in this package record a keyword copy here.
     */
    void markCopied() {
        lastCopiedAt = currentTimeSeconds();
    }

    long getLastCopiedAt() {
        return lastCopiedAt;
    }

    /**
     * Integer division truncates; for example, 12345678 ms becomes 12345 s.
     */
    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
