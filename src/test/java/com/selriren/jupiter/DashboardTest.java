/*
 * Signs two accounts in through AppRun and checks the dashboard they land on. The first test reads
 * the drawer header, then clicks each card and each drawer item and checks, through assertStarted,
 * which activity the resulting explicit intent names. The second test checks which cards and menu
 * items are hidden or shown for another account, and which option the environment dialog has
 * checked. assertStarted reads one intent per call from AppRun.nextExplicitIntent, so each click
 * is followed by exactly one check before the next click.
 */
package com.selriren.jupiter;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import in.selriren.base.DashBoard;
import in.selriren.base.IssueReportingActivity;
import in.selriren.base.Mock;
import in.selriren.base.PracticeTestScreen;
import in.selriren.base.R;
import in.selriren.base.ResultActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The dashboard's cards and drawer, its header, and the features an on-prem organisation hides. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Runs before every test, while the matching stop runs only once, after the whole class.
     */
    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void cardsAndDrawerOpenTheirScreensAndTheHeaderNamesTheStudent() {
        // This account's header shows the text "Student" in the headerEmail field; the on-prem
        // account in the second test shows an e-mail address there instead.
        DashBoard dashBoard = AppRun.signIn("stud504", "secret504");
        NavigationView navigation = dashBoard.findViewById(R.id.navigation_view);
        View header = navigation.getHeaderView(0);
        assertEquals("Kiran", ((TextView) header.findViewById(R.id.headerName)).getText().toString());
        assertEquals("Student", ((TextView) header.findViewById(R.id.headerEmail)).getText().toString());

        dashBoard.findViewById(R.id.practice).performClick();
        assertStarted(PracticeTestScreen.class);
        dashBoard.findViewById(R.id.mock).performClick();
        assertStarted(Mock.class);
        dashBoard.findViewById(R.id.result).performClick();
        assertStarted(ResultActivity.class);
        dashBoard.findViewById(R.id.issueReporting).performClick();
        // The "issue" extra records where the report was opened from: "DashBoard" for the card
        // here, "Navigation" for the drawer item below.
        assertEquals("DashBoard", assertStarted(IssueReportingActivity.class).getStringExtra("issue"));

        Menu menu = navigation.getMenu();
        // For this account the environment item is hidden; the second test expects it visible.
        assertFalse(menu.findItem(R.id.environment).isVisible());
        menu.performIdentifierAction(R.id.home, 0);
        // The home item starts DashBoard again, even though it is already showing.
        assertStarted(DashBoard.class);
        menu.performIdentifierAction(R.id.practiceTestMenu, 0);
        assertStarted(PracticeTestScreen.class);
        menu.performIdentifierAction(R.id.mockTestMenu, 0);
        assertStarted(Mock.class);
        menu.performIdentifierAction(R.id.resultMenu, 0);
        assertStarted(ResultActivity.class);
        menu.performIdentifierAction(R.id.issueMenu, 0);
        assertEquals("Navigation", assertStarted(IssueReportingActivity.class).getStringExtra("issue"));
        // Signing out only raises a confirmation dialog here; the test reads its message and never
        // confirms it.
        menu.performIdentifierAction(R.id.sign_out, 0);
        assertEquals("Do you really want to sign out?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anOnPremOrganisationHidesPracticeAndOffersTheEnvironment() {
        DashBoard dashBoard = AppRun.signIn("stud506", "secret506");
        NavigationView navigation = dashBoard.findViewById(R.id.navigation_view);
        assertEquals("omar@example.org", ((TextView) navigation.getHeaderView(0).findViewById(R.id.headerEmail)).getText().toString());
        Menu menu = navigation.getMenu();

        // The practice card is removed from layout (GONE) and its menu item hidden, while both
        // mock entries stay visible.
        assertEquals(View.GONE, dashBoard.findViewById(R.id.practice).getVisibility());
        assertFalse(menu.findItem(R.id.practiceTestMenu).isVisible());
        assertEquals(View.VISIBLE, dashBoard.findViewById(R.id.mock).getVisibility());
        assertTrue(menu.findItem(R.id.mockTestMenu).isVisible());
        assertTrue(menu.findItem(R.id.environment).isVisible());
        // Choosing the environment item opens a dialog whose local option must already be checked.
        menu.performIdentifierAction(R.id.environment, 0);
        Dialog environment = ShadowDialog.getLatestDialog();
        RadioButton local = environment.findViewById(R.id.radioLocal);
        assertEquals("Saturn Institute Network", local.getText().toString());
        assertTrue(local.isChecked());
    }

    /**
     * Fails with the expected screen's simple name when no intent was started, otherwise compares
     * the component's full class name, and returns the intent so callers can read its extras.
     */
    private static Intent assertStarted(Class<?> screen) {
        Intent intent = AppRun.nextExplicitIntent();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
