/*
 * Home screen with four buttons leading to practice tests, mock tests, results and issue
 * reporting. onClick first requires a network connection, then starts the activity that matches
 * the clicked view's id. onBackPressed counts presses over the activity's lifetime.
 */
package in.selriren.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.util.Utils;

public class DashBoard extends SelrirenBaseActivity implements View.OnClickListener {
    private LinearLayout container;
    int backPressCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        setContentView(R.layout.activity_dash_board);
        setActivity(this);
        findViewById();

    }


    private void findViewById() {

        // container is kept as the anchor for the no-connection snackbar.
        container = (LinearLayout) findViewById(R.id.container);
        findViewById(R.id.practice).setOnClickListener(this);
        findViewById(R.id.mock).setOnClickListener(this);
        findViewById(R.id.result).setOnClickListener(this);
        findViewById(R.id.issueReporting).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Utils.sleepView(v);
        // Every button is blocked while offline, including issue reporting.
        if (!Utils.isNetworkConnected(this)) {
            Utils.showSnackToast(container, "No connection");
            return;
        }

        if (v.getId() == R.id.practice) {
            startActivity(new Intent(DashBoard.this, PracticeTestScreen.class));
        } else if (v.getId() == R.id.mock) {
            startActivity(new Intent(DashBoard.this, Mock.class));
        } else if (v.getId() == R.id.result) {
            startActivity(new Intent(DashBoard.this, ResultActivity.class));
        } else if (v.getId() == R.id.issueReporting) {
            // "DashBoard" with isLog true makes IssueReportingActivity preselect the mock-not-seen
            // reason and gather log files to zip when reporting.
            Intent intent = new Intent(DashBoard.this, IssueReportingActivity.class);
            intent.putExtra("issue", "DashBoard");
            intent.putExtra("isLog", true);
            startActivity(intent);
        }


    }

    @Override
    public void onBackPressed() {

        // The counter is never reset, so only the first press shows the toast and any later press
        // calls finishAffinity. Each press also goes on to the default back handling.
        backPressCount++;
        if (backPressCount == 1) {
            Toast.makeText(this, "please press back button once", Toast.LENGTH_SHORT).show();
        } else {
            finishAffinity();
        }
        super.onBackPressed();
    }


}
