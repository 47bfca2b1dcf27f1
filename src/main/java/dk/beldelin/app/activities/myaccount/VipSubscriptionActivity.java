/*
 * Shows a page of the current site in a WebView: the vipaktivering page in buy mode, otherwise the
 * minkonto/vipabonnement page, each opened with the current account's token as a query parameter.
 * JavaScript in the page can call back into the activity through the object registered as
 * "Android". A reported purchase logs a Firebase payments event, sets the account's status to 2,
 * passes the account to PersistentDataController.updateAccount and, in buy mode, returns RESULT_OK
 * and finishes. The WebView's state is saved and restored with the activity, so the page is loaded
 * only on a fresh start.
 */
package dk.beldelin.app.activities.myaccount;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.SiteSpecificActivity;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.model.dto.common.Account;

public class VipSubscriptionActivity extends SiteSpecificActivity {

    public ProgressBar mSpinner;
    public WebView mWebView;
    /**
     * True when the intent extra "BuyMode" is set. It selects the title, the URL load() opens and
     * whether a reported purchase closes the activity.
     */
    public boolean mBuyMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyvipsubscription);
        
        mBuyMode = getIntent().getBooleanExtra("BuyMode", false);

        if (mBuyMode) {
            setTitle(R.string.title_activity_buyvipsubscription);
        } else {
            setTitle(R.string.title_activity_vipsubscription);
        }

        mWebView = (WebView) findViewById(R.id.webView);

        mSpinner = (ProgressBar) findViewById(R.id.spinner);

        String userAgent = mWebView.getSettings().getUserAgentString();
        // Keeps the default user agent and appends " BeldelinAndroid", so every request from this
        // WebView carries that suffix.
        userAgent = userAgent + " BeldelinAndroid";
        mWebView.getSettings().setUserAgentString(userAgent);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner when any page finishes loading, including later navigations.
                // Nothing in this class shows it again.
                mSpinner.setVisibility(View.INVISIBLE);
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity to page JavaScript as "Android". Only methods annotated with
        // @JavascriptInterface, such as vipPurchaseWasSuccessful, can be called from the page.
        mWebView.addJavascriptInterface(this, "Android");

        // Only load it once (prevent restoring webview)
        if (savedInstanceState == null) {
            load();
        }

        trackScreenView(getTitle().toString(), getSiteSetting());
    }

    private void load() {
        // Removes all stored WebView cookies before loading, so no cookie left from an earlier
        // page or account is sent with this request.
        CookieManager.getInstance().removeAllCookie();

        if (mBuyMode) {
            // Both URLs use the current site's address as host and the current account's token. A
            // null account from getAccount would throw here.
            mWebView.loadUrl(String.format("https://%s/vipaktivering?token=%s",
                    getSiteSetting().siteAddress,
                    getAccount(getSiteId()).token));
        } else {
            mWebView.loadUrl(String.format("https://%s/minkonto/vipabonnement?token=%s",
                    getSiteSetting().siteAddress,
                    getAccount(getSiteId()).token));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the WebView's pages and history from the bundle written in
        // onSaveInstanceState, in place of the load() that onCreate skips on recreation.
        mWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    /**
     * Android calls JavaScript interface methods on a WebView background thread, not the main
     * thread. This one logs a "payments" event whose action is "buyvip", with the label and with
     * the price sent as a string.
     */
    @JavascriptInterface
    public void vipPurchaseWasSuccessful(int transactionId, int price, String label, int operatorId, String country) {

        BeldelinApplication app = getApp();
        getSiteSetting();
        FirebaseAnalytics mFirebaseAnalytics = app.mFirebaseAnalytics;
        Bundle bundle = new Bundle();
        bundle.putString("action", "buyvip");
        bundle.putString("label", label);
        bundle.putString("price", String.valueOf(price));
        mFirebaseAnalytics.logEvent("payments", bundle);

        Account currentAccount = getAccount(getSiteId());
        // Marks the account with status 2 and hands it to PersistentDataController.updateAccount.
        currentAccount.status = 2;
        AccountService.getInstance();
        PersistentDataController.getInstance().updateAccount(currentAccount);

        // Only buy mode reports RESULT_OK to the caller and closes; in subscription mode the page
        // stays open.
        if (mBuyMode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
