/*
 * Shows owner-only controls for an item. onDataReady reveals the view only when the signed-in
 * account for mSiteId owns the item. For classifieds it also sets the two button labels and a
 * status line from the classified state, and stores that state as the right button's tag. onClick
 * reads the tag back to choose between extending, activating or deactivating through a network
 * request, while the left button opens the matching edit screen for the object type. On success
 * each of the three delegates shows a confirmation dialog, copies the new state from the response
 * into mData and passes it back through setData; failures go to handleApiException.
 */
package dk.beldelin.app.fragments.vip;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.dialogs.AlertDialog;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.ClassifiedExtendResponse;
import dk.beldelin.app.model.local.ui.OwnerInformation;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostToggleClassifiedActiveRequest;
import dk.beldelin.app.net.requests.add.PostExtendClassifiedRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

/**
 * Only visible if the owner is viewing it.
 */
public class VipEditFragment extends BaseVipFragment implements View.OnClickListener {

	/**
	 * Filled in onCreateView; onClick and onDataReady both dereference it, so they rely on
	 * onCreateView having run first.
	 */
	public ViewHolder mViewHolder;

	/**
	 * Caches the views of fragment_vip_edit; container is the root itself, so showing it shows the
	 * whole fragment view.
	 */
	public class ViewHolder {
		public Button buttonLeft;
		public Button buttonRight;
		public TextView textViewStatus;
		public View container;

		public ViewHolder(View root) {
			this.buttonLeft = (Button) root.findViewById(R.id.buttonLeft);
			this.buttonRight = (Button) root.findViewById(R.id.buttonRight);
			this.textViewStatus = (TextView) root.findViewById(R.id.textViewStatus);
			this.container = root;
		}
	}

