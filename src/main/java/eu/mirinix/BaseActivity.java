/*
 * Binds ButterKnife views in both setContentView overloads and unbinds them in onDestroy.
 * refreshState is empty here, so screens that show points override it.
 */
package eu.mirinix;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: binds the annotated views once the content is set; screens that show
 * the stored account refresh it in refreshState.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding happens right after the layout is set, so annotated fields can be used from then
        // on in onCreate.
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    /**
     * Shows the stored account state (points, rank) again; screens that show it override this.
     */
    public void refreshState() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
