/*
 * Lists the locally stored subject names as a single-choice list. The tapped subject is handed
 * back to the calling activity as a result, and the screen closes at once; with no subjects it
 * shows a toast and closes. The OK button of the shared layout is hidden, because a tap on an item
 * already returns the choice, and back presses are ignored.
 */
package in.selriren.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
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

public class SubjectList extends SelrirenBaseActivity {
    private ListView listView = null;
    private ArrayAdapter<String> adapter = null;
    private String[] subjectNames = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From Lollipop on, the status bar colour is set before super.onCreate to a darker shade
        // of the primary dark colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        setActivity(this);
        Fabric.with(this, new Crashlytics());
        findViewsById();
        DBHelper dbHelper = DBHelper.getInstance(this);
        Cursor cursor = dbHelper.getRecordFromQBankSubject();
        if (cursor != null && cursor.getCount() > 0) {
            // The array is sized from the row count, so the rows fill it slot by slot in cursor
            // order.
            subjectNames = new String[cursor.getCount()];
            int count = 0;
            while (cursor.moveToNext()) {
                subjectNames[count] = cursor.getString(cursor.getColumnIndex("subjectName"));
                count++;
            }
        }
        Utils.closeResultSet(cursor);
        // A missing or empty cursor leaves subjectNames null, which takes the toast-and-finish
        // path.
        if (subjectNames == null || subjectNames.length == 0) {
            Toast.makeText(this, "No subject available!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            adapter = new ArrayAdapter<>(this, android.R.layout.
                    simple_list_item_single_choice, subjectNames);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int po, long id) {
                    Utils.sleepView(v);
                    onClick(v);
                }
            });
        }
    }

    private void findViewsById() {
        listView = (ListView) findViewById(R.id.list);
        Button okButton = (Button) findViewById(R.id.button_ok);
        okButton.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        Utils.sleepView(v);
        // In single-choice mode at most one position is checked, and the loop skips entries whose
        // value is false.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        ArrayList<String> selectedItems = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            int position = checked.keyAt(i);
            if (checked.valueAt(i))
                selectedItems.add(adapter.getItem(position));
        }
        String[] outputStrArr = new String[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            outputStrArr[i] = selectedItems.get(i);
        }
        // The intent only carries the result back through setResult, so PracticeTestScreen is not
        // started from here. MetaData is always the string "2".
        Intent intent = new Intent(this,
                PracticeTestScreen.class);
        intent.putExtra("MetaData", "2");
        // With nothing checked, selectedItem holds a one-element String array containing null
        // rather than a String.
        if (outputStrArr.length >= 1)
            intent.putExtra("selectedItem", outputStrArr[0]);
        else
            intent.putExtra("selectedItem", new String[]{null});
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Left empty, so the only way out of this screen is choosing a subject.
     */
    @Override
    public void onBackPressed() {

    }
}
