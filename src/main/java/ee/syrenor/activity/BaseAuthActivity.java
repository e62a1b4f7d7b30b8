package ee.syrenor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.service.DownloaderService;
import ee.syrenor.util.LanguageManager;
import ee.syrenor.util.PrefsHelper;

import java.util.ArrayList;

/**
 * Base of the app's screens: the toolbar with its cart and search actions, the storage permission
 * for e-book downloads, and the reaction to a session the server no longer accepts.
 */
public class BaseAuthActivity extends AppCompatActivity {

    private static final int REQUEST_STORAGE_PERMISSIONS = 701;

    protected Logger logger = Logger.getLogger(this);

    protected Toolbar toolbar;

    /**
     * Downloads waiting for the storage permission.
     */
    private ArrayList<DownloaderService.DownloadOrder> pendingDownloads;

    /**
     * Registered on the event bus while the screen is resumed (the bus finds only the methods the
     * registered class itself declares, so the base listens through this object).
     */
    private final Object sessionListener = new Object() {
        @com.squareup.otto.Subscribe
        public void onRequestFailed(ErrorResponse response) {
            // A 401 while logged in means the server dropped the session.
            if (response.isHTTP401Error() && getDataHolder().isLoggedIn2() && !onSessionInvalidated()) {
                LoginActivity.start(BaseAuthActivity.this, 0, 1, Integer.MIN_VALUE, true);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // Every screen is shown in the language the user picked.
        super.attachBaseContext(LanguageManager.applyUserLanguage(base, PrefsHelper.hasLanguage(base)));
    }

    public static void triggerCrash() {
        throw new RuntimeException("Crash triggered on purpose");
    }

    public SessionManager getDataHolder() {
        return SessionManager.getInstance(this);
    }

    public Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    protected void setupToolbar(String title, boolean showHomeAsUp) {
        setToolbarTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
        if (getNavigationIcon() != 0) {
            getToolbar().setNavigationIcon(getNavigationIcon());
        }
    }

    /**
     * Makes the current toolbar the action bar (so its navigation icon reports home) and sets its
     * title.
     */
    protected void setToolbarTitle(String title) {
        setSupportActionBar(getToolbar());
        getSupportActionBar().setTitle(title);
    }

    /**
     * A drawable for the toolbar's navigation icon, or 0 for the default up arrow.
     */
    protected int getNavigationIcon() {
        return 0;
    }

    /**
     * Whether the toolbar shows the shopping cart action.
     */
    protected boolean hasShoppingCart() {
        return false;
    }

    /**
     * Called when the server no longer accepts the session. Returns true when the screen handled it
     * itself; otherwise the login screen is opened, telling that the session expired.
     */
    public boolean onSessionInvalidated() {
        return false;
    }

    /**
     * A screen opened from a notification may return to the main screen instead of closing on
     * back. Returns true when it did.
     */
    protected boolean returnToMainIfNotified() {
        return false;
    }

    /**
     * Opens a page of the main screen (see MainActivity's page ids).
     */
    public void openSection(int pageId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ee.syrenor.PAGE_ID", pageId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the storage permission; when download is true the orders are downloaded once it is
     * granted.
     */
    public void askPermissions(boolean download, @Nullable ArrayList<DownloaderService.DownloadOrder> orders) {
        pendingDownloads = download ? orders : null;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);
    }

    public void downloadEBooks(ArrayList<DownloaderService.DownloadOrder> orders) {
        if (!hasPermissions()) {
            askPermissions(true, orders);
            return;
        }
        for (DownloaderService.DownloadOrder order : orders) {
            DownloaderService.startDownload(this, order);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSIONS && hasPermissions() && pendingDownloads != null) {
            downloadEBooks(pendingDownloads);
        }
        pendingDownloads = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cart = menu.findItem(R.id.menu_shopping_cart);
        if (cart != null) {
            cart.setVisible(hasShoppingCart());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_shopping_cart) {
            openSection(1);
            return true;
        } else if (item.getItemId() == R.id.menu_search) {
            SearchActivity.start(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (returnToMainIfNotified()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.getInstance(this).addListener(sessionListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionManager.getInstance(this).removeListener(sessionListener);
    }
}
