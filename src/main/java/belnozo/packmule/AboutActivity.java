/*
 * Backs the settings screen, with every choice kept in the "settingsPreferences" store as ints. On
 * creation the stored values are copied into the two switches first, and only then are listeners
 * attached that write each change back as 0 or 1. Turning on the drum roll option also shows an
 * explanation dialog the first time. A dialog edits the carrying limit, which defaults to 250, and
 * its label is refreshed on save and on resume. The screen also counts its openings in the
 * "reviewDialog" store and offers a share action with the store link.
 */
package belnozo.packmule;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after onCreate and on each return to the screen, so the limit label and link
        // texts are rebuilt from current data.
        maxEncumbrance();
        enableLinks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("Settings");
        // Must come before screenAwake and drumRoll attach their listeners, so restoring the saved
        // state does not write the preferences again or pop the drum roll explanation.
        checkSettings();
        screenAwake();
        drumRoll();
        enableLinks();
        reviewDialogCount();
        maxEncumbrance();
    }

    public void checkSettings() {
        // Check settingsPreferences and reflect the stored choices in the switches.
        SharedPreferences settings = getSharedPreferences("settingsPreferences", 0);
        // A missing key reads as 0, meaning off; only a stored 1 switches a toggle on.
        Integer screenAwakeCheck = settings.getInt("screenAwake", 0);
        Integer drumRollCheck = settings.getInt("drumRoll", 0);

        if (screenAwakeCheck == 1) {
            Switch screenAwakeToggleButton = (Switch) findViewById(R.id.screenAwakeToggleButton);
            screenAwakeToggleButton.setChecked(true);
        }

        if (drumRollCheck == 1) {
            Switch drumRollToggleButton = (Switch) findViewById(R.id.drumRollToggleButton);
            drumRollToggleButton.setChecked(true);
        }
    }

    public void screenAwake() {
        // Store whether the screen should be kept awake whenever the switch changes.

        Switch screenAwakeToggleButton = (Switch) findViewById(R.id.screenAwakeToggleButton);
        // The listener writes the choice immediately on every user change, so no save step is
        // needed when leaving the screen.
        screenAwakeToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // The toggle is enabled
                    SharedPreferences settings = getSharedPreferences("settingsPreferences", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("screenAwake", 1);
                    editor.apply();

                } else {
                    // The toggle is disabled
                    SharedPreferences settings = getSharedPreferences("settingsPreferences", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("screenAwake", 0);
                    editor.apply();
                }
            }

        });

    }

    public void drumRoll() {
        // Store the drum roll choice and explain the feature the first time it is enabled.

        Switch drumRollToggleButton = (Switch) findViewById(R.id.drumRollToggleButton);
        drumRollToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    SharedPreferences settings = getSharedPreferences("settingsPreferences", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("drumRoll", 1);
                    editor.apply();

                    // A separate flag records whether the explanation has been shown; it defaults
                    // to 0 when never written.
                    Integer drumRollExplanation = getSharedPreferences("settingsPreferences", 0).getInt("drumRollExplanation", 0);

                    if (drumRollExplanation == 0) {
                        new AlertDialog.Builder(AboutActivity.this)
                                .setMessage(R.string.drum_roll_explantion)
                                .setPositiveButton(R.string.hell_yeah, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }

                                })

                                .show();

                        // Reuses the same editor after the earlier apply; this second apply stores
                        // the flag so later enables skip the dialog.
                        editor.putInt("drumRollExplanation", 1);
                        editor.apply();
                    }

                } else {
                    // The toggle is disabled
                    SharedPreferences settings = getSharedPreferences("settingsPreferences", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("drumRoll", 0);
                    editor.apply();


                }
            }

        });

    }

    /**
     * Html.fromHtml turns the anchor tags into link spans, and LinkMovementMethod is what makes
     * those spans respond to taps.
     */
    public void enableLinks()
    {
        TextView tv = (TextView)findViewById(R.id.aboutThanks);
        tv.setClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "To review, please visit the <a href='http://play.google.com/store/apps/details?id=belnozo.packmule&hl=en'> Play Store</a>";
        tv.setText(Html.fromHtml(text));

        TextView tv1 = (TextView)findViewById(R.id.supporters_list);
        tv1.setClickable(true);
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        // The entity &#8226; renders as a bullet and &amp; renders as an ampersand once parsed as
        // HTML.
        String text1 = "&#8226; <a href='https://tavern-ledger.example'>Tavern Ledger</a> (A blog of all things D&amp;D; they kindly reviewed this app for free, <a href='http://tavern-ledger.example/2017/03/09/review/'>here</a>) [Available as of 23/07/2017]";
        tv1.setText(Html.fromHtml(text1));
    }

    public void reviewDialogCount()
    {
        // With no stored count this starts from 0, so the first opening stores 1, the next 2, and
        // so on.
        final int currentValue = getSharedPreferences("reviewDialog", 0).getInt("settingsOpened", 0);
        SharedPreferences settings = getSharedPreferences("reviewDialog", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("settingsOpened", currentValue+1);
        editor.apply();
    }

    /**
     * Prefills the dialog with the stored limit, or 250 when none has been saved, and stores a new
     * value only when Save is pressed.
     */
    public void encumbranceChooser(View view)
    {
        // Get encumbrance previous value
        int previousEncumberance = getSharedPreferences("settingsPreferences", 0).getInt("encumbrance", 250);

        // Inflate the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_max_encumbrance, null);

        EditText encumber = (EditText) dialogView.findViewById(R.id.encumbrance);
        // Concatenating with an empty string turns the int into text for the field, for example
        // 250 becomes "250".
        encumber.setText("" + previousEncumberance);

        builder.setView(dialogView)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditText encumber = (EditText) dialogView.findViewById(R.id.encumbrance);

                        // An empty field saves nothing and keeps the previous limit.
                        if (encumber.getText().toString().isEmpty()) {
                            return;
                        }

                        // The field text is parsed as an int, so entering "300" stores 300 under
                        // "encumbrance".
                        int encumbrance = Integer.parseInt(encumber.getText().toString());
                        SharedPreferences settings = getSharedPreferences("settingsPreferences", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("encumbrance", encumbrance);
                        editor.apply();

                        // Refreshes the label here so the new limit shows at once while the screen
                        // stays open.
                        maxEncumbrance();

                        showToast();

                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                }).show();
    }

    public void maxEncumbrance()
    {
        // The default of 250 matches the one used in encumbranceChooser and EncumbranceActivity;
        // these must stay in step or the screens show different limits before one is saved.
        int maxEncumbrance = getSharedPreferences("settingsPreferences", 0).getInt("encumbrance", 250);

        TextView maxTv = (TextView) findViewById(R.id.maximumEncumbrance2);
        maxTv.setText("Currently " + maxEncumbrance);
    }

    /**
     * Builds a plain text share with the app name as subject and the invite text followed by the
     * store link, and lets the user pick the target app; any failure ends the method silently.
     */
    public void inviteClicked(View view) {
        //Get the app link and send it to another app
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String sAux = getString(R.string.invite_description);

            sAux = sAux + "http://play.google.com/store/apps/details?id=belnozo.packmule&hl=en \n\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Choose one"));
        } catch(Exception e) {
            return;
        }

    }

    /**
     * Confirms a saved limit with a short toast; called only after the new value has been applied.
     */
    public void showToast()
    {
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
    }

}
