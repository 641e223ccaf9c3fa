/*
 * Simulates user input under Robolectric and formats dates as the screens show them. pick and
 * pickDate act on what the activity has already done, namely its pending picker request and its
 * latest dialog, so call them only after that step.
 */
package com.dradaza.ngay.yeu.android.love.counter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** What the tests hand the app as a user would: granted permissions, picked images and dates. */
final class UserSteps {

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the picker that the activity started last with the image. */
    static void pick(Activity activity, Uri image) {
        // Takes the next recorded request off the queue; with none pending this is null and the
        // line throws.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Sets the date picker that is showing and presses its OK button. */
    static void pickDate(int year, int month, int dayOfMonth) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, dayOfMonth);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper work queued by the click before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A date as the screens write it: d/M/yyyy, nothing zero-padded. */
    static String written(Calendar date) {
        // MONTH counts from 0, so day 7 of MONTH 0 is written 7/1/ followed by the year.
        return date.get(Calendar.DATE) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR);
    }
}
