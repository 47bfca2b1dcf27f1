package dk.beldelin.app.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.enums.LiveEventSubscriptionState;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.event.PostLiveEventSubscribeRequest;
import dk.beldelin.app.net.requests.event.PostLiveEventUnsubscribeRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.fontversions.RobotoSwitch;

/**
 * The site's live event (extra SiteId): its name, the pushed alert (extra Alert, optional), the
 * programme page, and a switch that subscribes this device to the event's alerts.
 */
public class EventActivity extends SiteSpecificActivity implements BeldelinNetTaskDelegate, CompoundButton.OnCheckedChangeListener {

	public TextView textViewEventName;
	public TextView textViewAlert;
	public WebView webView;
	public RobotoSwitch switchSubscribe;
	public ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event);

		textViewEventName = (TextView) findViewById(R.id.textViewEventName);
		textViewAlert = (TextView) findViewById(R.id.textViewAlert);
		webView = (WebView) findViewById(R.id.webView);
		switchSubscribe = (RobotoSwitch) findViewById(R.id.switchSubscribe);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		SiteSetting siteSetting = getSiteSetting();
		setTitle(siteSetting.siteEventName);
		textViewEventName.setText(siteSetting.siteEventName);

		// Same colour handling as the drawer's event button: "FF0000" and "#FF0000" both work.
		String eventPrimaryColor = siteSetting.siteEventPrimaryColor;
		if (!Helper.isNullOrWhitespace(eventPrimaryColor)) {
			if (!eventPrimaryColor.startsWith("#"))
				eventPrimaryColor = "#" + eventPrimaryColor;
			// A colour the parser rejects, such as "F00", leaves the default background.
			try {
				textViewEventName.setBackgroundColor(Color.parseColor(eventPrimaryColor));
			} catch (IllegalArgumentException ignore) {
			}
		}

		String alert = getIntent().getStringExtra("Alert");
		if (!Helper.isNullOrWhitespace(alert)) {
			textViewAlert.setText(alert);
			textViewAlert.setVisibility(View.VISIBLE);
		} else {
			textViewAlert.setVisibility(View.GONE);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});
		if (!Helper.isNullOrWhitespace(siteSetting.siteEventProgramUrl)) {
			webView.loadUrl(siteSetting.siteEventProgramUrl);
		} else {
			progressBar.setVisibility(View.GONE);
		}

		showSubscriptionState();

		trackScreenView("Event", siteSetting);
	}

	/**
	 * The switch shows the stored state; only Subscribed is on.
	 */
	public void showSubscriptionState() {
		LiveEventSubscriptionState state = PersistentDataController.getInstance().getSubscribedToEventState(mSiteId);
		switchSubscribe.setOnCheckedChangeListener(null);
		switchSubscribe.setChecked(state == LiveEventSubscriptionState.Subscribed);
		switchSubscribe.setOnCheckedChangeListener(this);
		switchSubscribe.setEnabled(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String deviceToken = PersistentDataController.getInstance().getGcmRegistrationId();

		// No second change until the server has answered.
		switchSubscribe.setEnabled(false);
		if (isChecked) {
			new PostLiveEventSubscribeRequest(deviceToken, mSiteId).execute(this);
		} else {
			new PostLiveEventUnsubscribeRequest(deviceToken, mSiteId).execute(this);
		}
	}

	@Override
	public void onRequestFinished(BeldelinRequest request, Object result) {
		PersistentDataController.getInstance().setSubscribedToEventState(mSiteId,
				request instanceof PostLiveEventSubscribeRequest ? LiveEventSubscriptionState.Subscribed : LiveEventSubscriptionState.Unsubscribed);
		showSubscriptionState();
	}

	@Override
	public void onRequestFailed(BeldelinRequest request, Exception exception) {
		// The stored state is unchanged, so the switch goes back to it.
		showSubscriptionState();
		handleApiException(exception);
	}
}
