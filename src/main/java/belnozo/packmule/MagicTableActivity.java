/*
 * Shows every row of the bundled "wildmagic" table as a numbered list, and a button picks a random
 * row number and shows it in a toast. A long press on the 59th list entry opens EasterEggActivity,
 * but only the first time, as recorded by the "easterEgg" flag in the settings preferences. A
 * scroll listener hides the floating button when the list scrolls down and shows it again when the
 * list scrolls back up.
 */
package belnozo.packmule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Random;

public class MagicTableActivity extends AppCompatActivity {

    private MyDatabase db;
    ListView listView;
    FloatingActionButton fab3;

    int answer;
    Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_table);

        //db opens the database
        db = new MyDatabase(this);
        //Populates the list view using an array with each row in it.
        populateListView();

        setTitle("The Magic Table");

        // Must come after populateListView, which assigns the listView field that scrolling
        // attaches its listener to.
        scrolling();

        random = new Random();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.magic_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)    {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.about_magic:
                //Changes activity using the button in the toolbar.
                Intent intentChangeActivity = new Intent(MagicTableActivity.this, AboutMagicActivity.class);
                startActivity(intentChangeActivity);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // A ListView holds one scroll listener, so each resume replaces the old one and restarts
        // its remembered position at 0.
        scrolling();
    }

    public void populateListView() {

        listView = (ListView) findViewById(R.id.listView);

        String[] d = db.getAllRows();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.list_nice_text, R.id.list_content, d);
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int pos, long id) {

                // Turns the 0-based adapter position into a 1-based entry number, so pos 58
                // becomes 59.
                int position = pos + 1;

                if (position == 59) {

                    SharedPreferences settings = getSharedPreferences("settingsPreferences", 0);
                    final int easterEggStatus = settings.getInt("easterEgg", 0);

                    // The flag is written before the activity starts, so later long presses on
                    // entry 59 do nothing.
                    if (easterEggStatus == 0) {

                        SharedPreferences.Editor checkActivity = getSharedPreferences("settingsPreferences", 0).edit();
                        checkActivity.putInt("easterEgg", 1);
                        checkActivity.apply();

                        Intent intentChangeActivity2 = new Intent(MagicTableActivity.this, EasterEggActivity.class);
                        startActivity(intentChangeActivity2);
                    }


                    // Both branches return true, so every long press is consumed whether or not it
                    // opened anything.
                    return true;
                }
                else {
                    return true;
                }
            }
        });
    }

    public void randomMeBro (View v) {

        db = new MyDatabase(this);

        int count = (int)db.getRowCount();
        // The table needs at least one row, because Random.nextInt rejects a bound of 0; with 100
        // rows the answer lies from 1 to 100.
        answer = random.nextInt(count) + 1;

        //Random starts at 0 but the SQL ids start at 1, hence the + 1 above
        Toast.makeText(this, "" + answer, Toast.LENGTH_SHORT).show();
    }

    public void scrolling() {

        fab3 = (FloatingActionButton) findViewById(R.id.fab3);

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            public void onScroll(final AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Compares the first visible index with the one from the previous callback: 3 then
                // 5 hides the button, 5 then 4 shows it, and an unchanged index leaves it alone.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    fab3.hide();
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    fab3.show();
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });
    }
}
