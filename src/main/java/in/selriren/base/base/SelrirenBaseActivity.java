/*
 * Base Android activity that the app's screens extend, giving them a shared toolbar or navigation
 * drawer, progress and alert dialogs, button state helpers and the choice between the cloud server
 * and an on-premise server. Each subclass registers itself with setActivity, and onPostCreate,
 * onResume and most helpers branch on that registered instance's concrete type to pick titles,
 * back actions and checked drawer items. Server choice lives in the static URL fields of
 * WebRequestService and is derived from the locally stored hide-id and organization tables. Login,
 * logout, question-image fetch and log upload go through Retrofit callbacks that update the local
 * database, switch screens or fall back to a login redirect.
 */
package in.selriren.base.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import in.selriren.base.AnswerVerification;
import in.selriren.base.AnswerVerificationMockTest;
import in.selriren.base.ChapterList;
import in.selriren.base.CourseList;
import in.selriren.base.DBHelper;
import in.selriren.base.DashBoard;
import in.selriren.base.IssueReportingActivity;
import in.selriren.base.LogActivity;
import in.selriren.base.LoginActivity;
import in.selriren.base.Mock;
import in.selriren.base.PracticeTestScreen;
import in.selriren.base.Profile;
import in.selriren.base.QuestionDisplay;
import in.selriren.base.QuestionDisplayForClassPractice;
import in.selriren.base.QuestionDisplayForMockTest;
import in.selriren.base.R;
import in.selriren.base.ResultActivity;
import in.selriren.base.SubjectList;
import in.selriren.base.TestInstructions;
import in.selriren.base.TestResult;
import in.selriren.base.TopicList;
import in.selriren.base.WebRequestService;
import in.selriren.base.beans.OrganizationVo;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.StudentResponse;
import in.selriren.base.interfaces.AlertActionListener;
import in.selriren.base.interfaces.RetryQuestionListener;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.SelrirenCrypter;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SelrirenBaseActivity extends MethodsActivity {

    /**
     * Registered subclass instance; every instanceof dispatch reads it, so while it is null no
     * toolbar, drawer or nav state is set up.
     */
    private SelrirenBaseActivity activity;
    /**
     * The one progress dialog held at a time; both show methods dismiss any earlier dialog before
     * replacing it.
     */
    private SpotsDialog dialog;
    private DrawerLayout drawer;
    /**
     * Drawer header views, looked up in setNavigation and then filled by updateImage, so they stay
     * null on screens without the drawer.
     */
    private TextView headerName,headerEmail;
    private CircleImageView navigationImage;
    private ImageView updateProfile;
    private View header;
    /**
     * Title shown only on the LoginActivity toolbar; it must be set before onPostCreate runs for
     * it to appear.
     */
    private String toolbarTitle;
    /**
     * Set after a failed question fetch so the next successful fetch on a question screen tells
     * the listener that the retry succeeded.
     */
    protected boolean isTwice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SCREEN_ORIENTATION_PORTRAIT is requested only on large or extra-large screens; phones
        // keep whatever orientation the manifest gives them.
        if (isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the drawer item for this screen each time it returns to the foreground, since
        // drawer taps elsewhere may have checked a different item.
        setExistingNavMenu();

    }

    /**
     * Maps the four drawer screens to drawer item positions 0 to 3 (home, practice, mock,
     * results); those positions follow the menu's item order, so reordering the menu shifts which
     * item is checked.
     */
    private void setExistingNavMenu() {
        if (activity instanceof DashBoard || activity instanceof PracticeTestScreen || activity instanceof Mock || activity instanceof ResultActivity) {
            NavigationView navigationView = findViewById(R.id.navigation_view);
            if (activity instanceof DashBoard) {
                setNavigationState(navigationView, 0);
            } else if (activity instanceof PracticeTestScreen) {
                setNavigationState(navigationView, 1);
            } else if (activity instanceof Mock) {
                setNavigationState(navigationView, 2);
            } else if (activity instanceof ResultActivity) {
                setNavigationState(navigationView, 3);
            }
        }
    }

    /**
     * Shows a non-cancelable spinner with the given message; the new dialog is never already
     * showing, so the isShowing guard always passes.
     */
    public void showProgress(Context context, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new SpotsDialog(context, message, R.style.spotDialog);
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Same as showProgress but with the transparent dialog style, used while a question image
     * loads over the screen.
     */
    public void showProgressTransparent(Context context, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new SpotsDialog(context, message,R.style.spotDialogTransparent);
        if(!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Safe to call repeatedly; dismissing an already dismissed dialog has no further effect, and
     * the field keeps pointing at it.
     */
    public void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Drawer screens get setNavigation and detail screens get setToolbar; a type in neither
        // list gets no toolbar set up here, so new screens must be added to one of these checks.
        if (activity instanceof PracticeTestScreen || activity instanceof Mock || activity instanceof ResultActivity || activity instanceof Profile || activity instanceof DashBoard) {
            setNavigation();
        }
        if (activity instanceof TestInstructions || activity instanceof TestResult || activity instanceof AnswerVerification || activity instanceof AnswerVerificationMockTest
                || activity instanceof CourseList || activity instanceof SubjectList || activity instanceof ChapterList || activity instanceof TopicList
                 || activity instanceof IssueReportingActivity || activity instanceof LoginActivity) {
            setToolbar();
        }

    }

    private void setToolbar() {
        // Needs a layout holding toolBar with a toolBarText child; a screen without them fails on
        // the first lookup.
        Toolbar toolbar = findViewById(R.id.toolBar);
        TextView toolBarText = toolbar.findViewById(R.id.toolBarText);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.toolbar_back_icon);
        // Default back arrow just finishes; the branches below replace this listener for screens
        // that must go somewhere else.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (activity instanceof QuestionDisplay) {
            toolBarText.setText("Practice Test Paper");
        } else if (activity instanceof TestInstructions) {
            toolBarText.setText("Test Instructions");
            // From the instructions screen the back arrow reopens the mock test list instead of
            // returning to the previous screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Mock.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else if (activity instanceof TestResult) {
            toolBarText.setText("Result Summary");
            boolean onPrem = false;
            // The onPrem extra defaults to false when missing, so without it the back arrow falls
            // through to backToMockList.
            if (getIntent() != null && getIntent().getExtras() != null) {
                onPrem = getIntent().getExtras().getBoolean("onPrem");
            }
            if (onPrem) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                // backToMockList only swaps the listener for test type 1, so for any other type
                // the plain finish listener set above stays in force.
                backToMockList(toolbar);
            }
        } else if (activity instanceof AnswerVerification) {
            toolBarText.setText("Test Verification");
        } else if (activity instanceof AnswerVerificationMockTest) {
            toolBarText.setText("Test Verification");
            backToMockList(toolbar);
        } else if (activity instanceof CourseList) {
            toolBarText.setText("Course List");
        } else if (activity instanceof SubjectList) {
            toolBarText.setText("Subject List");
        } else if (activity instanceof ChapterList) {
            toolBarText.setText("Chapter List");
        } else if (activity instanceof TopicList) {
            toolBarText.setText("Topic List");
        } else if (activity instanceof IssueReportingActivity) {
            toolBarText.setText("Report Issues");
        } else if(activity instanceof LoginActivity) {
            // Login shows no up arrow, and its title is set only when both the text view and
            // toolbarTitle exist.
            if((toolBarText!=null) && (toolbarTitle!=null))
            toolBarText.setText(toolbarTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

        }
    }

    /**
     * Reads the first stored mock test question row; only when its testType is 1 does the back
     * arrow clear the stored mock questions and reopen the mock list, otherwise the toolbar's
     * existing listener is left alone.
     */
    public void backToMockList(Toolbar toolbar) {
        final DBHelper qBankDB = DBHelper.getInstance(this);
        Cursor cursor = qBankDB.getQuestionsFromMockTestQuestions();
        if ((cursor != null) && cursor.getCount()>0) {
            cursor.moveToFirst();
            Integer testType = cursor.getInt(cursor.getColumnIndex("testType"));
            // The cursor is closed before the listener is built; the listener only needs qBankDB,
            // which it reuses on click.
            Utils.closeResultSet(cursor);
            if(testType.equals(1)) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qBankDB.deleteRecordFromMockTestQuestions();
                        Intent intent = new Intent(activity, Mock.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Handles a session taken over elsewhere: local tables and preferences are wiped first, then a
     * non-cancelable warning is shown whose OK button sends the user to a fresh login task.
     */
    protected void redirectToLogin() {
        dismissProgress();
        clearDB();
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View mView = mInflater.inflate(R.layout.alert, null);
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.baseAlertDialog);
        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        AppCompatTextView title=mView.findViewById(R.id.title);
        title.setText("Warning");
        title.setTextColor(getResources().getColor(R.color.red));
        AppCompatTextView message=mView.findViewById(R.id.message);
        message.setText("You have already logged-in somewhere else!");
        final Button submit=mView.findViewById(R.id.alertOk);
        submit.setText("OK");
        final AlertDialog alertDialog = mBuilder.create();
        Utils.buildDialog(R.style.DialogAnimationAlert, alertDialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The transparent window background lets the custom alert layout supply its own
            // rounded shape and colour.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alertDialog.show();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                clearBackToLogin();
            }
        });
    }

    /**
     * Full wipe on logout or forced sign-out: every table the helper exposes here plus saved
     * preferences, so nothing from this account remains for the next login.
     */
    protected void clearDB() {
        DBHelper qBankDB = DBHelper.getInstance(activity);
        qBankDB.deleteRecordFromTestResult();
        qBankDB.deleteRecordFromWifi();
        qBankDB.deleteRecordFromLog();
        qBankDB.deleteRecordFromOrg();
        qBankDB.deleteRecordFromMockTestQuestions();
        qBankDB.deleteRecordFromQBankUser();
        qBankDB.deleteRecordFromQBankCourse();
        qBankDB.deleteRecordFromQBankSubject();
        qBankDB.deleteRecordFromQBankChapter();
        qBankDB.deleteRecordFromQBankTopic();
        qBankDB.deleteRecordFromQbankMockTest();
        qBankDB.deleteAllTestFromAttempted();
        qBankDB.deleteRecordFromAttemptedTestQuestions();
        qBankDB.deleteHideIds();
        Utils.clearPreferenceData(this);
    }

    /**
     * Lighter wipe used when switching environment; it leaves the user, organization, wifi, log
     * and hide-id tables and preferences untouched, so getServerIP and isCloudServer still have
     * data after it runs.
     */
    protected void clearAttemptedDBData() {
        DBHelper qBankDB = DBHelper.getInstance(activity);
        qBankDB.deleteRecordFromTestResult();
        qBankDB.deleteRecordFromMockTestQuestions();
        qBankDB.deleteRecordFromQBankCourse();
        qBankDB.deleteRecordFromQBankSubject();
        qBankDB.deleteRecordFromQBankChapter();
        qBankDB.deleteRecordFromQBankTopic();
        qBankDB.deleteRecordFromQbankMockTest();
        qBankDB.deleteAllTestFromAttempted();
        qBankDB.deleteRecordFromAttemptedTestQuestions();
    }

    /**
     * Returns to an existing LoginActivity in the back stack, closing the activities above it,
     * rather than stacking a new login screen.
     */
    public void backToLogin(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }


    public SelrirenBaseActivity getActivity() {
        return activity;
    }

    /**
     * Subclasses call this before onPostCreate; besides storing the instance it points the service
     * URLs at the cloud or local server to match stored state.
     */
    public void setActivity(SelrirenBaseActivity activity) {
        this.activity = activity;
        checkingEnvironment();
    }

    /**
     * The local server is chosen only when all three hold: current environment is not cloud, a
     * valid IP is stored and the account is flagged on-premise; any one failing selects the main
     * server.
     */
    private void checkingEnvironment() {
        String localServerIP = getServerIP();
        if (!isCloudServer() && localServerIP != null && isOnPremCloud())
            connectToLocalServer(localServerIP);
        else connectToMainServer();
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public void setToolbarTitle(String toolbarTitle) {
        this.toolbarTitle = toolbarTitle;
    }

    public boolean isTablet(Context context) {
        // screenLayout keeps the size class in its low bits; masking and comparing with LARGE
        // treats both large and extra-large screens as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Wires the drawer screens: header views, feature hiding, the screen's title, item click
     * routing and the hamburger toggle, all of which need toolBar, navigation_view and drawer in
     * the layout.
     */
    public void setNavigation() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        NavigationView navigationView = findViewById(R.id.navigation_view);
        drawer = findViewById(R.id.drawer);
        TextView toolBarText = toolbar.findViewById(R.id.toolBarText);
        header = navigationView.getHeaderView(0);
        headerName = header.findViewById(R.id.headerName);
        headerEmail = header.findViewById(R.id.headerEmail);
        updateProfile = header.findViewById(R.id.updateProfile);
        navigationImage = header.findViewById(R.id.navigationImage);
        // Must run after the header views above are found, because updateImage writes into them.
        updateImage();
        // Hiding runs before items are clicked, so practice or mock items disabled for the
        // organization cannot be chosen.
        hideShowViews(navigationView);
        setSupportActionBar(toolbar);
        if (activity instanceof DashBoard) {
            toolBarText.setText("Home");
        } else if (activity instanceof Profile) {
            toolBarText.setText("Profile");
        } else if (activity instanceof PracticeTestScreen) {
            toolBarText.setText("Practice Test");
        } else if (activity instanceof Mock) {
            toolBarText.setText("Mock Test");
        } else if (activity instanceof ResultActivity) {
            toolBarText.setText("Attempted Test");
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer closes before any navigation, so it is already shut when the next
                // screen starts or a dialog opens.
                item.setChecked(true);
                drawer.closeDrawers();
                int id = item.getItemId();
                // The four main screens replace the current one by finishing it; issue reporting,
                // environment and sign-out keep this screen open under them.
                if (id == R.id.home) {
                    Intent intent = new Intent(activity, DashBoard.class);
                    startActivity(intent);
                    finish();

                } else if (id == R.id.practiceTestMenu) {

                    Intent intent = new Intent(activity, PracticeTestScreen.class);
                    startActivity(intent);
                    finish();
                } else if (id == R.id.mockTestMenu) {

                    Intent intent = new Intent(activity, Mock.class);
                    startActivity(intent);
                    finish();
                } else if (id == R.id.resultMenu) {

                    Intent intent = new Intent(activity, ResultActivity.class);
                    startActivity(intent);
                    finish();

                } else if (id == R.id.issueMenu) {
                    // Positions 4 to 6 mark issue, environment and sign-out as checked while their
                    // screen or dialog is open; setExistingNavMenu moves the check back later.
                    setNavigationState(navigationView, 4);
                    Intent intent = new Intent(activity, IssueReportingActivity.class);
                    intent.putExtra("isLog", true);
                    intent.putExtra("issue", "Navigation");
                    startActivity(intent);
                } else if (id == R.id.environment) {
                    setNavigationState(navigationView, 5);
                    String organizationName = Utils.getOrganisationName(activity);
                    showEnvironmentDialog(organizationName);
                } else if (id == R.id.sign_out) {
                    setNavigationState(navigationView, 6);
                    setDialogLogout();
                }

                return true;
            }
        });

        // The empty overrides only pass through to the toggle's own open and close handling.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(SelrirenBaseActivity.this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawer.addDrawerListener(actionBarDrawerToggle);
        // syncState aligns the hamburger icon with the drawer's current open or closed state once
        // the toggle is attached.
        actionBarDrawerToggle.syncState();

    }

    /**
     * Unchecks every item, then checks the one at position i; i has to be below the menu size,
     * since getItem takes a position, not an item id.
     */
    private void setNavigationState(NavigationView navigationView, int i) {
        int menuItems = navigationView.getMenu().size();
        for (int index = 0; index < menuItems; index++)
            navigationView.getMenu().getItem(index).setChecked(false);
        navigationView.getMenu().getItem(i).setChecked(true);

    }

    protected void updateImage() {
        if (activity != null) {
            // set image when activity start
            String imageBase64 = Utils.getProfileImage(this);
            // A missing or empty stored image leaves the header's default image in place.
            if (imageBase64 != null && !imageBase64.equals("")) {
                // Hardware layer for the header while the decoded bitmap is drawn into the
                // circular image view.
                header.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                navigationImage.setImageBitmap(Utils.decodeFromBase64ToBitmap(imageBase64));
            }
            updateProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both header image and edit icon open Profile; on the Profile screen itself
                    // they only close the drawer so a second Profile is not stacked.
                    if (activity instanceof Profile) {
                        drawer.closeDrawers();
                    } else {
                        Intent intent = new Intent(activity, Profile.class);
                        startActivity(intent);

                    }
                }
            });
            navigationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity instanceof Profile) {
                        drawer.closeDrawers();
                    } else {
                        Intent intent = new Intent(activity, Profile.class);
                        startActivity(intent);

                    }
                }
            });
            DBHelper qBankDB = DBHelper.getInstance(activity);
            Cursor cursor = qBankDB.getData();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex("firstName"));
                String email = cursor.getString(cursor.getColumnIndex("emailAddress"));

                Utils.closeResultSet(cursor);
                // Fallback order: empty name blanks the name and shows the Student label as email,
                // empty email shows Student, then any non-null name and non-empty email overwrite.
                // Example: name null and email empty gives an empty name line and Student
                // underneath.
                if (name == null || name.equals(""))
                {
                    headerName.setText("");
                    headerEmail.setText(R.string.Student);
                }
                if (email == null || email.equals(""))
                {
                    headerEmail.setText(R.string.Student);
                }
                if(name!=null) {
                    headerName.setText(name);
                }
                if(email!=null && !email.isEmpty())
                {
                    headerEmail.setText(email);
                }

            }
        }
    }

    /**
     * Reads every hide-id row. A row with isOnPrem 0 marks a cloud account, hides the environment
     * item and stops. On-premise rows reconnect the URLs and hide features by id: 3 hides
     * practice, 2 hides mock. No rows at all also hides the environment item.
     */
    private void hideShowViews(NavigationView navigationView) {
        Cursor cursor = DBHelper.getInstance(activity).getHideIds();
        Menu nav_Menu = navigationView.getMenu();
        RelativeLayout mockLayout =findViewById(R.id.mock);
        // These layouts exist only on screens that show practice and mock tiles, so they may be
        // null and are checked before use.
        RelativeLayout practiceLayout = findViewById(R.id.practice);

        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                // cloud
                if(cursor.getInt(cursor.getColumnIndex("isOnPrem")) == 0) {
                    nav_Menu.findItem(R.id.environment).setVisible(false);
                    break;
                }
                // on prem
                else {
                    String localIP = getServerIP();
                    // Runs once per on-premise row, choosing local when the stored environment is
                    // not cloud and a valid IP exists, otherwise the main server.
                    if (!isCloudServer() && localIP != null ) {
                        connectToLocalServer(localIP);
                    }
                    else connectToMainServer();

                    int featureId = cursor.getInt(cursor.getColumnIndex("hideIds"));
                    if (featureId != 0) {
                        switch (featureId) {
                            case 3:
                                nav_Menu.findItem(R.id.practiceTestMenu).setVisible(false);
                                if (practiceLayout != null) {
                                    practiceLayout.setVisibility(View.GONE);
                                }
                                break;
                            case 2:
                                nav_Menu.findItem(R.id.mockTestMenu).setVisible(false);
                                if (mockLayout != null) {
                                    mockLayout.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                }
            }
        }
        else nav_Menu.findItem(R.id.environment).setVisible(false);
        // Closed once after the loop, whichever way it exits, including the break on a cloud row.
        Utils.closeResultSet(cursor);
    }

    /**
     * Indefinite full-width snackbar whose action calls back into context, so context must
     * implement View.OnClickListener or the cast fails.
     */
    protected void messageWithActions(Context context, View view, String actionText, String message) {
        if (context != null) {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            ViewGroup.LayoutParams layoutParams = sbView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
            // Up to five centred lines so long error messages are not cut to the default two.
            textView.setMaxLines(5);
            textView.setGravity(Gravity.CENTER);
            snackbar.setAction(actionText, (View.OnClickListener) context)
                    .setActionTextColor(Color.RED)
                    .show();
        }

    }

    /**
     * Bottom-sheet dialog for picking cloud or the organization's local network, with the current
     * environment pre-checked from isCloudServer.
     */
    public void showEnvironmentDialog(String serverName) {
        setExistingNavMenu();
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View view = mInflater.inflate(R.layout.environment,null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(false);
        ImageView dismiss = view.findViewById(R.id.bottomSheetDismiss);
        RadioGroup group = view.findViewById(R.id.radioGroup);
        final AlertDialog alert = builder.create();
        Utils.buildDialog(R.style.DialogAnimationUpBottom, alert);
        alert.show();
        RadioButton cloud = view.findViewById(R.id.radioCloud);
        RadioButton local = view.findViewById(R.id.radioLocal);
        if (isCloudServer()) {
            cloud.setChecked(true);
        } else {
            // The local option is labelled with the organization name only when it is the current
            // choice; in cloud mode it keeps its layout text.
            local.setText(String.format("%s Network", serverName));
            local.setChecked(true);
        }
        // The listener is attached after the pre-check, so opening the dialog does not itself
        // trigger a switch.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any change wipes attempted tests and course data before signing in again, since
                // that data belongs to the environment being left.
                clearAttemptedDBData();
                alert.dismiss();
                if (checkedId == R.id.radioLocal) {
                    // connectToOnPrem falls back to the cloud login when no valid local IP is
                    // stored.
                    connectToOnPrem();
                } else if (checkedId == R.id.radioCloud) {
                    connectToMainServer();
                    showProgress(SelrirenBaseActivity.this, "Signing In");
                    constantLoginCall(1);
                }
            }
        });

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    public int darkenColor(int color) {
        // Scales the HSV value channel by 0.8 and keeps hue and saturation, so a value of 1.0
        // becomes 0.8 and the colour darkens by a fifth in brightness.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Disabled look at half opacity; Button is itself a TextView, so the second branch covers
     * plain text views that are not buttons.
     */
    public void setDisabled(View button) {
        button.setEnabled(false);
        button.setClickable(false);
        button.setAlpha(0.5f);
        if (button instanceof Button) {
            ((Button) button).setTextColor(getResources().getColor(R.color.half_black));
        }else if(button instanceof TextView) {
            ((TextView) button).setTextColor(getResources().getColor(R.color.half_black));
        }
    }
    /**
     * Milder fade (0.8) for views disabled for a longer period; an EditText passes the TextView
     * check too, so its colour is set twice to the same value.
     */
    public void setLongDisabled(View button) {
        button.setAlpha(0.8f);
        button.setEnabled(false);
        button.setClickable(false);
        if (button instanceof Button) {
            ((Button) button).setTextColor(getResources().getColor(R.color.half_black));
        }
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(getResources().getColor(R.color.half_black));
        }
        if (button instanceof EditText) {
            ((EditText) button).setTextColor(getResources().getColor(R.color.half_black));
        }
    }
    /**
     * flag true restores full opacity and enables; false fades to 0.4 and disables, with text
     * colour untouched.
     */
    public void setDisabledFlag(View button,boolean flag) {
        if(!flag) {
            button.setAlpha(0.4f);
        }
        else {
            button.setAlpha(1f);
        }
        button.setEnabled(flag);
        button.setClickable(flag);


    }
    /**
     * Only a Button labelled exactly "Start Test" also gets the disabled text colour and
     * background; other labels get only the fade.
     */
    public void setDisabled(View button,String label) {
        button.setAlpha(0.5f);
        button.setEnabled(false);
        button.setClickable(false);
        if (button instanceof Button) {
            switch (label) {
                case "Start Test":
                    ((Button) button).setTextColor(getResources().getColor(R.color.half_black));
                    button.setBackgroundResource(R.drawable.disabled_view);
                    break;
            }


        }
    }

    /**
     * Inverse of setDisabled for buttons, restoring full opacity with green text.
     */
    public void setEnabled(View button){
        button.setAlpha(1.0f);
        button.setEnabled(true);
        button.setClickable(true);
        if (button instanceof Button) {
            ((Button) button).setTextColor(getResources().getColor(R.color.color_green_thick));
        }
    }
    /**
     * Flag 0 (answered) gives green text and flag 1 (marked for review) the review colour; any
     * other flag enables the button but leaves its text colour as it was.
     */
    public void setEnabledWithFlag(View button,int flag){

        button.setAlpha(1.0f);
        button.setEnabled(true);
        button.setClickable(true);
        if (button instanceof Button) {
            switch (flag) {
                // 0-> answered
                case 0:
                    ((Button) button).setTextColor(getResources().getColor(R.color.color_green_thick));
                    break;
                //1 -> question mark
                case 1:
                    ((Button) button).setTextColor(getResources().getColor(R.color.reviewColor));
                    break;
            }

        }
    }

    /**
     * Mirror of setDisabled(View, String): "Start Test" gets the green background with white text,
     * other labels only become enabled.
     */
    public void setEnabled(View button,String label) {
        button.setAlpha(1.0f);
        button.setEnabled(true);
        button.setClickable(true);
        if (button instanceof Button) {
            switch (label) {
                case "Start Test":
                    button.setBackgroundResource(R.drawable.green_button_clicked);
                    ((Button) button).setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }

    }
    /**
     * Enables the view and recolours a separate label, for controls whose text lives outside the
     * clickable view.
     */
    public void setEnabled(View button,TextView textView) {
        button.setAlpha(1.0f);
        button.setEnabled(true);
        button.setClickable(true);
        textView.setTextColor(Color.parseColor("#269abc"));

    }
    protected void setListViews(RecyclerView listViews) {
        listViews.setHasFixedSize(true);
        // A one-span grid behaves as a single-column vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        listViews.setLayoutManager(gridLayoutManager);
        listViews.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Routes to the right exam screen for a stored mock test. Once startTime is reached by
     * Utils.compareTwoDateTime and timeLeftToStartExam is non-zero, it stores elapsed seconds and
     * opens the instructions; otherwise it opens the mock or class-practice question screen
     * directly.
     */
    public void redirect(int mockTestID, boolean withCredentials) {
        DBHelper dbHelper=DBHelper.getInstance(this);
        dbHelper.getLogData();
        Cursor cursor = dbHelper.getDataForMockTestId(mockTestID);

        if ((cursor != null) && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
            Integer id = cursor.getInt(cursor.getColumnIndex("mockTestId"));
            int time=cursor.getInt(cursor.getColumnIndex("timeLeftToStartExam"));
            String password=cursor.getString(cursor.getColumnIndex("password"));
            String name=cursor.getString(cursor.getColumnIndex("mockTestName"));
            int classPractice=cursor.getInt(cursor.getColumnIndex("classPracticeTest"));
            // Every column is read before the cursor is closed; the branches below only use these
            // copies.
            Utils.closeResultSet(cursor);
            boolean isRedirect=false;
            if(startTime != null)
            {

                if(Utils.compareTwoDateTime(Utils.getCurrentDateTime(),startTime))
                    isRedirect=true;
            }
            if(isRedirect)
            {
                if(time!=0)
                {
                    long differenceMillis=Utils.differenceTwoDateTime(Utils.getCurrentDateTime(),startTime);
                    // The millisecond difference is cut to whole seconds, so 90500 ms is stored as
                    // 90 seconds against this test id.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(differenceMillis);
                    int secondsToDoExam=Long.valueOf(seconds).intValue();
                    dbHelper.updateMockTestWithLeftTimeById(id,secondsToDoExam);
                    Intent intent = new Intent(this, TestInstructions.class);
                    intent.putExtra("classPracticeTest",classPractice);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
                else
                {
                    // classPracticeTest 0 means a mock test screen, any other value the
                    // class-practice screen; withCredentials decides whether the password and test
                    // name ride along as extras.
                    if(classPractice==0){
                        Intent intent = new Intent(this, QuestionDisplayForMockTest.class);
                        intent.putExtra("classPracticeTest",classPractice);
                        if(withCredentials) {
                            intent.putExtra("password",password);
                            intent.putExtra("mockTestName",name);
                        }
                        startActivity(intent);
                        finish();
                    }
                    else {
                        Intent intent = new Intent(this, QuestionDisplayForClassPractice.class);
                        intent.putExtra("classPracticeTest",classPractice);
                        if(withCredentials) {
                            intent.putExtra("password",password);
                            intent.putExtra("mockTestName",name);
                        }
                        startActivity(intent);
                        finish();
                    }
                }
            }
            else
            {
                if(classPractice==0){
                    Intent intent = new Intent(this, QuestionDisplayForMockTest.class);
                    intent.putExtra("classPracticeTest",classPractice);
                    if(withCredentials) {
                        intent.putExtra("password",password);
                        intent.putExtra("mockTestName",name);
                    }
                    startActivity(intent);
                    finish();
                }
                else {
                    Intent intent = new Intent(this, QuestionDisplayForClassPractice.class);
                    intent.putExtra("classPracticeTest",classPractice);
                    if(withCredentials) {
                        intent.putExtra("password",password);
                        intent.putExtra("mockTestName",name);
                    }
                    startActivity(intent);
                    finish();
                }

            }

        }

    }



    // setLogout dialog
    public void setDialogLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Only exactly-large screens on Lollipop or newer get the Material alert theme;
        // extra-large screens fall into the default builder.
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        builder.setTitle("Logout");
        builder.setMessage("Do you really want to sign out?").setCancelable(false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setExistingNavMenu();
                        // Logout is sent first so it can still read the student id before clearDB
                        // wipes local data.
                        logOutApiCall();
                        // Environment and server IP are read before clearDB because the wipe
                        // empties the tables they come from.
                        boolean isCloud = isCloudServer();
                        String serverIP = getServerIP();
                        clearDB();
                        // Written after clearDB, which also clears preferences, so the environment
                        // choice survives to the next login screen.
                        if (!isCloud) {
                            Utils.savePreferenceData(SelrirenBaseActivity.this, "IS_ON_PREM", "true");
                            Utils.savePreferenceData(SelrirenBaseActivity.this, "LOCAL_IP", serverIP);
                        } else {
                            Utils.savePreferenceData(SelrirenBaseActivity.this, "IS_ON_PREM", "false");
                        }
                        clearBackToLogin();
                        dialog.dismiss();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setExistingNavMenu();
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        Utils.buildDialog(R.style.DialogAnimationUpBottom, alert);
        alert.show();
    }
    /**
     * Resets the URLs to the main server, then starts login as the root of a new task with all
     * earlier activities cleared, so back cannot return into the signed-out session.
     */
    protected void clearBackToLogin() {
        connectToMainServer();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }



    protected void connectToMainServer() {
        // These static fields are global: every later service call in the app uses whichever
        // server was set last.
        WebRequestService.BASE_SERVER_IP_ADDRESS = "server.example";
        WebRequestService.BASE_SERVICE_URL = "https://server.example/app/rest/";

    }

    protected void connectToLocalServer(String serverIP) {
        WebRequestService.BASE_SERVER_IP_ADDRESS = serverIP;
        // Local servers are reached over plain HTTP on port 8080 with a fixed context path
        // appended to the stored IP.
        WebRequestService.BASE_SERVICE_URL = "http://" + serverIP + ":8080/Selriren/rest/";
    }

    // connect to on premise server
    protected void connectToOnPrem() {
        String serverIP = getServerIP();
        if (serverIP != null) {
            connectToLocalServer(serverIP);
            showProgress(this, "Signing In To Local Server");
            constantLoginCall(2);
        } else {
            connectToMainServer();
            showProgress(this, "Signing In");
            constantLoginCall(1);
        }
    }

    /**
     * Looks only at the first hide-id row: currentEnvironment 2 means local and any other value
     * means cloud; no rows also counts as cloud.
     */
    protected boolean isCloudServer() {
        Cursor cursor = DBHelper.getInstance(activity).getHideIds();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            int server = cursor.getInt(cursor.getColumnIndex("currentEnvironment"));
            if (!cursor.isClosed()) {
                Utils.closeResultSet(cursor);
            }
            return server != 2;
        }

        if (cursor != null && !cursor.isClosed()) {
            Utils.closeResultSet(cursor);
        }
        return true;
    }

    /**
     * Takes server_ip from the first organization row and returns it only if non-blank and
     * matching Patterns.IP_ADDRESS; host names or empty values give null, which callers treat as
     * no local server.
     */
    protected String getServerIP() {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        Cursor localIPs = dbHelper.getOrgData();
        if (localIPs != null && localIPs.getCount() > 0 && localIPs.moveToNext()) {
            String ip = localIPs.getString(localIPs.getColumnIndex("server_ip"));
            Utils.closeResultSet(localIPs);
            if (ip != null && !ip.trim().equals("") && Patterns.IP_ADDRESS.matcher(ip).matches()) {
                return ip;
            }
        }
        Utils.closeResultSet(localIPs);
        return null;
    }

    /**
     * True only when the first hide-id row has isOnPrem equal to 1; no rows gives false.
     */
    protected boolean isOnPremCloud() {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        Cursor cursor = dbHelper.getHideIds();
        if (cursor != null && cursor.moveToFirst()) {
            int onPrem = cursor.getInt(cursor.getColumnIndex("isOnPrem"));
            Utils.closeResultSet(cursor);
            return onPrem == 1;
        }
        Utils.closeResultSet(cursor);
        return false;
    }

    /**
     * Re-logs in with the saved id and decrypted password after an environment switch; environment
     * is 1 for cloud and 2 for local and is stored with the hide ids on success.
     */
    private void constantLoginCall(final Integer environment) {
        String contentType = Utils.getContentType(2);
        Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true);
        RetrofitServices apiService = retrofit.create(RetrofitServices.class);
        String studentID = Utils.getLoginId(activity);
        String psw = Utils.getPassword(activity);
        if (psw != null && studentID != null) {
            String password = SelrirenCrypter.decrypt(psw);

            Call<StudentResponse> call = apiService.loginByStudentId(contentType, studentID.trim(), password);
            call.enqueue(new Callback<StudentResponse>() {
                @Override
                public void onResponse(Call<StudentResponse> call, Response<StudentResponse> response) {
                    // On 401, 404 and other failures checkingEnvironment puts the URLs back to the
                    // environment still recorded locally, since the hide ids were not rewritten.
                    if (response.code() == 401) {
                        dismissProgress();
                        Toast.makeText(SelrirenBaseActivity.this, "Unauthorized Student!", Toast.LENGTH_SHORT).show();
                        checkingEnvironment();
                    }
					else if(response.code() == 404){
                        dismissProgress();
                        Toast.makeText(SelrirenBaseActivity.this, "Internet Network not reachable!", Toast.LENGTH_SHORT).show();
                        checkingEnvironment();
                    }
                    else if (response.code() == 200 && response.isSuccessful()) {
                        StudentResponse studentResponse = response.body();
                        if (studentResponse != null && studentResponse.getJauth() != null) {
                            DBHelper qBankDB = DBHelper.getInstance(SelrirenBaseActivity.this);
                            // User and log rows are replaced, not merged, so only the fresh
                            // login's user remains.
                            qBankDB.deleteRecordFromQBankUser();
                              qBankDB.deleteRecordFromLog();
                            Utils.insertLog(activity, LogActivity.LOGIN_ID_AND_PASSWORD_LOGIN.getCode(), "Login successful, login Id and password ");
                            qBankDB.insertIntoUserTable(studentResponse,studentResponse.getJauth());
                            List<OrganizationVo> organizationVoList = studentResponse.getOrganizationVos();
                            // Organizations are replaced only when the response lists some; an
                            // empty or missing list keeps the stored ones, and with them the
                            // stored server IP.
                            if (organizationVoList != null && !organizationVoList.isEmpty()) {
                                qBankDB.deleteRecordFromOrg();
                                for (OrganizationVo organizationVo : organizationVoList) {
                                    qBankDB.insertOrg(organizationVo);
                                }
                            }

                            List<Integer> hideFunctionalityIds = studentResponse.getHideFunctionalityIds();
                            // Hide ids, and with them the recorded environment, are rewritten only
                            // for an on-premise account with a valid stored IP and a non-empty id
                            // list; otherwise the previous rows stay.
                            if (studentResponse.isOnPrem() && getServerIP()!=null && hideFunctionalityIds != null && !hideFunctionalityIds.isEmpty()) {
                                qBankDB.deleteHideIds();
                                qBankDB.insertHideIds(hideFunctionalityIds,studentResponse.isOnPrem()?1:0,environment);
                                // Both branches end on DashBoard; when id 3 (practice hidden) is
                                // present it is opened here directly, otherwise through
                                // goToPractice.
                                if (hideFunctionalityIds.contains(3)) {
                                    Intent intent = new Intent(activity, DashBoard.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    dismissProgress();
                                } else {
                                   goToPractice();
                                }
                            } else {
                                goToPractice();
                            }
                        } else {
                            dismissProgress();
                        }
                    } else {
                        checkingEnvironment();
                        dismissProgress();
                        Toast.makeText(SelrirenBaseActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<StudentResponse> call, Throwable t) {
                    checkingEnvironment();
                    dismissProgress();
                    String errorMsg=t.getLocalizedMessage();
                    // A parse failure where the body was a string instead of a JSON object is
                    // treated as a lost session and sends the user to login.
                    if(errorMsg!=null && errorMsg.toLowerCase().contains("Expected BEGIN_OBJECT but was STRING at ".trim().toLowerCase())) {
                        redirectToLogin();
                    }
                    else if (t instanceof ConnectException || t instanceof SocketTimeoutException) {
                        Toast.makeText(SelrirenBaseActivity.this, "Internet Network not reachable!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SelrirenBaseActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            // Reached when either the saved login id or password is missing.
            Toast.makeText(activity, "Internal hardware issue! please logout and re-login", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Despite its name this opens DashBoard, clearing screens above any existing instance, after
     * hiding the spinner.
     */
    protected void goToPractice() {
        dismissProgress();
        Intent intent = new Intent(activity, DashBoard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Same alert layout as redirectToLogin with caller text; context must implement
     * AlertActionListener, which is told when the button is pressed.
     */
    protected void alertDialogAction(Context context, String title, String message, String buttonText) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mView = mInflater.inflate(R.layout.alert, null);
        final  AlertDialog.Builder mBuilder = new AlertDialog.Builder(context,R.style.baseAlertDialog);
        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        AppCompatTextView titleText=mView.findViewById(R.id.title);
        titleText.setText(title);
        AppCompatTextView messageText=mView.findViewById(R.id.message);
        messageText.setText(message);
        final Button submit=mView.findViewById(R.id.alertOk);
        submit.setText(buttonText);
        final AlertDialog alertDialog = mBuilder.create();
        Utils.buildDialog(R.style.DialogAnimationAlert, alertDialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // A finishing activity would not show the dialog; the button listener is still attached
        // but cannot be reached.
        if (!isFinishing()) {
            alertDialog.show();
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                ((AlertActionListener) context).onActioned();
            }
        });
    }
    public void logUser() {
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            // The user identifier is the version name and version code separated by two spaces, so
            // crash reports can be grouped by build.
            Crashlytics.setUserIdentifier(pInfo.versionName + "  "+ versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int id = Utils.getStudentId(this);
        Crashlytics.setUserEmail(Utils.getStudentEmailId(this));
        Crashlytics.setUserName(String.valueOf(id));

    }
    /**
     * Sends logout for the saved student id while a spinner shows; a non-200 reply only shows a
     * toast, and local data is wiped by the caller either way.
     */
    private void logOutApiCall() {

        showProgress(activity,"Signing Out");
        int id = Utils.getStudentId(this);
        Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true);
        RetrofitServices selrirenServices = retrofit.create(RetrofitServices.class);
        Call<ResponseBody> call = selrirenServices.logout(id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.code() != 200 || !response.isSuccessful()) {
                    Toast.makeText(SelrirenBaseActivity.this, "Unable to log-out. Please try again or contact to admin.", Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
            }
            @Override
            public void onFailure(final Call<ResponseBody> call, Throwable t) {
            }
        });
    }
    /**
     * Asks the server to save the logs of the given test; 302 is read as an expired session and
     * sends the user to login.
     */
    protected void saveTestLogs(int testId) {
        String jAuth = Utils.getJAuth(this);
        Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true);
        RetrofitServices selrirenServices = retrofit.create(RetrofitServices.class);
        Call<ResponseBody> call = selrirenServices.saveTestLogs(jAuth,testId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


					if(response.code() == 200 && response.isSuccessful()) {
                    Log.d(" saveTestLogs :"," success");
                }
					 else if(response.code() == 302){

                    redirectToLogin();
                }
            }
            @Override
            public void onFailure(final Call<ResponseBody> call, Throwable t) {
            }
        });
    }
    /**
     * Returns the question's cursor already on its first row, or null when there is no row; the
     * caller must close a returned cursor.
     */
    protected Cursor getCursor(int id) {
        DBHelper qBankDB = DBHelper.getInstance(this);
        Cursor cursor = qBankDB.getCurrentMockTestQuestion(id);
        if((cursor!=null) && (cursor.getCount()>0)) {
            cursor.moveToFirst();
            return cursor;
        }
        return null;
    }
    protected void getQuestionImage(final int id, final View view ) {
       final Cursor cursor = getCursor(id);
        if (cursor != null) {
            // Only testId is needed from the row, so the cursor is closed before the request
            // starts.
            final int testId = cursor.getInt(cursor.getColumnIndex("testId"));
            Utils.closeResultSet(cursor);
            showProgressTransparent(SelrirenBaseActivity.this, "Getting Question");
            String jAuth = Utils.getJAuth(this);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // Screen size in pixels is sent with the request so the server can scale the question
            // image to this device.
            int screenHeight = dm.heightPixels;
            Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, false);
            RetrofitServices selrirenServices = retrofit.create(RetrofitServices.class);
            Call<QuestionMobileVo> call = selrirenServices.getQuestionImage(jAuth, testId, id, screenWidth, screenHeight);
            call.enqueue(new Callback<QuestionMobileVo>() {
                @Override
                public void onResponse(Call<QuestionMobileVo> call, final Response<QuestionMobileVo> response) {
                    if ((response.isSuccessful()) && (response.code() == 200)) {
                        QuestionMobileVo question = response.body();
                        DBHelper qBankDB = DBHelper.getInstance(SelrirenBaseActivity.this);
                        // question type 7 is an invalid question type
                        if((question!=null) && (question.getQuestion() != null) && question.getQuestionTypeId()!= 7) {
                            findViewById(R.id.textlayout).setVisibility(View.GONE);
                            if (view instanceof ImageView) {
                                // The question field holds Base64 text; an ImageView gets the
                                // decoded bitmap, a TextView gets the raw text.
                                byte[] imageInByte = Base64.decode(question.getQuestion().getBytes(), Base64.DEFAULT);
                                if (imageInByte != null) {
                                    ((ImageView) view).setImageBitmap(BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length));
                                }
                            } else if (view instanceof TextView) {
                                ((TextView) view).setText(question.getQuestion());
                            }
                            // The fetched question and solution are cached against this question
                            // id.
                            qBankDB.updateMockTestQuestionImage(id, question.getQuestion(), question.getSolution(), question.getSolutionText());
                                // Grouping is (question screen and isTwice) or either verification
                                // screen, so question screens hear of success only after an
                                // earlier failure, while verification screens are told on every
                                // success.
                                if ((activity instanceof QuestionDisplayForMockTest || activity instanceof QuestionDisplayForClassPractice) && isTwice || (activity instanceof AnswerVerification) || activity instanceof AnswerVerificationMockTest) {
                                    ((RetryQuestionListener) activity).retryQuestion(false, id, view);
                                    isTwice = false;
                                    Utils.closeResultSet(cursor);
                                }
                        }
                        else {
                            // Type 7 hides the answer inputs, shows the invalid notice and
                            // disables mark-for-review; a null question or one with no question
                            // text just re-enables review.
                            if(question != null && question.getQuestionTypeId() == 7) {
                                findViewById(R.id.answerInputLayout).setVisibility(View.GONE);
                                findViewById(R.id.answerButtonLayout).setVisibility(View.GONE);
                                findViewById(R.id.textlayout).setVisibility(View.VISIBLE);
                                TextView invalid=findViewById(R.id.invalidText);
                                Button markForReview = findViewById(R.id.markForReview);
                                setDisabled(markForReview);
                                invalid.setText("Invalid Question type");

                            } else {
                                Button markForReview = findViewById(R.id.markForReview);
                                setEnabled(markForReview);
                                findViewById(R.id.textlayout).setVisibility(View.GONE);
                            }
                        }
                    } else if (response.code() == 302) {
                        redirectToLogin();
                    } else {
                        // Any other code on these screens asks the listener to retry and sets
                        // isTwice so the next success is reported back to it.
                        if ((activity instanceof QuestionDisplayForMockTest || activity instanceof QuestionDisplayForClassPractice) || (activity instanceof AnswerVerification || activity instanceof AnswerVerificationMockTest)) {
                            ((RetryQuestionListener) activity).retryQuestion(true, id,view);
                            isTwice = true;
                        }

                    }
                    dismissProgress();
                }

                @Override
                public void onFailure(Call<QuestionMobileVo> call, Throwable t) {
                    dismissProgress();
                    // Network failures follow the same retry path as bad response codes, after the
                    // spinner is hidden.
                    if ((activity instanceof QuestionDisplayForMockTest || activity instanceof QuestionDisplayForClassPractice) || (activity instanceof AnswerVerification || activity instanceof AnswerVerificationMockTest)) {
                        ((RetryQuestionListener) activity).retryQuestion(true, id,view);
                        isTwice = true;
                    }
                }
            });
        } else {
            // No stored row for this question id, so there is nothing to fetch against.
            Toast.makeText(activity, "Restart Exam", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens issue reporting for one question, with isLog set as the drawer's issue item does.
     */
    protected void redirectToIssue(int questionId,int testId) {
        Intent intent = new Intent(this, IssueReportingActivity.class);
        intent.putExtra("issue", "Question");
        intent.putExtra("questionId",questionId);
        intent.putExtra("isLog", true);
        intent.putExtra("testId", testId);
        startActivity(intent);
    }

    public void showSnackToastTop(String message) {
        Toast mToast;
        mToast=Toast.makeText(this,message,Toast.LENGTH_SHORT);
        // Shown at the top centre with white text on a red background drawable, the padding
        // applied to both frame and message.
        mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        View view=mToast.getView();
        view.setPadding(10,10,10,10);
        view.setBackgroundResource(R.drawable.red_toast);
        TextView toastText= view.findViewById(android.R.id.message);
        toastText.setPadding(10,10,10,10);
        toastText.setTextColor(Color.WHITE);
        mToast.show();
    }

    /**
     * Left empty, so the system back button does nothing on every subclass that does not override
     * it; leaving a screen goes through the toolbar arrow or the drawer.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this activity's window, so it is dismissed before the activity is
        // destroyed.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Uploads the activity string for a test; 200 is only logged, 302 goes to login, and failures
     * are ignored.
     */
    public void saveActivities(String activities, int testId) {
        String jAuth = Utils.getJAuth(this);
        Retrofit retrofit = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true);
        RetrofitServices selrirenServices = retrofit.create(RetrofitServices.class);
        Call<String> call = selrirenServices.setTestActivities(jAuth, activities,testId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.code() == 200 && response.isSuccessful()) {
                    Log.d(" save test activity :"," success");
                }
                else if(response.code() == 302){

                    redirectToLogin();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
}
