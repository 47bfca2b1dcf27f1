/*
 * Composes and sends a private message. The recipient comes from the intent or from
 * PickFriendDialog through onFriendPicked. A reply uses the replied message's sender, prefixes its
 * subject and quotes it in the body; a "Recipient" extra presets the recipient only. The send menu
 * action validates subject, body and recipient, then posts PostPrivateMessageRequest with this
 * activity as delegate. setWorking hides the form behind a progress bar until the request finishes
 * (toast, then close) or fails (form shown again).
 */
package dk.beldelin.app.activities.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.SiteSpecificActivity;
import dk.beldelin.app.dialogs.PickFriendDialog;
import dk.beldelin.app.dialogs.ValidationErrorDialog;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.vip.PrivateMessage;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostPrivateMessageRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.AsyncImageView;

import java.util.ArrayList;

public class SendPrivateMessageActivity
		extends SiteSpecificActivity
		implements BeldelinNetTaskDelegate<String>, View.OnClickListener, PickFriendDialog.PickFriendDialogListener
{
	/**
	 * Looks up the views once. It must be built after setContentView, or the lookups find nothing.
	 */
	public class ViewHolder
	{
		public View        content;
		public ProgressBar progressBar;

		public AsyncImageView      imageViewUser;
		public Button              buttonNickname;
		public EditText            editTextSubject;
		public EditText            editTextBody;

		public ViewHolder(Activity in_activity)
		{
			imageViewUser   = (AsyncImageView) in_activity.findViewById(R.id.imageViewUser);
			buttonNickname  = (Button) in_activity.findViewById(R.id.buttonNickname);
			editTextSubject = (EditText) in_activity.findViewById(R.id.editTextSubject);
			editTextBody    = (EditText) in_activity.findViewById(R.id.editTextBody);
			progressBar     = (ProgressBar) in_activity.findViewById(R.id.progressBar);
			content         = in_activity.findViewById(R.id.content);
		}
	}

	public ViewHolder       viewHolder;
	/**
	 * Blocks a second send while a request is pending; set and cleared through setWorking.
	 */
	public boolean          isWorking;

	/**
	 * A reply to the message: its sender becomes the recipient and it is quoted.
	 */
	public static Intent getSendPrivateMessageIntent(Context context, PrivateMessage inReplyToPrivateMessage, int siteId)
	{
		Intent intent = new Intent(context, SendPrivateMessageActivity.class);
		intent.putExtra("SiteId", siteId);
		intent.putExtra("InReplyToPrivateMessage", inReplyToPrivateMessage);
		return intent;
	}

	public PrivateMessage   inReplyToPrivateMessage;
	public User             toUser;

	@Override
	public void onCreate(final Bundle in_savedInstanceState)
	{
		super.onCreate(in_savedInstanceState);

		setContentView(R.layout.activity_privatemessage_add);

		setTitle(getString(R.string.title_activity_privatemessage_send));

		viewHolder = new ViewHolder(this);

		// A reply takes precedence over a "Recipient" extra when both are present.
		if (getIntent().hasExtra("InReplyToPrivateMessage"))
		{
			inReplyToPrivateMessage = getIntent().getParcelableExtra("InReplyToPrivateMessage");

			viewHolder.editTextSubject.setText(String.format("SV: %s", inReplyToPrivateMessage.subject));

			String recipient = String.format("Fra: %s\n", inReplyToPrivateMessage.fromUser.nickname);
			String created   = String.format("Sendt: %s\n", DateHelper.getDateFromTimestamp(inReplyToPrivateMessage.created));
			String subject   = String.format("Emne: %s\n\n%s", inReplyToPrivateMessage.subject, inReplyToPrivateMessage.body);
			// The quote block reads "Fra: nick", "Sendt: date", "Emne: subject", a blank line,
			// then the old body. The leading blank lines keep the new text above it.
			viewHolder.editTextBody.setText("\n\n\n--------- Forrige besked ---------\n" + recipient + created + subject);

			// With a preset recipient, no click listeners are attached, so the recipient cannot be
			// changed.
			onFriendPicked(inReplyToPrivateMessage.fromUser);
		}
		else if (getIntent().hasExtra("Recipient"))
		{
			onFriendPicked((User) getIntent().getParcelableExtra("Recipient"));
		}
		else
		{
			viewHolder.buttonNickname.setText("Til: V\u00e6lg modtager");
			viewHolder.buttonNickname.setOnClickListener(this);
			viewHolder.imageViewUser.setOnClickListener(this);
			viewHolder.imageViewUser.setRoundImage(R.drawable.nophotoprofile);
		}

		trackScreenView("Skriv besked", getSiteSetting());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.privatemessageadd, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_send)
		{
			// Every check runs before the dialog is shown, so all missing items are listed
			// together rather than one at a time.
			boolean success = viewHolder != null;
			final ArrayList<String> validationErrors = new ArrayList<>();

			if (viewHolder != null)
			{
				final String subject = viewHolder.editTextSubject.getText().toString();
				final String body    = viewHolder.editTextBody.getText().toString();

				if (Helper.isNullOrWhitespace(subject))
				{
					success = false;
					validationErrors.add(getString(R.string.validation_subject_missing));
				}
				if (Helper.isNullOrWhitespace(body))
				{
					success = false;
					validationErrors.add(getString(R.string.validation_body_missing));
				}

				if (toUser == null)
				{
					success = false;
					validationErrors.add(getString(R.string.validation_recipient_missing));
				}

				if (!success)
				{
					ValidationErrorDialog.newInstance(validationErrors).show(getSupportFragmentManager(), "ValidationError");
				}
			}

			// Validation still runs while working, but a pending request stops a duplicate post.
			if (success && !isWorking)
			{
				final String subject = viewHolder.editTextSubject.getText().toString();
				final String body    = viewHolder.editTextBody.getText().toString();

				// Sends the replied message's id when replying, 0 otherwise.
				new PostPrivateMessageRequest(getAccount(getSiteId()), getSiteId(), toUser, subject, body, true, (inReplyToPrivateMessage != null) ? inReplyToPrivateMessage.id : 0)
						.execute(this);

				setWorking(true);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestFinished(final BeldelinRequest in_request, String in_result)
	{
		onRequestFinished();
	}

	@Override
	public void onRequestFailed(final BeldelinRequest in_request, final Exception in_exception)
	{
		handleApiException(in_exception);
		setWorking(false);
	}

	@Override
	public void onClick(View in_view)
	{
		// These listeners are attached only when no recipient was preset in onCreate.
		if ((in_view == viewHolder.buttonNickname) || (in_view == viewHolder.imageViewUser))
		{
			final PickFriendDialog dialog = new PickFriendDialog();
			final Bundle bundle = new Bundle();
			bundle.putInt("SiteId", mSiteId);
			dialog.setArguments(bundle);
			dialog.show(getSupportFragmentManager(), "PickFriend");
		}
	}

	@Override
	public void onFriendPicked(User in_user)
	{
		toUser = in_user;
		viewHolder.imageViewUser.setRoundImage(toUser.pictureUrl);
		viewHolder.buttonNickname.setText(String.format("Til: %s", toUser.nickname));

		// Focus goes to the subject when it is empty, as for a new message. Otherwise it goes to
		// the body, as for a reply with its prefilled subject.
		if (Helper.isNullOrWhitespace(viewHolder.editTextSubject.getText().toString()))
		{
			viewHolder.editTextSubject.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					viewHolder.editTextSubject.requestFocus();
					Helper.requestFocusAndShowKeyboard(SendPrivateMessageActivity.this, viewHolder.editTextSubject);
				}
			}, 100);
		}
		else
		{
			viewHolder.editTextBody.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					viewHolder.editTextBody.requestFocus();
					Helper.requestFocusAndShowKeyboard(SendPrivateMessageActivity.this, viewHolder.editTextBody);
				}
			}, 100);
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	/**
	 * Success path shared with the delegate callback: shows a toast, then closes the screen.
	 */
	public void onRequestFinished()
	{
		Toast.makeText(this, "Besked sendt!", Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Toggles between the form and the progress bar, and always hides the keyboard.
	 */
	public final void setWorking(boolean in_isWorking)
	{
		isWorking = in_isWorking;
		viewHolder.content.setVisibility(isWorking ? View.GONE : View.VISIBLE);
		viewHolder.progressBar.setVisibility(isWorking ? View.VISIBLE : View.GONE);

		Helper.dismissKeyboard(this);
	}
}
