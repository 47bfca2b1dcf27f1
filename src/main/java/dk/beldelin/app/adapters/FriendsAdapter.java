/*
 * Adapter that shows users as rows with a round avatar and a nickname. Row views are reused
 * through a holder cached in each view's tag.
 */
package dk.beldelin.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.views.AsyncImageView;

import java.util.List;

public class FriendsAdapter extends android.widget.BaseAdapter {
    public LayoutInflater inflater;
    public List<User> friends;

    public FriendsAdapter(List<User> friends, LayoutInflater inflater) {
        this.friends = friends;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the user's id.
        return ((User)getItem(position)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = friends.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching lets the row take layout parameters
            // suited to the list, while the list itself adds the view.
            convertView = inflater.inflate(R.layout.listitem_friend, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setRoundImage(user.pictureUrl);
        holder.textViewNickname.setText(user.nickname);

        return convertView;
    }

    /**
     * Looks up the avatar and nickname views once per inflated row.
     */
    public class ViewHolder {
        public AsyncImageView imageView;
        public TextView textViewNickname;

        public ViewHolder(View view) {
            imageView = (AsyncImageView) view.findViewById(R.id.imageView);
            textViewNickname = (TextView) view.findViewById(R.id.textViewNickname);
        }
    }
}
