package com.dradaza.ngay.yeu.android.love.counter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dradaza.ngay.yeu.android.love.counter.R;
import com.dradaza.ngay.yeu.android.love.counter.activities.MainActivity;

/**
 * A started service that posts one custom notification showing both names, both avatars and the
 * day count stored in the "love" preferences.
 */
public class MySercive extends Service {
    private static final String TAG = MySercive.class.getSimpleName();
    private static final int REQUEST_CODE = 7;
    private static final int NOTI_ID = 123;

    /**
     * The default onBind method
     *
     * @param intent
     * @return
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The default onCreate method
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * This method help user to decide a service will be restart or not. The flag here is START_REDELIVER_INTENT so the service is started again with its last intent.
     *
     * @param intent  is the action from main activity will relate to init a method
     * @param flags
     * @param startId
     * @return It will continue running
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        turnOnNoti();
        // START_REDELIVER_INTENT makes the system restart the service with its last intent after
        // the process is killed, so the notification is posted again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * On showing the noti, it will make a intent to open main activity
     */
    private void turnOnNoti() {
        SharedPreferences pre = getSharedPreferences("love", MODE_PRIVATE);
        // Missing names default to "Name". A missing num_day leaves the count reading " Ngày".
        String bName = pre.getString("name_1", "Name");
        String gName = pre.getString("name_2", "Name");
        String avaB = pre.getString("ava_1", "");
        String avaG = pre.getString("ava_2", "");
        String numDay = pre.getString("num_day", "");

        //Init a noti builder
        NotificationCompat.Builder noti = new NotificationCompat.Builder(this);
        noti.setAutoCancel(true);

        Log.d(TAG, "turnOnNoti: ON");

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_noti);
        // An empty avatar string means no picture was chosen, so the bundled ava_boy or ava_girl
        // drawable is shown instead.
        if (!avaB.equals("")) {
            contentView.setImageViewUri(R.id.n_boy, setBg(avaB));
        } else {
            contentView.setImageViewResource(R.id.n_boy, R.drawable.ava_boy);
        }
        if (!avaG.equals("")) {
            contentView.setImageViewUri(R.id.n_girl, setBg(avaG));
        } else {
            contentView.setImageViewResource(R.id.n_girl, R.drawable.ava_girl);
        }
        contentView.setTextViewText(R.id.t_boy, bName);
        contentView.setTextViewText(R.id.t_girl, gName);
        contentView.setTextViewText(R.id.count, numDay + " Ngày");

        noti.setContent(contentView);
        noti.setSmallIcon(R.drawable.heart_noti);
        // The timestamp is set 10000 ms, that is 10 s, after the current time.
        noti.setWhen(System.currentTimeMillis() + 10000);

        Intent intent = new Intent(MySercive.this, MainActivity.class);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
        // its extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        noti.setContentIntent(pendingIntent);

        NotificationManager notificationService = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = noti.build();
        // The fixed NOTI_ID makes each call replace the existing notification instead of adding
        // another.
        notificationService.notify(NOTI_ID, notification);
    }

    /**
     * @param bgPath is the address of boy's or girl's avatar
     * @return a Uri to show the avatar on the noti
     */
    public Uri setBg(String bgPath) {
        return Uri.parse(bgPath);
    }

}
