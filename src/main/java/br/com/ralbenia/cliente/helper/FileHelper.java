package br.com.ralbenia.cliente.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

    /**
     * Rewrites the JPEG at path so that its longer side is at most maxSize pixels, turned upright
     * by its EXIF orientation (the rewritten file has no EXIF). A smaller photo is left as it is.
     */
    public static void resizeImage(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maior = Math.max(options.outWidth, options.outHeight);
        if (maior <= maxSize)
            return;

        // Decodes at the largest power-of-two reduction that still leaves maxSize or more, then
        // scales to the exact size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (maior / (options.inSampleSize * 2) >= maxSize)
            options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return;

        float escala = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (escala < 1)
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * escala), Math.round(bitmap.getHeight() * escala), true);
        bitmap = FileUtilsHelper.rotateBitmap(bitmap, path);

        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
