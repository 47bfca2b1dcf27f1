/*
 * Shows a status update's text, date and optional picture, and opens the picture fullscreen when
 * it is tapped. onCreateView sizes the picture view to the full display width with a 3:4
 * width-to-height ratio. onDataReady hides the picture view when the update has no picture path.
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
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.model.dto.vip.StatusUpdateVip;
import dk.beldelin.app.views.AsyncImageView;

import java.util.ArrayList;

public class VipStatusUpdateDetailsFragment extends BaseVipFragment implements View.OnClickListener {

    public TextView mTextViewTitle;
    public TextView textViewDate;
    public AsyncImageView mImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_statusupdate_details, container, false);
        mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        mImageView = (AsyncImageView) view.findViewById(R.id.imageView);
        textViewDate = (TextView) view.findViewById(R.id.textViewDate);
        mImageView.setOnClickListener(this);
        int displayWidth = Helper.getDisplayWidth(getActivity());
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        // Height is width / 3 * 4 in integer math, so dividing first drops any remainder. For
        // example, 1080 gives 360 * 4 = 1440, and 1000 gives 333 * 4 = 1332.
        params.height = displayWidth / 3 * 4;
        params.width = displayWidth;
        mImageView.setLayoutParams(params);
        return view;
    }

    @Override
    public void onDataReady(Object data) {
        StatusUpdateVip post = (StatusUpdateVip) data;
        mTextViewTitle.setText(post.statusUpdate.text);
        textViewDate.setText(DateHelper.getDateFromTimestamp(post.statusUpdate.created));
        // A null, empty or blank path hides the view with GONE so it takes no space.
        if (!Helper.isNullOrWhitespace(post.statusUpdate.picturePath)) {
            mImageView.setImage(post.statusUpdate.picturePath);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Wraps the single picture path, passed as both of the first two Picture arguments with an
        // empty third one, and opens the viewer at index 0.
        Helper.StartImageViewFullscreen(getActivity(), new ArrayList<Picture>() {
            {
                add(new Picture(((StatusUpdateVip) mData).statusUpdate.picturePath, ((StatusUpdateVip) mData).statusUpdate.picturePath, ""));
            }
        }, 0, mSiteId);
    }

}
