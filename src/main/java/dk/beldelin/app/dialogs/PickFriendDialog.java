/*
 * Lets the user pick one followed user for the site given by the SiteId argument. onCreateDialog
 * shows a spinner and starts a follows request with this fragment as its delegate.
 * onRequestFinished or onRequestFailed later updates the views: it fills the list, shows the empty
 * text, or shows a toast. Tapping a row closes the dialog and passes the user at that position to
 * the host activity, which must implement the listener interface.
 */
package dk.beldelin.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.FriendsAdapter;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.GetFollowsRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.util.List;

public class PickFriendDialog extends DialogFragment implements BeldelinNetTaskDelegate, AdapterView.OnItemClickListener {

	public ViewHolder viewHolder;

	public FriendsAdapter adapter;

	public int siteId;

	public PickFriendDialog() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Starting building dialog
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Getting layout
		View dialogContent = inflater.inflate(R.layout.dialog_fragment_pick_friend, null);

		// Configuring view holder
		viewHolder = new ViewHolder(dialogContent);

		alertDialogBuilder.setView(dialogContent);
		viewHolder.progressSpinner.setVisibility(View.VISIBLE);

		// Fetching followed users
		siteId = getArguments().getInt("SiteId");

		GetFollowsRequest followsRequest = new GetFollowsRequest(AccountService.getInstance().getAccount(siteId), siteId);
		// The request starts while the dialog is still being built. Its callbacks use viewHolder,
		// which has already been assigned above.
		followsRequest.execute(this);

		return alertDialogBuilder.create();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The host is fetched before dismiss, so it is already held if the fragment detaches after
		// being dismissed.
		PickFriendDialogListener activity = (PickFriendDialogListener) getActivity();

		dismiss();

		// The position indexes directly into the adapter's friends list, so the rows and the list
		// entries must stay in the same order.
		activity.onFriendPicked(adapter.friends.get(position));

	}

	@Override
	public void onRequestFailed(BeldelinRequest request, Exception exception) {

		// The spinner stops and the failure is told, as the lists tell theirs.
		if(getActivity() != null) {
			viewHolder.progressSpinner.setVisibility(View.INVISIBLE);
			Toast.makeText(getActivity(), "Der skete en uventet fejl, prøv igen.", Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(BeldelinRequest request, Object result) {

		// The unchecked cast accepts any List, but a result that is not a list throws
		// ClassCastException here.
		List<User> users = (List<User>) result;

		Activity activity = getActivity();

		// Views are updated only while the fragment is attached. A response that arrives after the
		// host is gone is ignored.
		if(activity != null) {

			// Hiding progress spinner
			viewHolder.progressSpinner.setVisibility(View.INVISIBLE);

			// If no friends found then we'll inform the user
			if(users.isEmpty()) {
				viewHolder.textNoFriends.setVisibility(View.VISIBLE);
			} else {

				// Creating adapter
				adapter = new FriendsAdapter(users, activity.getLayoutInflater());

				// Showing list
				viewHolder.listView.setAdapter(adapter);
				viewHolder.listView.setOnItemClickListener(this);

			}

		}

	}

	public interface PickFriendDialogListener {
		void onFriendPicked(User user);
	}

	public class ViewHolder {

		public ProgressBar progressSpinner;

		public ListView listView;

		public TextView textNoFriends;

		public ViewHolder(View view) {

			progressSpinner = (ProgressBar) view.findViewById(R.id.progressSpinner);
			listView = (ListView) view.findViewById(R.id.listView);
			textNoFriends = (TextView) view.findViewById(R.id.textNoFriends);

		}

	}

}
