/*
 * Main screen holding a navigation drawer and a fragment container. On first creation it shows the
 * offers, optionally auto-opening one offer type passed in the intent. Drawer items replace the
 * fragment, except help, which opens its own activity. On each resume, and whenever a fragment
 * asks via refreshState, the stored points and rank are shown as the action bar subtitle.
 */
package eu.mirinix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;

import eu.mirinix.utils.AppHelper;
import eu.mirinix.utils.PrefsManager;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

/**
 * Home: the account's points and rank, and a drawer to move between offers, rewards, balance
 * history, help and the terms.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * @param openOfferId Nullable offer (event type) to open once the offers are shown.
     */
    public static void start(Context context, String openOfferId) {
        final Intent intent = new Intent(context, HomeActivity.class);
        // A null id is stored as is and skipped later by the emptiness check in onCreate.
        intent.putExtra("extra_open_offer", openOfferId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.home_drawer_open, R.string.home_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation: after recreation the fragment manager restores the shown
        // fragment, and adding offers again would replace it.
        if (savedInstanceState == null) {
            final OffersFragment offersFragment = OffersFragment.newInstance(UserPrefs.getOffers(), UserPrefs.getTopOffer(), true);
            final String openOfferId = getIntent().getStringExtra("extra_open_offer");
            if (!TextUtils.isEmpty(openOfferId)) {
                // The auto-open type is passed only on this first offers fragment, not on ones
                // chosen later from the drawer.
                offersFragment.setAutoOpenType(openOfferId);
            }
            showFragment(offersFragment);
            navigationView.setCheckedItem(R.id.nav_offers);
        }

        AppHelper.checkForUpdate(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the restored drawer state once the activity state is
        // restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points may have changed on another screen, so they are shown again each time this one
        // returns.
        refreshState();
    }

    /**
     * Shows the stored points and rank under the title.
     */
    @Override
    public void refreshState() {
        if (getSupportActionBar() != null) {
            // Rank is read straight from preferences under "rank", and 0 is shown when it was
            // never stored.
            final int rank = PrefsManager.getInstance().getPrefs().getInt("rank", 0);
            getSupportActionBar().setSubtitle(getString(R.string.home_points_rank, UserPrefs.getPoints(), getString(R.string.points), rank));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; other items go to the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        final int id = item.getItemId();
        if (id == R.id.nav_offers) {
            showFragment(OffersFragment.newInstance(UserPrefs.getOffers(), UserPrefs.getTopOffer(), false));
        } else if (id == R.id.nav_rewards) {
            showFragment(RewardsFragment.newInstance(true));
        } else if (id == R.id.nav_balance_history) {
            showFragment(BalanceHistoryFragment.newInstance());
        } else if (id == R.id.nav_help) {
            startActivity(new Intent(this, HelpActivity.class));
            // Returning false leaves the help item unchecked in the drawer, since the current
            // fragment stays.
            return false;
        } else if (id == R.id.nav_terms) {
            showFragment(TosAndPpFragment.newInstance());
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Back never leaves directly: an open drawer closes first, otherwise the exit dialog
            // decides.
            AppHelper.showExitDialog(this);
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, fragment)
                .commit();
    }
}