	@Override
	public void onClick(View view) {
		// mData is taken to be an OwnerInformation; both buttons act on its itemId.
		OwnerInformation vip = (OwnerInformation) this.mData;
		if (view == mViewHolder.buttonLeft) {
			// Object types: 1 gallery, 2 forum topic, 3 classified, 4 video, 5 photo album
			switch (vip.objectType.type) {
			case 3:
				// The last argument is true only for an expired classified, which matches the
				// edit-and-resubmit label that onDataReady gives the left button in that state.
				Helper.StartAddClassifiedActivity(getActivity(), vip.itemId, this.mSiteId,
						vip.classifiedState.state == 4);
				break;
			case 1:
				Helper.StartAddGalleryActivity(getActivity(), vip.itemId, this.mSiteId);
				break;
			case 2:
				Helper.StartAddForumTopicActivity(getActivity(), vip.itemId, this.mSiteId);
				break;
			case 4:
				Helper.StartAddVideoActivity(getActivity(), vip.itemId, this.mSiteId);
				break;
			case 5:
				Helper.StartAddPhotoAlbumActivity(getActivity(), vip.itemId, this.mSiteId);
				break;
			}
		} else if (view == mViewHolder.buttonRight) {
			// Without an account for this site the click does nothing.
			Account account = getAccount(this.mSiteId);
			if (account != null) {
				// Classified states: 2 active, 3 inactive, 4 expired
				int stateValue = (Integer) view.getTag();
				switch (stateValue) {
				case 4:
					// Expired: extend the classified; the result arrives in
					// postExtendClassifiedRequest.
					new PostExtendClassifiedRequest(account, vip.itemId, this.mSiteId).execute(this.postExtendClassifiedRequest);
					break;
				case 3:
					// Inactive: pass true to activate it; the result arrives in
					// postActivateClassified.
					new PostToggleClassifiedActiveRequest(vip.itemId, this.mSiteId, true, account).execute(this.postActivateClassified);
					break;
				case 2:
					// Active: pass false to deactivate, so a tag of 2 ends in
					// postDeactivateClassified showing the now-inactive dialog.
					new PostToggleClassifiedActiveRequest(vip.itemId, this.mSiteId, false, account).execute(this.postDeactivateClassified);
					break;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_vip_edit, container, false);
		this.mViewHolder = new ViewHolder(view);
		// Both buttons share this fragment as listener, and onClick tells them apart by reference.
		this.mViewHolder.buttonLeft.setOnClickListener(this);
		this.mViewHolder.buttonRight.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDataReady(Object data) {
		OwnerInformation vip = (OwnerInformation) data;
		Account account = getAccount(this.mSiteId);
		// We can only edit items we own
		if (account != null && vip.ownerUserId == account.userId) {
			this.mViewHolder.container.setVisibility(View.VISIBLE);
			// Only classifieds get the right button, its state tag and the status text; other
			// types show the container with the buttons as laid out.
			if (vip.objectType.type == 3) {
				this.mViewHolder.buttonRight.setVisibility(View.VISIBLE);
				this.mViewHolder.buttonRight.setTag(vip.classifiedState.state);
				this.mViewHolder.textViewStatus.setVisibility(View.VISIBLE);
				// A state other than 2, 3 or 4 leaves both buttons with their layout text, though
				// the right button was already made visible above.
				switch (vip.classifiedState.state) {
				case 3:
					// An inactive item offers only reactivation, so the left edit button is
					// removed.
					this.mViewHolder.buttonLeft.setVisibility(View.GONE);
					this.mViewHolder.buttonRight.setVisibility(View.VISIBLE);
					this.mViewHolder.buttonRight.setText(getString(R.string.vip_reactivate_classified_button));
					this.mViewHolder.textViewStatus.setText(R.string.vip_classified_inactive);
					break;
				case 2:
					this.mViewHolder.buttonLeft.setVisibility(View.VISIBLE);
					this.mViewHolder.buttonRight.setVisibility(View.VISIBLE);
					this.mViewHolder.buttonLeft.setText(getString(R.string.vip_edit_classified_button));
					this.mViewHolder.buttonRight.setText(getString(R.string.vip_deactivate_classified_button));
					// expiresIn selects the singular or plural text and is inserted into it: 1
					// gives the singular form, 5 the plural.
					if (vip.expiresIn == 1) {
						this.mViewHolder.textViewStatus.setText(getString(R.string.vip_classified_active_singular, vip.expiresIn));
					} else {
						this.mViewHolder.textViewStatus.setText(getString(R.string.vip_classified_active_plural, vip.expiresIn));
					}
					break;
				case 4:
					this.mViewHolder.buttonLeft.setVisibility(View.VISIBLE);
					this.mViewHolder.buttonRight.setVisibility(View.VISIBLE);
					this.mViewHolder.buttonLeft.setText(getString(R.string.classified_edit_and_resubmit));
					this.mViewHolder.buttonRight.setText(getString(R.string.classified_resubmit_now));
					this.mViewHolder.textViewStatus.setText(R.string.vip_classified_expired);
					break;
				}
			}
		}
	}

	/**
	 * Callback for the deactivate toggle; the response carries the classified's new state.
	 */
	public BeldelinNetTaskDelegate<ClassifiedExtendResponse> postDeactivateClassified = new BeldelinNetTaskDelegate<ClassifiedExtendResponse>() {

		@Override
		public void onRequestFailed(BeldelinRequest request, Exception error) {
			handleApiException(error);
		}

		@Override
		public void onRequestFinished(BeldelinRequest request, ClassifiedExtendResponse response) {

			// The dialog text is the format string with the site's clean name inserted.
			AlertDialog popup = AlertDialog.newInstance(String.format(getString(R.string.classified_now_inactive), getSiteSetting().siteNameClean));
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(popup, "SuccessDeactivate");
			// commitAllowingStateLoss lets the dialog be added even if the response arrives after
			// the fragment's state was saved, where a plain commit would throw.
			ft.commitAllowingStateLoss();

			// mData is changed in place: only classifiedState is replaced by the server's value,
			// and then the model is passed back through setData with the unchanged site id.
			OwnerInformation vip = (OwnerInformation) mData;
			vip.classifiedState = response.classifiedState;
			setData(vip, mSiteId);
		}
	};

	/**
	 * Same flow as postDeactivateClassified, but with the now-active message.
	 */
	public BeldelinNetTaskDelegate<ClassifiedExtendResponse> postActivateClassified = new BeldelinNetTaskDelegate<ClassifiedExtendResponse>() {

		@Override
		public void onRequestFailed(BeldelinRequest request, Exception error) {
			handleApiException(error);
		}

		@Override
		public void onRequestFinished(BeldelinRequest request, ClassifiedExtendResponse response) {

			AlertDialog popup = AlertDialog.newInstance(String.format(getString(R.string.classified_now_active), getSiteSetting().siteNameClean));
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(popup, "SuccessActivate");
			ft.commitAllowingStateLoss();

			OwnerInformation vip = (OwnerInformation) mData;
			vip.classifiedState = response.classifiedState;
			setData(vip, mSiteId);
		}
	};

	/**
	 * Callback for extending an expired classified; unlike the toggles it also copies a new
	 * expiresIn, which the active status text displays.
	 */
	public BeldelinNetTaskDelegate<ClassifiedExtendResponse> postExtendClassifiedRequest = new BeldelinNetTaskDelegate<ClassifiedExtendResponse>() {

		@Override
		public void onRequestFailed(BeldelinRequest request, Exception error) {
			handleApiException(error);
		}

		@Override
		public void onRequestFinished(BeldelinRequest request, ClassifiedExtendResponse response) {

			AlertDialog popup = AlertDialog.newInstance(String.format(getString(R.string.classified_now_reactivated), getSiteSetting().siteNameClean));
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(popup, "SuccessReactivate");
			ft.commitAllowingStateLoss();

			OwnerInformation vip = (OwnerInformation) mData;
			vip.expiresIn = response.expiresIn;
			vip.classifiedState = response.classifiedState;
			setData(vip, mSiteId);
			// Records the resubmission as a tracking event after the model has been updated.
			TrackingHelper.trackEvent(BeldelinApplication.instance, "Oprettet content", "Genindryk annonce", "");
		}
	};

}
