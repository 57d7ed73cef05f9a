/*
 * Collects a new item from a form and saves it when the save menu action is chosen. Name and
 * quantity are required; weight and value are per unit and are multiplied by the quantity to store
 * totals beside the raw entries. Each new item gets a sort id one above the current maximum before
 * DbHelper inserts it. A creation counter in the "reviewDialog" store is then raised and the
 * screen closes. The keep-screen-on choice from settings is applied when the screen is created.
 */
package belnozo.packmule;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

public class ItemCreationActivity extends AppCompatActivity {
    DbHelper dbHelper;

    EditText et_name, et_quantity, et_weight, et_value, et_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_creation);
        setTitle("Add Item");
        checkSettings();

        dbHelper = DbHelper.getInstance(this.getApplicationContext());

        et_name = (EditText) findViewById(R.id.et_name);
        et_quantity = (EditText) findViewById(R.id.et_quantity);
        et_weight = (EditText) findViewById(R.id.et_weight);
        et_value = (EditText) findViewById(R.id.et_value);
        et_description = (EditText) findViewById(R.id.et_description);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.character_creation_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.save_character:
                UserData userData = new UserData();

                // A missing name or quantity shows a toast and returns true, which consumes the
                // tap and leaves the form open for correction.
                if (!et_name.getText().toString().isEmpty()) {
                    userData.name = et_name.getText().toString();
                }
                else {
                    Toast.makeText(this, "Enter Name", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (!et_quantity.getText().toString().isEmpty()) {
                    userData.quantity = et_quantity.getText().toString();
                }
                else {
                    Toast.makeText(this, "Enter Quantity", Toast.LENGTH_SHORT).show();
                    return true;
                }

                // The quantity is parsed once and reused for both totals below.
                Integer quantity = Integer.parseInt(et_quantity.getText().toString());

                // An empty weight stores an empty total; otherwise the total is quantity times
                // unit weight, for example 3 × 5 stores "15".
                if (et_weight.getText().toString().isEmpty()) {
                    userData.weighttotal = et_weight.getText().toString();
                }
                else {
                    Integer weight = Integer.parseInt(et_weight.getText().toString());
                    Integer weighttotal = quantity * weight;
                    userData.weighttotal = Integer.toString(weighttotal);
                }

                // Value follows the same rule as weight, for example 3 × 10 stores "30", and an
                // empty field stores an empty total.
                if (et_value.getText().toString().isEmpty()) {
                    userData.valuetotal = et_value.getText().toString();
                }
                else {
                    Integer value = Integer.parseInt(et_value.getText().toString());
                    Integer valuetotal = quantity * value;
                    userData.valuetotal = Integer.toString(valuetotal);
                }

                // The per-unit entries are kept as typed, beside the computed totals.
                userData.weight = et_weight.getText().toString();
                userData.value = et_value.getText().toString();
                userData.description = et_description.getText().toString();

                if (String.valueOf(dbHelper.getMaxColumnData()) != null) {
                    // The new item takes the next sort id after the largest one DbHelper reports,
                    // for example 7 gives 8.
                    userData.sort_id = dbHelper.getMaxColumnData() + 1;
                } else {
                    userData.sort_id = 0;
                }

                dbHelper.insertUserDetail(userData);

                // Uses the same "reviewDialog" store where AboutActivity counts settings openings;
                // this counter starts from 0 when absent.
                int currentValue = getSharedPreferences("reviewDialog", 0).getInt("itemsCreated", 0);
                SharedPreferences settings = getSharedPreferences("reviewDialog", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("itemsCreated", currentValue+1);
                editor.apply();

                Toast.makeText(this, R.string.added, Toast.LENGTH_SHORT).show();
                // Closing the activity returns the user to the previous screen once the item is
                // stored.
                finish();
                return true;
        }
        // Menu items other than save fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void checkSettings() {
        // Check settingsPreferences to see if the user opted to keep the screen on.
        SharedPreferences settings = getSharedPreferences("settingsPreferences", 0);
        Integer screenAwakeCheck = settings.getInt("screenAwake", 0);

        // Only a stored 1 keeps the screen on; any other value clears the flag, so a change in
        // settings takes effect the next time this screen is created.
        if (screenAwakeCheck == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

}
