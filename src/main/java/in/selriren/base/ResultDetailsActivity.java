/*
 * Shows the saved result of an attempted test and then loads the ranking of top students from the
 * server. onCreate reads one row from DBHelper's result cursor and closes it. It fills the summary
 * views and only then calls getTopStudents with that row's testId, so no network request is made
 * when there is no row. The Retrofit callbacks run on the main thread. They replace the contents
 * of the shared adapter field or show a snackbar anchored on the container field.
 */
package in.selriren.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import in.selriren.base.adapters.TopStudentsAdapter;
import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.TopStudentList;
import in.selriren.base.beans.TopStudents;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result summary of an attempted test (cloud server), its top students and the way to its answers.
 */
public class ResultDetailsActivity extends SelrirenBaseActivity {

    /**
     * Anchor view for the error snackbars that both Retrofit callbacks show. It is assigned in
     * onCreate before any request starts.
     */
    private View container;
    /**
     * Holds the top-student rows. It is created empty in onCreate and refilled by the successful
     * response in getTopStudents.
     */
    private TopStudentsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colouring the status bar needs API 21 or later; older devices keep their default bar.
        // darkenColor comes from SelrirenBaseActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_details);
        setActivity(this);
        // Must be set before getTopStudents runs, because onResponse and onFailure both pass it to
        // Utils.showSnackToast.
        container = findViewById(R.id.container);
        setResultToolbar();
        findViewById(R.id.viewAnswers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sleepView(view);
                startActivity(new Intent(ResultDetailsActivity.this, AnswerVerification.class));
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.topStudents);
        // The adapter starts with an empty list so the RecyclerView has something to bind before
        // the server reply arrives.
        adapter = new TopStudentsAdapter(new ArrayList<TopStudents>(), this);
        setListViews(recyclerView);
        recyclerView.setAdapter(adapter);

        // Only the first row is used; any further rows in the cursor are ignored.
        Cursor resultSet = DBHelper.getInstance(this).getDataForTestResult();
        if (resultSet != null && resultSet.getCount() > 0) {
            resultSet.moveToFirst();
            // getColumnIndex returns -1 for an unknown name, so every column name below must match
            // the query's columns exactly, including inCorrectAnswer and partial_answer.
            int testId = resultSet.getInt(resultSet.getColumnIndex("testId"));
            String testName = resultSet.getString(resultSet.getColumnIndex("testName"));
            int duration = resultSet.getInt(resultSet.getColumnIndex("duration"));
            int numberOfQuestions = resultSet.getInt(resultSet.getColumnIndex("noOfQuestions"));
            int attemptedQuestions = resultSet.getInt(resultSet.getColumnIndex("attemptedQuestions"));
            double score = resultSet.getDouble(resultSet.getColumnIndex("score"));
            int outOfScore = resultSet.getInt(resultSet.getColumnIndex("outOfScore"));
            String examDate = resultSet.getString(resultSet.getColumnIndex("examDate"));
            double bonus = resultSet.getDouble(resultSet.getColumnIndex("bonus"));
            int correctAnswer = resultSet.getInt(resultSet.getColumnIndex("correctAnswer"));
            int incorrectAnswer = resultSet.getInt(resultSet.getColumnIndex("inCorrectAnswer"));
            int partialAnswer = resultSet.getInt(resultSet.getColumnIndex("partial_answer"));
            // The cursor is closed as soon as its values are copied, before any view or network
            // work that could fail.
            Utils.closeResultSet(resultSet);

            // A null name or date leaves the layout's own text in place.
            if (testName != null) {
                ((TextView) findViewById(R.id.test_name)).setText(testName);
            }
            // The lines below format with Locale.ENGLISH so digits stay ASCII. Duration 90 shows
            // "90 Minutes". The score line adds bonus to score: with score 42.5, bonus 2.0 and
            // outOfScore 50 it shows "44.5 Out Of 50", while bonus_score shows "2.0".
            if (examDate != null) {
                ((TextView) findViewById(R.id.test_date)).setText(examDate);
            }
            ((TextView) findViewById(R.id.test_duration)).setText(String.format(Locale.ENGLISH, "%d Minutes", duration));
            ((TextView) findViewById(R.id.question_count)).setText(String.valueOf(numberOfQuestions));
            ((TextView) findViewById(R.id.attempeted_questions)).setText(String.valueOf(attemptedQuestions));
            ((TextView) findViewById(R.id.score))
                    .setText(String.format(Locale.ENGLISH, "%s Out Of %d", score + bonus, outOfScore));
            ((TextView) findViewById(R.id.bonus_score)).setText(String.valueOf(bonus));
            ((TextView) findViewById(R.id.correct_Answer)).setText(String.format(Locale.ENGLISH, "%d", correctAnswer));
            ((TextView) findViewById(R.id.incorrect_Answer)).setText(String.format(Locale.ENGLISH, "%d", incorrectAnswer));
            ((TextView) findViewById(R.id.partial_Answer)).setText(String.format(Locale.ENGLISH, "%d", partialAnswer));

            // Reached only when a result row existed, so testId always comes from the database
            // here.
            getTopStudents(testId);
        } else {
            // Also closes the cursor on the empty path. It may be null here, and no ranking is
            // requested in that case.
            Utils.closeResultSet(resultSet);
        }
    }

    /**
     * Makes the toolbar the support action bar before calling getSupportActionBar, which depends
     * on that order. The back icon finishes this screen, and the title goes into the custom
     * toolBarText child rather than the toolbar title.
     */
    private void setResultToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        TextView toolBarText = (TextView) toolbar.findViewById(R.id.toolBarText);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.toolbar_back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolBarText.setText(StaticConstants.ResultSummaryToolbarText);
    }

    /**
     * Shows a progress dialog, builds a fresh Retrofit client with the normal timeout and enqueues
     * the request asynchronously. The dialog is dismissed first in every callback path.
     */
    private void getTopStudents(int testId) {
        showProgress(this, StaticConstants.CollectingToppers);
        String jAuth = Utils.getJAuth(this);
        RetrofitServices service = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        Call<TopStudentList> call = service.getTopStudents(jAuth, Utils.getContentType(1), testId);
        call.enqueue(new Callback<TopStudentList>() {
            @Override
            public void onResponse(Call<TopStudentList> call, Response<TopStudentList> response) {
                dismissProgress();
                // Only HTTP 200 counts as success. Another 2xx code, such as 204, falls through to
                // the network-problem snackbar.
                if (response.code() == 200 && response.isSuccessful()) {
                    TopStudentList topStudentList = response.body();
                    // A null body leaves the current list unchanged and shows no message.
                    if (topStudentList != null) {
                        // Clearing before adding replaces the list rather than appending to it on
                        // a repeated call.
                        adapter.clearAllData();
                        adapter.addAllData(topStudentList.getTopStudents());
                    }
                } else if (response.code() == 302) {
                    // A 302 reply sends the user to log in instead of showing an error.
                    redirectToLogin();
                } else {
                    Utils.showSnackToast(container, StaticConstants.NetworkProblem);
                }
            }

            @Override
            public void onFailure(Call<TopStudentList> call, Throwable t) {
                // Called for transport failures or unreadable bodies; the user sees the same
                // message as for a bad status.
                dismissProgress();
                Utils.showSnackToast(container, StaticConstants.NetworkProblem);
            }
        });
    }
}
