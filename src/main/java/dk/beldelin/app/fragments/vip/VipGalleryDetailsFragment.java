/*
 * Shows a gallery's details. onCreateView binds the title, date, view-count and details views.
 * onDataReady fills the first three from the GalleryVip and registers this fragment as the details
 * view's text builder, which the view can then call through buildDetailsText. Which detail lines
 * appear, and their labels, come from the SiteSetting for mSiteId.
 */
package dk.beldelin.app.fragments.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.vip.GalleryVip;
import dk.beldelin.app.views.VipDetailsView;

public class VipGalleryDetailsFragment extends BaseVipFragment implements VipDetailsView.VipDetailsViewTextBuilder {

	public TextView textViewTitle;
	public TextView textViewDate;
	public TextView textViewShownCount;
	public VipDetailsView viewDetails;

	/**
	 * Builds the body by letting the details view append one line per gallery field, each labelled
	 * with the site's name for that field, and passes showAll unchanged to every appendLine call.
	 * It reads mData, so it depends on data having been set.
	 */
	@Override
	public String buildDetailsText(boolean showAll, VipDetailsView detailsView) {
		StringBuilder body = new StringBuilder();

		SiteSetting settings = getSiteSetting();
		GalleryVip gallery = (GalleryVip) this.mData;

		// Year is always enabled; every other field is gated by the site's matching hasField flag,
		// so a site with hasFieldEngine false gets no engine line.
		detailsView.appendLine(body, settings.fieldYear, gallery.gallery.year, showAll, true);
		detailsView.appendLine(body, settings.fieldEngine, gallery.gallery.engine, showAll, settings.hasFieldEngine);
		detailsView.appendLine(body, settings.fieldHorsePower, gallery.gallery.horsePower, showAll, settings.hasFieldHorsepower);
		detailsView.appendLine(body, settings.fieldRims, gallery.gallery.rims, showAll, settings.hasFieldRims);
		detailsView.appendLine(body, settings.fieldTyres, gallery.gallery.tyres, showAll, settings.hasFieldTyres);
		detailsView.appendLine(body, settings.fieldUnderCarriage, gallery.gallery.underCarriage, showAll, settings.hasFieldUnderCarriage);
		detailsView.appendLine(body, settings.fieldStereo, gallery.gallery.stereo, showAll, settings.hasFieldStereo);
		detailsView.appendLine(body, settings.fieldStyling, gallery.gallery.styling, showAll, settings.hasFieldStyling);
		detailsView.appendLine(body, settings.fieldInterior, gallery.gallery.interior, showAll, settings.hasFieldInterior);
		detailsView.appendLine(body, settings.fieldExtra, gallery.gallery.extra, showAll, settings.hasFieldExtra);
		detailsView.appendLine(body, settings.fieldNotes, gallery.gallery.notes, showAll, settings.hasFieldNotes);

		return body.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip_details, container, false);
		this.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		this.textViewDate = (TextView) view.findViewById(R.id.textViewDate);
		this.textViewShownCount = (TextView) view.findViewById(R.id.textViewShownCount);
		this.viewDetails = (VipDetailsView) view.findViewById(R.id.viewDetails);
		return view;
	}

	@Override
	public void onDataReady(Object data) {
		GalleryVip vip = (GalleryVip) data;

		// The title is make and model joined by one space, so make A and model B give "A B".
		this.textViewTitle.setText(String.format("%s %s", vip.gallery.make, vip.gallery.model));
		this.textViewDate.setText(DateHelper.getDateFromTimestamp(vip.gallery.createdDate));
		this.textViewShownCount.setText(this.getStringSafe(R.string.vip_shown_count, Helper.getNumberThousandSeparated(vip.gallery.shownCount)));

		// Registered only here, once mData holds the gallery that buildDetailsText will read.
		this.viewDetails.setDetailsTextBuilder(this);
	}

}
