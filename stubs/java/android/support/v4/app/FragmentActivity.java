// Stand-in for the old support library's android.support.v4.app.FragmentActivity, which Glide 3.8.0
// names (Glide.with(FragmentActivity), and an instanceof test inside Glide.with(Context)): a type
// stand-in over androidx's FragmentActivity. No activity of this app is one (they are androidx
// activities), so Glide takes its android.app.Activity / Context paths and never asks this type
// for the support FragmentManager of its support-Fragment path.
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
