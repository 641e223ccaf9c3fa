/*
 * Exercises the notes page, the second page of MainActivity, together with AddNoteActivity and
 * ShowNoteActivity. A NoteData on the same app context seeds notes and reads back what the screens
 * saved. Activities that the screens start are caught as intents and then built by hand from them.
 * The notes list is measured and laid out again each time rows are read, so its child views match
 * the current adapter.
 */
package com.dradaza.ngay.yeu.android.love.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.activities.AddNoteActivity;
import com.dradaza.ngay.yeu.android.love.counter.activities.MainActivity;
import com.dradaza.ngay.yeu.android.love.counter.activities.ShowNoteActivity;
import com.dradaza.ngay.yeu.android.love.counter.db.NoteData;
import com.dradaza.ngay.yeu.android.love.counter.obj.SpecialEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private static final String PICTURE = "content://media/external/images/media/";
    /**
     * Opens the same notes.db the screens use, so seeded rows appear on the page.
     */
    private final NoteData db = new NoteData(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> main;

    @Before
    public void grant() {
        // Storage is granted so that the pager and its pages exist.
        UserSteps.grantStorage();
    }

    /** Pausing ends the love page's clock task, which would hold the next one back. */
    @After
    public void close() {
        main.pause();
    }

    private RecyclerView openNotesPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(1);
        return relaidList();
    }

    private RecyclerView relaidList() {
        // The list is looked up afresh from fragment 1, so the current view is used.
        RecyclerView rc = main.get().getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.rc);
        // RecyclerView adds child rows only during layout, and an exact 480x800 pass gives
        // getChildAt rows to return.
        rc.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 480, 800);
        return rc;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pageListsStoredNotesAndListsThemAgainOnResume() {
        // Rows follow insertion order, so row 1 is the second note.
        db.addNote(new SpecialEvent("Gặp nhau", "", PICTURE + 1, "5/3/2020"));
        db.addNote(new SpecialEvent("Hẹn hò", "", "", "6/3/2020"));
        RecyclerView rc = openNotesPage();
        assertEquals(2, rc.getAdapter().getItemCount());
        assertEquals("Hẹn hò", text(rc.getChildAt(1), R.id.e_title));
        assertEquals("6/3/2020", text(rc.getChildAt(1), R.id.e_date));
        // Row 0 has an image uri, so its picture is loaded from that uri.
        ImageView image = rc.getChildAt(0).findViewById(R.id.e_img);
        assertTrue(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription()
                .contains(PICTURE + 1));

        // A note added while the page is open shows up after pause and resume reload the list.
        db.addNote(new SpecialEvent("Cưới", "", "", "7/3/2020"));
        main.pause().resume();
        assertEquals(3, relaidList().getAdapter().getItemCount());
    }

    @Test
    public void fabOpensAddNoteWhichSavesTheNote() {
        RecyclerView rc = openNotesPage();
        // The fab on the notes page starts AddNoteActivity.
        main.get().getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.fab).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), started.getComponent().getClassName());

        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, started).setup().get();
        // The date field starts at today, written in the screens' date format.
        assertEquals(UserSteps.written(Calendar.getInstance()), text(add.getWindow().getDecorView(), R.id.date));
        add.findViewById(R.id.date).performClick();
        // Month 11 is December in zero-based months, which is saved as 24/12/2021.
        UserSteps.pickDate(2021, 11, 24);
        ((TextView) add.findViewById(R.id.title)).setText("Giáng sinh");
        ((TextView) add.findViewById(R.id.content)).setText("Đi chơi");
        add.findViewById(R.id.get_pic).performClick();
        UserSteps.pick(add, Uri.parse(PICTURE + 2));
        assertTrue(((ImageView) add.findViewById(R.id.image)).getDrawable() != null);
        add.findViewById(R.id.fab).performClick();
        // Saving finishes the add screen.
        assertTrue(add.isFinishing());

        // The notes list is reloaded on resume.
        main.pause().resume();
        rc = relaidList();
        assertEquals(1, rc.getAdapter().getItemCount());
        assertEquals("Giáng sinh", text(rc.getChildAt(0), R.id.e_title));
        SpecialEvent saved = db.getNotes().get(0);
        assertEquals("24/12/2021", saved.getDate());
        assertEquals("Đi chơi", saved.getContent());
        assertEquals(PICTURE + 2, saved.getImage());
    }

    @Test
    public void tapOpensTheNoteAndSaveStoresEditsOnlyAfterEdit() {
        db.addNote(new SpecialEvent("Gặp nhau", "Quán cà phê", "", "5/3/2020"));
        // Tapping a row starts ShowNoteActivity, which is built from the intent it started.
        openNotesPage().getChildAt(0).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, started).setup().get();
        View screen = show.getWindow().getDecorView();
        assertEquals("Gặp nhau", text(screen, R.id.title));
        assertEquals("Quán cà phê", text(screen, R.id.content));

        // Save before edit does nothing, and the screen stays open.
        show.findViewById(R.id.save).performClick();
        assertFalse(show.isFinishing());

        // Edit swaps the plain texts for editable fields.
        show.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, show.findViewById(R.id.edit_title).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.title).getVisibility());
        ((TextView) show.findViewById(R.id.edit_title)).setText("Lần đầu gặp");
        show.findViewById(R.id.edit_date).performClick();
        // Month 2 is March, so the saved date is 6/3/2020.
        UserSteps.pickDate(2020, 2, 6);
        show.findViewById(R.id.get_pic).performClick();
        UserSteps.pick(show, Uri.parse(PICTURE + 3));
        show.findViewById(R.id.save).performClick();
        assertTrue(show.isFinishing());

        SpecialEvent saved = db.getNotes().get(0);
        assertEquals("Lần đầu gặp", saved.getTitle());
        // The content was not touched and keeps its value.
        assertEquals("Quán cà phê", saved.getContent());
        assertEquals("6/3/2020", saved.getDate());
        assertEquals(PICTURE + 3, saved.getImage());
    }

    @Test
    public void longPressAsksAndOnlyOkDeletes() {
        db.addNote(new SpecialEvent("Gặp nhau", "", "", "5/3/2020"));
        db.addNote(new SpecialEvent("Hẹn hò", "", "", "6/3/2020"));
        openNotesPage().getChildAt(0).performLongClick();
        // A long press asks in a dialog; cancel closes it and keeps both notes.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(2, db.getNotes().size());

        relaidList().getChildAt(0).performLongClick();
        // Row 0 is the first note, so after OK the second note is the one left.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        List<SpecialEvent> left = db.getNotes();
        assertEquals(1, left.size());
        assertEquals("Hẹn hò", left.get(0).getTitle());
        // The list shrinks at once, without a resume.
        assertEquals(1, relaidList().getAdapter().getItemCount());
    }
}
