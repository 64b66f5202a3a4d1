// Stand-in for the old Android support library (com.android.support:support-fragment), which the
// Glide 3.7.0 jar links against (the Glide.with(Fragment) overload). The app uses AndroidX fragments,
// so no object of this type ever exists. Nothing here is called.
package android.support.v4.app;

/**
 * Empty, unlike the support-library Fragment.
 */
public class Fragment {
}
