/*
 * Lists the fields of an edit form as rows showing title, state description and a checkmark that
 * reflects whether the field is required, valid and filled. Disabled fields are muted and get
 * their disabled message added to the title. Boolean fields also show a checkbox whose changes are
 * written into the field, redraw the list and are reported through the hosting fragment's
 * selection listener. Row views are recycled through a ViewHolder stored in the view's tag.
 */
package dk.beldelin.app.adapters.add;

import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.BaseAdapter;
import dk.beldelin.app.fragments.add.BaseDataFieldListFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.local.addedit.BooleanDataField;
import dk.beldelin.app.model.local.addedit.DataField;

import java.util.List;

public class DataFieldListAdapter extends BaseAdapter<DataField> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Declares no methods; onCheckedChanged reaches the fragment's own listener by casting
     * mListener to BaseDataFieldListFragment.
     */
    public interface DataFieldListAdapterListener {
    }

    /**
     * When set, it must be a BaseDataFieldListFragment or onCheckedChanged throws
     * ClassCastException.
     */
    public DataFieldListAdapterListener mListener;

    // region ViewHolder

    public class ViewHolder {
        public TextView textView;
        public View layoutCheckmark;
        public TextView textViewValue;
        public ImageView imageViewCheckmark;
        public AppCompatCheckBox checkBox;

        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.textView);
            layoutCheckmark = view.findViewById(R.id.layoutCheckmark);
            textViewValue = (TextView) view.findViewById(R.id.textViewValue);
            imageViewCheckmark = (ImageView) view.findViewById(R.id.imageViewCheckmark);
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox);
        }
    }

    // endregion

    public DataFieldListAdapter(List<DataField> dataFieldList, LayoutInflater layoutInflater) {
        super(dataFieldList, layoutInflater);
    }

    // region Abstract Class Methods

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow a field if the list order changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listitem_datafield, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        final DataField dataField = mDataItems.get(position);

        holder.textView.setText(dataField.title);
        holder.textViewValue.setText(dataField.getStateDescription());

        // A required field always shows its mark: a done icon when valid, the invalid marker when
        // not; an optional field shows the done icon only when it is both valid and filled,
        // otherwise INVISIBLE keeps its space so titles stay aligned.
        if (dataField.isRequired) {

            holder.imageViewCheckmark.setVisibility(View.VISIBLE);

            if (dataField.isValid()) {

                setDimensions(holder, true);
                holder.imageViewCheckmark.setImageResource(R.drawable.ic_done_black_24dp);
            } else {

                setDimensions(holder, false);
                holder.imageViewCheckmark.setImageResource(R.drawable.required_invalid);
            }
        } else if (dataField.isValid() && dataField.hasValue()) {

            setDimensions(holder, true);
            holder.imageViewCheckmark.setVisibility(View.VISIBLE);
            holder.imageViewCheckmark.setImageResource(R.drawable.ic_done_black_24dp);
        } else {

            holder.imageViewCheckmark.setVisibility(View.INVISIBLE);
        }

        boolean disabled = !dataField.isEnabled();

        // clickable & focusable: disabled rows are clickable / focusable
        convertView.setClickable(disabled);
        convertView.setFocusable(disabled);

        // mute layout if disabled
        if (disabled == false) {

            convertView.setBackgroundColor(Color.TRANSPARENT);
            holder.textView.setTextColor(getColor(R.color.default_font_color));

        } else {

            convertView.setBackgroundColor(getColor(R.color.muted_light));
            holder.textView.setTextColor(getColor(R.color.muted));
            // Safe to repeat on recycled rows because the title is set again from dataField.title
            // above, for example "Size" plus a space and the message.
            holder.textView.setText(String.format("%s %s", holder.textView.getText(), dataField.getDisabledMessage()));
        }

        if (dataField instanceof BooleanDataField) {

            BooleanDataField booleanDataField = (BooleanDataField) dataField;

            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked so binding a recycled checkbox does not
            // fire onCheckedChanged for the row it showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(booleanDataField.isChecked());
            // The position stored here is how onCheckedChanged finds which field was toggled.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnCheckedChangeListener(this);

        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    // endregion

    // region CheckboxChangedlistener

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DataField dataField = getItem((Integer) buttonView.getTag());

        if (dataField instanceof BooleanDataField) {

            BooleanDataField booleanDataField = (BooleanDataField) dataField;
            booleanDataField.setChecked(isChecked);
            // Redraws the rows so the checkmark and state text reflect the new value.
            notifyDataSetChanged();
            if (mListener != null) {
                // Only forwards when both mListener and the fragment's listener are set; a missing
                // one silently skips the callback.
                BaseDataFieldListFragment.OnDataFieldSelectedListener selectedListener = ((BaseDataFieldListFragment) mListener).mListener;
                if (selectedListener != null) {
                    selectedListener.onDataFieldSelected(booleanDataField);
                }
            }
        }
    }

    // endregion

    // region Utility Methods

    public final void setDimensions(ViewHolder holder, boolean isValid) {

        // A valid mark is a 20 dp icon with 10 dp side padding; an invalid one is a 10 dp icon
        // with 15 dp padding, so both take 40 dp in width.
        if (isValid) {

            holder.layoutCheckmark.setPadding(Helper.getPixelsFromDp(10), 0, Helper.getPixelsFromDp(10), 0);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imageViewCheckmark.getLayoutParams();
            lp.height = lp.width = Helper.getPixelsFromDp(20);

        } else {

            holder.layoutCheckmark.setPadding(Helper.getPixelsFromDp(15), 0, Helper.getPixelsFromDp(15), 0);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imageViewCheckmark.getLayoutParams();
            lp.height = lp.width = Helper.getPixelsFromDp(10);
        }

    }

    // endregion
}
