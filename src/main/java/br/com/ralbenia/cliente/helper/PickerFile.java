package br.com.ralbenia.cliente.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a file of a MIME type (gallery image or PDF) and copies it into the app's cache, so it
 * has a path the attachment list can read, size and delete.
 */
public class PickerFile {
    /**
     * Request code under which the picked file comes back.
     */
    public static final int REQUEST_PICKER_FILE = 2;

    /**
     * Stored only for the caller, like TakePicture's. It stays -1.
     */
    private int mPosicaoAdapter = -1;

    private Context mContext;

    public PickerFile(ProgressAppCompatActivity context) {
        this.mContext = context;
    }

    public void pickerFileIntent(Fragment fragment, String mimeType) {
        if (mContext == null || fragment == null)
            return;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, REQUEST_PICKER_FILE);
    }

    /**
     * Copies the content into the cache under its display name and returns the copy's path.
     */
    public String getFilePath(Uri uri) throws IOException {
        File file = new File(mContext.getCacheDir(), getFileName(uri));
        try (InputStream in = mContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                throw new IOException("Sem conteúdo: " + uri);
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) > 0)
                out.write(buffer, 0, lidos);
        }
        return file.getAbsolutePath();
    }

    /**
     * The display name given by the provider, else the last segment of the URI.
     */
    public String getFileName(Uri uri) {
        String nome = null;
        try (Cursor cursor = mContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                nome = cursor.getString(0);
        } catch (RuntimeException e) {
            nome = null;
        }
        if (TextUtils.isEmpty(nome))
            nome = uri.getLastPathSegment();
        return nome != null ? new File(nome).getName() : "";
    }

    public String getFileMimeType(String path) {
        return FileUtilsHelper.getMimeType(mContext, path);
    }

    public int getPosicaoAdapter() {
        return mPosicaoAdapter;
    }
}
