/*
 * Shows one private message: onCreate sends a GetPrivateMessageRequest for mItemId on mSiteId. The
 * reply fills in the sender's picture, nickname, date, subject and body, reveals the content and
 * hides the progress bar. The loaded message is kept in privateMessage, and both the reply menu
 * item and the sender tap check it for null, so neither acts before the reply. Loading also
 * removes the stored notification for that message and refreshes the notification counts.
 */
package dk.beldelin.app.activities.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.add.SendPrivateMessageActivity;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.vip.PrivateMessage;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.GetPrivateMessageRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.AsyncImageView;

public class PrivateMessageVipActivity extends VipActivity implements BeldelinNetTaskDelegate, View.OnClickListener {
	public ViewHolder viewHolder;
	public PrivateMessage privateMessage;

	/**
	 * Looks every view up in the activity, so it must be built after setContentView.
	 */
	public class ViewHolder {
		public ViewHolder(Activity activity) {
			progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
			content = activity.findViewById(R.id.content);
			senderContainer = activity.findViewById(R.id.senderContainer);
			imageViewUser = (AsyncImageView) activity.findViewById(R.id.imageViewUser);
			textViewNickname = (TextView) activity.findViewById(R.id.textViewNickname);
			textViewDate = (TextView) activity.findViewById(R.id.textViewDate);
			textViewHeadline = (TextView) activity.findViewById(R.id.textViewHeadline);
			textViewBody = (TextView) activity.findViewById(R.id.textViewBody);
		}

		public ProgressBar progressBar;
		public TextView textViewNickname;
		public TextView textViewHeadline;
		public TextView textViewBody;
		public TextView textViewDate;
		public AsyncImageView imageViewUser;
		public View content;
		public View senderContainer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_privatemessage_vip);
		viewHolder = new ViewHolder(this);

		// Sends the same request as requestItem, built directly here.
		new GetPrivateMessageRequest(getAccount(mSiteId), mItemId, mSiteId).execute(this);
		trackScreenView("BeskedVip", getSiteSetting());
	}

	@Override
	public void requestItem() {
		new GetPrivateMessageRequest(getAccount(mSiteId), mItemId, mSiteId).execute(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.privatemessagevip, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The reply item is consumed with true even when no message has loaded yet, so the press
		// then does nothing.
		if (item.getItemId() == R.id.action_reply) {
			if (privateMessage != null) {
				Intent intent = SendPrivateMessageActivity.getSendPrivateMessageIntent(PrivateMessageVipActivity.this, privateMessage, mSiteId);
				startActivity(intent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestFinished(BeldelinRequest request, Object returnedData) {
		onRequestFinished((PrivateMessage) returnedData);
	}

	public void onRequestFinished(PrivateMessage privateMessage) {
		this.privateMessage = privateMessage;
		viewHolder.imageViewUser.setRoundImage(privateMessage.fromUser.pictureUrl);

		viewHolder.textViewNickname.setText(privateMessage.fromUser.nickname);
		viewHolder.textViewHeadline.setText(privateMessage.subject);
		viewHolder.textViewDate.setText(DateHelper.getDateFromTimestamp(privateMessage.created));
		viewHolder.textViewBody.setText(privateMessage.body);
		setTitle(privateMessage.subject);

		// Content is shown and the progress bar hidden only here; onRequestFailed in this class
		// touches neither view.
		viewHolder.content.setVisibility(View.VISIBLE);
		viewHolder.progressBar.setVisibility(View.GONE);

		// Removes the notification stored for this message id on this site;
		// updateNotificationCounts runs after it.
		NotificationController.getInstance().removeRecievedPrivateMessage(privateMessage.id, mSiteId);

		// The sender tap is hooked up only once a message exists, and onClick still checks for
		// null.
		viewHolder.senderContainer.setOnClickListener(this);
		updateNotificationCounts();
	}

	@Override
	public void onRequestFailed(BeldelinRequest request, Exception exception) {
		handleApiException(exception);
	}

	@Override
	public void onClick(View view) {
		if (privateMessage != null) {
			Helper.StartUserVipActivity(this, privateMessage.fromUser.id, mSiteId);
		}
	}
}
