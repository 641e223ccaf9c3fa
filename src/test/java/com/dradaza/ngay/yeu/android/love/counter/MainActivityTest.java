/*
 * Checks MainActivity as it is launched from the manifest's launcher entry. The tests cover the
 * two-page pager, the storage permission gate in front of it, the background, and the rating
 * dialog shown on back. Each test sets the activity up through launch(), which keeps the
 * controller so close() can pause it.
 */
package com.dradaza.ngay.yeu.android.love.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.activities.MainActivity;
import com.dradaza.ngay.yeu.android.love.counter.fragment.FragmentNote;
import com.dradaza.ngay.yeu.android.love.counter.fragment.Fragmentlove;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> main;

    /** Pausing ends the love page's clock task, which would hold the next one back. */
    @After
    public void close() {
        main.pause();
    }

    /** Starts the app as Android's launcher does, through the manifest's launcher entry. */
    private MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails when the launcher entry points at another activity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return main.get();
    }

    @Test
    public void launchShowsLoveAndNotesPagesWithTheirTitles() {
        UserSteps.grantStorage();
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView title = activity.findViewById(R.id.love);
        // The pager holds exactly the love page and the notes page.
        assertEquals(2, pager.getAdapter().getCount());
        // Fragment order in the manager matches page order: love first, notes second.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof Fragmentlove);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof FragmentNote);
        pager.setCurrentItem(1);
        // The header text follows the current page, add_memory on notes and app_name on love.
        assertEquals(activity.getString(R.string.add_memory), title.getText().toString());
        pager.setCurrentItem(0);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        // The ad area stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ads).getVisibility());
    }

    @Test
    public void startAsksForStorageAndShowsThePagerOnceGranted() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Without storage granted, setup leaves the pager with no adapter.
        assertNull(pager.getAdapter());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 100 and two permissions, which the replies below repeat.
        assertEquals(100, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);

        activity.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One denial is enough to keep the pager empty.
        assertNull(pager.getAdapter());
        // Storage is granted before the all-granted reply, so the grant state and the reply agree.
        UserSteps.grantStorage();
        activity.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, pager.getAdapter().getCount());
        main.pause();

        // Denied at the prompt, then granted in the system settings before coming back.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = launch();
        pager = activity.findViewById(R.id.pager);
        // A denied reply leaves no pager, and the grant then arrives while the activity is away.
        activity.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        UserSteps.grantStorage();
        // Resuming has to notice the grant and set up the pager without a new reply.
        main.pause().resume();
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void backgroundIsBgOrTheStoredImage() {
        UserSteps.grantStorage();
        BitmapDrawable background = (BitmapDrawable) launch().findViewById(R.id.root_view).getBackground();
        // With nothing stored, the root view shows the bg drawable.
        assertTrue(shadowOf(background.getBitmap()).getDescription().endsWith("drawable/bg"));
        main.pause();

        String image = "content://media/external/images/media/4";
        // A stored background uri is used on the next launch; commit makes sure it is written
        // before that launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("love", Context.MODE_PRIVATE)
                .edit().putString("background", image).commit();
        background = (BitmapDrawable) launch().findViewById(R.id.root_view).getBackground();
        assertTrue(shadowOf(background.getBitmap()).getDescription().contains(image));
    }

    @Test
    public void backAsksForRatingLaterClosesAndRateOpensTheStore() {
        UserSteps.grantStorage();
        MainActivity activity = launch();
        // Back does not finish at once but shows the rating dialog.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens the store page for this package and leaves the activity running.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.later).performClick();
        // Later finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
