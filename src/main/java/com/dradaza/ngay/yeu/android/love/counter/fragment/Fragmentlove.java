/*
 * Shows a love-day counter and lets the user edit it: the start date, a title, two names, two
 * avatars, a heart icon and a wallpaper, all kept in the "love" SharedPreferences. onCreateView
 * binds the views, restores the saved values and starts GetDateTask, which each second posts the
 * current date and time to the UI thread. There, initsHeart turns the start date into a day count,
 * and convertDate splits that count into years, months and days. The volatile flag is shared by
 * every running task: onPause clears it to end their loops and onResume sets it and starts a new
 * task. Editing goes through small dialogs that all reuse the dialog field, and image picks come
 * back through onActivityResult keyed by request code.
 */
package com.dradaza.ngay.yeu.android.love.counter.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.R;
import com.dradaza.ngay.yeu.android.love.counter.activities.MainActivity;
import com.dradaza.ngay.yeu.android.love.counter.service.MySercive;
import com.dradaza.ngay.yeu.android.love.counter.utils.BitmapUtils;
import com.dradaza.ngay.yeu.android.love.counter.utils.PathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Fragmentlove extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
    private static final String TAG = Fragmentlove.class.getSimpleName();
    private TextView days, start, end, boyName, girlName, titleLove;
    private TextView hDay;
    private TextView t1, t2, t3, t4, t5, t6;
    /**
     * Refreshed on each tick: hh, mm and ss get the current clock time, or 0 while no start date
     * is saved, and y, m and d are set by convertDate.
     */
    private TextView hh, mm, ss, y, m, d;
    private LinearLayout layoutBoy, layoutGirl;
    private ImageView boy, girl, heart;
    /**
     * Every dialog method puts its new Dialog here, and their click listeners read this field when
     * clicked, so they dismiss whichever dialog it holds at that moment.
     */
    private Dialog dialog;
    private Calendar now;
    /**
     * Both permissions must be granted before a screenshot is written to the public Pictures
     * folder.
     */
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by saveBitmap and read by shareIt.
     */
    private File imagePath;
    /**
     * Both hold dates as day/month/year with no zero padding, e.g. "5/3/2020", which the
     * dd/MM/yyyy parse in initsHeart still accepts.
     */
    private String date, currentDay;
    /**
     * Volatile because the UI thread writes it (onPreExecute, onPause, onResume) while the
     * AsyncTask worker thread reads it on each loop pass.
     */
    private volatile boolean flag = false;
    private Typeface typeface;
    /**
     * Keys used here: title_love, first_date, name_1, name_2, ava_1, ava_2, heart_img, num_day,
     * days_love and background.
     */
    private SharedPreferences pre;

    public static Fragmentlove newInstance() {
        return new Fragmentlove();
    }

    /**
     * Each saved value that is empty or missing leaves the layout's default or a built-in fallback
     * on screen.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_love, container, false);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/VL_Andalusia.otf");

        heart = (ImageView) v.findViewById(R.id.heart);
        boy = (ImageView) v.findViewById(R.id.ava_boy);
        girl = (ImageView) v.findViewById(R.id.ava_girl);
        days = (TextView) v.findViewById(R.id.day);
        boyName = (TextView) v.findViewById(R.id.name_boy);
        girlName = (TextView) v.findViewById(R.id.name_girl);
        start = (TextView) v.findViewById(R.id.start);
        end = (TextView) v.findViewById(R.id.end);
        layoutBoy = (LinearLayout) v.findViewById(R.id.boy);
        layoutGirl = (LinearLayout) v.findViewById(R.id.girl);
        titleLove = (TextView) v.findViewById(R.id.title_love);
        hDay = (TextView) v.findViewById(R.id.h_day);
        hh = (TextView) v.findViewById(R.id.hour);
        mm = (TextView) v.findViewById(R.id.minutes);
        ss = (TextView) v.findViewById(R.id.second);
        y = (TextView) v.findViewById(R.id.year);
        m = (TextView) v.findViewById(R.id.month);
        d = (TextView) v.findViewById(R.id.days);
        t1 = (TextView) v.findViewById(R.id.y);
        t2 = (TextView) v.findViewById(R.id.mi);
        t3 = (TextView) v.findViewById(R.id.d);
        t4 = (TextView) v.findViewById(R.id.h);
        t5 = (TextView) v.findViewById(R.id.m);
        t6 = (TextView) v.findViewById(R.id.s);

        setFont();

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.heart_anim);
        heart.startAnimation(animation);


        heart.setOnClickListener(this);
        layoutBoy.setOnClickListener(this);
        layoutGirl.setOnClickListener(this);

        now = Calendar.getInstance();


        // Must be assigned before setHeart and setAvatar run below, because both write to it.
        pre = getActivity().getSharedPreferences("love", Context.MODE_PRIVATE);
        String tl = pre.getString("title_love", "Các bạn đã bên nhau");
        String firstDate = pre.getString("first_date", "");
        String bName = pre.getString("name_1", "Name");
        String gName = pre.getString("name_2", "Name");
        String avaB = pre.getString("ava_1", "");
        String avaG = pre.getString("ava_2", "");
        // Android resource ids are never 0, so 0 means no heart was picked and the layout's own
        // image stays.
        int imgH = pre.getInt("heart_img", 0);

        if (imgH != 0 ){
            setHeart(imgH);
        }

        // Avatars are stored as content URI strings. Restoring one goes through setAvatar, which
        // decodes the image again and writes the same value back under ava_1 or ava_2.
        if (!avaB.equals("")){
            setAvatar(avaB, 2);
        } else {
            boy.setImageResource(R.drawable.ava_boy);
        }

        if (!avaG.equals("")){
            setAvatar(avaG, 3);
        } else {
            girl.setImageResource(R.drawable.ava_girl);
        }
        // With no start date the count shows 0 and the start text keeps its layout value; the
        // ticker then writes 0 again because an empty date fails to parse.
        if (!firstDate.equals("")){
            start.setText(firstDate);
        } else {
            days.setText("0");
        }

        titleLove.setText(tl);
        boyName.setText(bName);
        girlName.setText(gName);

        // Starts the per-second ticker, which fills the end date, the clock and the day count.
        getCurrentDate();

        return v;
    }

    /**
     * Applies the asset font to each TextView field bound in onCreateView.
     */
    private void setFont(){
        days.setTypeface(typeface);
        boyName.setTypeface(typeface);
        girlName.setTypeface(typeface);
        titleLove.setTypeface(typeface);
        start.setTypeface(typeface);
        end.setTypeface(typeface);
        hh.setTypeface(typeface);
        mm.setTypeface(typeface);
        ss.setTypeface(typeface);
        y.setTypeface(typeface);
        m.setTypeface(typeface);
        d.setTypeface(typeface);
        t1.setTypeface(typeface);
        t2.setTypeface(typeface);
        t3.setTypeface(typeface);
        t4.setTypeface(typeface);
        t5.setTypeface(typeface);
        t6.setTypeface(typeface);
        hDay.setTypeface(typeface);
    }

    /**
     * The boy and girl cases match the avatar-and-name containers (layoutBoy, layoutGirl), not the
     * ImageViews, whose ids are ava_boy and ava_girl.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i){
            case R.id.heart :
                openDialog();
                break;
            case R.id.boy:
                openDialogLove(2);
                break;
            case R.id.girl:
                openDialogLove(3);
                break;

        }
    }

    /**
     * type is 2 for the boy and 3 for the girl. It is passed on as both the picker request code and
     * the textChange type.
     */
    private void openDialogLove(final int type){
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_love);

        final TextView avatar, name;
        avatar = (TextView) dialog.findViewById(R.id.avatar);
        name = (TextView) dialog.findViewById(R.id.name);

        avatar.setTypeface(typeface);
        name.setTypeface(typeface);

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAvatar(type);
                dialog.dismiss();
            }
        });

        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss must come before changeName, because textChange stores its new dialog in
                // the same field; dismissing after it would close the name dialog it just opened.
                dialog.dismiss();
                changeName(type);
                Log.d(TAG, "CHANGENAME: click");
            }
        });

        // A transparent window background lets the layout's own shape show, and copying the
        // current attributes before changing width and height keeps the other window settings; the
        // other dialogs repeat this setup.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * The request code is the type (2 or 3), which onActivityResult routes to setAvatar; code 1 is
     * taken by the wallpaper pick.
     */
    private void changeAvatar(int type){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), type );
    }

    private void changeName(int type){
        textChange(type);
    }

    /**
     * Both strings are parsed with dd/MM/yyyy in the default time zone, so each becomes local
     * midnight. For example, 1/1/2020 to 1/3/2020 gives 31 + 29 = 60 days. The result is shown and
     * saved under num_day. A start date after today gives a negative count. An empty or badly
     * formed string lands in the catch, which shows 0 and saves nothing.
     */
    private void initsHeart(String date1, String date2){

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {

            Date dateStart = format.parse(date1);
            Date dateNow = format.parse(date2);
            long numDays = getUnitBetweenDates(dateStart, dateNow, TimeUnit.DAYS);

            days.setText(numDays+"");

            SharedPreferences.Editor editor = pre.edit();
            editor.putString("num_day", numDays+"");
            editor.commit();

        } catch (ParseException e) {
            e.printStackTrace();
            days.setText("0");
        }

    }

    /**
     * Rounds to the nearest unit, so the hour that a daylight-saving change adds to or takes from
     * a span between two midnights does not change the count.
     */
    private static long getUnitBetweenDates(Date startDate, Date endDate, TimeUnit unit) {
        long timeDiff = endDate.getTime() - startDate.getTime();
        // Example: across a spring-forward change, two midnights are 23 hours apart, 23/24 =
        // 0.958, which rounds to 1 day.
        return Math.round((double) timeDiff / unit.toMillis(1));
    }

    /**
     * Each option dismisses this menu before acting. For textChange and changeH, which put a new
     * dialog into the shared field, that order is required.
     */
    private void openDialog(){

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_day);

        TextView changeDate, changeTitle, changeWallpaper, capture, changeHeart, onNoti;
        changeDate = (TextView) dialog.findViewById(R.id.change_day);
        changeTitle = (TextView) dialog.findViewById(R.id.change_title);
        changeWallpaper = (TextView) dialog.findViewById(R.id.change_wallpaper);
        capture = (TextView) dialog.findViewById(R.id.capture);
        changeHeart = (TextView) dialog.findViewById(R.id.change_heart);
        onNoti = (TextView) dialog.findViewById(R.id.change_noti);

        changeDate.setTypeface(typeface);
        changeTitle.setTypeface(typeface);
        changeWallpaper.setTypeface(typeface);
        capture.setTypeface(typeface);
        changeHeart.setTypeface(typeface);
        onNoti.setTypeface(typeface);

        changeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dateChange();
            }
        });

        changeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                textChange(1);
            }
        });

        changeWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                wallpaperChange();
            }
        });

        changeHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                changeH();
            }
        });

        onNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startNoti();
            }
        });

        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                screenShot();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }

    /**
     * Starts MySercive with a plain intent and no extras.
     */
    private void startNoti() {

        Intent myIntent = new Intent(getActivity(), MySercive.class);
        getActivity().startService(myIntent);
    }

    /**
     * The nine images map in order to ic_heart1 through ic_heart9, and each click closes the
     * dialog before setHeart saves and shows the choice.
     */
    private void changeH() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_heart);

        ImageView i1, i2, i3, i4, i5, i6, i7, i8, i9;
        i1 = (ImageView) dialog.findViewById(R.id.h_1);
        i2 = (ImageView) dialog.findViewById(R.id.h_2);
        i3 = (ImageView) dialog.findViewById(R.id.h_3);
        i4 = (ImageView) dialog.findViewById(R.id.h_4);
        i5 = (ImageView) dialog.findViewById(R.id.h_5);
        i6 = (ImageView) dialog.findViewById(R.id.h_6);
        i7 = (ImageView) dialog.findViewById(R.id.h_7);
        i8 = (ImageView) dialog.findViewById(R.id.h_8);
        i9 = (ImageView) dialog.findViewById(R.id.h_9);

        TextView title = (TextView) dialog.findViewById(R.id.title);

        title.setTypeface(typeface);

        i1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setHeart(R.drawable.ic_heart1);
            }
        });

        i2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setHeart(R.drawable.ic_heart2);
            }
        });

        i3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setHeart(R.drawable.ic_heart3);
            }
        });

        i4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setHeart(R.drawable.ic_heart4);
            }
        });

        i5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setHeart(R.drawable.ic_heart5);
            }
        });

        i6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setHeart(R.drawable.ic_heart6);
            }
        });

        i7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setHeart(R.drawable.ic_heart7);
            }
        });

        i8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setHeart(R.drawable.ic_heart8);
            }
        });

        i9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setHeart(R.drawable.ic_heart9);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Saves the drawable resource id under heart_img, which onCreateView reads to restore the icon
     * on the next view creation.
     */
    private void setHeart(int id){

        SharedPreferences.Editor editor = pre.edit();
        editor.putInt("heart_img", id);
        editor.commit();

        heart.setImageResource(id);
    }

    /**
     * The picker opens at the date captured in now when the view was created, not at the saved
     * start date. This fragment is the listener, so the choice arrives in onDateSet.
     */
    private void dateChange(){

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Request code 1 marks a wallpaper pick in onActivityResult.
     */
    private void wallpaperChange(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }
    /**
     * type 1 edits the title, 2 the boy's name and 3 the girl's name, and it picks both the
     * heading and the preference key. Any text is accepted and saved as typed, including an empty
     * string.
     */
    private void textChange(final int type){

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_title);

        final TextView title, edit, ok;
        title = (TextView) dialog.findViewById(R.id.title);
        edit = (TextView) dialog.findViewById(R.id.edit);
        ok = (TextView) dialog.findViewById(R.id.ok);

        if (type == 1){
            title.setText(R.string.dialog_title);
        } else {
            title.setText(R.string.dialog_name);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1 ){

                    String title = edit.getText().toString();
                    titleLove.setText(title);

                    SharedPreferences.Editor editor = pre.edit();
                    editor.putString("title_love", title);
                    editor.commit();
                    dialog.dismiss();

                }
                if (type == 2){
                    boyName.setText(edit.getText().toString());
                    String b_name = edit.getText().toString();
                    boyName.setText(b_name);

                    SharedPreferences.Editor editor = pre.edit();
                    editor.putString("name_1", b_name);
                    editor.commit();

                    dialog.dismiss();
                }
                if (type == 3){
                    girlName.setText(edit.getText().toString());
                    String g_name = edit.getText().toString();
                    girlName.setText(g_name);

                    SharedPreferences.Editor editor = pre.edit();
                    editor.putString("name_2", g_name);
                    editor.commit();

                    dialog.dismiss();
                }
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * When a permission is missing, checkPermission only requests it, and nothing is captured on
     * this call.
     */
    private void screenShot(){
        if (checkPermission()){
            Bitmap bitmap = takeScreenshot();
            // Must run before shareIt, which reads the imagePath set here. A failed save shares nothing.
            if (saveBitmap(bitmap)) {
                shareIt();
            }
        }
    }

    /**
     * getRootView climbs to the top view of the window, so the capture holds the whole window, not
     * just this fragment's layout.
     */
    private Bitmap takeScreenshot() {
        View rootView = getView().findViewById(R.id.root_view).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    private boolean saveBitmap(Bitmap bitmap) {
        // The current time in milliseconds makes each file name distinct across captures.
        imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/screenshot_" + System.currentTimeMillis()+".jpg");
        FileOutputStream fos = null;
        try {
            // The bitmap is written as JPEG at quality 100. The stream is closed in finally on
            // both paths, and false comes back when opening or writing fails.
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("GREC", e.getMessage(), e);
                }
            }
        }
        return false;
    }

    /**
     * Shares the saved file as a file: URI with a fixed subject and body text, through a chooser.
     */
    private void shareIt() {
        Uri uri = Uri.fromFile(imagePath);
        android.content.Intent sharingIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        String shareBody = "screen shot";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Count on Love");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * DatePicker months are zero-based, so picking 5 March 2020 gives month 2 and the string
     * "5/3/2020".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        date = dayOfMonth + "/" + (month + 1 ) + "/" + year;
        Log.d(TAG, "onDateSet: " + date);
        start.setText(date);

        pre = getActivity().getSharedPreferences("love", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("first_date", date);
        editor.commit();

        // The end text holds the date last written by the ticker, so the count is updated now
        // rather than waiting for the next tick.
        initsHeart(date, end.getText().toString());

    }

    /**
     * Each call starts a new task. AsyncTask.execute runs tasks one after another on its default
     * serial executor, so a second task only begins once an earlier loop ends.
     */
    private void getCurrentDate(){
        new GetDateTask().execute();
    }

    // Splits a day count into approximate years (365 days) and months (30 days)
    private void convertDate(int days){

        // Example: 400 days gives 1 year with 35 left, then 1 month (30) with 5 days left.
        // Division truncates toward zero, so -10 gives 0 years, 0 months and -10 days.
        int years = days / 365;
        days = days - (years * 365);
        y.setText(years +"");

        int month = days/ 30;
        days = days - (month * 30);
        m.setText(month+"");
        d.setText(days+"");

    }

    /**
     * Inner class so it can use the fragment's views, pre and flag. The fields hold the latest
     * sample taken on the worker thread for onProgressUpdate to show.
     */
    public class GetDateTask extends AsyncTask<Void, Void, Void>{

        private int year, month, day, hour, minute, second;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here as well as in onResume, so a task launched from onCreateView loops even
            // before onResume runs.
            flag = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            while (flag){
                try {
                    // The time is sampled before the one-second sleep, so each published value is
                    // about a second old when shown.
                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    second = calendar.get(Calendar.SECOND);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    month = calendar.get(Calendar.MONTH);
                    year = calendar.get(Calendar.YEAR);

                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Runs after every pass, even an interrupted one, and then reuses the last sampled
                // fields.
                publishProgress();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Built in the same unpadded day/month/year form as onDateSet, so initsHeart parses
            // both sides with one pattern.
            currentDay = day + "/" + (month + 1 ) + "/" + year;


            SharedPreferences.Editor editor = pre.edit();
            editor.putString("days_love", currentDay);
            // The start date is read again on every tick, so a date picked in onDateSet is used
            // from the next second on.
            String firstDate = pre.getString("first_date", "");
            editor.commit();

            end.setText(currentDay);

            if (firstDate.equals("")){

                hh.setText(0+"");
                mm.setText(0+"");
                ss.setText(0+"");

            } else {
                hh.setText(hour+"");
                mm.setText(minute+"");
                ss.setText(second+"");

                hh.setVisibility(View.VISIBLE);
                mm.setVisibility(View.VISIBLE);
                ss.setVisibility(View.VISIBLE);
            }

            // This order is required: initsHeart writes the day count into days, and convertDate
            // parses that text back. The text is always a number, either a parsed count or "0".
            initsHeart(firstDate, currentDay);
            convertDate(Integer.valueOf(days.getText().toString()));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Collects each permission not yet granted and requests only those, with request code 100.
     * Returns true only when the list stays empty.
     */
    private boolean checkPermission() {
        boolean result;
        List<String> permissionLack = new ArrayList<>();


        for(String perm : permissions){


            if(ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED){
                permissionLack.add(perm);
            }
        }
        if(!permissionLack.isEmpty()){
            result = false;
            requestPermissions(permissionLack.toArray(new String[permissionLack.size()]), 100);
        } else{
            result = true;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the wallpaper pick: its URI string is saved under background and passed to the
        // host, which must be a MainActivity for the cast to succeed.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            if (data != null && data.getData() != null){
                final Uri uri = data.getData();
                String path = uri.toString();

                SharedPreferences.Editor editor = pre.edit();
                editor.putString("background", path);
                editor.commit();

                ((MainActivity)getActivity()).setBg(path);
            }
        }

        // Any other successful pick with a URI goes to setAvatar, which only acts on codes 2 and
        // 3.
        if (requestCode != 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null){

            final Uri uri = data.getData();
            final String avaPath = uri.toString();

            setAvatar(avaPath, requestCode);

        }
    }

    /**
     * Reloads the image from its URI string and resolves a file path through PathUtil. The bitmap
     * is scaled with BitmapUtils.makeScaled at 600 before it is wrapped in a drawable. The image
     * is shown and the URI saved only on API 16 and up. On a bad URI or a read failure the
     * exception is printed, and the current avatar and saved key stay unchanged.
     */
    private void setAvatar(String avaPath, int requestCode){
        Uri uri;
        try{
            uri = Uri.parse(avaPath);

            String path = PathUtil.getPath(getActivity(), uri);
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            Bitmap bm = BitmapUtils.makeScaled(600, bitmap, path);

            Drawable drawable = new BitmapDrawable(getResources(), bm);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                if (requestCode == 2){
                    boy.setImageDrawable(drawable);
                    SharedPreferences.Editor editor = pre.edit();
                    editor.putString("ava_1", avaPath);
                    editor.commit();
                }

                if (requestCode == 3){
                    girl.setImageDrawable(drawable);
                    SharedPreferences.Editor editor = pre.edit();
                    editor.putString("ava_2", avaPath);
                    editor.commit();
                }
            }
        }catch(URISyntaxException | IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Clearing flag ends each running task's loop after its current sleep, which stops writes to
     * the views and preferences while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        flag = false;
    }

    /**
     * Sets flag and starts a fresh ticker, since onPause stopped the earlier one.
     */
    @Override
    public void onResume() {
        super.onResume();
        flag = true;
        getCurrentDate();
    }
}
