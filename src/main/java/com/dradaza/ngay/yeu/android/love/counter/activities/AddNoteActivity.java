/*
 * Lets the user compose a new note from a title, body text, date and optional picture, and saves
 * it as a SpecialEvent through NoteData. inits styles the fields and fills the date label with
 * today's date. onClick sends clicks on the label, the picture button and the fab to the date
 * picker, the gallery chooser or the save step. The label's text and the dbImage field hold the
 * chosen date and picture URI until addToDb reads them together with the two text fields. Saving
 * closes the database and finishes the activity.
 */
package com.dradaza.ngay.yeu.android.love.counter.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.R;
import com.dradaza.ngay.yeu.android.love.counter.db.NoteData;
import com.dradaza.ngay.yeu.android.love.counter.obj.SpecialEvent;
import com.dradaza.ngay.yeu.android.love.counter.utils.BitmapUtils;
import com.dradaza.ngay.yeu.android.love.counter.utils.PathUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Locale;

public class AddNoteActivity extends AppCompatActivity
    implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
  private ImageView addImg;
  private EditText editContent, editTitle;
  private FloatingActionButton fab;
  private ImageView imgNote;
  private TextView noteEvent;
  private Typeface typeface;
  private Calendar now;
  /**
   * Created when the activity object is constructed; addToDb closes it right after its single
   * insert.
   */
  private NoteData db = new NoteData(this);
  /**
   * URI string of the picked picture; it stays empty when none is chosen, and that empty string is
   * what gets stored.
   */
  private String dbImage ="";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.add_note);
    inits();
  }

  private void inits() {
    typeface = Typeface.createFromAsset(getAssets(), "fonts/VL_Andalusia.otf");
    editContent = (EditText)findViewById(R.id.content);
    editTitle = (EditText)findViewById(R.id.title);
    imgNote = (ImageView)findViewById(R.id.image);
    noteEvent = (TextView)findViewById(R.id.date);
    addImg = (ImageView)findViewById(R.id.get_pic);
    fab = (FloatingActionButton)findViewById(R.id.fab);
    editContent.setTypeface(typeface);
    editTitle.setTypeface(typeface);
    noteEvent.setTypeface(typeface);
    Calendar calendar = Calendar.getInstance(Locale.getDefault());
    int date = calendar.get(Calendar.DATE);
    int month = calendar.get(Calendar.MONTH);
    int year = calendar.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, so month index 0 is shown as 1; the label reads day/month/year
    // with no zero padding.
    String currentDay = date + "/" + (month + 1) + "/" + year;
    noteEvent.setText(currentDay);
    noteEvent.setOnClickListener(this);
    addImg.setOnClickListener(this);
    fab.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.fab) {
      addToDb();
    }
    if (v.getId() == R.id.get_pic) {
      changeImgNote();
    }
    if (v.getId() == R.id.date) {
      changeDate();
    }
  }

  private void changeDate() {
    // The picker always opens on today's date, not on the date currently shown in the label.
    now = Calendar.getInstance();
    DatePickerDialog datePickerDialog = new DatePickerDialog(this, this,
        now.get(Calendar.YEAR),
        now.get(Calendar.MONTH),
        now.get(Calendar.DAY_OF_MONTH));
    datePickerDialog.show();
  }

  private void addToDb() {
    String dbTitle = editTitle.getText().toString();
    // The stored date is whatever text the label shows, in the day/month/year form built by inits
    // or onDateSet.
    String dbDate = noteEvent.getText().toString();
    String dbContent = editContent.getText().toString();
    db.addNote(new SpecialEvent(dbTitle, dbContent, dbImage, dbDate));
    db.close();
    finish();
  }

  private void changeImgNote() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_PICK);
    // Request code 3 ties this chooser to the check in onActivityResult.
    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 3 && resultCode == RESULT_OK && data != null && data.getData() != null) {
      try {
        Uri uri = data.getData();
        // Recorded before the bitmap is loaded, so the URI is kept for saving even if the loading
        // below throws.
        dbImage = uri.toString();
        String path = PathUtil.getPath(this, uri);
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        Bitmap bm = BitmapUtils.makeScaled(600, bitmap, path);
        Canvas canvas = new Canvas();
        Paint alphaChannel = new Paint();
        alphaChannel.setAlpha(200);
        canvas.drawBitmap(bm, 0, 0, alphaChannel);
        Drawable drawable = new BitmapDrawable(getResources(), bm);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
          imgNote.setImageDrawable(drawable);
        }
      } catch (URISyntaxException | IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    // Same format as inits: the picker's month is zero-based, hence the +1.
    String date = dayOfMonth + "/" + (month + 1) + "/" + year;
    noteEvent.setText(date);
  }
}
