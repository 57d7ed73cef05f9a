/*
 * Edits one stored item chosen by the integer "ItemNumber" extra, which defaults to 1 when the
 * extra is absent. onCreate loads that row through DbHelper into five text fields. The save menu
 * action checks the fields, derives the weight and value totals, writes the row back and closes
 * the screen. The delete action asks for confirmation, removes the row and bumps a deletion
 * counter in SharedPreferences. The "screenAwake" setting is applied when the screen opens, and
 * two buttons step the quantity field.
 */
package belnozo.packmule;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

public class ItemEditActivity extends AppCompatActivity {

    EditText et_name, et_quantity, et_weight, et_value, et_description;
    DbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_edit);
        setTitle("Edit Item");
        checkSettings();

        Intent intent = getIntent();
        // Each handler in this class reads the same extra with the same default, so all of them
        // act on the row shown here.
        Integer itemId = intent.getIntExtra("ItemNumber", 1);
        String userId = String.valueOf(itemId);

        dbHelper = DbHelper.getInstance(getApplicationContext());

        et_name = (EditText)findViewById(R.id.et_name);
        et_quantity = (EditText)findViewById(R.id.et_quantity);
        et_weight = (EditText)findViewById(R.id.et_weight);
        et_value = (EditText)findViewById(R.id.et_value);
        et_description = (EditText)findViewById(R.id.et_description);

        // The row is looked up by the id as a string, while the update and delete below take
        // it as an Integer.
        UserData userData = dbHelper.getSingleUserDetail(userId);

        // The stored strings go into the fields as they are; quantity, weight and value are kept
        // as text, not numbers.
        et_name.setText(userData.name);
        et_quantity.setText(userData.quantity);
        et_weight.setText(userData.weight);
        et_value.setText(userData.value);
        et_description.setText(userData.description);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.character_edit_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)    {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.save_character:

                UserData userData = new UserData();

                // Name is checked first and quantity second; a missing one shows a toast, keeps
                // the screen open and saves nothing, but the menu event is still reported as
                // handled.
                if (!et_name.getText().toString().isEmpty()) {

                    userData.name = et_name.getText().toString();

                    if (!et_quantity.getText().toString().isEmpty()) {

                        Integer weightValue;
                        Integer valueValue;
                        String weightTotal = "";
                        String valueTotal = "";
                        // From here on, the quantity field and any non-empty weight or value field
                        // must hold whole numbers, since parseInt accepts only integer text.
                        Integer quantityValue = Integer.parseInt(et_quantity.getText().toString());

                        // An empty weight leaves weightTotal as the empty string, so the saved
                        // total is blank rather than zero; otherwise it is quantity times weight,
                        // so 3 and 5 give "15".
                        if (et_weight.getText().toString().isEmpty()) {
                            userData.weighttotal = et_weight.getText().toString();
                        } else {
                            weightValue = Integer.parseInt(et_weight.getText().toString());
                            weightTotal = Integer.toString((quantityValue * weightValue));
                        }

                        // Value follows the same rule: empty stays blank, otherwise 4 items at 25
                        // store a total of "100".
                        if (et_value.getText().toString().isEmpty()) {
                            userData.valuetotal = et_value.getText().toString();
                        } else {
                            valueValue = Integer.parseInt(et_value.getText().toString());
                            valueTotal = Integer.toString((quantityValue * valueValue));
                        }

                        userData.quantity = et_quantity.getText().toString();
                        userData.weight = et_weight.getText().toString();
                        userData.value = et_value.getText().toString();
                        userData.description = et_description.getText().toString();

                        Intent intent = getIntent();
                        Integer itemId = intent.getIntExtra("ItemNumber", 1);

                        // The row is written straight from the field text, with the two derived
                        // totals placed after weight and after value.
                        dbHelper.updateUserDetail(itemId, et_name.getText().toString(), et_quantity.getText().toString(), et_description.getText().toString(), et_weight.getText().toString(), weightTotal, et_value.getText().toString(), valueTotal);
                        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();

                        // Reached only after a successful save, so the screen closes only when the
                        // row was written.
                        finish();
                    } else {
                        Toast.makeText(this, "Enter Quantity", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Enter Name", Toast.LENGTH_SHORT).show();
                }

                return true;

            case R.id.delete_character:

                // Nothing is deleted until OK is pressed; Cancel just closes the dialog and leaves
                // this screen open.
                new AlertDialog.Builder(this)
                        .setMessage("Remove item?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = getIntent();
                                final Integer itemId = intent.getIntExtra("ItemNumber", 1);

                                dbHelper.deleteRowItem(itemId);

                                final String sharedPreferencesCounter = "reviewDialog";
                                final String itemsDeleted = "itemsDeleted";

                                final int itemsDeletedCounter;

                                // Counts deletions in the "reviewDialog" preferences file: a
                                // stored 2 becomes 3, and a missing key starts from 0, so the
                                // first deletion stores 1.
                                SharedPreferences getCountValue = getSharedPreferences(sharedPreferencesCounter, 0);
                                itemsDeletedCounter = getCountValue.getInt(itemsDeleted, 0);

                                SharedPreferences.Editor numberEditor = getSharedPreferences(sharedPreferencesCounter, 0).edit();
                                numberEditor.putInt(itemsDeleted, (itemsDeletedCounter + 1));
                                numberEditor.apply();

                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void checkSettings() {

        final String sharedPreferencesSettings = "settingsPreferences";
        final String screenAwakeCheckPhrase = "screenAwake";
        final int screenAwakeCheckVariable;

        // Read whether the screen should be kept awake
        SharedPreferences getSettings = getSharedPreferences(sharedPreferencesSettings, 0);
        screenAwakeCheckVariable = getSettings.getInt(screenAwakeCheckPhrase, 0);


        // Only a stored 1 keeps the screen on; the default 0 and any other value clear the flag.
        if (screenAwakeCheckVariable == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Both quantity buttons step the integer in the field. They leave an empty field as it is.
     */
    public void increaseQuantityButtonPressed(View view) {

        if (et_quantity.getText().toString().isEmpty()) {
            return;
        }

        // For example, "4" becomes "5".
        Integer value = Integer.parseInt(et_quantity.getText().toString());

        value++;

        et_quantity.setText("" + value);
    }

    public void decreaseQuantityButtonPressed(View view) {

        if (et_quantity.getText().toString().isEmpty()) {
            return;
        }

        Integer value = Integer.parseInt(et_quantity.getText().toString());

        // This button never takes the field below 0: "1" becomes "0", and "0" is left as it is.
        if (value > 0) {
            value--;

            et_quantity.setText("" + value);
        }
    }
}
