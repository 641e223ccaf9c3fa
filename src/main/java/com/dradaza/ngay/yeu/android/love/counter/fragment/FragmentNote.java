/*
 * Lists the saved notes as SpecialEvent rows and lets the user open one, delete one after
 * confirming, or add a new one. setupData reads every note from NoteData into list_note and
 * attaches a new EventAdapter. It runs from onCreateView and again from onResume, so the list
 * picks up changes made in other activities. A tap fetches the note again by its id and opens
 * ShowNoteActivity, a long press opens the delete dialog, and the floating button starts
 * AddNoteActivity. The db field is shared: setupData, the tap handler and deleteEvent each assign
 * a new NoteData to it.
 */
package com.dradaza.ngay.yeu.android.love.counter.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.R;
import com.dradaza.ngay.yeu.android.love.counter.activities.AddNoteActivity;
import com.dradaza.ngay.yeu.android.love.counter.activities.ShowNoteActivity;
import com.dradaza.ngay.yeu.android.love.counter.adapter.EventAdapter;
import com.dradaza.ngay.yeu.android.love.counter.db.NoteData;
import com.dradaza.ngay.yeu.android.love.counter.obj.SpecialEvent;

import java.util.ArrayList;
import java.util.List;

public class FragmentNote extends Fragment implements View.OnClickListener {
    private static final String TAG = FragmentNote.class.getSimpleName();
    private FloatingActionButton fab;
    private RecyclerView rc;
    private EventAdapter adapter;
    private List<SpecialEvent> list_note;
    private NoteData db;

    /**
     * Crete a instance of FragmentNote
     *
     * @return
     */
    public static FragmentNote newInstance() {
        return new FragmentNote();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        rc = (RecyclerView) view.findViewById(R.id.rc);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rc.setLayoutManager(layoutManager);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // The list is created before setupData runs, because setupData clears and refills this
        // same list on every call.
        list_note = new ArrayList<>();
        setupData();

        return view;
    }

    /**
     * When fragment resume, it will call set up data again.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupData();
    }

    /**
     * Take all of note's instance and add to a list of note then all of them will be apply to recycle view
     */
    private void setupData() {
        // Clearing first stops repeated calls from onResume from appending duplicate rows.
        list_note.clear();
        db = new NoteData(getContext());
        List<SpecialEvent> listFromDb = db.getNotes();
        // Each stored note is copied field by field into a new SpecialEvent, so list_note holds
        // the id, title, content, date and image for every row.
        for (int i = 0; i < listFromDb.size(); i++) {
            int id = listFromDb.get(i).getId();
            String fTitle = listFromDb.get(i).getTitle();
            String fContent = listFromDb.get(i).getContent();
            String fDate = listFromDb.get(i).getDate();
            String fImage = listFromDb.get(i).getImage();

            SpecialEvent event = new SpecialEvent();
            event.setId(id);
            event.setTitle(fTitle);
            event.setContent(fContent);
            event.setDate(fDate);
            event.setImage(fImage);

            list_note.add(event);
        }
        db.close();

        // A new adapter is built on each reload, so the click listener below is attached again
        // every time.
        adapter = new EventAdapter(getActivity(), R.layout.event, list_note);
        rc.setAdapter(adapter);
        rc.setHasFixedSize(true);

        adapter.setOnEventClickListener(new EventAdapter.onEventClicked() {
            @Override
            public void onEventClick(int id) {
                Log.d(TAG, "onEventClick: " + id);
                db = new NoteData(getActivity());
                SpecialEvent e = db.getNote(id);
                Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
                // ShowNoteActivity receives the note through five extras, keyed id, title, date,
                // content and image.
                intent.putExtra("id", e.getId());
                intent.putExtra("title", e.getTitle());
                intent.putExtra("date", e.getDate());
                intent.putExtra("content", e.getContent());
                intent.putExtra("image", e.getImage());
                startActivity(intent);
                db.close();
            }

            @Override
            public void onEventLongClick(int id) {
                // deleteEvent only shows the dialog and returns at once, so this reload runs
                // before the user chooses; the reload after a confirmed delete happens in the
                // dialog's OK handler.
                deleteEvent(id);
                setupData();
                Log.d(TAG, "onEventLongClick: " + id);
            }
        });
    }

    /**
     * When a long click on a item of recycle view it will call the dialog and delete it or not
     *
     * @param id
     */
    private void deleteEvent(int id) {
        // A final copy lets the anonymous OK listener capture the id.
        final int eventId = id;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        db = new NoteData(getActivity());

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever NoteData the db field holds when OK is tapped, deletes the note by
                // its id and reloads the list before the dialog is dismissed.
                db.deleteNote(eventId);
                db.close();
                setupData();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background leaves the dialog_delete layout's own background as the
        // only one shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the dialog's other window settings, so only the
        // width and height change, and MATCH_PARENT makes the dialog span the screen width.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The floating button is the only view given this fragment as its click listener, so every
        // call opens AddNoteActivity.
        Intent intent = new Intent(getActivity(), AddNoteActivity.class);
        startActivity(intent);
    }
}
