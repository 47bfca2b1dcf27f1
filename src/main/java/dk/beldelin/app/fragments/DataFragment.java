/*
 * Holds one value of type T across configuration changes by keeping the fragment instance
 * retained.
 */
package dk.beldelin.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class DataFragment<T> extends Fragment {
    public T mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
