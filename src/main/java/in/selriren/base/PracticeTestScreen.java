/*
 * Drives a practice-test setup screen where the user picks a course, a subject, one or more
 * chapters and an optional topic, then asks the server for questions. Each picker method first
 * checks that the levels above it are filled in. It then either reuses the rows cached in the
 * local DBHelper tables or fetches a fresh list through Retrofit, replaces the cached table with
 * it, and opens a list activity for a result with request code 1. onActivityResult writes the
 * chosen name into the matching TextView, blanks the levels below, and chains straight into the
 * next picker. Ids are never kept from the lists; they are looked up again by name from the cached
 * tables. startTest gathers those ids into a PracticeTestVo, sends it as JSON, stores the returned
 * questions and opens QuestionDisplay.
 */
package in.selriren.base;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.ChapterListResponse;
import in.selriren.base.beans.CourseListResponse;
import in.selriren.base.beans.PracticeTestVo;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.SubjectListResponse;
import in.selriren.base.beans.TestQuestionsResponse;
import in.selriren.base.beans.TopicListResponse;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class PracticeTestScreen extends SelrirenBaseActivity {
  /**
   * Constant zero, written as the student column of every cached course row.
   */
  private final Integer studentId = 0;
  /**
   * Reassigned from DBHelper.getInstance before each use; the Retrofit callbacks read this field
   * when they run, after the method that set it has returned.
   */
  private DBHelper qBankDB = null;
  private CardView subjectRelativeLayout;
  private CardView chapterRelativeLayout;
  private CardView topicRelativeLayout;
  private Button startTest;
  private TextView courseText;
  private TextView subjectText;
  private TextView chapterText;
  private TextView topicText;
  private TextView courseButton;
  private TextView subjectButton;
  private TextView chapterButton;
  private TextView topicButton;
  /**
   * Maps each chosen chapter name to the id found in the local chapter table. It is replaced as a
   * whole on every chapter result. All its values go into the test request, while topics() uses
   * only the first value.
   */
  private Map<String, Integer> selectedChapter = new HashMap<>();
  private DrawerLayout drawer;
  /**
   * Last chapter array returned by the chapter list. It is null until the first chapter result,
   * and clearData checks it before enabling the topic button again.
   */
  private String[] chapterNames;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's status
    // bar; this runs before super.onCreate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.practice_test);
    setActivity(this);
    Fabric.with(this, new Crashlytics());
    initComponent();
  }

  /**
   * Binds the four picker cards and the start button to their handlers. Every handler except the
   * topic card's calls Utils.sleepView on the tapped view first.
   */
  private void initComponent() {
    CardView courseRelativeLayout = findViewById(R.id.courseRelativeLayout);
    courseRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.sleepView(v);
        courses(v);
      }
    });

    subjectRelativeLayout = findViewById(R.id.subjectRelativeLayout);
    subjectRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.sleepView(view);
        subjects();
      }
    });

    chapterRelativeLayout = findViewById(R.id.chapterRelativeLayout);
    chapterRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.sleepView(v);
        chapters();
      }
    });

    topicRelativeLayout = findViewById(R.id.topicRelativeLayout);
    topicRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        topics();
      }
    });

    startTest = findViewById(R.id.btn_start_test);
    startTest.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.sleepView(view);
        startTest(view);
      }
    });

    // At first only the course card is usable; onActivityResult enables each later card once the
    // level above it has been chosen.
    setDisabled(subjectRelativeLayout);
    setDisabled(chapterRelativeLayout);
    setDisabled(topicRelativeLayout);
    setDisabled(startTest, "Start Test");

    // These TextViews are the only record of the chosen names, and every id lookup reads them
    // back.
    courseText = findViewById(R.id.course_name);
    subjectText = findViewById(R.id.subject_name);
    chapterText = findViewById(R.id.chapter_name);
    topicText = findViewById(R.id.topic_name);

    courseButton = findViewById(R.id.course_button);
    subjectButton = findViewById(R.id.subject_button);
    chapterButton = findViewById(R.id.chapter_button);
    topicButton = findViewById(R.id.topic_button);
    drawer = findViewById(R.id.drawer);

  }

  /**
   * Always goes to the server, with no cache check. On a non-empty list it rewrites the cached
   * course table and opens CourseList, whose result arrives in onActivityResult under MetaData
   * "1".
   */
  public void courses(View view) {
    courseButton.setError(null);
    Utils.sleepView(view);
    qBankDB = DBHelper.getInstance(this);
    showProgress(this, "Getting Courses");
    final String jAuth = Utils.getJAuth(this);
    final String contentType = Utils.getContentType(1);
    Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true);
    final RetrofitServices authObject = retrofit.create(RetrofitServices.class);
    Call<List<CourseListResponse>> responseObj = authObject.getCourseList(jAuth, contentType);
    responseObj.enqueue(new Callback<List<CourseListResponse>>() {
      @Override
      public void onResponse(Call<List<CourseListResponse>> call, retrofit2.Response<List<CourseListResponse>> response) {
        // A 200 with a non-empty list refreshes the cache. A null or empty body shows "No course
        // available!", 302 sends the user to login, and any other code shows the connectivity
        // message.
        if (response.code() == 200 && response.isSuccessful()) {
          List<CourseListResponse> courses = response.body();
          if (courses != null && courses.size() > 0) {
            // Old rows are deleted only once a non-empty list has arrived, so an empty reply
            // leaves the previous cache as it was.
            qBankDB.deleteRecordFromQBankCourse();
            for (CourseListResponse course : courses) {
              qBankDB.insertIntoQBankCourse(course.getId(), course.getName(), studentId);
            }
            Intent intent = new Intent(PracticeTestScreen.this, CourseList.class);
            startActivityForResult(intent, 1);
            dismissProgress();
          } else {
            dismissProgress();
            Utils.showSnackToast(drawer, "No course available!");
          }
        } else if (response.code() == 302) {
          dismissProgress();
          redirectToLogin();
        } else {
          dismissProgress();
          Utils.showSnackToast(drawer, "Please check your internet connection!");
        }
      }

      @Override
      public void onFailure(Call<List<CourseListResponse>> call, Throwable t) {
        dismissProgress();
        // A Gson failure whose message contains "Expected BEGIN_ARRAY but was STRING at" (trimmed
        // and compared in lower case) means a string came back where a list was expected. It is
        // handled like a 302, by redirecting to login; every other failure shows the connectivity
        // message.
        String errorText = t.getLocalizedMessage();
        String checkContent = "Expected BEGIN_ARRAY but was STRING at ";
        if (errorText != null && errorText.toLowerCase().contains(checkContent.trim().toLowerCase())) {
          redirectToLogin();
        } else {
          Utils.showSnackToast(drawer, "Please check your internet connection!");
        }
      }
    });
  }


  /**
   * Marks the course button with an error and focuses it; timer() removes the error three seconds
   * later.
   */
  private void courseError() {
    courseButton.setError( "Please select course" );
    courseButton.requestFocus();
    timer(courseButton);
  }

  private void subjectError() {
    subjectButton.setError( "Please select subject" );
    subjectButton.requestFocus();
    timer(subjectButton);
  }

  /**
   * Needs a course name first, otherwise it only shows the course error. Unlike courses(), it can
   * skip the network when the cached subjects fit the chosen course.
   */
  public void subjects() {
    subjectButton.setError(null);
    Utils.sleepView(subjectRelativeLayout);
    if(courseText == null || courseText.getText().equals("")) {
      courseError();
    } else {
      courseButton.setError(null);
      qBankDB = DBHelper.getInstance(this);
      // If the course name is not found, getCourseId restarts the screen and returns 0, and this
      // method still carries on with that 0.
      final int finalCourseId = getCourseId();
      boolean goToSubject = false;

      // Reuse cached subjects only if they all belong to the selected course
      Cursor subject = qBankDB.getRecordFromQBankSubject();
      // Cache reuse needs at least one row, and every row must have the chosen course id. For
      // example, with course 5 selected and cached rows 5, 5 and 3, the loop stops at 3 and the
      // list is fetched again. An empty table also leads to a fetch.
      if (subject != null && subject.getCount() > 0) {
        goToSubject = true;
        while (subject.moveToNext()) {
          int courseId_sql = subject.getInt(subject.getColumnIndex("courseId"));
          if (courseId_sql != finalCourseId) {
            goToSubject = false;
            break;
          }
        }
      }
      // The cursor is closed before either branch, so both the early return and the network path
      // leave it closed.
      Utils.closeResultSet(subject);
      if (goToSubject) {
        Intent intent = new Intent(this, SubjectList.class);
        startActivityForResult(intent, 1);
        return;
      }
      showProgress(this, "Getting Subjects");
      final String jAuth = Utils.getJAuth(this);
      final String contentType = Utils.getContentType(1);
      Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true);
      RetrofitServices authObject = retrofit.create(RetrofitServices.class);
      Call<List<SubjectListResponse>> responseObj = authObject.getSubjectList(jAuth, contentType, finalCourseId);
      responseObj.enqueue(new Callback<List<SubjectListResponse>>() {
        @Override
        public void onResponse(Call<List<SubjectListResponse>> call, retrofit2.Response<List<SubjectListResponse>> response) {
          if (response.code() == 200 && response.isSuccessful()) {
            List<SubjectListResponse> subjects = response.body();
            if (subjects != null && subjects.size() > 0) {
              // Each subject is stored with the course id as a string, so the next cache check in
              // subjects() can match it against the same course.
              qBankDB.deleteRecordFromQBankSubject();
              for (SubjectListResponse subject : subjects) {
                qBankDB.insertIntoQBankSubject(subject.getId(), subject.getName(), String.valueOf(finalCourseId));
              }
              dismissProgress();
              Intent intent = new Intent(PracticeTestScreen.this, SubjectList.class);
              startActivityForResult(intent, 1);
            } else {
              dismissProgress();
              Utils.showSnackToast(drawer, "No subject available!");
            }
          } else if (response.code() == 302) {
            dismissProgress();
            redirectToLogin();
          } else {
            dismissProgress();
            Utils.showSnackToast(drawer, "Please check your internet connection!");
          }
        }

        @Override
        public void onFailure(Call<List<SubjectListResponse>> call, Throwable t) {
          dismissProgress();
          String errorText = t.getLocalizedMessage();
          String checkContent = "Expected BEGIN_ARRAY but was STRING at ";
          if (errorText != null && errorText.toLowerCase().contains(checkContent.trim().toLowerCase())) {
            redirectToLogin();
          } else {
            Utils.showSnackToast(drawer, "Please check your internet connection!");
          }
        }
      });
    }
  }

  /**
   * Starts a fresh copy of this screen and finishes the current one, which drops every selection
   * and the chapter map.
   */
  private void resetActivity() {
    Intent intent = new Intent(this, PracticeTestScreen.class);
    startActivity(intent);
    finish();
  }

  /**
   * Looks up the course by its trimmed displayed name. On a miss it calls resetActivity, but
   * startActivity and finish only queue the change, so 0 is still returned to the caller.
   */
  private int getCourseId() {
    qBankDB = DBHelper.getInstance(this);
    Cursor course = qBankDB.getCourseByName(courseText.getText().toString().trim());
    int courseId = 0;
    if (course != null && course.getCount() > 0 && course.moveToFirst()) {
      courseId = course.getInt(course.getColumnIndex("courseId"));
    } else {
      resetActivity();
    }
    Utils.closeResultSet(course);
    return courseId;
  }

  /**
   * Finds the subject by displayed name within the given course and returns 0 on a miss, without
   * resetting the screen.
   */
  private int getSubjectId(int courseId) {
    int subjectId = 0;
    qBankDB = DBHelper.getInstance(this);
    Cursor subject = qBankDB.getSubjectByName(subjectText.getText().toString().trim(), String.valueOf(courseId));
    if (subject != null && subject.getCount() > 0 && subject.moveToFirst()) {
      subjectId = subject.getInt(subject.getColumnIndex("subjectId"));
    }
    Utils.closeResultSet(subject);
    return subjectId;
  }

  /**
   * Resolves the current course and subject from the text views, then finds the chapter by name
   * within that subject. Each call runs three database lookups, so choosing N chapters costs 3N
   * queries.
   */
  private int getChapterId(String chapterName) {
    int chapterId = 0;
    int courseId = getCourseId();
    int subjectId = getSubjectId(courseId);
    qBankDB = DBHelper.getInstance(this);
    Cursor chapter = qBankDB.getChapterByName(subjectId, chapterName);
    if (chapter != null && chapter.getCount() > 0 && chapter.moveToFirst()) {
      chapterId = chapter.getInt(chapter.getColumnIndex("chapterId"));
    }
    Utils.closeResultSet(chapter);
    return chapterId;
  }

  /**
   * Looks the topic up by name only, with no chapter or subject given, and returns 0 when nothing
   * matches.
   */
  private int getTopicId(String topicName) {
    int topicId = 0;

    qBankDB = DBHelper.getInstance(this);
    Cursor topic = qBankDB.getTopicByName(topicName);
    if (topic != null && topic.getCount() > 0 && topic.moveToFirst()) {
      topicId = topic.getInt(topic.getColumnIndex("topicId"));
    }
    Utils.closeResultSet(topic);
    return topicId;
  }

  /**
   * Math.round(3.0f) is 3, so the timer lasts 3000 ms. Its 1000 ms ticks do nothing, and only
   * onFinish matters, clearing the error on the given view.
   */
  private void timer(final TextView textView) {
    new CountDownTimer(TimeUnit.SECONDS.toMillis(Math.round(3.0f)), 1000) {
      @Override
      public void onTick(long millisUntilFinished) {

      }

      @Override
      public void onFinish() {
        textView.setError(null);
      }
    }.start();
  }

  /**
   * Needs both a course and a subject first. Cached chapters are reused only when every row has
   * the selected subject id; otherwise the list is fetched with both the course and subject ids.
   */
  public void chapters() {
    chapterButton.setError(null);
    Utils.sleepView(chapterRelativeLayout);
    if(courseText == null || courseText.getText().equals("")) {
      courseError();
    } else {
      courseButton.setError(null);
      if (subjectText.getText().equals("")) {
        subjectError();
      } else {
        subjectButton.setError(null);
        qBankDB = DBHelper.getInstance(this);
        final int finalCourseId = getCourseId();
        final int finalSubjectId = getSubjectId(finalCourseId);
        boolean goToChapter = false;
        // Reuse cached chapters only if they all belong to the selected subject
        Cursor chapter = qBankDB.getRecordFromQBankChapter();
        if (chapter != null && chapter.getCount() > 0) {
          goToChapter = true;
          while (chapter.moveToNext()) {
            int subjectId_sql = chapter.getInt(chapter.getColumnIndex("subjectId"));
            // One row from a different subject is enough to force a fetch. For example, with
            // subject 12 chosen and cached rows 12 and 9, the loop stops at 9.
            if (finalSubjectId != (subjectId_sql)) {
              goToChapter = false;
              break;
            }
          }
        }
        Utils.closeResultSet(chapter);
        if (goToChapter) {
          Intent intent = new Intent(this, ChapterList.class);
          startActivityForResult(intent, 1);
          return;
        }
        showProgress(this, "Getting Chapters");
        final String jAuth = Utils.getJAuth(this);
        final String contentType = Utils.getContentType(1);
        Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true);
        RetrofitServices authObject = retrofit.create(RetrofitServices.class);
        Call<List<ChapterListResponse>> responseObj = authObject.getChapterList(jAuth, contentType, finalCourseId, finalSubjectId);
        responseObj.enqueue(new Callback<List<ChapterListResponse>>() {
          @Override
          public void onResponse(Call<List<ChapterListResponse>> call, retrofit2.Response<List<ChapterListResponse>> response) {
            if (response.code() == 200 && response.isSuccessful()) {
              List<ChapterListResponse> chapters = response.body();
              if (chapters != null && chapters.size() > 0) {
                qBankDB.deleteRecordFromQBankChapter();
                for (ChapterListResponse chapter : chapters) {
                  // Each chapter is stored with the subject id as a string, which is the value the
                  // cache check in this method compares against.
                  qBankDB.insertIntoQBankChapter(chapter.getId(), chapter.getName(), String.valueOf(finalSubjectId));
                }
                dismissProgress();
                Intent intent = new Intent(PracticeTestScreen.this, ChapterList.class);
                startActivityForResult(intent, 1);
              } else {
                dismissProgress();
                Utils.showSnackToast(drawer, "No chapter available!");
              }
            } else if (response.code() == 302) {
              dismissProgress();
              redirectToLogin();
            } else {
              dismissProgress();
              Utils.showSnackToast(drawer, "Please check your internet connection!");
            }
          }

          @Override
          public void onFailure(Call<List<ChapterListResponse>> call, Throwable t) {
            dismissProgress();
            String errorText = t.getLocalizedMessage();
            String checkContent = "Expected BEGIN_ARRAY but was STRING at ";
            if (errorText != null && errorText.toLowerCase().contains(checkContent.trim().toLowerCase())) {
              redirectToLogin();
            } else {
              Utils.showSnackToast(drawer, "Please check your internet connection!");
            }
          }
        });
      }
    }
  }

  /**
   * Same pattern as courseError, applied to the chapter button.
   */
  private void chapterError() {
    chapterButton.setError( "Please select chapter" );
    chapterButton.requestFocus();
    timer(chapterButton);
  }

  /**
   * Needs a course, a subject and at least one chapter. Everything uses the first value of
   * selectedChapter as the single chapter id. The topic card is disabled whenever more than one
   * chapter is chosen, so this path normally sees exactly one. Any exception is printed and
   * swallowed, and the screen stays as it was.
   */
  public void topics() {
    Utils.sleepView(topicRelativeLayout);
    try {
      if(courseText == null || courseText.getText().equals("")) {
        courseError();
      } else {
        courseButton.setError(null);
        if(subjectText.getText().equals("")) {
          subjectError();
        } else {
          subjectButton.setError(null);
          if(chapterText.getText().equals("")) {
            chapterError();
          } else {
            boolean goToTopic = false;
            chapterButton.setError(null);
            // values() is a view of the map current at this call; the callback below keeps reading
            // that same map even if the field is reassigned before the reply arrives.
            Collection<Integer> chapter = selectedChapter.values();
            qBankDB = DBHelper.getInstance(this);
            // Reuse cached topics only if they all belong to the selected chapter
            Cursor topic = qBankDB.getRecordFromQBankTopic();
            if (topic != null && topic.getCount() > 0) {
              goToTopic = true;
              while (topic.moveToNext()) {
                int chapterId_sql = topic.getInt(topic.getColumnIndex("chapterId"));
                // Each cached topic must belong to the first chosen chapter; the first mismatch
                // forces a fetch.
                if (chapterId_sql != (chapter.iterator().next())) {
                  goToTopic = false;
                  break;
                }
              }
            }
            Utils.closeResultSet(topic);
            if (goToTopic) {
              Intent intent = new Intent(this, TopicList.class);
              startActivityForResult(intent, 1);
              return;
            }
            showProgress(this, "Getting Topics");
            final String jAuth = Utils.getJAuth(this);
            final String contentType = Utils.getContentType(1);
            Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true);
            RetrofitServices authObject = retrofit.create(RetrofitServices.class);
            Call<List<TopicListResponse>> responseObj = authObject.getTopicList(jAuth, contentType, chapter.iterator().next());
            responseObj.enqueue(new Callback<List<TopicListResponse>>() {
              @Override
              public void onResponse(Call<List<TopicListResponse>> call, retrofit2.Response<List<TopicListResponse>> response) {
                if (response.code() == 200 && response.isSuccessful()) {
                  List<TopicListResponse> topics = response.body();
                  if (topics != null && topics.size() > 0) {
                    qBankDB.deleteRecordFromQBankTopic();
                    for (TopicListResponse topic : topics) {
                      // Topic rows are stored with that chapter id as a string, so the next visit
                      // can pass the cache check.
                      qBankDB.insertIntoQBankTopic(topic.getId(), topic.getName(), String.valueOf(chapter.iterator().next()));
                    }
                    dismissProgress();
                    Intent intent = new Intent(PracticeTestScreen.this, TopicList.class);
                    startActivityForResult(intent, 1);
                  } else {
                    dismissProgress();
                    Utils.showSnackToast(drawer, "No topic available!");
                  }
                } else if (response.code() == 302) {
                  dismissProgress();
                  redirectToLogin();
                } else {
                  dismissProgress();
                  Utils.showSnackToast(drawer, "Please check your internet connection!");
                }
              }

              @Override
              public void onFailure(Call<List<TopicListResponse>> call, Throwable t) {
                dismissProgress();
                String errorText = t.getLocalizedMessage();
                String checkContent = "Expected BEGIN_ARRAY but was STRING at ";
                if (errorText != null && errorText.toLowerCase().contains(checkContent.trim().toLowerCase())) {
                  redirectToLogin();
                } else {
                  Utils.showSnackToast(drawer, "Please check your internet connection!");
                }
              }
            });
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(resultCode == RESULT_OK) {
      if(requestCode == 1) {
        switch (data.getStringExtra("MetaData")) {
          case "1":
            String course = data.getStringExtra("selectedItem");
            courseText.setText("");
            if(course != null && !course.isEmpty()){
              courseText.setText(course);
            }
            clearData(1);
            // Opens the subject picker straight away, so picking a course leads directly into
            // picking a subject.
            subjects();
            setEnabled(subjectRelativeLayout, subjectButton);
            break;
          case "2":
            String subject = data.getStringExtra("selectedItem");
            subjectText.setText("");
            if(subject != null && !subject.isEmpty()) {
              subjectText.setText(subject);
            }
            clearData(2);
            chapters();
            setEnabled(chapterRelativeLayout, chapterButton);
            break;
          case "3":
            // Only the first name is shown. With several chapters the label becomes "first +
            // rest"; for example, picking A, B and C shows "A + 2".
            chapterNames = data.getStringArrayExtra("selectedItem");
            chapterText.setText("");
            if(chapterNames != null) {
              int count = 0;
              StringBuffer buff = new StringBuffer();
              // A new map drops the earlier picks. If a name appears twice it becomes one key,
              // though count still counts both.
              selectedChapter = new HashMap<>();
              for(String chapterName:chapterNames) {
                if(count == 0) {
                  buff.append(chapterName);
                }
                selectedChapter.put(chapterName, getChapterId(chapterName));
                count++;
              }
              chapterText.setText(buff);
              if(chapterNames.length > 1) {
                topicButton.setTextColor(Color.parseColor("#78909C"));
                topicButton.setTypeface(topicButton.getTypeface(), Typeface.NORMAL);
                topicButton.setEnabled(false);
              }
              // With more than one chapter the topic card is disabled, because topic lookup and
              // fetching use a single chapter id; with exactly one it is enabled.
              if(count > 1) {
                chapterText.setText(String.format(Locale.ENGLISH, "%s + %d", buff, count-1));
                setDisabled(topicRelativeLayout);
              } else {
                setEnabled(topicRelativeLayout, topicButton);
              }
              clearData(3);
              // Chapters are the last required level, so the start button is enabled here and the
              // topic stays optional.
              setEnabled(startTest, "Start Test");
            }
            break;
          case "4":
            String topic = data.getStringExtra("selectedItem");
            topicText.setText("");
            if(topic != null && !topic.isEmpty()){
              topicText.setText(topic);
            }
            // Topic is the lowest level: there is nothing below to clear and no further picker,
            // and the case falls through into the empty default.
            clearData(4);
          default:
        }
      }
    }
  }

  /**
   * Position 1 blanks subject, chapter and topic; 2 blanks chapter and topic; 3 blanks topic; any
   * other value blanks nothing. Each of the four buttons is then restyled from whether its text is
   * empty: "Selected X" in one color, or "Select X" in the grey also used for disabled buttons.
   */
  private void clearData(int position) {
    switch (position) {
      case 1:
        subjectText.setText("");
        chapterText.setText("");
        topicText.setText("");
        break;
      case 2:
        chapterText.setText("");
        topicText.setText("");
        break;
      case 3:
        topicText.setText("");
        break;
    }
    if(!courseText.getText().equals("")) {
      courseButton.setTextColor(Color.parseColor("#87c94d"));
      courseButton.setText("Selected Course");
    } else {
      courseButton.setTextColor(Color.parseColor("#78909C"));
      courseButton.setText("Select Course");
    }
    courseButton.setTypeface(courseButton.getTypeface(), Typeface.NORMAL);
    if(!subjectText.getText().equals("")) {
      subjectButton.setTextColor(Color.parseColor("#87c94d"));
      subjectButton.setText("Selected Subject");
    } else {
      subjectButton.setTextColor(Color.parseColor("#78909C"));
      subjectButton.setText("Select Subject");
    }
    // The subject, chapter and topic buttons all take their typeface from courseButton, not from
    // themselves.
    subjectButton.setTypeface(courseButton.getTypeface(), Typeface.NORMAL);
    if(!chapterText.getText().equals("")) {
      chapterButton.setTextColor(Color.parseColor("#87c94d"));
      chapterButton.setText("Selected Chapters");
    } else {
      chapterButton.setTextColor(Color.parseColor("#78909C"));
      chapterButton.setText("Select Chapters");
    }
    chapterButton.setTypeface(courseButton.getTypeface(), Typeface.NORMAL);
    if(!topicText.getText().equals("")) {
      topicButton.setTextColor(Color.parseColor("#87c94d"));
      topicButton.setText("Selected Topic");
    } else {
      topicButton.setTextColor(Color.parseColor("#78909C"));
      topicButton.setText("Select Topic");
    }
    topicButton.setTypeface(courseButton.getTypeface(), Typeface.NORMAL);
    // The topic button is enabled again only before any chapter result or after exactly one
    // chapter; with several chapters it stays disabled as set in case "3".
    if(chapterNames == null || chapterNames.length == 1) {
      topicButton.setEnabled(true);
    }
  }

  /**
   * Opens DashBoard without finishing this activity.
   */
  private void setActivityHome() {
    Intent intent = new Intent(this, DashBoard.class);
    startActivity(intent);
  }

  /**
   * Needs a course, a subject and at least one chapter; the topic is optional and sent as 0 when
   * blank. The screen size in pixels goes along with the JSON body.
   */
  public void startTest(View view) {
    Utils.sleepView(view);
    if(courseText == null || courseText.getText().equals("")) {
      courseError();
    } else {
      courseButton.setError(null);
      if (subjectText.getText().equals("")) {
        subjectError();
      } else {
        subjectButton.setError(null);
        if (chapterText.getText().equals("")) {
          chapterError();
        } else {
          showProgress(this, "Starting Test");
          chapterButton.setError(null);
          DisplayMetrics metrics = getResources().getDisplayMetrics();
          final int screenWidth = metrics.widthPixels;
          final int screenHeight = metrics.heightPixels;
          qBankDB = DBHelper.getInstance(this);
          final int finalCourseId = getCourseId();
          final int finalSubjectId = getSubjectId(finalCourseId);
          PracticeTestVo practiceTest = new PracticeTestVo();
          practiceTest.setCourseId(finalCourseId);
          practiceTest.setSubjectId(finalSubjectId);
          // The chapter ids are copied into a HashSet, so two names that resolve to the same id,
          // such as two misses at 0, send that id once.
          practiceTest.setChapterId(new HashSet<Integer>(selectedChapter.values()));
          int topicId = 0;
          if(!topicText.getText().toString().isEmpty()) {
            topicId = getTopicId(topicText.getText().toString().trim());
          }
          practiceTest.setTopicId(topicId);
          Gson gson = new Gson();
          String json = gson.toJson(practiceTest);

          final String jAuth = Utils.getJAuth(this);
          // This request uses content type 3 and the client built with false, while the list
          // requests use 1 and true.
          String contentType = Utils.getContentType(3);
          Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, false);
          RetrofitServices authObject = retrofit.create(RetrofitServices.class);
          Call<TestQuestionsResponse> responseObj = authObject.getPracticeQuestions(jAuth, contentType, json, screenWidth, screenHeight);
          responseObj.enqueue(new Callback<TestQuestionsResponse>() {
            @Override
            public void onResponse(Call<TestQuestionsResponse> call, retrofit2.Response<TestQuestionsResponse> response) {
              // A 200 whose body is null falls through both inner checks and does nothing further.
              // 204 gets its own "No questions available!" branch.
              if (response.code() == 200 && response.isSuccessful()) {
                TestQuestionsResponse testQuestions = response.body();
                if (testQuestions != null) {
                  final Set<QuestionMobileVo> questionList = testQuestions.getQuestionMobileVos();
                  if (questionList != null && questionList.size() > 0) {
                    // The previously stored question set is deleted before the new set is inserted
                    // with the test's id and name, and then QuestionDisplay is opened.
                    qBankDB.deleteRecordFromMockTestQuestions();
                    qBankDB.insertMockQuestions(questionList, testQuestions.getId(), testQuestions.getName(), 2, false);
                    Intent intent = new Intent(PracticeTestScreen.this, QuestionDisplay.class);
                    startActivity(intent);
                    dismissProgress();
                  } else {
                    dismissProgress();
                    Utils.showSnackToast(drawer, "No questions available!");
                  }
                }
              } else if (response.code() == 302) {
                dismissProgress();
                redirectToLogin();
              } else if (response.code() == 204) {
                dismissProgress();
                Utils.showSnackToast(drawer, "No questions available!");
              } else {
                dismissProgress();
                Utils.showSnackToast(drawer, "Please check your internet connection!");
              }
            }

            @Override
            public void onFailure(Call<TestQuestionsResponse> call, Throwable t) {
              dismissProgress();
              String errorText = t.getLocalizedMessage();
              // This reply is a single object, so the check looks for BEGIN_OBJECT rather than the
              // BEGIN_ARRAY used by the list requests; a match also leads to login.
              String checkContent = "Expected BEGIN_OBJECT but was STRING at ";
              if (errorText != null && errorText.toLowerCase().contains(checkContent.trim().toLowerCase())) {
                redirectToLogin();
              } else {
                Utils.showSnackToast(drawer, "Please check your internet connection!");
              }
            }
          });
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    setActivityHome();
    dismissProgress();
  }
}
