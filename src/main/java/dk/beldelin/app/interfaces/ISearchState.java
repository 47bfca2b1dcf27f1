package dk.beldelin.app.interfaces;

/**
 * Represents a state from which we can search.
 */
public interface ISearchState {
}
