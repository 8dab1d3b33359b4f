// Stand-in for Google+ sharing: no Google+ app here; the built Intent opens PlusShareActivity, which shares at once and returns RESULT_OK.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    public static class Builder {
        private final Intent intent;

        public Builder(Activity activity) {
            intent = new Intent(activity, PlusShareActivity.class);
            intent.setAction(Intent.ACTION_SEND);
        }

        /** MIME type of the shared content. */
        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        /** Text of the post. */
        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        /** Link shared with the post. */
        public Builder setContentUrl(Uri contentUrl) {
            intent.putExtra(Intent.EXTRA_STREAM, contentUrl);
            return this;
        }

        /** The Intent to start for a result. */
        public Intent getIntent() {
            return intent;
        }
    }
}
