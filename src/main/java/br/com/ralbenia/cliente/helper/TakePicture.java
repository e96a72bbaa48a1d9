/*
 * Launches the system camera to take a photo into a new file in the app's external pictures
 * directory and keeps that file's name and path. Either dispatch method checks that some app
 * handles ACTION_IMAGE_CAPTURE, creates the file through createImageFile, passes a URI from
 * FileUtilsHelper as the output target and starts the camera with REQUEST_IMAGE_CAPTURE. The path,
 * name, MIME and resize methods work on the stored values, so they only give real results after a
 * dispatch has created a file. mPosicaoAdapter is a slot the caller sets and reads back.
 */
package br.com.ralbenia.cliente.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePicture {
    /**
     * Stays -1 until setPosicaoAdapter is called; this class never reads it itself.
     */
    private int mPosicaoAdapter = -1;

    public static final int REQUEST_IMAGE_CAPTURE = 1;

    private Context mContext;
    private String mPhotoPath;
    private String mPhotoName;

    public TakePicture(ProgressAppCompatActivity context) {
        this.mContext = context;
    }

    /**
     * Starting from the fragment sends the result to the fragment's onActivityResult rather than
     * the activity's.
     */
    public void dispatchTakePictureIntent(Fragment fragment) {
        if (mContext == null || fragment == null)
            return;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no installed app handles image capture, and the method
        // then returns without starting anything.
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {

            File photoFile = null;
            // An IOException leaves photoFile null, so the camera is not started.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes the full image to this URI; without EXTRA_OUTPUT it returns
                // only a small thumbnail in the result data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtilsHelper.getFileProviderUri(mContext, photoFile));
                fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Same flow, with the result delivered to the activity.
     */
    public void dispatchTakePictureIntent(ProgressAppCompatActivity activity) {
        if (mContext == null || activity == null)
            return;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtilsHelper.getFileProviderUri(mContext, photoFile));
                activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private File createImageFile() throws IOException {
        if (mContext != null) {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // createTempFile adds a random part between prefix and suffix, so two captures in the
            // same second still get distinct files.
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // mPhotoName is the prefix plus .jpg, without the random part createTempFile adds, so
            // it differs from the file name at the end of mPhotoPath.
            mPhotoName = imageFileName + ".jpg";
            mPhotoPath = image.getAbsolutePath();
            return image;
        }

        return null;
    }

    public String getPhotoName() {
        // Empty string rather than null before any photo file was created.
        return !TextUtils.isEmpty(mPhotoName) ? mPhotoName : "";
    }

    public String getPhotoPath() {
        return !TextUtils.isEmpty(mPhotoPath) ? mPhotoPath : "";
    }

    public String getMimeType() {
        final String mimeType = "image/jpeg";

        // Falls back to image/jpeg when there is no context or no path yet.
        return mContext != null && !TextUtils.isEmpty(mPhotoPath) ? FileUtilsHelper.getMimeType(mContext, mPhotoPath) : mimeType;
    }

    public int getPosicaoAdapter() {
        return mPosicaoAdapter;
    }

    public void setPosicaoAdapter(int mPosicaoAdapter) {
        this.mPosicaoAdapter = mPosicaoAdapter;
    }

    public String getFileMimeType() {
        // Matches substrings of the upper-cased name, checked in the order JPEG or JPG, PNG, GIF,
        // BMP; names from createImageFile always hold JPEG, so they give image/jpeg. Returns null
        // when no name is set or nothing matches.
        if (!TextUtils.isEmpty(mPhotoName)) {
            final String extension = mPhotoName.toUpperCase();
            if (extension.toUpperCase().contains("JPEG") || extension.toUpperCase().contains("JPG")) {
                return "image/jpeg";
            } else if (extension.toUpperCase().contains("PNG")) {
                return "image/png";
            } else if (extension.toUpperCase().contains("GIF")) {
                return "image/gif";
            } else if (extension.toUpperCase().contains("BMP")) {
                return "image/bmp";
            }
        }
        return null;
    }

    public void resizeImage() {
        if (!TextUtils.isEmpty(mPhotoPath)) {
            // Does nothing before a photo file exists; otherwise hands the stored path and 2048 to
            // FileHelper.resizeImage.
            FileHelper.resizeImage(mPhotoPath, 2048);
        }
    }
}
