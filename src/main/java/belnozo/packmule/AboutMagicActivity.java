/*
 * Shows a title-less page about wild magic and lets the user start an email with a fixed subject
 * to send ideas.
 */
package belnozo.packmule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

public class AboutMagicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_magic);
    }

    public void emailMe(View view) {
        // ACTION_SENDTO with a mailto address limits the chooser to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","ideas@app.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Wild Magic Ideas");
        startActivity(Intent.createChooser(intent, "Choose your email provider"));
    }

}
