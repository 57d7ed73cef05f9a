/*
 * Runs the main item list: rows from DbHelper appear in a RecyclerView through ListAdapter, with
 * drag and swipe handled by an ItemTouchHelper built on SimpleItemTouchHelperCallback. onCreate
 * first seeds the intro rows and reads the settings. It then builds the list and runs
 * SharedPreferences-driven steps for the version marker, the title, the review prompt and the
 * drum-roll button. onResume rebuilds the list and reapplies the settings, so changes made on
 * other screens appear. The drumRollCheck field, set by checkSettings, decides whether both FAB
 * methods show the sound button.
 */
package belnozo.packmule;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements ListAdapter.Listener {

    RecyclerView recyclerView;
    ListAdapter adapter;
    FloatingActionButton fab, fabSoundOne;
    DbHelper dbHelper;
    /**
     * Mirrors the "drumRoll" setting; only 1 lets the sound button appear.
     */
    Integer drumRollCheck = 0;

    private ItemTouchHelper mItemTouchHelper;
    private MediaPlayer mDrumRollPlayer, mCymbalPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before the adapter is built, so on first launch the intro rows are already in the
        // list loaded below.
        introItem();
        // Must come before fabHideShow and fabShow, which read the drumRollCheck value set here.
        checkSettings();

        dbHelper = DbHelper.getInstance(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.rv_contactlist);
        // getAllUser is read once per adapter, so the list does not follow database changes until
        // a new adapter is set, as onResume and deleteItem do.
        adapter = new ListAdapter(this, dbHelper.getAllUser());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Needs recyclerView to be assigned already; it also looks up both buttons, which
        // fabSoundEffectOnClick relies on.
        fabHideShow();

        fabShow();

        versionCheckMethod();

        titleChange();

        reviewDialog();

        fabSoundEffectOnClick();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)    {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.encumbrance_task:
                // User chose the "Update Encumbrance" item

                //Changes activity using the button in the toolbar.
                Intent intentChangeActivity = new Intent(MainActivity.this, EncumbranceActivity.class);
                startActivity(intentChangeActivity);
                return true;

            case R.id.magic_task:
                // User chose the "Go to magic list" item

                Intent intentChangeActivity3 = new Intent(MainActivity.this, MagicTableActivity.class);
                startActivity(intentChangeActivity3);
                return true;

            case R.id.about_task:
                // User chose the "About" item

                Intent intentChangeActivity2 = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intentChangeActivity2);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on launch the list is built twice; every
        // later return from another screen reloads it from the database.
        dbHelper = DbHelper.getInstance(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.rv_contactlist);
        adapter = new ListAdapter(this, dbHelper.getAllUser());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        checkSettings();
        fabShow();
        titleChange();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // MediaPlayer.create returns null when a sound can't be loaded.
        if (mDrumRollPlayer != null) {
            mDrumRollPlayer.release();
        }
        if (mCymbalPlayer != null) {
            mCymbalPlayer.release();
        }
    }

    @Override
    public void deleteItem(String name) {
        // Called through ListAdapter.Listener; the row is identified by its name, and then the
        // whole list is reloaded with a fresh adapter.
        dbHelper.deleteRow(name);

        adapter = new ListAdapter(this, dbHelper.getAllUser());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public void introItem() {

        dbHelper = DbHelper.getInstance(getApplicationContext());

        UserData userData = new UserData();

        final String introItemCheckVariableName = "introItemCheck";
        final String introUpdateVariableName = "update204";
        final String introItemUpdateTwoVariableName = "update210";

        //The check value defaults to 0. 1 is the only other possible value, unless it is changed. Seems like a reasonable outcome.
        final int introItemCheckVariable;
        final int introUpdateVariable;
        final int introItemUpdateVariable;

        // Read which intro items and update dialogs were already shown
        SharedPreferences getItemTrack = getSharedPreferences("introItem", 0);
        introItemCheckVariable = getItemTrack.getInt(introItemCheckVariableName, 0);
        introUpdateVariable = getItemTrack.getInt(introUpdateVariableName, 0);
        introItemUpdateVariable = getItemTrack.getInt(introItemUpdateTwoVariableName, 0);

        // On the very first run two sample rows with sort_id 1 and 2 are inserted, then the flag
        // is set to 1 so they are never added again.
        if (introItemCheckVariable == 0) {

            userData.sort_id = 1;
            userData.name = "Adding Items";
            userData.quantity = "1";
            userData.weight = "5";
            userData.weighttotal = "5";
            userData.value = "10";
            userData.valuetotal = "10";
            userData.description = "To add an item, click the add button below. To edit an item, click it.";

            dbHelper.insertUserDetail(userData);

            userData.sort_id = 2;
            userData.name = "Absorbing Shield";
            userData.quantity = "1";
            userData.weight = "20";
            userData.weighttotal = "20";
            userData.value = "3500";
            userData.valuetotal = "3500";
            userData.description = "+1 heavy steel shield; appears to absorb light; can disintegrate an object on touch; 2 day cool down. This is an example.";

            dbHelper.insertUserDetail(userData);

            final String savedIntroItem = "introItem";
            SharedPreferences.Editor indexEditor = getSharedPreferences(savedIntroItem, 0).edit();
            indexEditor.putInt(introItemCheckVariableName, 1);
            indexEditor.apply();
        }

        // The flag is stored before the dialog is built, so the update notice appears only once,
        // even if the app closes while the notice is open.
        if (introItemUpdateVariable == 0) {

            final String savedIntroItem = "introItem";
            SharedPreferences.Editor indexEditor = getSharedPreferences(savedIntroItem, 0).edit();
            indexEditor.putInt(introItemUpdateTwoVariableName, 1);
            indexEditor.apply();

            // Not cancelable, so it closes only through the OK button, whose handler does nothing
            // else.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.about_version)
                    .setMessage(R.string.updateDialogMessage)
                    .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    public void addItem (View v) {

        Intent intentChangeActivity = new Intent(MainActivity.this, ItemCreationActivity.class);
        startActivity(intentChangeActivity);
    }

    public void fabHideShow() {

        fab = (FloatingActionButton)findViewById(R.id.fab);
        fabSoundOne = (FloatingActionButton)findViewById(R.id.fabSoundOne);

        //Using RecyclerView to hide and show the FAB on scrolling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // dy is the vertical scroll step: a positive step hides the add button, a negative
                // step shows it again, and a zero step changes nothing.
                if (dy >0) {
                    fab.hide();

                    if(drumRollCheck == 1) {
                        fabSoundOne.hide();
                    }
                }
                else if (dy <0) {
                    fab.show();

                    if(drumRollCheck == 1) {
                        fabSoundOne.show();
                    }
                }
            }
        });
    }

    public void fabShow() {

        fab = (FloatingActionButton)findViewById(R.id.fab);
        fabSoundOne = (FloatingActionButton)findViewById(R.id.fabSoundOne);

        // Puts the buttons back in a known state on resume, since scrolling may have hidden them.
        fab.show();

        if(drumRollCheck == 1) {
            fabSoundOne.show();
        } else {
            fabSoundOne.hide();
        }
    }

    public void versionCheckMethod() {

        final String sharedPreferencesVersionChecker = "preferences1";
        final String sharedPreferencesVersionCheckerPhrase = "versionCheckMethod";
        int sharedPreferencesVersionCheckerVariable;

        int versionNumber = 1;

        // Grabbing the value if the user has a new version
        SharedPreferences getVersionText = getSharedPreferences(sharedPreferencesVersionChecker, 0);
        // A missing key reads as 100, which marks a first launch.
        sharedPreferencesVersionCheckerVariable = getVersionText.getInt(sharedPreferencesVersionCheckerPhrase, 100);

        // If new version
        if (sharedPreferencesVersionCheckerVariable < versionNumber) {

            SharedPreferences.Editor versionNumberEditor = getSharedPreferences(sharedPreferencesVersionChecker, 0).edit();
            versionNumberEditor.putInt(sharedPreferencesVersionCheckerPhrase, versionNumber);
            versionNumberEditor.apply();
        }

        // If this is the first time the user has opened the app
        if(sharedPreferencesVersionCheckerVariable == 100) {

            SharedPreferences.Editor versionNumberEditor = getSharedPreferences(sharedPreferencesVersionChecker, 0).edit();
            versionNumberEditor.putInt(sharedPreferencesVersionCheckerPhrase, versionNumber);
            versionNumberEditor.apply();
        }

    }

    public void checkSettings() {

        final String sharedPreferencesSettings = "settingsPreferences";
        final String screenAwakeCheckPhrase = "screenAwake";
        final int screenAwakeCheckVariable;
        final String sharedPreferencesDrumRoll = "drumRoll";

        final int sharedPreferencesDrumRollVariable;

        // Read the screen-awake and drum-roll settings
        SharedPreferences getSettings = getSharedPreferences(sharedPreferencesSettings, 0);
        screenAwakeCheckVariable = getSettings.getInt(screenAwakeCheckPhrase, 0);

        sharedPreferencesDrumRollVariable = getSettings.getInt(sharedPreferencesDrumRoll, 0);

        // A missing "drumRoll" key reads as 0, which keeps the sound button hidden.
        drumRollCheck = sharedPreferencesDrumRollVariable;

        // Only a stored 1 keeps the screen on.
        if (screenAwakeCheckVariable == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void reviewDialog() {

        // Day of year runs from 1 to 366 and is compared without the year, so opening on the same
        // day number a year later does not count as a new day.
        int todaysDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        final String sharedPreferencesSettings = "settingsPreferences";
        final String sharedPreferencesReviewDialogDayCount = "reviewDialogDayCount";
        int sharedPreferencesReviewDialogDayCountVariable;

        final String sharedPreferencesDateLastOpenedFlag = "dateLastOpened";
        int sharedPreferencesDateLastOpenedVariable;

        // Read the day the app was last opened
        SharedPreferences getDateLastOpened = getSharedPreferences(sharedPreferencesSettings, 0);
        sharedPreferencesDateLastOpenedVariable = getDateLastOpened.getInt(sharedPreferencesDateLastOpenedFlag, 0);

        // reviewDialog is called only from onCreate, so the counter rises once per distinct day on
        // which this screen is created, not once per launch.
        if (todaysDate != sharedPreferencesDateLastOpenedVariable) {

            SharedPreferences getDayCount = getSharedPreferences(sharedPreferencesSettings, 0);
            sharedPreferencesReviewDialogDayCountVariable = getDayCount.getInt(sharedPreferencesReviewDialogDayCount, 0);

            // The count and the day are written in one apply, so both change together.
            SharedPreferences.Editor dayCountEditor = getSharedPreferences(sharedPreferencesSettings, 0).edit();
            dayCountEditor.putInt(sharedPreferencesReviewDialogDayCount, sharedPreferencesReviewDialogDayCountVariable + 1);
            dayCountEditor.putInt(sharedPreferencesDateLastOpenedFlag, todaysDate);
            dayCountEditor.apply();

            // The test uses the count read before the increment, so the prompt comes on the fifth
            // counted day: opening on days 10, 11, 11, 12, 15 and 20 reads 0, 1, skip, 2, 3, 4,
            // and the prompt shows on day 20.
            if (sharedPreferencesReviewDialogDayCountVariable == 4) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.enjoying_packmule)
                        .setMessage(R.string.want_to_support)
                        .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=belnozo.packmule&hl=en");
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                // If no app handles the flagged intent, the same store page URI is
                                // opened again with a plain view intent.
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=belnozo.packmule&hl=en")));
                                }

                                SharedPreferences.Editor numberEditor = getSharedPreferences(sharedPreferencesSettings, 0).edit();
                                // Both answers store 5; the count only grows after that, so it
                                // never reads 4 again and the prompt does not return.
                                numberEditor.putInt(sharedPreferencesReviewDialogDayCount, 5);
                                numberEditor.apply();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPreferences.Editor numberEditor = getSharedPreferences(sharedPreferencesSettings, 0).edit();
                                numberEditor.putInt(sharedPreferencesReviewDialogDayCount, 5);
                                numberEditor.apply();
                            }
                        })
                        .show();
            }

        }
    }

    public void titleChange() {

        final String sharedPreferencesSettings = "settingsPreferences";
        final String encumbranceFlag = "encumbrance";
        final String holdFlag = "hold";
        final int encumbranceFlagVariable;
        final int holdFlagVariable;

        // Read the encumbrance limit and the hold flag
        SharedPreferences getValue = getSharedPreferences(sharedPreferencesSettings, 0);
        // When nothing is stored, the limit defaults to 250 and hold to 0.
        encumbranceFlagVariable = getValue.getInt(encumbranceFlag, 250);
        holdFlagVariable = getValue.getInt(holdFlag, 0);


        // hold gates the weight check: while it is not 1, the title is left as it is and hold is
        // set to 1. Because apply updates the in-memory preferences at once, the onResume call
        // right after onCreate already compares weights.
        if (holdFlagVariable == 1) {

            dbHelper = DbHelper.getInstance(getApplicationContext());
            int weight = dbHelper.getTotalWeight();

            // The title changes only when the total is strictly greater: 260 against 250 shows the
            // encumbered title, while 250 keeps the app name.
            if (weight > encumbranceFlagVariable) {
                setTitle(R.string.youre_encumbered);
            } else {
                setTitle(R.string.app_name);
            }


        } else {

            SharedPreferences.Editor newEditor = getSharedPreferences(sharedPreferencesSettings, 0).edit();
            newEditor.putInt(holdFlag, 1);
            newEditor.apply();
        }
    }

    public void fabSoundEffectOnClick() {

        // Both players are created once per onCreate, reused for every press and released in
        // onDestroy.
        mDrumRollPlayer = MediaPlayer.create(this, R.raw.drum_roll);
        mCymbalPlayer = MediaPlayer.create(this, R.raw.cymbal_crash);

        fabSoundOne.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    // Returning true on the press is what lets this listener receive the later
                    // ACTION_UP.
                    case MotionEvent.ACTION_DOWN:
                        mDrumRollPlayer.setLooping(true);
                        mDrumRollPlayer.start();

                        return true;

                    case MotionEvent.ACTION_UP:
                        // pause keeps the drum roll's position, so the next press resumes it where
                        // it stopped; other actions such as moves return false and leave the sound
                        // as it is.
                        mDrumRollPlayer.pause();
                        mCymbalPlayer.start();

                        return true;
                }
                return false;
            }
        });
    }
}
