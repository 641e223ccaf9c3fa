/*
 * Shows one saved note, whose id, title, date, content and image URI arrive as intent extras, and
 * lets the user edit and save it. inits fills the read-only views and hides the edit views. The
 * edit button swaps them through activeEditor, after which the date picker and gallery chooser
 * update newDate and newImg. saveChange sends the id, the edit fields' text and those two fields
 * to NoteData.updateData, then closes the database and finishes. Save does nothing until edit mode
 * has been entered.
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
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.R;
import com.dradaza.ngay.yeu.android.love.counter.db.NoteData;
import com.dradaza.ngay.yeu.android.love.counter.utils.BitmapUtils;
import com.dradaza.ngay.yeu.android.love.counter.utils.PathUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Calendar;

public class ShowNoteActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
  private ImageView image;
  private TextView tv;
  private TextView date;
  private TextView content;
  private Typeface typeface;
  private EditText editTv;
  private TextView editDate;
  private EditText editContent;
  /**
   * Set only by activeEditor; saveChange ignores clicks while it is false.
   */
  private boolean editing = false;
  private ImageView editImage;
  private FloatingActionButton fabEdit,fabSave;
  private String newTitle= "";
  private String newContent ="";
  private String newDate ="";
  /**
   * Image URI string written on save; it holds the extra's value or the one picked in
   * onActivityResult, and stays empty if neither exists.
   */
  private String newImg="";
  /**
   * Kept from inits so saveChange can read the note's id extra.
   */
  Intent intent;
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_event);
    inits();
  }

  private void inits() {
    typeface = Typeface.createFromAsset(getAssets(), "fonts/VL_Andalusia.otf");
    image = (ImageView)findViewById(R.id.image);
    tv = (TextView)findViewById(R.id.title);
    date = (TextView)findViewById(R.id.date);
    content = (TextView)findViewById(R.id.content);
    editTv = (EditText)findViewById(R.id.edit_title);
    editDate = (TextView)findViewById(R.id.edit_date);
    editContent = (EditText)findViewById(R.id.edit_content);
    editImage = (ImageView)findViewById(R.id.get_pic);
    editImage.setOnClickListener(this);
    editDate.setOnClickListener(this);
    // The edit views start hidden; only activeEditor makes them visible.
    editTv.setVisibility(View.GONE);
    editDate.setVisibility(View.GONE);
    editContent.setVisibility(View.GONE);
    editImage.setVisibility(View.GONE);
    fabEdit = (FloatingActionButton)findViewById(R.id.edit);
    fabSave = (FloatingActionButton)findViewById(R.id.save);
    fabSave.setOnClickListener(this);
    fabEdit.setOnClickListener(this);
    tv.setTypeface(typeface);
    date.setTypeface(typeface);
    content.setTypeface(typeface);
    intent = getIntent();
    String tTitle = intent.getStringExtra("title");
    String tDate = intent.getStringExtra("date");
    String tContent = intent.getStringExtra("content");
    tv.setText(tTitle);
    date.setText(tDate);
    content.setText(tContent);
    newTitle =tTitle;
    // newDate starts as the note's own date, so a save without a picked date keeps it.
    newDate =tDate;
    newContent =tContent;
    String imgPath = intent.getStringExtra("image");
    // keep the current image unless a new one is picked
    if (imgPath != null) {
      newImg = imgPath;
    }
    setBg(imgPath);
  }

  /**
   * Loads the URI string into the note's image view by the same steps as the picker result. The
   * path comes from PathUtil and the bitmap from the content resolver, and both are passed to
   * BitmapUtils.makeScaled with 600. A URISyntaxException or IOException only prints a trace and
   * leaves the view unchanged.
   */
  public void setBg(String bgPath) {
    try {
      Uri uri = Uri.parse(bgPath);
      String path = PathUtil.getPath(this, uri);
      Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
      Bitmap bm = BitmapUtils.makeScaled(600, bitmap, path);
      Canvas canvas = new Canvas();
      Paint alphaChannel = new Paint();
      alphaChannel.setAlpha(200);
      canvas.drawBitmap(bm, 0, 0, alphaChannel);
      Drawable drawable = new BitmapDrawable(getResources(), bm);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        image.setImageDrawable(drawable);
      }
    } catch (URISyntaxException | IOException e) {
      e.printStackTrace();
    }
  }
  /**
   * Copies the displayed title, date and content into the edit views and swaps visibility, so
   * editing starts from the current values; the picture button becomes visible too.
   */
  private void activeEditor(){
    editing =true;
    editTv.setText(tv.getText().toString());
    editTv.setVisibility(View.VISIBLE);
    tv.setVisibility(View.GONE);
    editDate.setText(date.getText().toString());
    editDate.setVisibility(View.VISIBLE);
    date.setVisibility(View.GONE);
    editContent.setText(content.getText().toString());
    editContent.setVisibility(View.VISIBLE);
    content.setVisibility(View.GONE);
    editImage.setVisibility(View.VISIBLE);

  }
  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.edit:
        activeEditor();
        break;
      case R.id.edit_date:
        openCalendar();
        break;
      case R.id.get_pic:
        changeImgNote();
        break;
      case R.id.save:
        saveChange();
        break;
    }
  }

  private void saveChange() {
    if (editing){
      NoteData db = new NoteData(this);
      // The id extra defaults to 0 when absent. Title and content come from the edit fields, and
      // date and image come from newDate and newImg.
      db.updateData(intent.getIntExtra("id",0), editTv.getText().toString(),editContent.getText().toString(),newImg,newDate);
      db.close();
      finish();
    }
  }

  private void openCalendar() {
    // The picker opens on today's date, not on the note's stored date.
    Calendar now = Calendar.getInstance();
    DatePickerDialog datePickerDialog = new DatePickerDialog(this, this,
        now.get(Calendar.YEAR),
        now.get(Calendar.MONTH),
        now.get(Calendar.DAY_OF_MONTH));
    datePickerDialog.show();
  }

  @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
      // The picker's month is zero-based, hence the +1; this day/month/year string feeds both the
      // label and the next save.
      newDate = dayOfMonth + "/" + (month + 1) + "/" + year;
    editDate.setText(newDate);
  }
  private void changeImgNote() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_PICK);
    // Request code 3 is the value onActivityResult checks.
    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 3 && resultCode == RESULT_OK && data != null && data.getData() != null) {
      try {
        Uri uri = data.getData();
        // Recorded before loading, so the new URI is saved even if the preview fails; the preview
        // goes into the main image view.
        newImg=uri.toString();
        String path = PathUtil.getPath(this, uri);
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        Bitmap bm = BitmapUtils.makeScaled(600, bitmap, path);
        Canvas canvas = new Canvas();
        Paint alphaChannel = new Paint();
        alphaChannel.setAlpha(200);
        canvas.drawBitmap(bm, 0, 0, alphaChannel);
        Drawable drawable = new BitmapDrawable(getResources(), bm);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
          image.setImageDrawable(drawable);
        }
      } catch (URISyntaxException | IOException e) {
        e.printStackTrace();
      }
    }
  }

}
