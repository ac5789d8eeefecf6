/*
 * Drives the caption pictures screen under Robolectric, reached the way a user does from the home
 * button. The tests check the grid's cells, the big-picture dialog with its save and share
 * buttons, the long-press share menu, and what happens when storage permission is missing or
 * denied. Saved and shared files are checked on disk in the public Downloads folder, and shares
 * through the chooser intent the activity starts.
 */
package com.sylevik.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The caption pictures grid, its big picture, save, share and the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class CaptionsPicsActivityTest {
    CaptionsPicsActivity activity;
    GridView grid;

    @Before
    public void openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonCaptionsPics).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The activity is built from the intent the home button fired, so it sees the same extras
        // as in the app.
        activity = Robolectric.buildActivity(CaptionsPicsActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.gridViewCustom);
        // Points the public directories at the emulated external storage so that saves land in a
        // real folder the tests can read back.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    int picture(int number) {
        // Looks up the drawable named zcaptions plus the number, so picture(5) is zcaptions5;
        // getIdentifier gives 0 when no such drawable exists.
        return activity.getResources().getIdentifier("zcaptions" + number, "drawable", activity.getPackageName());
    }

    int shownPicture(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    AlertDialog tap(int position) {
        // Makes a new cell view for the position and clicks it as the grid would; the dialog it
        // opens is then the latest one.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work the click posted, such as the toast, the scan broadcast
        // or the started chooser.
        shadowOf(Looper.getMainLooper()).idle();
    }

    File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    void assertJpeg(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // Every JPEG starts with these two bytes, so this checks the file holds a JPEG image.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    void assertSharedFile(Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The shared stream must be a content URI from the app's file provider, and its last
        // segment names the file in Downloads.
        assertEquals("com.sylevik.caption.provider", uri.getAuthority());
        assertJpeg(downloaded(uri.getLastPathSegment()));
    }

    @Test
    public void gridShowsThePicturesAndTapSavesTheBigPicture() throws Exception {
        assertEquals(30, grid.getAdapter().getCount());
        // Cell i shows zcaptions(i + 1): position 4, tapped below, shows zcaptions5.
        for (int i = 0; i < 30; i++)
            assertEquals(picture(i + 1), shownPicture((ImageView) grid.getAdapter().getView(i, null, grid)));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog big = tap(4);
        assertEquals(picture(5), shownPicture((ImageView) big.findViewById(R.id.imageViewBigImage)));
        // With permission granted, the negative button of the big picture saves it.
        click(big, AlertDialog.BUTTON_NEGATIVE);

        assertEquals("Picture saved in Phone", ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The first broadcast is the media scan of the saved file; its path must sit directly in
        // Downloads.
        File saved = new File(scan.getData().getPath());
        assertEquals(downloaded(saved.getName()), saved);
        assertJpeg(saved);
    }

    @Test
    public void shareFromBigPictureAndFromLongPressMenu() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(tap(0), AlertDialog.BUTTON_POSITIVE);
        assertSharedFile(shadowOf(activity).getNextStartedActivity());

        // The long-press listener is called directly with position 2; no row view is needed.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, menu.getListView().getAdapter().getCount());
        // The menu's only item is the word Share padded by one space on each side.
        assertEquals(" Share ", menu.getListView().getAdapter().getItem(0));
        shadowOf(menu.getListView()).performItemClick(0);
        // Picking the item closes the menu before sharing.
        assertFalse(menu.isShowing());
        assertSharedFile(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionSaveAndShareAskForItAndFirstDenialIsExplained() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both save and share, without permission, first show an explanation whose positive button
        // asks for storage with request code 1.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            click(tap(0), button);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Need Storage Permission", shadowOf(ask).getTitle().toString());
            click(ask, AlertDialog.BUTTON_POSITIVE);
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertEquals(storage[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        }
        // Nothing is written while the permission is missing.
        assertTrue(downloadsEmpty());

        int[] denied = {PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(1, storage, denied);
        AlertDialog denial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You denied the required Permission", shadowOf(denial).getTitle().toString());
        activity.onRequestPermissionsResult(1, storage, denied);
        // A second denial shows no new dialog, so the latest one is still the first denial's.
        assertSame(denial, ShadowAlertDialog.getLatestAlertDialog());
    }

    boolean downloadsEmpty() {
        String[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list();
        // list returns null when the folder does not exist, which also counts as empty.
        return files == null || files.length == 0;
    }
}
