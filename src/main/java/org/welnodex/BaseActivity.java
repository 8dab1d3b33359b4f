package org.welnodex;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the library's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
