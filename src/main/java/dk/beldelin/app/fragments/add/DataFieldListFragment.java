/*
 * Main field list for adding or editing an item. It adds a header with a picture strip and an
 * add-media button, and a footer with a delete button. onDataFieldsChanged looks for a picture
 * field first and a video field second, then sets the button's label and icon and binds the
 * horizontal strip to the picture list. Both the button and a tap on a thumbnail open the first
 * picture or video field through the host activity. Delete asks for confirmation before calling
 * onRequestDelete.
 */
package dk.beldelin.app.fragments.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.add.UploadPictureAdapter;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.local.addedit.DataField;
import dk.beldelin.app.model.local.addedit.PictureDataField;
import dk.beldelin.app.model.local.addedit.VideoDataField;
import dk.beldelin.app.views.AsyncImageView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

/**
 * This OnItemClickListener comes from the HListView library, not android.widget, so onItemClick
 * below is an overload for the picture strip. The base class's list click handler is not replaced.
 */
public class DataFieldListFragment extends BaseDataFieldListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public Button mButtonDelete;
    public Button mButtonAddPictures;

    public AsyncImageView mImageView;
    public ProgressBar mProgressBar;
    public UploadPictureAdapter mUploadPictureAdapter;
    public LinearLayout mFooterView;
    public HListView mHListView;
    public View mPictureContainer;

    @Override
    public void listViewReady(ListView listView, LayoutInflater inflater) {
        View topView = inflater.inflate(R.layout.view_add_top, null, false);

        mPictureContainer = topView.findViewById(R.id.pictureContainer);
        mButtonAddPictures = (Button) topView.findViewById(R.id.buttonAddPictures);
        mButtonAddPictures.setOnClickListener(this);

        mHListView = (HListView) topView.findViewById(R.id.hListView);

        mImageView = (AsyncImageView) topView.findViewById(R.id.imageView);
        mProgressBar = (ProgressBar) topView.findViewById(R.id.progressBar);

        // The header is not selectable, so taps on it never reach the row click handler; list
        // positions are shifted by one.
        listView.addHeaderView(topView, null, false);

        mFooterView = (LinearLayout) inflater.inflate(R.layout.view_add_bottom, null);
        mButtonDelete = (Button) mFooterView.findViewById(R.id.buttonDelete);
        mButtonDelete.setOnClickListener(this);

        listView.addFooterView(mFooterView, null, false);
    }

    /**
     * Refreshes both adapters. It can hide the add button once pictures exist, but never shows it
     * again.
     */
    public void notifyDataSetChanged() {
        getListAdapter(getActivity()).notifyDataSetChanged();
        if (mUploadPictureAdapter != null) {
            mUploadPictureAdapter.notifyDataSetChanged();

            if (mUploadPictureAdapter.getCount() > 0) {
                mButtonAddPictures.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonAddPictures:
                // Opens the first picture or video field in list order; for example, with rows
                // [text, video, picture] the video field opens. If neither exists, nothing
                // happens.
                for (DataField dataField : getListAdapter(getActivity()).mDataItems) {
                    if (dataField instanceof PictureDataField) {
                        mListener.onDataFieldSelected(dataField);
                        return;
                    }
                    else if (dataField instanceof VideoDataField) {
                        mListener.onDataFieldSelected(dataField);
                        return;
                    }
                }
                break;

            case R.id.buttonDelete:
                // Deletion goes through a confirmation dialog, and only a positive choice reaches
                // the activity.
                ConfirmDialog.newInstance(getStringSafe(R.string.delete_confirm), new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void confirmDialogClosed(boolean choice) {
                        if (choice) {
                            mListener.onRequestDelete();
                        }
                    }
                }).show(getFragmentManager(), "ConfirmDelete");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDataFieldsChanged() {
        List<DataField> dataItems = getListAdapter(getActivity()).mDataItems;

        PictureDataField pictureDataField = Helper.findPictureDataField(dataItems);
        VideoDataField videoDataField = Helper.findVideoDataField(dataItems);

        if (pictureDataField != null && pictureDataField.pictures.size() == 0) {
            mButtonAddPictures.setText(getStringSafe(R.string.add_pictures_format, pictureDataField.minCount, pictureDataField.maxCount));
            mButtonAddPictures.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_camera_alt_black_24dp, 0, 0);
        }
        else if (videoDataField != null) {
            setButtonStateVideo();
        }

        if (pictureDataField != null) {
            // The adapter wraps the field's own pictures list, so notifyDataSetChanged shows later
            // changes to that list. It is rebuilt on every call.
            mUploadPictureAdapter = new UploadPictureAdapter(pictureDataField.pictures, null, this.getActivity().getLayoutInflater());
            mHListView.setAdapter(mUploadPictureAdapter);
            mHListView.setOnItemClickListener(this);

            if (pictureDataField.pictures.size() > 0) {
                mButtonAddPictures.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the add-video button state and hides the image preview and its progress bar.
     */
    public void setButtonStateVideo() {
        mButtonAddPictures.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        mButtonAddPictures.setText(getStringSafe(R.string.add_video));
        mButtonAddPictures.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_videocam_black_24dp, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on any thumbnail acts like pressing the add-pictures button, reopening the media
        // editor.
        onClick(mButtonAddPictures);
    }
}
