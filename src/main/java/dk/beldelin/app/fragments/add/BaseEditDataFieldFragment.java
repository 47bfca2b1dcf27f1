/*
 * Base for screens that edit one data field pushed onto the back stack. A subclass writes the
 * user's input into dataField in storeData and then calls done. done reports the field to the host
 * activity's OnEditDataFieldFragmentListener, pops the editor and hides the keyboard. Menu actions
 * are handled only while this fragment is the top back stack entry, and on resume the field's
 * title becomes the activity title and is tracked as a screen view.
 */
package dk.beldelin.app.fragments.add;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import dk.beldelin.app.R;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.fragments.BaseFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.model.local.addedit.DataField;

public abstract class BaseEditDataFieldFragment<T extends DataField> extends BaseFragment {

    /**
     * Must be assigned before the fragment resumes, because onResume reads its title.
     */
    public T dataField;

    public OnEditDataFieldFragmentListener mListener;
    public int mSiteId;

    public abstract boolean storeData();

    /**
     * The listener hears about the edit only when storeData returns true, but the back stack is
     * popped either way.
     */
    public void done() {
        if (storeData()) {
            mListener.onEditDone(dataField);
        }
        getFragmentManager().popBackStack();
        Helper.dismissKeyboard(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnEditDataFieldFragmentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEditDataFieldFragmentListener");
        }

        // Rebuilds the options menu so it reflects this editor's actions.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 when no "SiteId" argument was supplied.
        mSiteId = getArguments().getInt("SiteId");

        this.setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getFragmentManager();
        // Needs at least one back stack entry. The entry name is used as the fragment tag, which
        // tells the top editor apart from other fragments that also get the menu callback.
        FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);

        String stackFragmentTag = backStackEntry.getName();
        Fragment stackFragment = fragmentManager.findFragmentByTag(stackFragmentTag);

        // Only the topmost editor acts, so one tap does not pop or save several fragments at once.
        if (stackFragment != null && stackFragment == this) {
            switch (item.getItemId()) {
                case R.id.action_cancel:
                    getFragmentManager().popBackStack();
                    Helper.dismissKeyboard(getActivity());
                    break;
                case R.id.action_done:
                // Done and Save share one path, so both store the data and close the editor.
                case R.id.action_save:
                    done();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	

    @Override
    public void onResume() {
        super.onResume();

        String title = this.dataField.title;

        getSiteSetting(mSiteId);

        // Each editor screen is tracked under its field's title.
        TrackingHelper.trackScreenView(
                BeldelinApplication.instance,
                getActivity(),
                title);


        getActivity().setTitle(this.dataField.title);
    }

    public interface OnEditDataFieldFragmentListener {
        void onEditDone(DataField dataField);
    }
}
