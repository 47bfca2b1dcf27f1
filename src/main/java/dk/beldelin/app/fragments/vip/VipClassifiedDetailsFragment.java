/*
 * Shows a classified ad: onDataReady casts its data to ClassifiedVip and fills the headline,
 * creation date, thousand-separated view count and price, then registers the fragment as the text
 * builder of the details view. That view later calls buildDetailsText, which reads the stored
 * classified back from mData and asks the view to append each line.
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
import dk.beldelin.app.model.dto.vip.ClassifiedVip;
import dk.beldelin.app.model.dto.vip.ProcessedClassifiedField;
import dk.beldelin.app.views.VipDetailsView;

public class VipClassifiedDetailsFragment extends BaseVipFragment implements VipDetailsView.VipDetailsViewTextBuilder {
    public TextView textViewTitle;
    public TextView textViewDate;
    public TextView textViewShownCount;
    public TextView textViewPrice;
    public VipDetailsView viewDetails;

    public VipClassifiedDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_classified_details, container, false);

        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewDate = (TextView) view.findViewById(R.id.textViewDate);
        textViewShownCount = (TextView) view.findViewById(R.id.textViewShownCount);
        textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
        viewDetails = (VipDetailsView) view.findViewById(R.id.viewDetails);

        return view;
    }

    @Override
    public void onDataReady(Object data) {
        ClassifiedVip classified = (ClassifiedVip) data;

        textViewTitle.setText(classified.classified.headline);
        textViewDate.setText(DateHelper.getDateFromTimestamp(classified.classified.createdDate));
        textViewShownCount.setText(getStringSafe(R.string.vip_shown_count, Helper.getNumberThousandSeparated(classified.classified.shownCount)));

        viewDetails.setDetailsTextBuilder(this);

        // Only a positive price is shown as an amount; zero or a negative value shows the bid text
        // instead, so a price of 2500 goes through vip_price and a price of 0 through
        // vip_price_bid.
        if (classified.classified.price > 0)
            textViewPrice
                    .setText(getStringSafe(R.string.vip_price, Helper.getNumberThousandSeparated(classified.classified.price)));
        else
            textViewPrice.setText(getStringSafe(R.string.vip_price_bid));
    }

    @Override
    public String buildDetailsText(boolean addNewlines, VipDetailsView detailsView) {
        ClassifiedVip classified = (ClassifiedVip) mData;

        StringBuilder sb = new StringBuilder();

        // Fields are appended in list order, each as its title and value, and the description is
        // always added last; addNewlines is passed unchanged to every appendLine call.
        for (ProcessedClassifiedField field : classified.classified.fields)
            detailsView.appendLine(sb, field.title, field.value, addNewlines, true);

        detailsView.appendLine(sb, getStringSafe(R.string.vip_description), classified.classified.description, addNewlines,         true);

        return sb.toString();
    }

}
