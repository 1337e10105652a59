// Stand-in for android.support.v7.app.ActionBarActivity, which left appcompat-v7 at 26
// (BaseFragment imports it); appcompat-v7 28 only has AppCompatActivity.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
