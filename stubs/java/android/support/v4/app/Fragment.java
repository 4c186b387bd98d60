// Stand-in for the old support library's android.support.v4.app.Fragment, which Glide 3.8.0 names
// (Glide.with(Fragment), and its SupportRequestManagerFragment extends it): a type stand-in with
// the members Glide calls and overrides. It is not an androidx Fragment (androidx makes
// getActivity(), getParentFragment() and getChildFragmentManager() final with androidx types), and
// nothing in this app creates or attaches one, so Glide's support-Fragment path is never taken:
// unattached, it has no activity and no parent, like a real detached fragment.
package android.support.v4.app;

import android.app.Activity;

public class Fragment {

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return null;
    }

    public final Fragment getParentFragment() {
        return null;
    }

    public final FragmentManager getChildFragmentManager() {
        throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
    }

    public void onAttach(Activity activity) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }
}
