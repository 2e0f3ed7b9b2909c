/*
 * Runs the model-test tree and the score flow built on it. The first test walks the tree of a
 * single preferred unit and checks the schedule labels: an applicable paper with a countdown, a
 * future one with a countdown and an expired one that opens the result sheet. It also checks that
 * countdowns do not survive row reuse or the activity's destruction. The second registers a second
 * device and stores its score over HTTP, then has this user sit the same paper, submit, start
 * again and read the ranked result sheet.
 */
package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnonix.mcqbook.activity.DashboardActivity;
import com.melnonix.mcqbook.activity.ExaminationActivity;
import com.melnonix.mcqbook.activity.ResultActivity;
import com.melnonix.mcqbook.activity.ResultSheetActivity;
import com.melnonix.mcqbook.activity.TreeActivity;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.Parameter;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 11, 9 and 14: the model-test tree, submitting a model test's score, and its result sheet. */
public class TreeTest extends AppTestBase {

    @Test
    public void treeDrillsDownAndEachLeafOpensWhatItsScheduleAllows() throws Exception {
        DashboardActivity dashboard = launchRegistered("11");
        TreeActivity tree = openFromDrawer(dashboard, R.id.nav_tree, TreeActivity.class);
        RecyclerView list = tree.findViewById(R.id.recyclerView);
        // one preferred unit: its tests are the top level
        assertEquals(Arrays.asList("Weekly model tests", "Open model test"), titles(list));

        tapRow(list, "Weekly model tests");
        assertEquals(View.VISIBLE, tree.findViewById(R.id.ivArrow).getVisibility());
        List<String> rows = rowTexts(list);
        // Countdowns read days:hours:minutes:seconds, and each pattern also accepts the value a
        // few seconds later; one hour shows as 00:01:00:00 or, once the clock has moved, as
        // 00:00:59:5x.
        assertTrue(rows.get(0), rows.get(0).matches("\\|Model test 1\\|Date: .*\\|Apply \\((00:01:00:00|00:00:59:5\\d)\\)"));
        assertTrue(rows.get(1), rows.get(1).matches("\\|Model test 2\\|Date: .*\\|(01:00:00:00|00:23:59:5\\d)"));
        assertTrue(rows.get(2), rows.get(2).matches("\\|Model test 3\\|Date: .*\\|Expired"));

        tapRow(list, "Model test 2");
        // A paper whose start lies ahead only raises an alert and starts nothing.
        assertEquals("Examination time is not arrived yet", lastAlert(tree));
        assertNull(shadowOf(tree).getNextStartedActivity());

        tree.findViewById(R.id.ivArrow).performClick();
        assertEquals(Arrays.asList("Weekly model tests", "Open model test"), titles(list));
        // Three seconds of looper time let any countdown still tied to the reused rows tick before
        // their labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (View row : rows(list)) {    // no countdown left over from the papers these rows held
            assertEquals(" ", ((TextView) row.findViewById(R.id.tvRightLabel)).getText().toString());
        }
        tapRow(list, "Weekly model tests");
        // The expired paper opens the result sheet for its paper, 603, instead of an exam.
        tapRow(list, "Model test 3");
        assertEquals(ResultSheetActivity.class.getName(), shadowOf(tree).getNextStartedActivity().getComponent().getClassName());
        assertEquals(603L, (long) Parameter.instance.getPaperId());
        assertTrue(tree.isFinishing());
        assertCountdownStopsAtDestroy(tree, list);

        TreeActivity again = openFromDrawer(dashboard, R.id.nav_tree, TreeActivity.class);
        // This leaf starts an exam straight from a fresh tree.
        tapRow((RecyclerView) again.findViewById(R.id.recyclerView), "Open model test");
        assertEquals(ExaminationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects the title text of each row that rows(list) gives, in that order, to compare a
     * level's entries.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new java.util.ArrayList<>();
        for (View row : rows(list)) {
            titles.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void modelTestScoreIsSubmittedAndRankedOnTheResultSheet() throws Exception {
        // another student's score on the same paper
        HashMap<String, String> other = new HashMap<>();
        // A distinct device id gives the other student a separate account on the server.
        other.put("device-id", deviceId + "-other");
        // have-account 0 asks for a new account rather than signing back in.
        other.put("have-account", "0");
        other.put("name", "Rafiq Islam");
        HttpServer.request(HttpUrl.getRegistrationUrl(), other);
        // The other score is stored under paper 601 before this user loads the tree, so it is
        // already ranked on the sheet read at the end.
        other.put("paper-id", "601");
        other.put("score", "5");
        Parameter.instance.setDrawerAction("tree");
        HttpServer.request(HttpUrl.getScoreSubmitUrl(), other);

        DashboardActivity dashboard = launchRegistered("11");
        TreeActivity tree = openFromDrawer(dashboard, R.id.nav_tree, TreeActivity.class);
        RecyclerView list = tree.findViewById(R.id.recyclerView);
        tapRow(list, "Weekly model tests");
        tapRow(list, "Model test 1");
        ExaminationActivity exam = next(tree, ExaminationActivity.class);
        assertEquals("Exam: Model test 1", ((TextView) exam.findViewById(R.id.tvTitle)).getText().toString());

        // +2 a right answer, -1 a wrong one
        View page = exam.getWindow().getDecorView();
        // Three answers scoring 3 under +2 and −1 means two right and one wrong: 2 + 2 − 1 = 3.
        click(page, "2 m/s2");
        click(page, "20 m");
        click(page, "Next");
        click(page, "Velocity");
        click(page, "Finish");
        // Finish asks for confirmation, and only the positive button ends the exam and opens the
        // result.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        ResultActivity result = next(exam, ResultActivity.class);
        assertEquals("Score: 3", ((TextView) result.findViewById(R.id.tvScore)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.btnFinishExam).getVisibility());

        click(result.getWindow().getDecorView(), "Submit");
        assertTrue(Parameter.instance.isSubmitted());
        assertEquals(DashboardActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // a later start syncs the tree again: the paper is applied and opens the result sheet
        DashboardActivity later = launchAgain();
        TreeActivity treeAgain = openFromDrawer(later, R.id.nav_tree, TreeActivity.class);
        RecyclerView listAgain = treeAgain.findViewById(R.id.recyclerView);
        tapRow(listAgain, "Weekly model tests");
        tapRow(listAgain, "Model test 1");
        // The saved score marks the paper as applied, so the same leaf now opens the result sheet
        // instead of an exam.
        ResultSheetActivity sheet = next(treeAgain, ResultSheetActivity.class);

        RecyclerView board = sheet.findViewById(R.id.recyclerView);
        // Highest score first; a place is one plus the count of higher scores, so 5 takes place 1
        // and 3 takes place 2.
        assertEquals(Arrays.asList("Rafiq Islam|Score: 5|Place: 1", "Nadia Rahman|Score: 3|Place: 2"), rowTexts(board));
        int highlighted = sheet.getResources().getColor(R.color.colorListItemBackgroundHighlighted);
        // Only this user's row, the second, gets the highlight colour as a ColorDrawable
        // background.
        assertEquals(highlighted, ((ColorDrawable) rows(board).get(1).getBackground()).getColor());
        assertFalse(rows(board).get(0).getBackground() instanceof ColorDrawable);
        // the user's row, bound to another student's result as a scrolled list does, loses the highlight
        View mine = rows(board).get(1);
        // Binding has to clear the highlight as well as set it, or a recycled row would keep it
        // while showing another student.
        board.getAdapter().bindViewHolder(board.getChildViewHolder(mine), 0);
        assertFalse(mine.getBackground() instanceof ColorDrawable);
    }
}
