/*
 * Shows a horizontal list of items recommended for the current item. Data arriving as
 * RecommendationInfo does not fill the view directly. Instead it triggers a
 * GetRecommendationsRequest, and the answer builds the adapter, fills the list and sets the title.
 * Tapping an entry looks the item up by position in the adapter's own list and opens the page
 * matching its presentation type.
 */
package dk.beldelin.app.fragments.vip;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.RecommendationsAdapter;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.dto.vip.RecommendationBundle;
import dk.beldelin.app.model.local.ui.RecommendationInfo;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.GetRecommendationsRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class VipRecommendationFragment extends BaseVipFragment implements BeldelinNetTaskDelegate, AdapterView.OnItemClickListener {

    public HListView listView;
    public TextView textView;
    public RecommendationsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_recommendations, container, false);
        listView = (HListView) view.findViewById(R.id.listView);
        textView = (TextView) view.findViewById(R.id.textView);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDataReady(Object data) {
        RecommendationInfo info = (RecommendationInfo) data;
        // Each data delivery sends a fresh request; the result comes back through the delegate
        // methods below.
        new GetRecommendationsRequest(info.itemId, mSiteId, 10, info.recommendationType).execute(this);
    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception e) {
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object result) {
        onRequestFinished((RecommendationBundle) result);
    }

    public void onRequestFinished(RecommendationBundle bundle) {
        Activity activity = getActivity();
        // The answer can arrive after the fragment has left its activity. In that case the result
        // is dropped, since the adapter needs the activity's layout inflater.
        if (activity != null) {
	        adapter = new RecommendationsAdapter(bundle.items, activity.getLayoutInflater());
	        listView.setAdapter(adapter);
	        textView.setText(bundle.title);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter's list, so position indexes bundle.items as given to the adapter.
        // The adapter exists only after a successful answer has been applied.
        SimpleStreamItem item = adapter.mDataItems.get(position);
        Helper.StartVipActivityOfPresentationType(getActivity(), item.type, item.id, mSiteId);
    }

}
