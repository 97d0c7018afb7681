/*
 * Lets the user pick one question-bank course and returns it at once to the launching screen.
 * onCreate loads course names from DBHelper and quits with a toast when there are none. Otherwise
 * it shows a single-choice list with the OK button hidden. Tapping a row runs onClick, which reads
 * the checked position and sets the activity result before finishing. Back presses are ignored.
 */
package in.selriren.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class CourseList extends SelrirenBaseActivity {

    private ListView listView = null;
    private ArrayAdapter<String> adapter = null;
    private String[] courseNames = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        setActivity(this);
        Fabric.with(this, new Crashlytics());
        findViewsById();
        DBHelper mDbHelper = DBHelper.getInstance(this);
        Cursor cursor = mDbHelper.getRecordFromQBankCourse();
        if (cursor != null && cursor.getCount() > 0) {
            courseNames = new String[cursor.getCount()];
            int count = 0;
            while (cursor.moveToNext()) {
                // Reads the courseName column; the array holds one name per row in cursor order.
                courseNames[count] = cursor.getString(cursor.getColumnIndex("courseName"));
                count++;
            }
        }
        Utils.closeResultSet(cursor);
        // A null array means the cursor was null or empty; the screen then closes without setting
        // a result.
        if (courseNames == null || courseNames.length == 0) {
            Toast.makeText(this, "No course available!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, courseNames);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            // The list updates its checked state before calling this listener, so onClick sees the
            // tapped row as checked.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                    Utils.sleepView(v);
                    onClick(v);
                }
            });
        }
    }

    private void findViewsById() {
        listView = (ListView) findViewById(R.id.list);
        // The OK button is hidden because a row tap already submits.
        Button buttonOK = (Button) findViewById(R.id.button_ok);
        buttonOK.setVisibility(View.GONE);
    }

    public void onClick(View view) {
        Utils.sleepView(view);
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        ArrayList<String> selectedItems = new ArrayList<String>();
        // In single-choice mode at most one entry is true; the loop still skips false entries.
        for (int index = 0; index < checkedItems.size(); index++) {
            int position = checkedItems.keyAt(index);
            if (checkedItems.valueAt(index))
                selectedItems.add(adapter.getItem(position));
        }
        String[] lastSelectedItems = new String[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++)
            lastSelectedItems[i] = selectedItems.get(i);
        Intent i = new Intent(this, PracticeTestScreen.class);
        i.putExtra("MetaData", "1");
        // With a selection the extra is the chosen name as a single String, not an array;
        // otherwise it is a one-element String[] holding null. MetaData "1" tags the result as a
        // course choice.
        if (lastSelectedItems.length >= 1) {
            i.putExtra("selectedItem", lastSelectedItems[0]);
        } else {
            i.putExtra("selectedItem", new String[]{null});
        }
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onBackPressed() {
    }
}
