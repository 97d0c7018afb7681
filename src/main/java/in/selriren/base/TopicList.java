/*
 * Lists the topic names from DBHelper.getRecordFromQBankTopic as a single-choice list and returns
 * the picked topic to the calling activity. onCreate loads every topicName into topicNames and
 * closes the cursor. If nothing was found, it shows a toast and finishes at once. A tap on a row
 * goes straight to onClick, which builds a result Intent with MetaData "4" and the chosen name,
 * sets RESULT_OK and finishes. There is no separate confirm step, since the OK button is hidden
 * and Back is ignored.
 */
package in.selriren.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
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
import java.util.List;

public class TopicList extends SelrirenBaseActivity {

    private ListView listView = null;
    private ArrayAdapter<String> adapter = null;
    /**
     * Stays null when the cursor is null or empty. The check after loading treats that the same as
     * a zero-length array.
     */
    private String[] topicNames = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        setActivity(this);

        Fabric.with(this, new Crashlytics());

        findViewsById();

        DBHelper dbHelper = DBHelper.getInstance(this);
        Cursor cursor = dbHelper.getRecordFromQBankTopic();
        if (cursor != null && cursor.getCount() > 0) {
            topicNames = new String[cursor.getCount()];
            int counter = 0;
            // counter advances once per cursor row, so the array sized from getCount is filled
            // exactly.
            while (cursor.moveToNext()) {
                topicNames[counter] = cursor.getString(cursor.getColumnIndex("topicName"));
                counter++;
            }
        }
        Utils.closeResultSet(cursor);

        /**
         * If no data available or unable to get data from DB
         * then show toast and close this activity
         */
        if (topicNames == null || topicNames.length == 0) {
            Toast.makeText(this, "No topic available!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The built-in single-choice row layout shows a radio mark beside each topic.
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, topicNames);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The ListView has already marked the tapped row as checked when this listener
                    // runs, so onClick can read it from the checked positions.
                    Utils.sleepView(v);
                    onClick(v);
                }
            });
        }
    }

    /**
     * Caches the list and hides the OK button, because a row tap alone completes the selection
     * here.
     */
    private void findViewsById() {
        listView = (ListView) findViewById(R.id.list);
        Button okBtn = (Button) findViewById(R.id.button_ok);
        okBtn.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Collects the checked positions whose value is true; in single-choice mode that is at most
     * the row last tapped. Only the first selected name is sent as selectedItem. With no
     * selection, the extra holds a one-element String array containing null instead of a String.
     */
    public void onClick(View v) {
        Utils.sleepView(v);
        SparseBooleanArray itemStateArray = listView.getCheckedItemPositions();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < itemStateArray.size(); i++) {
            int key = itemStateArray.keyAt(i);
            if (itemStateArray.valueAt(i))
                list.add(adapter.getItem(key));
        }
        String[] selectedList = new String[list.size()];
        for (int counter = 0; counter < list.size(); counter++) {
            selectedList[counter] = list.get(counter);
        }
        Intent intent = new Intent(this, PracticeTestScreen.class);
        intent.putExtra("MetaData", "4");
        if (selectedList.length >= 1) {
            intent.putExtra("selectedItem", selectedList[0]);
        } else {
            intent.putExtra("selectedItem", new String[]{null});
        }
        setResult(RESULT_OK, intent);
        finish();

    }

}
