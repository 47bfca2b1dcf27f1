/*
 * Shows a grid or list of pictures being uploaded, each either with a progress bar and upload icon
 * while processing or with its image loaded from a local path. It keeps the same list it hands to
 * the superclass in uploads and answers count and items from it. Each new row view gets the
 * supplied drag listener, and its ViewHolder carries the upload currently bound to it.
 */
package dk.beldelin.app.adapters.add;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.BaseAdapter;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.views.AsyncImageView;

import java.util.List;

public class UploadPictureAdapter extends BaseAdapter {

    public class ViewHolder {

        /**
         * Replaced on every bind, so code that reaches the row through its tag sees the upload it
         * shows now.
         */
        public UploadPicture uploadPicture;

        public AsyncImageView imageView;
        public ProgressBar progressBar;

        public ViewHolder(View view) {

            imageView = (AsyncImageView) view.findViewById(R.id.imageView);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }


    /**
     * The same list object passed to the superclass, so getCount and getItem see the same items as
     * the base class.
     */
    public List<UploadPicture> uploads;
    public View.OnDragListener mDragListener;

    public UploadPictureAdapter(List<UploadPicture> uploadPictureList, View.OnDragListener dragListener, LayoutInflater layoutInflater) {
        super(uploadPictureList, layoutInflater);

        this.uploads = uploadPictureList;
        this.mDragListener = dragListener;
    }

    @Override
    public int getCount() {
        return this.uploads.size();
    }

    public UploadPicture getUpload(int index) {
        return this.uploads.get(index);
    }

    // region BaseAdapter

    @Override
    public long getItemId(int i) {
        // All rows share id 0, so ids cannot tell uploads apart.
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listitem_uploadpicture, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // The drag listener is attached only when a row is inflated; recycled rows keep it.
            convertView.setOnDragListener(mDragListener);
        }

        holder = (ViewHolder) convertView.getTag();
        holder.uploadPicture = uploads.get(position);

        // While processing, a fixed upload icon stands in for the picture and the bar shows
        // progress; otherwise INVISIBLE hides the bar but keeps its space and the image loads from
        // picturePath.
        if (holder.uploadPicture.isProcessing == true) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.ic_file_upload_black_24dp);
            holder.progressBar.setProgress(holder.uploadPicture.progress);

        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.imageView.setImage(holder.uploadPicture.picturePath);
        }

        return convertView;
    }


    @Override
    public UploadPicture getItem(int position) {
        return this.uploads.get(position);
    }

    // endregion BaseAdapter
}
