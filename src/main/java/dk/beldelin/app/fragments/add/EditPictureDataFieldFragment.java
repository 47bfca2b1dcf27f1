/*
 * Shows the pictures of a picture field in a grid and lets the user reorder them by long-pressing
 * one and dragging it over another. The hosting activity must implement
 * EditPictureDataFieldFragmentListener: the pick button asks it for a new image, and tapping a
 * grid cell hands it that cell's picture. A long press starts a platform drag that carries the
 * picture as local state; onDrag reads it back, moves it in the adapter's list and renumbers every
 * picture's position. The reorder changes the adapter's list directly, so storeData has nothing
 * more to write.
 */
package dk.beldelin.app.fragments.add;

import android.app.Activity;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.add.UploadPictureAdapter;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.model.local.addedit.PictureDataField;

/**
 * Fragment to edit a picture field
 */
public class EditPictureDataFieldFragment extends BaseEditDataFieldFragment<PictureDataField>
        implements AdapterView.OnItemClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnDragListener, View.OnClickListener {

    public static String TAG = EditPictureDataFieldFragment.class.getSimpleName();

    public GridView gridView;
    public Button btnPick;
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not attached
     * to an activity.
     */
    public EditPictureDataFieldFragmentListener mListener;
    public UploadPictureAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // EditPictureDataFieldFragmentListener.
        mListener = (EditPictureDataFieldFragmentListener) getActivity();
    }

    @Override
    public void onClick(View v) {
        mListener.pickImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_picture_data_field, container, false);

        gridView = (GridView) v.findViewById(R.id.gridView);
        btnPick = (Button) v.findViewById(R.id.btnPick);
        btnPick.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(this);
        gridView.setOnItemLongClickListener(this);

        // dataField comes from the base class and must already be set here; the fragment itself is
        // passed to the adapter as well.
        adapter = new UploadPictureAdapter(dataField.pictures, this, getActivity().getLayoutInflater());
        gridView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            // Reordering happens as soon as the drag enters another cell, not on drop, so the grid
            // updates live while the finger moves.
            case DragEvent.ACTION_DRAG_ENTERED:
                // Move the dragged picture to the position of the picture it entered
                final UploadPicture movedPic = (UploadPicture) event.getLocalState();

                UploadPictureAdapter.ViewHolder viewHolder = (UploadPictureAdapter.ViewHolder) v.getTag();
                UploadPicture staticPic = viewHolder.uploadPicture;

                // Entering the dragged picture's own cell changes nothing, so the event is
                // declined.
                if (movedPic == staticPic)
                    return false;

                // The index is read before removing: for [A, B, C], dragging A onto C gives newPos
                // 2, removal leaves [B, C], and inserting at 2 gives [B, C, A]; dragging C onto A
                // gives newPos 0 and [C, A, B].
                int newPos = adapter.mDataItems.indexOf(staticPic);

                adapter.mDataItems.remove(movedPic);
                adapter.mDataItems.add(newPos, movedPic);

                // Every picture's position is rewritten to match its new list index, so the stored
                // order follows the grid.
                for (int i = 0; i < adapter.getCount(); i++)
                    adapter.getItem(i).position = i;
                adapter.notifyDataSetChanged();
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                break;
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            default:
                // Returning true for the known actions keeps this view receiving the rest of the
                // drag's events; unknown actions are declined.
                return false;
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        UploadPicture pic = (UploadPicture) gridView.getAdapter().getItem(position);
        mListener.imageSelected(pic);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        View.DragShadowBuilder builder = new View.DragShadowBuilder(view);

        // The picture becomes the drag's local state, which onDrag reads back with getLocalState
        // to find what is being moved.
        UploadPicture pic = adapter.uploads.get(position);
        view.startDrag(null, builder, pic, 0);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the grid's own click, long-click and scroll
        // handling.
        return false;
    }

    @Override
    public boolean storeData() {
        // Reports success without writing anything back.
        return true;
    }

    /**
     * The hosting activity must implement this; onAttach casts the activity to it.
     */
    public interface EditPictureDataFieldFragmentListener {
        void pickImage();

        void imageSelected(UploadPicture uploadPicture);
    }
}
