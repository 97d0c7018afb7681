/*
 * Lets the user pick any number of question-bank chapters and hands the choice back to the screen
 * that launched it. onCreate reads chapter names from DBHelper into chapterNames and closes the
 * cursor. It then either quits with a toast when there are none or shows the names in a
 * multiple-choice list. submit collects the checked names and returns them as the activity result.
 * Back presses are ignored, so once the list is shown submit is the way out.
 */
package in.selriren.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class ChapterList extends SelrirenBaseActivity {

    private ListView listView = null;
    private ArrayAdapter<String> adapter = null;
    private String[] chapterNames = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate, and only on API 21 and up, where
        // setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        setActivity(this);
        Fabric.with(this, new Crashlytics());
        findViewsById();
        DBHelper mDbHelper = DBHelper.getInstance(this);
        Cursor cursor = mDbHelper.getRecordFromQBankChapter();
        if (cursor != null && cursor.getCount() > 0) {
            // The array is sized from getCount, so each row fills one slot in cursor order.
            chapterNames = new String[cursor.getCount()];
            int count = 0;
            while (cursor.moveToNext()) {
                chapterNames[count] = cursor.getString(cursor.getColumnIndex("chapterName"));
                count++;
            }
        }
        // Closed whether or not rows were read; the names are already copied into the array.
        Utils.closeResultSet(cursor);
        if (chapterNames == null || chapterNames.length == 0) {
            Toast.makeText(this, "No chapter available!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, chapterNames);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(adapter);
        }
    }

    private void findViewsById() {
        listView = (ListView) findViewById(R.id.list);
    }

    public void submit(View view) {
        Utils.sleepView(view);
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        ArrayList<String> selectedItems = new ArrayList<>();
        // getCheckedItemPositions can keep positions that were later unchecked, with a false
        // value, so only true entries are taken; e.g. entries {0:true, 2:false, 3:true} give the
        // names at rows 0 and 3.
        for (int index = 0; index < checkedItems.size(); index++) {
            int position = checkedItems.keyAt(index);
            if (checkedItems.valueAt(index))
                selectedItems.add(adapter.getItem(position));
        }
        String[] lastSelectedItems = new String[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++)
            lastSelectedItems[i] = selectedItems.get(i);
        // The intent is only handed back through setResult; nothing here starts
        // PracticeTestScreen. MetaData "3" marks a chapter selection, where CourseList sends "1".
        Intent i = new Intent(this, PracticeTestScreen.class);
        i.putExtra("MetaData", "3");
        // Both branches store a String[], which is empty when nothing was checked.
        if (lastSelectedItems.length >= 1) {
            i.putExtra("selectedItem", lastSelectedItems);
        } else {
            i.putExtra("selectedItem", new String[]{});
        }
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Back does nothing, so the screen closes only through submit or the early finish when no
     * chapters exist.
     */
    @Override
    public void onBackPressed() {
    }


}
