/*
 * A common base for the app's fragments. It turns a BeldelinNetException into an ErrorDialog and
 * looks up per-site accounts and settings from the AccountService and SiteSettingsDataController
 * singletons. It also has helpers for strings, action bar height and the login screen. It
 * registers itself as the error dialog's listener, and its onDialogDismissed does nothing by
 * default.
 */
package dk.beldelin.app.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.ErrorDialog;
import dk.beldelin.app.exceptions.BeldelinNetException;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.ApiError;
import dk.beldelin.app.model.dto.common.SiteSetting;

public class BaseFragment extends Fragment implements ErrorDialog.ErrorDialogListener {

    // *********************************************************************
    // FIELDS
    // *********************************************************************

    public final static String TAG = BaseFragment.class.getSimpleName();

    // *********************************************************************
    // PUBLIC METHODS
    // *********************************************************************

    public void handleApiException(Exception exception) {
        // A detached fragment shows nothing. Only a BeldelinNetException gets an error dialog; other
        // exceptions produce no UI here.
        if (isDetached()) return;

        if (exception instanceof BeldelinNetException) {
            ApiError apiError = ((BeldelinNetException) exception).apiError;
            ErrorDialog errorDialog = new ErrorDialog();
            Bundle args = new Bundle();
            // putParcelable requires ApiError to be Parcelable; the dialog reads it back from its
            // arguments under the key "ApiError".
            args.putParcelable("ApiError", apiError);
            errorDialog.setArguments(args);
            // Connects the dialog back to this fragment's onDialogDismissed.
            errorDialog.listener = this;
            FragmentManager fm = getFragmentManager();
            // getFragmentManager can return null when the fragment is not attached; then no dialog
            // is shown.
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // commitAllowingStateLoss adds the dialog even after the activity has saved its
                // state, where commit would throw IllegalStateException; the dialog may then be
                // missing after a restore.
                ft.add(errorDialog, "ErrorDialog").commitAllowingStateLoss();
            }
        }
    }

    public Account getAccount(int siteId) {
        return AccountService.getInstance().getAccount(siteId);
    }

    public boolean isLoggedIn(int siteId) {
        // A site counts as logged in when AccountService returns an Account for its id.
        return getAccount(siteId) != null;
    }

    @Override
    public void onDialogDismissed(ApiError apiError) {

    }

    /**
     * Returns an empty string instead of failing when the fragment has no activity.
     */
    public String getStringSafe(int resourceId) {
        Activity activity = getActivity();
        Resources resources = null;
        if (activity != null) {
            resources = activity.getResources();
        }

        if (resources != null) {
            return resources.getString(resourceId);
        } else {
            return "";
        }
    }

    /**
     * Same fallback as above; the arguments fill the format placeholders of the string resource.
     */
    public String getStringSafe(int resourceId, Object... arguments) {
        Activity activity = getActivity();
        Resources resources = null;
        if (activity != null) {
            resources = activity.getResources();
        }

        if (resources != null) {
            return resources.getString(resourceId, arguments);
        } else {
            return "";
        }
    }

    public int getActionBarHeight() {
        ActionBar actionBar = getActionBar();
        // getHeight is 0 until the action bar has been laid out; in that case the theme's
        // actionBarSize attribute is resolved and converted to pixels.
        int actionBarHeight = actionBar.getHeight();

        if (actionBarHeight != 0)
            return actionBarHeight;

        final TypedValue typedValue = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        // Stays 0 if the attribute does not resolve.
        return actionBarHeight;
    }

    public ActionBar getActionBar() {
        // The cast throws if the host is not an AppCompatActivity.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public SiteSetting getSiteSetting(int siteId) {
        return SiteSettingsDataController.getInstance().getSiteSetting(siteId);
    }

    public void requestLoginActivity(int siteId) {
        // The site's SiteSetting must exist, because its facebookAppId is read here without a null
        // check.
        Helper.StartLoginActivity(getActivity(), siteId, getSiteSetting(siteId).facebookAppId);
    }

}
