/*
 * Hosts the app's two-page screen, a love counter page and a notes page, under a title whose text
 * and animation follow the selected page. Building that screen in inits waits on storage
 * permission. onCreate runs it at once if read and write storage are granted; otherwise
 * checkPermission asks for them, and onRequestPermissionsResult or a later onResume finishes the
 * job. A saved background image URI is read from the "love" preferences and drawn through setBg.
 * The ad layout is set up on every create whatever the permissions, and the back key opens a rate
 * dialog instead of closing directly.
 */
package com.dradaza.ngay.yeu.android.love.counter.activities;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.R;
import com.dradaza.ngay.yeu.android.love.counter.Util.Ads;
import com.dradaza.ngay.yeu.android.love.counter.Util.Utils;
import com.dradaza.ngay.yeu.android.love.counter.db.NoteData;
import com.dradaza.ngay.yeu.android.love.counter.dialog.DialogRate;
import com.dradaza.ngay.yeu.android.love.counter.fragment.FragmentNote;
import com.dradaza.ngay.yeu.android.love.counter.fragment.Fragmentlove;
import com.dradaza.ngay.yeu.android.love.counter.utils.BitmapUtils;
import com.dradaza.ngay.yeu.android.love.counter.utils.PathUtil;
import com.zer.android.newsdk.ZAndroidSDK;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
  private static final String TAG_FRAGMENT = "TAG_FRAGMENT";
  private static final String TAG = MainActivity.class.getSimpleName();
  private ViewPager pager;
  private TextView title;
  private Typeface typeface;
  private RelativeLayout relativeLayout;
  private Fragment fragment;
  private SharedPreferences pre;
  private NoteData db;
  private RelativeLayout rl;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    if (checkPermission()) {
      inits();
    }
    rl = (RelativeLayout)findViewById(R.id.layout_ads);
    ZAndroidSDK.init(this);
    Ads.f(this);
    // The ad container's visibility follows these callbacks: hidden on error, shown once an ad
    // loads or opens.
    Ads.b(this, rl,new Ads.OnAdsListener() {
      @Override public void onError() {
        rl.setVisibility(View.GONE);
      }


      @Override public void onAdLoaded() {
        rl.setVisibility(View.VISIBLE);
      }


      @Override public void onAdOpened() {
        rl.setVisibility(View.VISIBLE);

      }
    });
  }



  private void inits() {
    typeface = Typeface.createFromAsset(getAssets(), "fonts/VL_Andalusia.otf");
    relativeLayout = (RelativeLayout)findViewById(R.id.root_view);
    title = (TextView)findViewById(R.id.love);
    title.setTypeface(typeface);
    pre = getSharedPreferences("love", Context.MODE_PRIVATE);
    pager = (ViewPager)findViewById(R.id.pager);
    // A missing "background" key yields an empty string, which selects the bundled drawable
    // instead of setBg.
    String path = pre.getString("background", "");
    if (!path.equals("")) {
      setBg(path);
    } else {
      relativeLayout.setBackgroundResource(R.drawable.bg);
    }
    pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.title_anim);
        Log.d(TAG, "onPageSelected: " + position);
        // Page 0 shows the app name; any other position, which with two pages means the notes
        // page, shows the add-memory text.
        if (position == 0) {
          title.setText(R.string.app_name);
          title.startAnimation(animation);
        } else {
          title.setText(R.string.add_memory);
          title.startAnimation(animation);
        }
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  /**
   * Turns a saved URI string into the root layout's background. The path comes from PathUtil and
   * the bitmap from the content resolver, and both go to BitmapUtils.makeScaled with 600. On a
   * URISyntaxException or IOException the trace is printed and the background is left as it was,
   * so a saved but unreadable URI means the default drawable is not applied either.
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
        relativeLayout.setBackground(drawable);
      }
    } catch (URISyntaxException | IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Set when a permission result contained a denial; onResume uses it to retry inits and then
   * clears it.
   */
  private boolean pms = false;

  @Override public void onClick(View v) {

  }


  @Override protected void onResume() {
    super.onResume();
    // Back from the system settings after a denial: storage is checked without asking again.
    if (pms && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED && checkPermission()) {
      // Cleared before inits so later resumes do not rebuild the screen again. The checkPermission
      // call in the condition above requests read access again if it is still denied, and returns
      // false in that case.
      pms = false;
      inits();
    }
  }

  private boolean checkPermission() {
    // Below API level M, storage permissions are granted at install, so no runtime check is
    // needed.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    } else {
      List<String> listPers = new ArrayList<>();
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_DENIED) {
        listPers.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      }
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_DENIED) {
        listPers.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
      // Only permissions that are currently denied get requested; if none are, the caller may
      // build the screen right away.
      if (listPers.size() == 0) {
        return true;
      } else {
        String[] pers = new String[listPers.size()];
        int index = 0;
        for (String listPer : listPers) {
          pers[index] = listPer;
          index++;
        }
        // Request code 100 is matched in onRequestPermissionsResult; returning false leaves inits
        // to that callback.
        ActivityCompat.requestPermissions(this, pers, 100);
        return false;
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 100) {
      // A single denial defers inits to onResume. An empty grantResults array, as from an
      // interrupted request, passes the loop and runs inits.
      for (int i : grantResults) {
        if (i == PackageManager.PERMISSION_DENIED) {
          pms = true;
          return;
        }
      }
      inits();
    }
  }

  private class MyPagerAdapter extends FragmentPagerAdapter {

    public MyPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Positions 0 and 1 map to the counter and note fragments. A getCount of 2 keeps the pager
     * from asking for any other position, which would yield null.
     */
    @Override public Fragment getItem(int position) {

      Fragment fragment = null;
      switch (position) {
        case 0:
          fragment = Fragmentlove.newInstance();
          break;
        case 1:
          fragment = FragmentNote.newInstance();
      }

      return fragment;
    }

    @Override public int getCount() {
      return 2;
    }
  }

  @Override public void onBackPressed() {
    // super.onBackPressed is not called, so the activity closes only through the dialog's later
    // button; the rate button hands off to Utils.rateApp without finishing.
    DialogRate dialogRate = new DialogRate(this, new DialogRate.OnButtonClicked() {
      @Override public void laterClicked() {
        finish();
      }

      @Override public void rateClicked() {
        Utils.rateApp(MainActivity.this);
      }
    });
    dialogRate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    dialogRate.show();
  }
}
