package dk.beldelin.app.fragments;

import android.support.v4.app.Fragment;

/**
 * Placeholder content for MainActivity's container while no site is active. MainActivity passes
 * the arguments "param1" and "param2" (both empty); nothing reads them. Choosing a site is done
 * by SplashActivity, so this fragment shows nothing of its own.
 */
public class IntroductionFragment extends Fragment {

    public IntroductionFragment() {
    }
}
