/*
 * Lets a user rate an accepted gallery. onDataReady shows the view, fills the title and the
 * remaining extra-high votes, restores any earlier rating and only then attaches the
 * checked-change listener. Each new choice is mapped to a score and posted with the account for
 * mSiteId; with no account, login is requested instead. The fragment is its own request delegate:
 * on success it shows the new remaining count, and on failure it clears the selection.
 */
package dk.beldelin.app.fragments.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.GalleryRatingData;
import dk.beldelin.app.model.dto.vip.GalleryVip;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostGalleryRatingRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

public class VipGalleryRatingFragment extends BaseVipFragment implements RadioGroup.OnCheckedChangeListener, BeldelinNetTaskDelegate<GalleryRatingData> {

	public TextView textViewTitle;
	public TextView textViewRatingsRemaining;
	public RadioGroup radioGroupRating;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to the score sent: low 3, middle 4, high 5, extra high 7. Any
		// other id, including -1 when the group is cleared, returns without a request.
		int ratingValue = 0;
		switch (checkedId) {
		case R.id.radioButtonLow:
			ratingValue = 3;
			break;
		case R.id.radioButtonMiddle:
			ratingValue = 4;
			break;
		case R.id.radioButtonHigh:
			ratingValue = 5;
			break;
		case R.id.radioButtonExtraHigh:
			ratingValue = 7;
			break;
		default:
			return;
		}
		Account account = this.getAccount(this.mSiteId);
		if (account != null) {
			// Choosing a button posts at once; the gallery id comes from the GalleryVip in mData.
			new PostGalleryRatingRequest(account, this.mSiteId, ((GalleryVip) this.mData).gallery.id, ratingValue).execute(this);
		} else {
			requestLoginActivity(this.mSiteId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip_gallery_rating, container, false);
		this.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		this.textViewRatingsRemaining = (TextView) view.findViewById(R.id.textViewRatingsRemaining);
		this.radioGroupRating = (RadioGroup) view.findViewById(R.id.radioGroupRating);
		return view;
	}

	/**
	 * Sets the remaining-votes line from a count; used both for the initial data and after each
	 * successful rating.
	 */
	public final void updateRemaingExtraHighVotes(int count) {
		this.textViewRatingsRemaining.setText(this.getStringSafe(R.string.vip_rating_remaining, count));
	}

	@Override
	public void onDataReady(Object data) {
		GalleryVip vip = (GalleryVip) data;

		// A gallery that is not accepted hides the whole fragment view instead of offering a
		// rating.
		if (vip.gallery.accepted) {		
			this.getView().setVisibility(View.VISIBLE);						
			
			this.textViewTitle.setText(this.getStringSafe(R.string.vip_rating_title, this.getSiteSetting().itemAnItem));
			updateRemaingExtraHighVotes(vip.remainingOutstandingVotes);
			// The earlier score is restored by reversing the mapping in onCheckedChanged; a score
			// other than 3, 4, 5 or 7 leaves nothing checked.
			if (vip.alreadyRated) {
				switch (vip.rating) {
				case 3:
					this.radioGroupRating.check(R.id.radioButtonLow);
					break;
				case 4:
					this.radioGroupRating.check(R.id.radioButtonMiddle);
					break;
				case 5:
					this.radioGroupRating.check(R.id.radioButtonHigh);
					break;
				case 7:
					this.radioGroupRating.check(R.id.radioButtonExtraHigh);
					break;
				}
			}
			// Attached only after the earlier rating is restored, so the check() calls above do
			// not post that rating again.
			this.radioGroupRating.setOnCheckedChangeListener(this);
		} else {
			this.getView().setVisibility(View.GONE);
		}
	}

	public void onRequestFinished(GalleryRatingData data) {

		updateRemaingExtraHighVotes(data.remainingOutstandingVotes);
	}

	@Override
	public void onRequestFailed(BeldelinRequest request, Exception error) {
		// The listener is detached while clearing so the clear does not re-enter onCheckedChanged,
		// then attached again so the user can pick again.
		this.radioGroupRating.setOnCheckedChangeListener(null);
		this.radioGroupRating.clearCheck();
		this.radioGroupRating.setOnCheckedChangeListener(this);
		this.handleApiException(error);
	}

	@Override
	public void onRequestFinished(BeldelinRequest request, GalleryRatingData result) {
		// Forwards to the one-argument overload, which needs only the result.
		this.onRequestFinished(result);
		
	}

}
