/*
 * Base for the app's activities. It turns API failures into an ErrorDialog, reads accounts and
 * site settings from the AccountService and SiteSettingsDataController singletons, and forwards
 * screen views and events to TrackingHelper. It also passes two system callbacks on to other parts
 * of the app. A permission result is published by request code through PermissionsHelper, and only
 * when the whole request succeeded. Activity results that belong to an InputDialog are found a
 * home by searching the fragment tree, because the dialog can sit inside a child fragment manager.
 */
package dk.beldelin.app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.ErrorDialog;
import dk.beldelin.app.dialogs.InputDialog;
import dk.beldelin.app.exceptions.BeldelinNetException;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.PermissionsHelper;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.ApiError;
import dk.beldelin.app.model.dto.common.SiteSetting;

/**
 * Base of the app's screens: the activity counterpart of fragments.BaseFragment.
 */
public class BaseFragmentActivity extends AppCompatActivity implements ErrorDialog.ErrorDialogListener {

    public static final String[] REQUIRED_CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Shows a BeldelinNetException's ApiError in an ErrorDialog and returns true; any other
     * exception is left to the caller (false).
     */
    public boolean handleApiException(Exception exception) {
        // Only BeldelinNetException carries an ApiError, so every other exception, null included,
        // is left to the caller to report.
        if (!(exception instanceof BeldelinNetException)) return false;

        ApiError apiError = ((BeldelinNetException) exception).apiError;
        ErrorDialog errorDialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putParcelable("ApiError", apiError);
        errorDialog.setArguments(args);
        // With this activity as listener, a dismissal reaches onDialogDismissed below, which
        // subclasses can override to react.
        errorDialog.listener = this;
        // commitAllowingStateLoss lets the dialog be shown even when a request finishes after the
        // activity has saved its state, where a plain commit would throw. The dialog may then be
        // missing after the activity is restored.
        getSupportFragmentManager().beginTransaction().add(errorDialog, "ErrorDialog").commitAllowingStateLoss();
        return true;
    }

    /**
     * Does nothing here, so by default dismissing an error dialog just closes it.
     */
    @Override
    public void onDialogDismissed(ApiError apiError) {

    }

    public Account getAccount(int siteId) {
        return AccountService.getInstance().getAccount(siteId);
    }

    /**
     * True exactly when AccountService holds an account for this site id.
     */
    public boolean isLoggedIn(int siteId) {
        return getAccount(siteId) != null;
    }

    public SiteSetting getSiteSetting(int siteId) {
        return SiteSettingsDataController.getInstance().getSiteSetting(siteId);
    }

    public void requestLoginActivity(int siteId) {
        Helper.StartLoginActivity(this, siteId, getSiteSetting(siteId).facebookAppId);
    }

    /**
     * The SiteSetting is not sent along.
     */
    public void trackScreenView(String screenName, SiteSetting siteSetting) {
        TrackingHelper.trackScreenView(getApp(), this, screenName);
    }

    public void trackEvent(String category, String action, String label) {
        TrackingHelper.trackEvent(getApp(), category, action, label);
    }

    /**
     * Back to the streams: the screens above MainActivity are cleared without their finish().
     */
    public void goToStream() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP an existing MainActivity is brought to the front and the activities above
        // it are removed. SINGLE_TOP then hands the intent to that same instance instead of
        // creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void updateNotificationCounts() {
        NotificationController.getInstance().updateNotificationCounts();
    }

    public BeldelinApplication getApp() {
        return (BeldelinApplication) getApplication();
    }

    /**
     * Tells the waiting screens (PermissionsHelper.grantedPermissions) that every permission of
     * the request was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means the request was interrupted, so nothing is published.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            // A single denied permission drops the whole request, so listeners never see a partial
            // grant.
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        // The request code is the only value emitted, so listeners tell their own requests apart
        // by it.
        PermissionsHelper.getInstance().grantedPermissions.onNext(requestCode);
    }

    /**
     * An InputDialog starts the picker (3) and the camera (4) from this activity, so their results
     * are handed on to the open dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3 || requestCode == 4) {
            InputDialog inputDialog = findInputDialog(getSupportFragmentManager());
            if (inputDialog != null) {
                inputDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private static InputDialog findInputDialog(FragmentManager fragmentManager) {
        // Searches depth-first and returns the first InputDialog found, so with two open dialogs
        // the one listed first wins. A null entry fails the instanceof test and is skipped, and
        // only fragments that are added are searched for children.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof InputDialog) return (InputDialog) fragment;
            if (fragment != null && fragment.isAdded()) {
                InputDialog inputDialog = findInputDialog(fragment.getChildFragmentManager());
                if (inputDialog != null) return inputDialog;
            }
        }
        return null;
    }
}
