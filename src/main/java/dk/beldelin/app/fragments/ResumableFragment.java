package dk.beldelin.app.fragments;

/**
 * Represents a resumable Fragment
 */
public abstract class ResumableFragment extends BaseFragment
{
}
