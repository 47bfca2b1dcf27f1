/*
 * Shows a photo album's headline, creation date and view count, with its description rendered by a
 * VipDetailsView. onDataReady fills the text fields and then registers this fragment as the view's
 * text builder. The view then calls buildDetailsText, which reads the album back from mData, so
 * that call depends on data having been set.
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
import dk.beldelin.app.model.dto.vip.PhotoAlbumVip;
import dk.beldelin.app.views.VipDetailsView;

public class VipPhotoAlbumDetailsFragment extends BaseVipFragment implements VipDetailsView.VipDetailsViewTextBuilder {

    public TextView textViewTitle;
    public TextView textViewDate;
    public TextView textViewShownCount;
    public VipDetailsView viewDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_details, container, false);
        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewDate = (TextView) view.findViewById(R.id.textViewDate);
        textViewShownCount = (TextView) view.findViewById(R.id.textViewShownCount);
        viewDetails = (VipDetailsView) view.findViewById(R.id.viewDetails);
        return view;
    }

    @Override
    public void onDataReady(Object data) {
        PhotoAlbumVip photoAlbum = (PhotoAlbumVip) data;
        textViewTitle.setText(photoAlbum.photoAlbum.headline);
        textViewDate.setText(DateHelper.getDateFromTimestamp(photoAlbum.photoAlbum.createdDate));
        // The view count is formatted with thousand separators before it is placed into the
        // shown-count string.
        textViewShownCount.setText(getStringSafe(R.string.vip_shown_count, Helper.getNumberThousandSeparated(photoAlbum.photoAlbum.shownCount)));
        // Registration happens only after data has arrived, so buildDetailsText can cast mData to
        // PhotoAlbumVip.
        viewDetails.setDetailsTextBuilder(this);
    }

    @Override
    public String buildDetailsText(boolean readMore, VipDetailsView detailsView) {
        StringBuilder sb = new StringBuilder();
        PhotoAlbumVip photoAlbum = (PhotoAlbumVip) mData;
        // Appends a single labelled description line; readMore is passed through unchanged from
        // the view's call.
        detailsView.appendLine(sb, getStringSafe(R.string.vip_description), photoAlbum.photoAlbum.description, readMore, true);
        return sb.toString();
    }

}
