/*
 * Robolectric tests of the book index and the exam settings screen. The index walks unit, subject
 * and chapter levels in one RecyclerView; rowTexts joins each row's texts with "|", so the leading
 * "|" marks an empty first text. Tapping chapters or the select-all box fills Parameter.instance's
 * chapter ids, which the footer's button needs before it opens ConfigActivity, and ConfigActivity
 * checks both numbers before it starts ExaminationActivity with them as extras.
 */
package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.melnonix.mcqbook.activity.BookActivity;
import com.melnonix.mcqbook.activity.ConfigActivity;
import com.melnonix.mcqbook.activity.ExaminationActivity;
import com.melnonix.mcqbook.util.Parameter;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 6 and 7: the book index down to the chapters, and the exam settings. */
public class BookTest extends AppTestBase {

    /**
     * Registers the test's device for these comma-separated unit ids and opens the book index from
     * the drawer.
     */
    private BookActivity openBookIndex(String unitIds) throws Exception {
        return openFromDrawer(launchRegistered(unitIds), R.id.nav_book, BookActivity.class);
    }

    @Test
    public void bookIndexWalksFromUnitsToChaptersAndOpensTheExamSettings() throws Exception {
        BookActivity book = openBookIndex("11,12");
        RecyclerView list = book.findViewById(R.id.recyclerView);
        // With two preferred units the index starts at the units; Science's 6 questions are
        // Physics's 5 plus Chemistry's 1.
        assertEquals(Arrays.asList("|Science unit|2 subjects|6 questions", "|Arts unit|1 subjects|1 questions"), rowTexts(list));

        tapRow(list, "Science unit");
        assertEquals(Arrays.asList("|Physics|2 chapters|5 questions", "|Chemistry|1 chapters|1 questions"), rowTexts(list));
        tapRow(list, "Physics");
        // Chapter rows have an empty middle text; Motion's 3 plus Heat's 2 make Physics's 5.
        assertEquals(Arrays.asList("|Motion||3 questions", "|Heat||2 questions"), rowTexts(list));
        assertEquals("Physics", ((android.widget.TextView) book.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, book.findViewById(R.id.footer).getVisibility());

        // the footer's button needs a chapter
        click(book.findViewById(R.id.footer), book.getString(R.string.button_exam_settings));
        // No chapter is chosen yet, so this alert shows and nothing starts.
        assertEquals("কোন অধ্যায় বা অধ্যায়সমূহে পরীক্ষা দিবেন তা নির্বাচন করুন", lastAlert(book));
        assertNull(shadowOf(book).getNextStartedActivity());

        tapRow(list, "Motion");
        // Tapping a chapter row selects it: Motion's id is 1001.
        assertEquals(Collections.singletonList(1001L), Parameter.instance.getChapterIds());
        click(book.findViewById(R.id.footer), book.getString(R.string.button_exam_settings));
        ConfigActivity config = next(book, ConfigActivity.class);
        // Opening the settings finishes the index.
        assertTrue(book.isFinishing());

        type(config, R.id.questionQty, "3");
        type(config, R.id.answeringTime, "20");
        click(config.getWindow().getDecorView(), config.getString(R.string.label_hint_answer));
        click(config.getWindow().getDecorView(), config.getString(R.string.button_start_exam));
        Intent exam = shadowOf(config).getNextStartedActivity();
        assertEquals(ExaminationActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(3, exam.getIntExtra("questionQty", 0));
        assertEquals(20, exam.getIntExtra("answeringTime", 0));
        // The default true proves the screen sent false, since only the hint box was clicked.
        assertFalse(exam.getBooleanExtra("isAutoSlide", true));
        assertTrue(exam.getBooleanExtra("isHintAnswer", false));
    }

    @Test
    public void bookIndexLocksSubjectsForTrialUsersAndSelectsChapters() throws Exception {
        BookActivity book = openBookIndex("11");
        RecyclerView list = book.findViewById(R.id.recyclerView);
        // one preferred unit: the index starts at its subjects
        assertEquals(Arrays.asList("|Physics|2 chapters|5 questions", "|Chemistry|1 chapters|1 questions"), rowTexts(list));

        tapRow(list, "Chemistry");
        // Chemistry is locked for a trial account: the alert shows and the list stays at the two
        // subjects.
        assertEquals("Subject is locked for trial user", lastAlert(book));
        assertEquals(2, rowTexts(list).size());

        tapRow(list, "Physics");
        CheckBox selectAll = (CheckBox) findByText(book.findViewById(R.id.footer), book.getString(R.string.label_select_all));
        selectAll.performClick();
        // Select all adds every chapter in row order and checks each row's box.
        assertEquals(Arrays.asList(1001L, 1002L), Parameter.instance.getChapterIds());
        for (View row : rows(list)) {
            assertTrue(((CheckBox) row.findViewById(R.id.cbTitle)).isChecked());
        }
        ((CheckBox) rows(list).get(1).findViewById(R.id.cbTitle)).performClick();
        // Unchecking the second row removes only Heat's id 1002.
        assertEquals(Collections.singletonList(1001L), Parameter.instance.getChapterIds());
        selectAll.performClick();
        // Clicking select all again clears every chapter and unchecks the rows.
        assertTrue(Parameter.instance.getChapterIds().isEmpty());
        assertFalse(((CheckBox) rows(list).get(0).findViewById(R.id.cbTitle)).isChecked());

        // the arrow walks back up and clears the selection
        tapRow(list, "Motion");
        // With one preferred unit the subjects are the top level, so going back there hides the
        // arrow and the footer and empties the chapter ids.
        book.findViewById(R.id.ivArrow).performClick();
        assertEquals(2, rowTexts(list).size());
        assertTrue(Parameter.instance.getChapterIds().isEmpty());
        assertEquals(View.GONE, book.findViewById(R.id.ivArrow).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void examSettingsCheckBothNumbers() throws Exception {
        // Built without an intent, so only the two typed numbers matter.
        ConfigActivity config = org.robolectric.Robolectric.buildActivity(ConfigActivity.class).setup().get();
        View root = config.getWindow().getDecorView();
        String start = config.getString(R.string.button_start_exam);
        // Each case is questions, seconds per answer and the expected alert. The cases bound
        // questions to 1..100 and seconds to 1..120; the time is checked only once the count
        // passes, and 11-digit values, past int range, still report too large instead of failing.
        String[][] cases = {
                {"", "20", "Enter number of questions"},
                {"0", "20", "Number of questions is too small"},
                {"101", "20", "Number of questions is too large"},
                {"100", "", "Enter time par answer"},
                {"100", "0", "Time par answer is too small"},
                {"1", "121", "Time par answer is too large"},
                {"12345678901", "20", "Number of questions is too large"},
                {"100", "12345678901", "Time par answer is too large"},
        };
        for (String[] c : cases) {
            type(config, R.id.questionQty, c[0]);
            type(config, R.id.answeringTime, c[1]);
            click(root, start);
            assertEquals(c[2], lastAlert(config));
            assertNull(shadowOf(config).getNextStartedActivity());
        }
        // Spaces around the count are trimmed, and the upper bounds 100 and 120 are accepted.
        type(config, R.id.questionQty, " 100 ");
        type(config, R.id.answeringTime, "120");
        click(root, start);
        assertEquals(100, shadowOf(config).getNextStartedActivity().getIntExtra("questionQty", 0));
    }
}
