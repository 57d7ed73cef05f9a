/*
 * Shows the item list totals for quantity, weight and value, taken from DbHelper, with the weight
 * set against the stored carrying limit.
 */
package belnozo.packmule;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

public class EncumbranceActivity extends AppCompatActivity {
    DbHelper dbHelper;

    TextView tv_quantity, tv_weight, tv_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.encumbrance_dialog);

        // Uses the same 250 default as the settings screen when no limit was saved.
        final int maxEncumbrance = getSharedPreferences("settingsPreferences", 0).getInt("encumbrance", 250);

        dbHelper = DbHelper.getInstance(getApplicationContext());

        tv_quantity = (TextView) findViewById(R.id.tv_total_quantity_number);
        tv_weight = (TextView) findViewById(R.id.tv_total_encumbrance_number);
        tv_value = (TextView) findViewById(R.id.tv_total_value_number);

        int quantity = dbHelper.getTotalQuantity();
        int weight = dbHelper.getTotalWeight();
        int value = dbHelper.getTotalValue();

        tv_quantity.setText("" + quantity);
        // Weight shows as total over limit, for example 260 against 250 gives "260/250" in red; a
        // total equal to the limit keeps its normal colour.
        tv_weight.setText(weight + "/" + maxEncumbrance);
        tv_value.setText("" + value);

        if (weight > maxEncumbrance) {
            tv_weight.setTextColor(Color.RED);
        }
    }
}
