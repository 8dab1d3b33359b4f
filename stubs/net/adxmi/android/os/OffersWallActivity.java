// Stand-in for Adxmi's offer wall screen: no wall server here; it opens, counts as done and returns RESULT_OK.
package net.adxmi.android.os;

import android.app.Activity;
import android.os.Bundle;

public class OffersWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
