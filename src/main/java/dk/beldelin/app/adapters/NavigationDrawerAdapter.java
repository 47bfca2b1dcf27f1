/*
 * Adapter for the navigation drawer's list of sites. Each row shows a site's clean name and, taken
 * from the notification controller, that site's total notification count as a badge. Row views are
 * reused through a holder stored in the tag.
 */
package dk.beldelin.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.NotificationController;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.notifications.NotificationCount;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<SiteSetting> {
    public LayoutInflater mLayoutInflater;

    public NavigationDrawerAdapter(Activity activity, List<SiteSetting> siteSettings) {
        super(activity, R.layout.listitem_navigation_drawer, siteSettings);
        mLayoutInflater = activity.getLayoutInflater();
    }

    public class ViewHolder {
        public TextView tvTitle, tvCount;

        public ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.textView);
            tvCount = (TextView) view.findViewById(R.id.textViewCount);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteSetting siteSetting = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listitem_navigation_drawer, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(siteSetting.siteNameClean);

        // The count is read on every bind, so notifyDataSetChanged redraws the badges with the
        // current counts.
        NotificationCount notificationCount = NotificationController.getInstance().getNotificationCount(siteSetting.siteId);

        // A missing count, or a total of 0 or less, clears and hides the badge. Both branches set
        // text and visibility, so a reused row never shows another site's count. INVISIBLE keeps
        // the badge's space in the row.
        if (notificationCount != null && notificationCount.totalCount > 0) {
            holder.tvCount.setText(String.valueOf(notificationCount.totalCount));
            holder.tvCount.setVisibility(View.VISIBLE);
        } else {
            holder.tvCount.setText("");
            holder.tvCount.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
