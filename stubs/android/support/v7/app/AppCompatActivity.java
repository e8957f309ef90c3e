// Stand-in for the appcompat library's AppCompatActivity, which no registry here serves: a FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Lacks the library's support action bar and AppCompat theming.
 */
public class AppCompatActivity extends FragmentActivity {
}
