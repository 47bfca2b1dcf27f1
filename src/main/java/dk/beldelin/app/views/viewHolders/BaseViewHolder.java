/*
 * Caches the user image, date, type and user views found in a given row view. A row lacking one of
 * these ids leaves that field null.
 */
package dk.beldelin.app.views.viewHolders;

import android.view.View;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.views.AsyncImageView;

public abstract class BaseViewHolder
{
	public AsyncImageView imgUser;
	public TextView tvDate;
	public TextView tvType;
	public TextView tvUser;

	public BaseViewHolder(View view) {
		
		imgUser = (AsyncImageView) view.findViewById(R.id.imageViewUser);
		tvDate = (TextView) view.findViewById(R.id.textViewDate);
		tvUser = (TextView) view.findViewById(R.id.textViewUser);
		tvType = (TextView) view.findViewById(R.id.textViewType);
	}
}
