// Stand-in for the old Android support library (com.android.support:support-fragment), which the
// Glide 3.7.0 jar links against (Glide.with overloads, RequestManagerRetriever). The app uses AndroidX,
// so no object of this type ever exists: Glide's "instanceof FragmentActivity" test is false and it
// takes its android.app.Activity path. Nothing here is called.
package android.support.v4.app;

/**
 * Adds nothing to Activity, unlike the support FragmentActivity.
 */
public class FragmentActivity extends android.app.Activity {
}
