/*
 * Callbacks telling a listener that a search state is loading or has changed.
 */
package dk.beldelin.app.adapters.search;

import dk.beldelin.app.interfaces.ISearchState;

public interface SearchDataListener {
	void onSearchDataChanged(ISearchState adapter);
	void onSearchLoading(ISearchState adapter);
}
