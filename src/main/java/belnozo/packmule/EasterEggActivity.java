/*
 * Shows the easter egg layout in a window with no title bar, requested before the content is set.
 */
package belnozo.packmule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

public class EasterEggActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.easter_egg_dialog);
    }
}
