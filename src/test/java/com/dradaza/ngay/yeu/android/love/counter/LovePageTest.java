/*
 * Drives the love page of MainActivity through Robolectric the way a user would. It opens the
 * heart, boy and girl menus, picks options in the latest dialog, and checks both the views shown
 * and the "love" shared preferences they write. Each test starts with storage granted and the
 * activity set up, and reopen() rebuilds the activity to check that stored values come back. The
 * page's clock updates are posted to the main looper, so ticksUntil sleeps and idles that looper
 * until a condition shows. The date, image and permission steps go through UserSteps.
 */
package com.dradaza.ngay.yeu.android.love.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.activities.MainActivity;
import com.dradaza.ngay.yeu.android.love.counter.service.MySercive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LovePageTest {
    private ActivityController<MainActivity> main;
    private View page;
    /**
     * The preferences file the page writes to; the tests read it to check what was stored.
     */
    private final SharedPreferences pre = RuntimeEnvironment.getApplication()
            .getSharedPreferences("love", Context.MODE_PRIVATE);
    /**
     * The default zone at construction, restored after each test because one test switches it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void open() {
        // Storage is granted first because MainActivity gives its pager an adapter only once
        // storage is granted.
        UserSteps.grantStorage();
        reopen();
    }

    /** Pausing ends the page's clock task, which would hold the next one back. */
    @After
    public void close() {
        main.pause();
        TimeZone.setDefault(timeZone);
    }

    private void reopen() {
        // The previous activity is paused before a new one is built, for the same reason as in
        // close().
        if (main != null) {
            main.pause();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Fragment 0 is the love page, and every page lookup goes through its root view.
        page = main.get().getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Lets the page's clock tick until it shows what is wanted, for five seconds at most. */
    private boolean ticksUntil(BooleanSupplier shown) throws InterruptedException {
        // 50 rounds of 100 ms make the five seconds; each round idles the main looper so that
        // posted clock updates run.
        for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a condition met on the last round still passes.
        return shown.getAsBoolean();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** 800 days, and split: 2 years of 365 days, 2 months of 30 days and 10 days. */
    private boolean shows800Days() {
        // 800 = 2 * 365 + 70, and 70 = 2 * 30 + 10, which gives the 2 2 10 split.
        return (text(R.id.day) + " " + text(R.id.year) + " " + text(R.id.month) + " " + text(R.id.days))
                .equals("800 2 2 10");
    }

    /**
     * Clicks a view to open its menu, clicks one option in that menu, and returns the latest
     * dialog, which is the one the option opened if it opened any.
     */
    private Dialog choose(int viewId, int optionId) {
        page.findViewById(viewId).performClick();
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String bitmapOf(ImageView view) {
        // Robolectric's bitmap description names the uri or drawable resource the bitmap came
        // from, so the tests match on that text.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void changeDayCountsDaysFromTheStartAndKeepsThem() throws InterruptedException {
        Calendar start = Calendar.getInstance();
        // A start 800 days back, so the expected count and split are known.
        start.add(Calendar.DATE, -800);
        choose(R.id.heart, R.id.change_day);
        // The month is passed zero-based, as Calendar keeps it.
        UserSteps.pickDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
        // The counts appear on a clock tick rather than at once, so they are waited for.
        assertTrue(ticksUntil(this::shows800Days));
        String first = UserSteps.written(start);
        assertEquals(first, text(R.id.start));
        assertEquals(UserSteps.written(Calendar.getInstance()), text(R.id.end));
        // The start is stored under first_date, written the same way it is shown, and the count
        // under num_day as text.
        assertEquals(first, pre.getString("first_date", ""));
        assertEquals("800", pre.getString("num_day", ""));
        String second = text(R.id.second);
        // The seconds field has to change, which shows the clock keeps running.
        assertTrue(ticksUntil(() -> !second.equals(text(R.id.second))));

        // Reopening has to restore the stored start and work out the same split again.
        reopen();
        assertEquals(first, text(R.id.start));
        assertTrue(ticksUntil(this::shows800Days));

        // From the day before the last spring-forward change of a zone with daylight saving, the
        // span to today is an hour short of whole days.
        ZoneId zone = ZoneId.of("Europe/Berlin");
        // From spring to autumn Berlin's last transition is the autumn overlap; Sydney's seasons
        // are opposite, so its last transition is then a spring gap.
        if (!zone.getRules().previousTransition(Instant.now()).isGap()) {
            zone = ZoneId.of("Australia/Sydney");
        }
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        // The day before the gap, so the span up to today takes in the lost hour.
        LocalDate before = zone.getRules().previousTransition(Instant.now()).getDateTimeBefore()
                .toLocalDate().minusDays(1);
        // The expected count in calendar days in that zone, which the page has to show in spite of
        // the short hour.
        String days = ChronoUnit.DAYS.between(before, LocalDate.now(zone)) + "";
        choose(R.id.heart, R.id.change_day);
        UserSteps.pickDate(before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
        assertTrue(ticksUntil(() -> days.equals(text(R.id.day))));
    }

    @Test
    public void titleAndNamesAreShownAndStored() {
        // change_title opens an input dialog headed with dialog_title, and OK both shows and
        // stores its text.
        Dialog title = choose(R.id.heart, R.id.change_title);
        assertEquals(main.get().getString(R.string.dialog_title),
                ((TextView) title.findViewById(R.id.title)).getText().toString());
        ((TextView) title.findViewById(R.id.edit)).setText("Mãi bên nhau");
        title.findViewById(R.id.ok).performClick();
        assertEquals("Mãi bên nhau", text(R.id.title_love));
        assertEquals("Mãi bên nhau", pre.getString("title_love", null));

        Dialog name = choose(R.id.boy, R.id.name);
        assertEquals(main.get().getString(R.string.dialog_name),
                ((TextView) name.findViewById(R.id.title)).getText().toString());
        ((TextView) name.findViewById(R.id.edit)).setText("Minh");
        name.findViewById(R.id.ok).performClick();
        // The girl's dialog is confirmed without typing, so an empty name is shown and stored as
        // "" rather than left unset.
        choose(R.id.girl, R.id.name).findViewById(R.id.ok).performClick();
        assertEquals("Minh", text(R.id.name_boy));
        assertEquals("Minh", pre.getString("name_1", null));
        assertEquals("", text(R.id.name_girl));
        assertEquals("", pre.getString("name_2", null));
    }

    @Test
    public void pickedAvatarsAreShownStoredAndShownAgain() {
        String boy = "content://media/external/images/media/7";
        String girl = "content://media/external/images/media/8";
        // After the avatar option, the chosen uri is handed back through UserSteps.pick.
        choose(R.id.boy, R.id.avatar);
        UserSteps.pick(main.get(), Uri.parse(boy));
        choose(R.id.girl, R.id.avatar);
        UserSteps.pick(main.get(), Uri.parse(girl));
        // Each avatar is stored as its uri string, ava_1 for the boy and ava_2 for the girl.
        assertEquals(boy, pre.getString("ava_1", ""));
        assertEquals(girl, pre.getString("ava_2", ""));

        reopen();
        // After reopening, both images are loaded again from the stored uris.
        assertTrue(bitmapOf((ImageView) page.findViewById(R.id.ava_boy)).contains(boy));
        assertTrue(bitmapOf((ImageView) page.findViewById(R.id.ava_girl)).contains(girl));
    }

    @Test
    public void pickedWallpaperBecomesTheBackground() {
        String wallpaper = "content://media/external/images/media/9";
        choose(R.id.heart, R.id.change_wallpaper);
        UserSteps.pick(main.get(), Uri.parse(wallpaper));
        assertEquals(wallpaper, pre.getString("background", ""));
        // The wallpaper goes on the activity's root_view, not on the page.
        BitmapDrawable background = (BitmapDrawable) main.get().findViewById(R.id.root_view).getBackground();
        assertTrue(shadowOf(background.getBitmap()).getDescription().contains(wallpaper));
    }

    @Test
    public void chosenHeartIsShownStoredAndShownAgain() {
        Dialog hearts = choose(R.id.heart, R.id.change_heart);
        hearts.findViewById(R.id.h_5).performClick();
        // The choice is stored as the drawable resource id under heart_img.
        assertEquals(R.drawable.ic_heart5, pre.getInt("heart_img", 0));
        assertTrue(bitmapOf((ImageView) page.findViewById(R.id.heart)).endsWith("drawable/ic_heart5"));
        reopen();
        assertTrue(bitmapOf((ImageView) page.findViewById(R.id.heart)).endsWith("drawable/ic_heart5"));
    }

    @Test
    public void notificationShowsNamesAvatarsAndCountAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the service sees these values when it builds the
        // notification.
        pre.edit().putString("name_1", "Minh").putString("name_2", "Lan").putString("num_day", "800").commit();
        choose(R.id.heart, R.id.change_noti);
        // change_noti starts MySercive; Robolectric only records started services, so the recorded
        // intent is run here by hand.
        Robolectric.buildService(MySercive.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 123.
        Notification notification = shadowOf(manager).getNotification(123);
        // The RemoteViews are inflated so their texts and images can be checked.
        View shown = notification.contentView.apply(app, null);
        assertEquals("Minh", ((TextView) shown.findViewById(R.id.t_boy)).getText().toString());
        assertEquals("Lan", ((TextView) shown.findViewById(R.id.t_girl)).getText().toString());
        // The count comes from num_day, followed by the word Ngày.
        assertEquals("800 Ngày", ((TextView) shown.findViewById(R.id.count)).getText().toString());
        // With no avatars stored, the ava_boy and ava_girl drawables are shown.
        assertTrue(bitmapOf((ImageView) shown.findViewById(R.id.n_boy)).endsWith("drawable/ava_boy"));
        assertTrue(bitmapOf((ImageView) shown.findViewById(R.id.n_girl)).endsWith("drawable/ava_girl"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void captureSavesAndSharesTheScreenOnlyWithPermissions() {
        // Screenshots are expected in the public Pictures directory.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Without write permission, capture has to ask for it and save nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(R.id.heart, R.id.capture);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, pictures.exists() ? pictures.list().length : 0);
        // One started activity is expected here and dropped; none may remain after it, so no share
        // chooser was started.
        shadowOf(main.get()).getNextStartedActivity();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        UserSteps.grantStorage();
        choose(R.id.heart, R.id.capture);
        File[] shots = pictures.listFiles();
        // After the grant, exactly one non-empty jpg is saved.
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
        // Sharing goes through a chooser wrapping a send intent whose stream is the saved file's
        // file uri.
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(shots[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
