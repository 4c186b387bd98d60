// Stand-in for the old support library's android.support.v4.app.FragmentManager, which Glide 3.8.0
// names on its support-Fragment path (never taken in this app): the type with the two members Glide
// calls, abstract as in the support library.
package android.support.v4.app;

public abstract class FragmentManager {

    public abstract FragmentTransaction beginTransaction();

    public abstract Fragment findFragmentByTag(String tag);
}
