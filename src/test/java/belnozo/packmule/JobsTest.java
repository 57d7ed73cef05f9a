/*
 * Robolectric tests that drive the app from MainActivity the way a user does: clicking menu items
 * and rows, typing into fields and answering dialogs. launchMain keeps the ActivityController so
 * that a test can pause, resume or destroy the main screen and watch it reload. follow turns the
 * last intent a screen started into the next live screen. Stored items are read back through
 * DbHelper, settings are read from the same preferences file the app uses, and the shared DbHelper
 * is dropped after each test so the next one starts empty.
 */
package belnozo.packmule;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each job of the app, driven from MainActivity as a user drives it, then the rules
 * those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Holds the main screen of the latest launchMain; a second launch replaces it.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void forgetDatabase() throws Exception {
        // Each test has a fresh app data folder; the app's shared helper must not outlive it.
        Field instance = DbHelper.class.getDeclaredField("instance");
        // The field is private and static, so access is opened first and the receiver passed is
        // null.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The samples and the update notice come from the first launch. Destroying and relaunching
     * must show the same two rows and no second dialog, so exactly one dialog is shown in all.
     */
    @Test
    public void firstStartStoresTheSamplesOnceAndShowsTheUpdateNoticeOnce() {
        MainActivity main = launchMain();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.updateDialogMessage), message(notice));
        assertEquals(text(R.string.okay), ((android.support.v7.app.AlertDialog) notice)
                .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(Arrays.asList("Adding Items", "Absorbing Shield"), rows(main));

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("Adding Items", "Absorbing Shield"), rows(launchMain()));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void addingAnItemStoresItsTotalsAfterTheOthers() {
        MainActivity main = launchMain();
        // Rope has quantity 3, weight 5 and value 4, so the expected totals are 3 × 5 = 15 and 3 ×
        // 4 = 12.
        Activity add = save(openAdd(main), "Rope", "3", "5", "4");

        assertEquals(text(R.string.added), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The main screen is paused and resumed, as when the add screen closes, before its rows
        // are read.
        controller.pause().resume();
        assertEquals(Arrays.asList("Adding Items", "Absorbing Shield", "Rope"), rows(main));
        UserData rope = DbHelper.getInstance(main).getAllUser().get(2);
        // The two samples come first in sort_id order, and Rope follows them at 3.
        assertEquals(3, rope.sort_id);
        assertEquals("15", rope.weighttotal);
        assertEquals("12", rope.valuetotal);
    }

    @Test
    public void editingARowStepsTheQuantityAndSavesNewTotals() {
        MainActivity main = launchMain();
        UserData shield = DbHelper.getInstance(main).getAllUser().get(1);
        // The click puts the row's database id into the intent, and that id is checked before the
        // edit screen is built from the intent.
        list(main).getChildAt(1).performClick();
        assertEquals(shield.id, shadowOf(main).peekNextStartedActivity().getIntExtra("ItemNumber", -1));
        Activity edit = follow(main);
        assertEquals("Absorbing Shield", field(edit, R.id.et_name));

        edit.findViewById(R.id.decrease_quantity).performClick();
        edit.findViewById(R.id.decrease_quantity).performClick();
        assertEquals("0", field(edit, R.id.et_quantity));
        ((EditText) edit.findViewById(R.id.et_quantity)).setText("");
        // The minus and plus buttons leave an empty quantity empty instead of treating it as a
        // number.
        edit.findViewById(R.id.decrease_quantity).performClick();
        edit.findViewById(R.id.increase_quantity).performClick();
        assertEquals("", field(edit, R.id.et_quantity));
        ((EditText) edit.findViewById(R.id.et_quantity)).setText("0");
        // Starting from "0", two increases give quantity 2, which the saved totals must multiply.
        edit.findViewById(R.id.increase_quantity).performClick();
        edit.findViewById(R.id.increase_quantity).performClick();
        shadowOf(edit).clickMenuItem(R.id.save_character);

        assertEquals(text(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        controller.pause().resume();
        // Quantity 2 doubles the item's weight of 20 and value of 3500, giving the totals 40 and
        // 7000.
        assertEquals("40", rowText(main, 1, R.id.tv_weight));
        UserData saved = DbHelper.getInstance(main).getSingleUserDetail(String.valueOf(shield.id));
        assertEquals("2", saved.quantity);
        assertEquals("7000", saved.valuetotal);
    }

    @Test
    public void deletingFromTheEditScreenAsksFirst() {
        MainActivity main = launchMain();
        Activity edit = openRow(main, 0);

        shadowOf(edit).clickMenuItem(R.id.delete_character);
        assertEquals("Remove item?", message(ShadowDialog.getLatestDialog()));
        // Cancelling keeps the edit screen open and both rows stored.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        assertEquals(2, DbHelper.getInstance(main).getAllUser().size());

        shadowOf(edit).clickMenuItem(R.id.delete_character);
        // Confirming deletes the first sample and closes the screen.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        controller.pause().resume();
        assertEquals(Arrays.asList("Absorbing Shield"), rows(main));
    }

    @Test
    public void swipingARowRemovesItFromTheListAndTheDatabase() {
        MainActivity main = launchMain();
        RecyclerView list = list(main);
        View row = list.getChildAt(0);
        // The touches land at the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves from x 30 to x 310 in steps of 40, far enough past the starting point at 10 that
        // letting go counts as a swipe.
        for (int x = 30; x <= 310; x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // While the finger is down, the row is selected and shows the grey highlight.
        assertEquals(Color.LTGRAY, ((ColorDrawable) row.getBackground()).getColor());
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 320, MotionEvent.ACTION_UP, 310, y, 0));
        // Two seconds of main-looper time let the swipe-out animation end, so the row is dismissed
        // and clearView runs.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(Arrays.asList("Absorbing Shield"), rows(main));
        assertEquals(1, DbHelper.getInstance(main).getAllUser().size());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void encumbranceShowsTotalsAndWarnsOnlyAboveTheLimit() {
        // Anvil weighs 225 and the samples add 25, so the total is exactly the default limit of
        // 250 and no warning shows.
        addStoredItem("Anvil", "225");
        MainActivity main = launchMain();
        assertEquals(text(R.string.app_name), main.getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.encumbrance_task);
        assertNotEquals(Color.RED, weightColour(follow(main)));

        // Nail brings the total to 251, one above the limit, so the title changes and the weight
        // turns red.
        addStoredItem("Nail", "1");
        controller.pause().resume();
        assertEquals(text(R.string.youre_encumbered), main.getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.encumbrance_task);
        Activity totals = follow(main);
        // Quantity 4 is the samples' 2 plus one Anvil and one Nail. The value 3510 comes from the
        // samples alone, since both added items store empty values.
        assertEquals("4", field(totals, R.id.tv_total_quantity_number));
        assertEquals("251/250", field(totals, R.id.tv_total_encumbrance_number));
        assertEquals("3510", field(totals, R.id.tv_total_value_number));
        assertEquals(Color.RED, weightColour(totals));
    }

    /**
     * The keep-awake switch sets FLAG_KEEP_SCREEN_ON on the main, add and edit screens, and
     * turning it off removes the flag from the resumed main screen.
     */
    @Test
    public void settingsKeepTheScreenAwakeStoreTheDrumRollAndTheLimit() {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.about_task);
        AboutActivity about = follow(main);

        ((Switch) about.findViewById(R.id.screenAwakeToggleButton)).setChecked(true);
        // Once resumed, the main screen applies the new setting.
        controller.pause().resume();
        assertTrue(keepsScreenOn(main));
        assertTrue(keepsScreenOn(openAdd(main)));
        assertTrue(keepsScreenOn(openRow(main, 0)));
        ((Switch) about.findViewById(R.id.screenAwakeToggleButton)).setChecked(false);
        controller.pause().resume();
        assertFalse(keepsScreenOn(main));

        Switch drumRoll = about.findViewById(R.id.drumRollToggleButton);
        drumRoll.setChecked(true);
        assertEquals(text(R.string.drum_roll_explantion), message(ShadowDialog.getLatestDialog()));
        // Turning the drum roll off and on again shows no second explanation. The two dialogs
        // shown are the update notice and that one explanation.
        drumRoll.setChecked(false);
        drumRoll.setChecked(true);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The drum roll is stored as 1 for on.
        assertEquals(1, settings().getInt("drumRoll", 0));

        assertEquals("Currently 250", field(about, R.id.maximumEncumbrance2));
        about.findViewById(R.id.encumbrance_row).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        EditText limit = chooser.findViewById(R.id.encumbrance);
        // The limit dialog opens holding the current value.
        assertEquals("250", limit.getText().toString());
        limit.setText("300");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Currently 300", field(about, R.id.maximumEncumbrance2));
        assertEquals(300, settings().getInt("encumbrance", 0));
        about.findViewById(R.id.encumbrance_row).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.encumbrance)).setText("");
        // The button accepts an empty entry, but the stored 300 stays unchanged.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(300, settings().getInt("encumbrance", 0));

        about.findViewById(R.id.invite_button).performClick();
        // The invite goes through a chooser, and the wrapped ACTION_SEND carries the invite text
        // followed by the store link.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text(R.string.invite_description)
                        + "http://play.google.com/store/apps/details?id=belnozo.packmule&hl=en \n\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Both credit texts must hold tappable links: URL spans, plus a movement method that
        // reacts to taps.
        for (int id : new int[]{R.id.aboutThanks, R.id.supporters_list}) {
            TextView links = about.findViewById(id);
            assertTrue(links.getMovementMethod() instanceof LinkMovementMethod);
            assertTrue(((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class).length > 0);
        }
    }

    @Test
    public void drumRollPlaysWhileHeldAndTheButtonsHideWhileScrollingDown() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Robolectric cannot read the sound files' length, so each file is given 1000 ms. The
        // create listener records every player in the order the app makes it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The drum roll is switched on before launch, so the main screen shows its button.
        settings().edit().putInt("drumRoll", 1).apply();
        // Twenty extra rows make the list long enough to scroll by 300.
        for (int i = 0; i < 20; i++) {
            addStoredItem("Torch " + i, "1");
        }
        MainActivity main = launchMain();
        View drum = main.findViewById(R.id.fabSoundOne);
        assertEquals(View.VISIBLE, drum.getVisibility());

        // Holding the button plays the first sound on a loop; letting go pauses it and starts the
        // second sound.
        drum.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        drum.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());

        // Scrolling down hides both floating buttons, and scrolling back up shows them; a second
        // of looper time lets the hiding and showing finish.
        list(main).scrollBy(0, 300);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNotEquals(View.VISIBLE, drum.getVisibility());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        list(main).scrollBy(0, -300);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, drum.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

        // Destroying the main screen must release both players.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void magicTableListsTheTableRollsANumberAndHidesTheEasterEgg() {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.magic_task);
        MagicTableActivity magic = follow(main);
        ListView table = magic.findViewById(R.id.listView);
        // The table has 100 entries numbered from 1, so position 58 holds entry 59.
        assertEquals(100, table.getAdapter().getCount());
        assertTrue(((String) table.getAdapter().getItem(58)).startsWith("59. "));

        magic.findViewById(R.id.fab3).performClick();
        // The roll appears as a toast holding only the number, from 1 to 100.
        int roll = Integer.parseInt(ShadowToast.getTextOfLatestToast());
        assertTrue(roll >= 1 && roll <= 100);

        // A long press on entry 59 opens the easter egg once; a second long press starts nothing.
        table.getOnItemLongClickListener().onItemLongClick(table, null, 58, 59);
        assertEquals(EasterEggActivity.class.getName(),
                shadowOf(magic).getNextStartedActivity().getComponent().getClassName());
        table.getOnItemLongClickListener().onItemLongClick(table, null, 58, 59);
        assertEquals(null, shadowOf(magic).getNextStartedActivity());
    }

    @Test
    public void aboutTheMagicTableOffersAnEmailToTheIdeasAddress() {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.magic_task);
        MagicTableActivity magic = follow(main);
        shadowOf(magic).clickMenuItem(R.id.about_magic);
        AboutMagicActivity about = follow(magic);

        about.findViewById(R.id.email_button).performClick();
        // The button opens a chooser around an ACTION_SENDTO mail intent, and the address in its
        // data is compared.
        Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("ideas@app.example", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void reviewPromptShowsOnceOnTheFifthDay() {
        // Four openings on different days show only the update notice.
        for (int day = 1; day <= 4; day++) {
            openOnANewDay();
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The fifth day brings the review request. Accepting it opens a page that names the app's
        // package, and the stored day count is 5.
        MainActivity main = openOnANewDay();
        assertEquals(text(R.string.want_to_support), message(ShadowDialog.getLatestDialog()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().contains("id=belnozo.packmule"));
        assertEquals(5, settings().getInt("reviewDialogDayCount", 0));

        // A sixth day shows no further dialog.
        openOnANewDay();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nameAndQuantityAreRequiredOnTheAddAndEditScreens() {
        MainActivity main = launchMain();
        // Both screens refuse a save with an empty name or an empty quantity, checked in that
        // order, and stay open; nothing reaches the database.
        for (Activity screen : new Activity[]{openAdd(main), openRow(main, 0)}) {
            save(screen, "", "1", "", "");
            assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
            save(screen, "Rope", "", "", "");
            assertEquals("Enter Quantity", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        assertEquals(Arrays.asList("Adding Items", "Absorbing Shield"), namesStored());
    }

    @Test
    public void anEmptyWeightOrValueStaysEmptyAndCountsNothing() {
        MainActivity main = launchMain();
        // Feather is added and the first sample is renamed to Note, both with empty weight and
        // value.
        save(openAdd(main), "Feather", "4", "", "");
        save(openRow(main, 0), "Note", "2", "", "");

        // After the edit, Note is still first, and Feather, added last, is third.
        for (UserData item : Arrays.asList(DbHelper.getInstance(main).getAllUser().get(0),
                DbHelper.getInstance(main).getAllUser().get(2))) {
            assertEquals(Arrays.asList("", "", "", ""),
                    Arrays.asList(item.weight, item.weighttotal, item.value, item.valuetotal));
        }
        // The 20 is the untouched sample's own weight total; the two empty totals add 0.
        assertEquals(20, DbHelper.getInstance(main).getTotalWeight());
    }

    /**
     * The controller is kept so that the test can drive the screen's later lifecycle.
     */
    private MainActivity launchMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Resets the stored last-opened date after the launch, so the next launch counts as a new day.
     */
    private MainActivity openOnANewDay() {
        MainActivity main = launchMain();
        settings().edit().putInt("dateLastOpened", 0).apply();
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from) {
        // Robolectric removes the intent as it is read, so each started screen is followed only
        // once. The next screen is built from that intent, extras included.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            // A started class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Stores a one-unit item directly, so its weight is also its total, and its value stays empty.
     */
    private static void addStoredItem(String name, String weight) {
        UserData item = new UserData();
        item.name = name;
        item.quantity = "1";
        item.weight = weight;
        item.weighttotal = weight;
        item.value = "";
        item.valuetotal = "";
        // Uses getApplication, so it works before any screen exists.
        DbHelper.getInstance(getApplication()).insertUserDetail(item);
    }

    private static Activity openAdd(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        return follow(main);
    }

    private static Activity openRow(MainActivity main, int row) {
        list(main).getChildAt(row).performClick();
        return follow(main);
    }

    /** Types name, quantity, weight and value into an add or edit screen and picks its save. */
    private static Activity save(Activity screen, String... fields) {
        // fields must hold at least four strings, in this order.
        int[] ids = {R.id.et_name, R.id.et_quantity, R.id.et_weight, R.id.et_value};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(fields[i]);
        }
        shadowOf(screen).clickMenuItem(R.id.save_character);
        return screen;
    }

    private static void clickDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs the handlers posted by the button click before the test checks the result.
        ShadowLooper.idleMainLooper();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static int weightColour(Activity totals) {
        return ((TextView) totals.findViewById(R.id.tv_total_encumbrance_number)).getCurrentTextColor();
    }

    private static boolean keepsScreenOn(Activity screen) {
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static RecyclerView list(MainActivity main) {
        // Idling first lets pending layout put the current rows on screen.
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.rv_contactlist);
    }

    private static List<String> rows(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Only rows on screen are children, so a list longer than the screen is cut short.
        for (int i = 0; i < list(main).getChildCount(); i++) {
            names.add(rowText(main, i, R.id.tv_name));
        }
        return names;
    }

    private static String rowText(MainActivity main, int row, int id) {
        // row counts among the children on screen, not among the adapter's positions.
        return ((TextView) list(main).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static List<String> namesStored() {
        List<String> names = new ArrayList<>();
        for (UserData item : DbHelper.getInstance(getApplication()).getAllUser()) {
            names.add(item.name);
        }
        return names;
    }

    private static String field(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(int id) {
        return getApplication().getString(id);
    }

    private static SharedPreferences settings() {
        // Mode 0 keeps the file private to the app; the file name is the one the app writes its
        // settings to.
        return getApplication().getSharedPreferences("settingsPreferences", 0);
    }
}
