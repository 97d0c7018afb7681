/*
 * Shows the list of tests the student has attempted and opens the solution and result screens for
 * one of them. On start it builds an empty adapter, then fills it from the server when a network
 * is available or from rows cached in DBHelper when it is not. A successful server fetch also
 * replaces the cached test tables, so a later offline load shows the last fetched list. Analysing
 * a test reuses locally stored attempted questions when there are any and downloads them
 * otherwise, while regenerating always downloads. Both paths write a result summary row and then
 * open ResultDetailsActivity or TestResult, depending on isCloudServer.
 */
package in.selriren.base;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.adapters.AttemptedTestAdapter;
import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.MasterTestListResponse;
import in.selriren.base.beans.MockTestVo;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.TestQuestionsResponse;
import in.selriren.base.interfaces.AttemptedTestListener;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as the adapter's AttemptedTestListener for the analyse and regenerate actions, and as a
 * click listener that reloads the whole list.
 */
public class ResultActivity extends SelrirenBaseActivity implements AttemptedTestListener, View.OnClickListener {

  private RecyclerView recyclerView;
  private AttemptedTestAdapter adapter;
  private RelativeLayout container;
  private DBHelper qBankDB;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The status bar colour is set only on API 21 and above, because Window.setStatusBarColor does
    // not exist on older versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      int statusBarColor = getResources().getColor(R.color.ColorPrimaryDark);
      statusBarColor = darkenColor(statusBarColor);
      window.setStatusBarColor(statusBarColor);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mock);
    // The database helper must be ready before getAttemptedTestList, because the offline path
    // reads from it straight away.
    qBankDB = DBHelper.getInstance(this);
    setActivity(this);
    Fabric.with(this, new Crashlytics());
    // Views are looked up before the list is loaded, because loading uses recyclerView and both
    // loaders show snackbars on container.
    initComponents();
    getAttemptedTestList();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.refresh, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Refresh always goes to the server without checking connectivity; a failure ends in the
    // snackbar handling in setRecyclerList.
    if (item.getItemId() == R.id.refresh) {
      Utils.hideKeyboard(this);
      Utils.sleepMenuItem(item);
      setRecyclerList();
      return true;
    }
    // Handle other action bar items...
    return super.onOptionsItemSelected(item);
  }

  private void initComponents() {
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    container = (RelativeLayout) findViewById(R.id.container);
  }

  /**
   * Each call creates a new, empty adapter and attaches it, so a reload through onClick discards
   * whatever the previous adapter held.
   */
  private void getAttemptedTestList() {
    adapter = new AttemptedTestAdapter(new ArrayList<MasterTestListResponse>(), this);
    setListViews(recyclerView);
    recyclerView.setAdapter(adapter);
    if (Utils.isNetworkConnected(this)) {
      setRecyclerList();
    } else {
      setOffLineList();
    }
  }

  /**
   * onResume also runs right after onCreate, when adapter is already set, so the cached list shows
   * while a network request is still pending. It also reloads the cache when the user returns from
   * a result screen.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (adapter != null) {
      setOffLineList();
    }
  }

  /**
   * When the cursor is null or has no rows, the adapter is left as it is and no message is shown.
   */
  private void setOffLineList() {
    Cursor cursor = qBankDB.getDataForTest();
    if (cursor != null && cursor.getCount() > 0) {
      List<MasterTestListResponse> attemptedTestList = new ArrayList<>();
      while (cursor.moveToNext()) {
        MasterTestListResponse response = new MasterTestListResponse();
        // These column names must match the ones returned by DBHelper.getDataForTest, since
        // getColumnIndex gives -1 for a missing name.
        response.setId(cursor.getInt(cursor.getColumnIndex("testId")));
        response.setName(cursor.getString(cursor.getColumnIndex("testName")));
        int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        response.setDurationInMinutes(duration);
        response.setAttemptedQuestions(cursor.getInt(cursor.getColumnIndex("attemptedQuestions")));
        response.setStrExamDate(cursor.getString(cursor.getColumnIndex("strExamDate")));
        response.setNumberOfQuestions(cursor.getInt(cursor.getColumnIndex("noOfQuestions")));
        response.setScore(cursor.getDouble(cursor.getColumnIndex("score")));
        response.setOutOfScore(cursor.getInt(cursor.getColumnIndex("outOfScore")));
        response.setBonus(cursor.getDouble(cursor.getColumnIndex("bonus")));
        response.setPartialAnswer(cursor.getInt(cursor.getColumnIndex("partial_answer")));
        response.setCorrectAnswer(cursor.getInt(cursor.getColumnIndex("correctAnswer")));
        response.setInCorrectAnswer(cursor.getInt(cursor.getColumnIndex("inCorrectAnswer")));
        attemptedTestList.add(response);
      }
      if (!attemptedTestList.isEmpty()) {
        adapter.clearAllData();
        adapter.addAllData(attemptedTestList);
      } else {
        Utils.showSnackToast(container, "No Offline Attempted Test available!");
      }
    }
    // The cursor is closed after every branch, including when no rows were read.
    Utils.closeResultSet(cursor);
  }

  /**
   * The progress dialog is shown before the asynchronous call, and every response and failure
   * branch dismisses it.
   */
  private void setRecyclerList() {
    showProgress(this, "Getting Attempted Test");
    String jAuth = Utils.getJAuth(this);
    Retrofit retrofitClient = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true);
    RetrofitServices service = retrofitClient.create(RetrofitServices.class);
    Call<List<MasterTestListResponse>> call = service.getAttemptedTestList(jAuth);
    call.enqueue(new Callback<List<MasterTestListResponse>>() {
      @Override
      public void onResponse(Call<List<MasterTestListResponse>> call, Response<List<MasterTestListResponse>> response) {
        // A non-empty list replaces the adapter contents and then both cached tables. Each table
        // is deleted before the insert, so the cache holds only the latest server list and never
        // an append to the old one.
        if (response.code() == 200 && response.isSuccessful()) {
          List<MasterTestListResponse> attemptedTestList = response.body();
          if (attemptedTestList != null && attemptedTestList.size() > 0) {
            adapter.clearAllData();
            adapter.addAllData(attemptedTestList);

            qBankDB.deleteRecordFromQbankMockTest();
            qBankDB.insertIntoQBankMockTest(attemptedTestList);

            qBankDB.deleteAllTestFromAttempted();
            final int studentId = Utils.getStudentId(ResultActivity.this);
            qBankDB.insertIntoAttemptedTest(attemptedTestList, studentId);
            dismissProgress();
          } else {
            dismissProgress();
            String message = "You have not appeared in any test till now!";
            Utils.showSnackToastInfinite(container, message);
          }
        } else if (response.code() == 302) {
          dismissProgress();
          redirectToLogin();
        } else {
          dismissProgress();
          String message = "Please check your internet connection!";
          Utils.showSnackToast(container, message);
        }
      }

      @Override
      public void onFailure(Call<List<MasterTestListResponse>> call, Throwable t) {
        dismissProgress();
        String message;
        String localizedMessage = t.getLocalizedMessage();
        // A string body where a JSON list was expected means the session is no longer valid
        if (localizedMessage != null && localizedMessage.toLowerCase().
                contains("Expected BEGIN_ARRAY but was STRING at ".trim().toLowerCase())) {
          redirectToLogin();
        } else if ((t instanceof ConnectException) || (t instanceof SocketTimeoutException)) {
          message = "Connection time-out! Please check internet connection. " +
                  "Once working fine then retry to get results.";
          messageWithActions(ResultActivity.this, container, "RETRY", message);
        } else {
          message = "Please check your internet connection!";
          Utils.showSnackToast(container, message);
        }
      }
    });
  }

  /**
   * Copies the list entry into a MockTestVo with test type 3 and results hidden, then replaces the
   * single stored test result row (delete before insert) and updates the test table.
   * getStrExamDate must be non-null and at least ten characters long, or substring throws. A value
   * shaped like "yyyy-MM-ddTHH:mm" is cut to "yyyy-MM-dd".
   */
  private void openResultSummary(MasterTestListResponse response) {
    MockTestVo mockTestVo = new MockTestVo();
    mockTestVo.setId(response.getId());
    mockTestVo.setName(response.getName());
    int duration = Long.valueOf(response.getDurationInMinutes()).intValue();
    mockTestVo.setDurationInMinutes(duration);
    final String strExamDate = response.getStrExamDate().substring(0, 10);
    mockTestVo.setStrExamDate(strExamDate);
    mockTestVo.setNumberOfQuestions(response.getNumberOfQuestions());
    mockTestVo.setAttemptedQuestions(response.getAttemptedQuestions());
    mockTestVo.setScore(response.getScore());
    mockTestVo.setOutOfScore(response.getOutOfScore());
    mockTestVo.setCorrectAnswer(response.getCorrectAnswer());
    mockTestVo.setInCorrectAnswer(response.getInCorrectAnswer());
    mockTestVo.setBonus(response.getBonus());
    mockTestVo.setPartialAnswer(response.getPartialAnswer());
    mockTestVo.setTestType(3);
    mockTestVo.setResultShowHide(false);

    qBankDB.deleteRecordFromTestResult();
    qBankDB.insertIntoTestResult(mockTestVo);
    qBankDB.updateTableTest(mockTestVo);
  }

  /**
   * Shared by onClickAnalyse and onRegenerate. It is false for about three seconds after an
   * accepted tap, so a second tap on either action in that time is ignored.
   */
  private boolean preventDoubleCLick = true;

  @Override
  public void onClickAnalyse(MasterTestListResponse response) {
    if (preventDoubleCLick) {
      showProgress(this, "Downloading Solutions");
      getAttemptedQuestions(response);
      preventDoubleCLick = false;
    }
    // A reset is posted on every tap, including ignored ones, so an earlier reset can re-enable
    // taps sooner. For example, an accepted tap at 0 ms and an ignored tap at 2000 ms queue resets
    // at 3000 ms and 5000 ms, and taps work again from 3000 ms.
    Handler handler = new Handler();
    Runnable resetScreenRunnable = new Runnable() {
      @Override
      public void run() {
        preventDoubleCLick = true;
      }
    };
    handler.postDelayed(resetScreenRunnable, 3000);
  }

  @Override
  public void onRegenerate(MasterTestListResponse response) {
    // Same guard as onClickAnalyse, but it always downloads the questions and skips the local
    // attempted-question cache.
    if (preventDoubleCLick) {
      showProgress(this, "Regenerating");
      regenerateOnline(response);
      preventDoubleCLick = false;
    }
    Handler handler = new Handler();
    Runnable resetScreenRunnable = new Runnable() {
      @Override
      public void run() {
        preventDoubleCLick = true;
      }
    };
    handler.postDelayed(resetScreenRunnable, 3000);
  }

  /**
   * Uses the local copy when possible. Stored attempted questions for this test are copied into
   * the mock test questions table, and the result screen opens only if that copy has rows. If the
   * copy is empty, or nothing is stored while online, it falls through to the download. If nothing
   * is stored and there is no network, it stops with a message.
   */
  private void getAttemptedQuestions(MasterTestListResponse response) {
    if (qBankDB == null) {
      qBankDB = DBHelper.getInstance(this);
    }
    Cursor attemptedQuestions = qBankDB.getAllAttemptedQuestionsByTestId(response.getId());
    if (attemptedQuestions != null && attemptedQuestions.getCount() > 0) {
      // Each cursor is closed as soon as its count is known, before the tables it read are
      // rewritten.
      Utils.closeResultSet(attemptedQuestions);
      qBankDB.deleteRecordFromMockTestQuestions();
      qBankDB.insertIntoMockTestQuestionsFromAttemptedTestQuestions(response.getId());
      Cursor questionsFromMockTestQuestions = qBankDB.getQuestionsFromMockTestQuestions();
      if (questionsFromMockTestQuestions != null && questionsFromMockTestQuestions.getCount() > 0) {
        Utils.closeResultSet(questionsFromMockTestQuestions);
        openResultSummary(response);
        dismissProgress();
        // Cloud servers use ResultDetailsActivity. Otherwise TestResult is opened with the onPrem
        // extra set to true.
        if (isCloudServer()) {
          Intent intent = new Intent(this, ResultDetailsActivity.class);
          startActivity(intent);
        } else {
          Intent intent = new Intent(this, TestResult.class);
          intent.putExtra("onPrem", true);
          startActivity(intent);
        }
        return;
      }
      // Reached only when the copy produced no rows. The cursor is closed and the download below
      // takes over.
      Utils.closeResultSet(questionsFromMockTestQuestions);
    } else {
      Utils.closeResultSet(attemptedQuestions);
      if (!Utils.isNetworkConnected(this)) {
        dismissProgress();
        Utils.showSnackToast(container, "Solutions not downloaded. Please go online!");
        return;
      }
    }
    regenerateOnline(response);
  }

  /**
   * Downloads the attempted questions for one test, passing the screen's pixel width and height
   * with the request and using the file-length timeout. On success it rewrites the local question
   * tables and opens the result screen.
   */
  private void regenerateOnline(final MasterTestListResponse testListResponse) {
    String jAuth = Utils.getJAuth(this);
    Resources resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    final int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    Retrofit retrofitClient = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_FILE, false);
    RetrofitServices service = retrofitClient.create(RetrofitServices.class);
    Call<TestQuestionsResponse> call;
    call = service.getAttemptedTestQuestions(jAuth, testListResponse.getId(),
            width, height, 1, true);
    call.enqueue(new Callback<TestQuestionsResponse>() {
      @Override
      public void onResponse(Call<TestQuestionsResponse> call, Response<TestQuestionsResponse>
              response) {
        if (response.code() == 200 && response.isSuccessful()) {
          TestQuestionsResponse body = response.body();
          if (body != null) {
            Set<QuestionMobileVo> questionMobileVoList = body.getQuestionMobileVos();
            if (questionMobileVoList != null && questionMobileVoList.size() > 0) {
              // The mock test questions table is cleared before the insert, and this test's
              // attempted questions are deleted before theirs. A repeated regenerate therefore
              // replaces rows instead of adding duplicates.
              qBankDB.deleteRecordFromMockTestQuestions();
              qBankDB.insertMockQuestions(questionMobileVoList,
                      testListResponse.getId(), testListResponse.getName(),
                      3, body.isPartial());

              qBankDB.deleteRecordsFromAttemptedTestQuestionsByTestId(testListResponse.getId());
              qBankDB.insertAttemptedQuestions(questionMobileVoList,
                      testListResponse.getId(), testListResponse.getName(),
                      body.isPartial());

              // The summary is built from the response body, not from the tapped list entry.
              // openResultSummary will trim its exam date to ten characters.
              MasterTestListResponse movToOpenResultSummary = new MasterTestListResponse();
              movToOpenResultSummary.setId(body.getId());
              movToOpenResultSummary.setName(body.getName());
              int duration = Long.valueOf(body.getDurationInMinutes()).intValue();
              movToOpenResultSummary.setDurationInMinutes(duration);
              movToOpenResultSummary.setStrExamDate(body.getStrExamDate());
              movToOpenResultSummary.setNumberOfQuestions(body.getNumberOfQuestions());
              movToOpenResultSummary.setAttemptedQuestions(body.getAttemptedQuestions());
              movToOpenResultSummary.setScore(body.getScore());

              int out_of_Score = body.getOutOfScore().intValue();
              movToOpenResultSummary.setOutOfScore(out_of_Score);

              // Converting through Double and intValue drops the fractional part, so 12.5 correct
              // answers becomes 12.
              int correctAnswer = Double.valueOf(body.getCorrectAnswer()).intValue();
              movToOpenResultSummary.setCorrectAnswer(correctAnswer);
              movToOpenResultSummary.setInCorrectAnswer(body.getInCorrectAnswer());
              movToOpenResultSummary.setBonus(body.getBonus());
              movToOpenResultSummary.setPartialAnswer(body.getPartialAnswer());
              openResultSummary(movToOpenResultSummary);

              dismissProgress();
              if (isCloudServer()) {
                Intent intent = new Intent(ResultActivity.this, ResultDetailsActivity.class);
                // Only the cloud path clears the activities above an existing
                // ResultDetailsActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
              } else {
                Intent intent = new Intent(ResultActivity.this, TestResult.class);
                intent.putExtra("onPrem", true);
                startActivity(intent);
              }
              return;
            }
          }
        } else if (response.code() == 302) {
          dismissProgress();
          redirectToLogin();
          return;
        }
        // Reached for a 200 with a null body or no questions, and for any code other than 200 or
        // 302. All of these show the same connection message.
        dismissProgress();
        String message = "Please check your internet connection!";
        Utils.showSnackToast(container, message);
      }

      @Override
      public void onFailure(Call<TestQuestionsResponse> call, Throwable t) {
        dismissProgress();
        String message;
        String localizedMessage = t.getLocalizedMessage();
        // A string body where JSON was expected means the session is no longer valid
        if (localizedMessage != null && localizedMessage.toLowerCase().
                contains("Expected BEGIN_OBJECT but was STRING at ".trim().toLowerCase())) {
          redirectToLogin();
        } else {
          message = "Please check your internet connection!";
          Utils.showSnackToast(container, message);
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(this, DashBoard.class);
    startActivity(intent);
    dismissProgress();
  }

  @Override
  public void onClick(View view) {
    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
    if (drawerLayout != null) {
      drawerLayout.closeDrawers();
    }
    getAttemptedTestList();
  }
}
