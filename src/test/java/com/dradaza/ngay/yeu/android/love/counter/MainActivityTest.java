package com.dradaza.ngay.yeu.android.love.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dradaza.ngay.yeu.android.love.counter.activities.MainActivity;
import com.dradaza.ngay.yeu.android.love.counter.fragment.FragmentNote;
import com.dradaza.ngay.yeu.android.love.counter.fragment.Fragmentlove;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsLoveAndNotesPages() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView title = activity.findViewById(R.id.love);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof Fragmentlove);
        pager.setCurrentItem(1);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof FragmentNote);
        assertEquals(activity.getString(R.string.add_memory), title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ads).getVisibility());
    }
}
