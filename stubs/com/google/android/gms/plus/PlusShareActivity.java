// Stand-in for the Google+ share screen: the post counts as shared at once; it returns RESULT_OK.
package com.google.android.gms.plus;

import android.app.Activity;
import android.os.Bundle;

public class PlusShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
