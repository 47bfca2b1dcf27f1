/*
 * Supplies the tabs of a pager of stream lists, one StreamListFragment per StreamType in the order
 * given by StreamType.getOrderedStreamTypes. Each fragment is created once per index, receives the
 * stream type code and the current stripHeight as arguments, and is kept in a map for reuse.
 */
package dk.beldelin.app.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import dk.beldelin.app.fragments.StreamListFragment;
import dk.beldelin.app.model.dto.stream.StreamType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamsPagerAdapter extends FragmentPagerAdapter {

    public Map<Integer, StreamListFragment> fragments = new HashMap<>();
    /**
     * Read only when a fragment is created, so it must be set before the first getItem and later
     * changes do not reach existing fragments.
     */
    public int stripHeight;
    public List<StreamType> streamTypeList;

    public StreamsPagerAdapter(FragmentManager fm) {
        super(fm);

        streamTypeList = StreamType.getOrderedStreamTypes();

    }

    @Override
    public Fragment getItem(int index) {

        StreamListFragment fragment = fragments.get(index);
        // Returning the cached fragment keeps one instance per index.
        if (fragment != null) return fragment;

        final StreamType streamType = streamTypeList.get(index);

        fragment = new StreamListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", streamType.streamType);
        bundle.putInt("stripHeight", stripHeight);
        fragment.setArguments(bundle);

        fragments.put(index, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (streamTypeList.get(position)).getTitle();
    }

    @Override
    public int getCount() {
        // The tab count is fixed at 7, so streamTypeList must hold at least 7 entries or getItem
        // and getPageTitle will index past its end.
        return 7;
    }

}
