/*
 * Shows a list of SingleSelectItem rows in an alert dialog, reports the tapped row to a listener
 * and then closes. The caller sets the public selectItems and listener fields before the dialog is
 * shown. onCreateDialog inflates the layout, wraps its ListView in a ViewHolder, builds a
 * SingleSelectAdapter over selectItems and registers the dialog as the row-click handler.
 * onItemClick then reads the chosen item back from the adapter's own list.
 */
package dk.beldelin.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.SingleSelectAdapter;
import dk.beldelin.app.model.local.ui.SingleSelectItem;

import java.util.ArrayList;

public class SingleSelectDialog<T> extends DialogFragment implements AdapterView.OnItemClickListener {

    // *********************************************************************
    // FIELDS
    // *********************************************************************

    public ArrayList<SingleSelectItem> selectItems;
    /**
     * Created in onCreateDialog; onItemClick reads the chosen row from its selectItems list.
     */
    public SingleSelectAdapter adapter;
    public ViewHolder viewHolder;

    /**
     * Called by onItemClick with no null check, so it must be assigned before any row can be
     * tapped.
     */
    public SingleSelectDialogListener listener;

    // *********************************************************************
    // PUBLIC METHODS
    // *********************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_single_select, null);
        viewHolder = new ViewHolder(view);

        // The adapter is built over whatever selectItems holds at this moment, so the list must be
        // set before the dialog is created.
        adapter = new SingleSelectAdapter<T>(selectItems, getActivity().getLayoutInflater());
        viewHolder.listView.setAdapter(adapter);
        viewHolder.listView.setOnItemClickListener(this);

        dialogBuilder.setView(view);
        return dialogBuilder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast is needed because adapter is declared without type arguments, so its list gives
        // back plain objects; the listener is notified before the dialog is dismissed.
        listener.onItemSelected((SingleSelectItem) adapter.selectItems.get(position));
        dismiss();
    }

    // *********************************************************************
    // VIEW HOLDER CLASS
    // *********************************************************************

    public class ViewHolder {
        public ListView listView;

        public ViewHolder(View view) {
            this.listView = (ListView) view.findViewById(R.id.listView);
        }
    }

    // *********************************************************************
    // NESTED TYPES
    // *********************************************************************

    public interface SingleSelectDialogListener {
        void onItemSelected(SingleSelectItem item);
    }

}
