/*
 * Lists the sub-fields of one classified group as a nested list on the back stack. It uses the
 * group's title as the activity title when it attaches, and again whenever the back stack falls
 * back to one entry. Done, Save and Cancel all just pop this list, because the list itself stores
 * nothing.
 */
package dk.beldelin.app.fragments.add;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ListView;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.local.addedit.ClassifiedGroupDataField;

public class ClassifiedDataFieldListFragment extends BaseDataFieldListFragment implements FragmentManager.OnBackStackChangedListener {

    /**
     * Must be set before attach, since onAttach reads its title.
     */
    public ClassifiedGroupDataField dataField;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        activity.invalidateOptionsMenu();

        activity.setTitle(this.dataField.title);

        // A second back stack listener, separate from the base class's view-scoped one, kept for
        // the whole attachment to restore the title.
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        // With one entry left, any editors pushed over this list have been popped, so its title is
        // shown again.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            getActivity().setTitle(this.dataField.title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, while the fragment manager is still reachable from
        // this fragment.
        getFragmentManager().removeOnBackStackChangedListener(this);

        super.onDetach();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);

		String stackFragmentTag = backStackEntry.getName();
		Fragment stackFragment = fragmentManager.findFragmentByTag(stackFragmentTag);

		if (stackFragment != null && stackFragment == this) {
			switch (item.getItemId()) {
				case R.id.action_cancel:
					getFragmentManager().popBackStack();
					Helper.dismissKeyboard(getActivity());
					break;
				// Unlike the edit screens, Done and Save do the same as Cancel.
				case R.id.action_done:
				case R.id.action_save:
					getFragmentManager().popBackStack();
					Helper.dismissKeyboard(getActivity());
					break;
				default:
					return super.onOptionsItemSelected(item);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * No header or footer views for a group list.
     */
    @Override
    public void listViewReady(ListView listView, LayoutInflater inflater) {
    }

    @Override
    public void onDataFieldsChanged() {
    }
	
}
