/*
 * Shows thirty fixed drawable images in a grid and lets the user enlarge, share or save one. A tap
 * stores the grid position in imageSelected and opens an enlarged dialog with Share and Save
 * buttons. A long press stores it and opens a one-entry action list. shareImage and saveImage both
 * read imageSelected, so a listener must set it first, and both check write-storage permission
 * before any file work. When the permission is missing, an explanation dialog leads to a runtime
 * request. The result handler can show one follow-up dialog on denial for each activity instance.
 */
package com.sylevik.caption;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class CaptionsPicsActivity extends AppCompatActivity {

    GridView gridView;
    GridViewCustomAdapter gridViewCustomAdapter;
    /**
     * Index into imageArrayToBePopulated, written by both grid listeners before any dialog opens
     * and read by showBigImage, shareImage and saveImage.
     */
    int imageSelected;
    /**
     * Kept as a field so the item listener inside the dialog can dismiss the dialog that contains
     * it.
     */
    AlertDialog optionDialog;
    SharedPreferences shfObject;
    SharedPreferences.Editor shfEditorObject;
    /**
     * Holds only WRITE_EXTERNAL_STORAGE; it is assigned in onCreate and passed unchanged to every
     * permission request.
     */
    String[] permissionsRequired;
    /**
     * Counts permission results over the activity's lifetime; only while it is 1 can the denial
     * dialog appear.
     */
    int permissionDeniedCount = 0;


    /**
     * Grid positions map one-to-one onto this array, so position 0 is zcaptions1 and position 29
     * is zcaptions30; the adapter gets the same array, so its cells and these indexes stay in
     * step.
     */
    int[] imageArrayToBePopulated = {
        R.drawable.zcaptions1,
        R.drawable.zcaptions2,
        R.drawable.zcaptions3,
        R.drawable.zcaptions4,
        R.drawable.zcaptions5,
        R.drawable.zcaptions6,
        R.drawable.zcaptions7, R.drawable.zcaptions8,
        R.drawable.zcaptions9,
        R.drawable.zcaptions10,
        R.drawable.zcaptions11,
        R.drawable.zcaptions12,
        R.drawable.zcaptions13,
        R.drawable.zcaptions14,
        R.drawable.zcaptions15,
        R.drawable.zcaptions16, R.drawable.zcaptions17,
        R.drawable.zcaptions18,
        R.drawable.zcaptions19,
        R.drawable.zcaptions20,
        R.drawable.zcaptions21,
        R.drawable.zcaptions22,
        R.drawable.zcaptions23,
        R.drawable.zcaptions24,
        R.drawable.zcaptions25,
        R.drawable.zcaptions26,
        R.drawable.zcaptions27,
        R.drawable.zcaptions28,
        R.drawable.zcaptions29,
        R.drawable.zcaptions30
        };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caption_pics);

        gridView = findViewById(R.id.gridViewCustom);
        // Set here rather than at declaration; it must be assigned before any share or save can
        // reach requestForPermissions.
        permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        //Init array adapter
        gridViewCustomAdapter = new GridViewCustomAdapter(
                CaptionsPicsActivity.this,
                imageArrayToBePopulated
        );
        gridView.setAdapter(gridViewCustomAdapter);

        //Grid view item listeners
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                imageSelected = position;
                showBigImage();
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                imageSelected = position;
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire and open the enlarged image.
                showOptionDialog(position);
                return true;
            }
        });

    }

    void showBigImage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null root because the dialog supplies the container once setView
        // attaches it.
        View dialogView = inflater.inflate(R.layout.bigimage, null);
        ImageView imageViewBigImage = dialogView.findViewById(R.id.imageViewBigImage);
        imageViewBigImage.setImageResource(imageArrayToBePopulated[imageSelected]);

        // Save sits on the negative button only for placement; AlertDialog dismisses itself before
        // either handler runs.
        builder.setView(dialogView)
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        shareImage();
                    }
                })
                .setNegativeButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveImage();
                    }
                });
        builder.create().show();
    }

    public void showOptionDialog(final int position) {

        // With a single entry, 0 is the only index a click can give; the -1 passed below leaves
        // nothing preselected.
        CharSequence [] list = { " Share "};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select the Action");
        builder.setSingleChoiceItems(list, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0)
                    shareImage();
                // Runs for every click, so the list closes even if the index were not 0.
                optionDialog.dismiss();
            }
        });
        optionDialog = builder.create();
        optionDialog.show();
    }


    public void shareImage() {

        // Without the grant, no bitmap or file is touched; the user is sent to the explanation
        // dialog, and the share must be started again once permission is granted.
        if(!checkPermission()) {
            showPermissionDialog();
            return;
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                imageArrayToBePopulated[imageSelected]);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // Lets the receiving app read the content URI built below without holding storage
        // permission itself.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The millisecond timestamp gives each share its own file in the public Downloads
        // directory, so earlier shares are not overwritten.
        File file = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "share_image_" + System.currentTimeMillis() + ".png");
        // Creates Downloads if it is absent; the boolean result is ignored, and a missing
        // directory surfaces later as an exception from the stream.
        file.getParentFile().mkdirs();


        try {
            FileOutputStream out = new FileOutputStream(file);
            // Encodes at quality 60 of 100, in the JPEG format that matches the image/jpeg type on
            // the intent.
            icon.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();

            Uri photoURI = Uri.fromFile(file);
            // From API 24 on, passing a file URI to another app throws, so a content URI is taken
            // from the FileProvider under packageName + ".provider"; that authority must equal the
            // provider's registered authority.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                photoURI = FileProvider.getUriForFile(CaptionsPicsActivity.this,
                        CaptionsPicsActivity.this.getPackageName() + ".provider", file);

            // The package name doubles as the store listing id in the link text.
            final String appLink = CaptionsPicsActivity.this.getPackageName();

            share.putExtra(Intent.EXTRA_STREAM, photoURI);
            share.putExtra(Intent.EXTRA_TEXT, "Shared from App Captions, Download it : http://play.google.com/store/apps/details?id=" + appLink);
            startActivity(Intent.createChooser(share, "Share Image"));
        } catch (Exception e) {
            Toast.makeText(CaptionsPicsActivity.this, "Picture could not be shared", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Follows the same permission check, decode and write as shareImage, then broadcasts a
     * media-scan request so the saved file becomes visible to gallery apps.
     */
    public void saveImage() {
        if(!checkPermission()) {
            showPermissionDialog();
            return;
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                imageArrayToBePopulated[imageSelected]);
        File imageFile = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "save_image_" + System.currentTimeMillis() + ".png");
        imageFile.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            icon.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
            Toast.makeText(CaptionsPicsActivity.this, "Picture saved in Phone", Toast.LENGTH_LONG).show();
            Intent intentMediaScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            intentMediaScanner.setData(contentUri);
            // Sent through the application context; it runs only after the stream has closed, so
            // the scanner sees a complete file.
            getApplicationContext().sendBroadcast(intentMediaScanner);
        } catch (Exception e) {
            Toast.makeText(CaptionsPicsActivity.this, "Picture could not be saved", Toast.LENGTH_LONG).show();
        }
    }



    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports only WRITE_EXTERNAL_STORAGE; share and save both depend on this single check.
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CaptionsPicsActivity.this);
        builder.setTitle("Need Storage Permission");
        builder.setMessage("Storage/Media Access permission needed to Save and Share pictures.\n" +
                "If you do not give this permission, you can not share and save the image.\n" +
                "Please click on allow to give permissions.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The explanation dialog is cancelled before the system prompt appears, so the two
                // never overlap.
                requestForPermissions(permissionsRequired);

            }
        });
        builder.show();
    }

    void requestForPermissions(String[] permissionsRequired) {
        // Request code 1 is the value onRequestPermissionsResult tests for.
        ActivityCompat.requestPermissions(CaptionsPicsActivity.this, permissionsRequired, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counted before the request code or grant is examined, so the first result of any kind
        // uses up the one chance at the denial dialog; for example, a grant followed by a later
        // denial shows nothing.
        permissionDeniedCount++;
        if(permissionDeniedCount > 1)
            return;
        // An empty grantResults array means the request was interrupted, and it is treated as a
        // denial.
        if (requestCode == 1 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CaptionsPicsActivity.this);
            builder.setTitle("You denied the required Permission");
            builder.setMessage("Storage/Media access permission needed to Save and Share pictures.\n" +
                    "If you do not give this permission, you can not share and save the image.\n" +
                    "Please click on allow to give permissions.");
            builder.setPositiveButton("Give Permissions", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Asks again, but no dialog can follow this second result, because the counter
                    // will already be past 1.
                    requestForPermissions(permissionsRequired);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

}
