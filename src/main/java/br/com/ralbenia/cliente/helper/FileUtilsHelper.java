package br.com.ralbenia.cliente.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import br.com.ralbenia.cliente.adapter.AnexoProgressRecyclerViewAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtilsHelper {

    /**
     * content:// URI of a file under the paths of res/xml/file_paths.xml, served by the
     * FileProvider with authority "<package>.fileprovider".
     */
    public static Uri getFileProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * By the file's extension; null when unknown.
     */
    public static String getMimeType(Context context, String path) {
        int ponto = path.lastIndexOf('.');
        return ponto < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(ponto + 1).toLowerCase());
    }

    /**
     * Size of the file in KB (1024 bytes, rounded down); 0 when it does not exist.
     */
    public static int getSizeFile(String path) {
        return TextUtils.isEmpty(path) ? 0 : (int) (new File(path).length() / 1024);
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the photo at path. The bitmap comes back
     * unchanged when the file has no rotation or cannot be read.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) {
        if (bitmap == null)
            return null;

        int graus;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    graus = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    graus = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    graus = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(graus);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Zips the attachments (each entry named by nomeAnexo, with the bytes of pathAnexo) and
     * returns the zip in Base64 without line breaks. "" when there is nothing to send or a file
     * cannot be read.
     */
    public static String formataAnexosZip64(Context context, List<AnexoProgressRecyclerViewAdapter.Holder> anexos) {
        if (anexos == null || anexos.isEmpty())
            return "";

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Set<String> nomes = new HashSet<>();
            byte[] buffer = new byte[8192];
            for (AnexoProgressRecyclerViewAdapter.Holder anexo : anexos) {
                File file = new File(anexo.pathAnexo);
                String nome = TextUtils.isEmpty(anexo.nomeAnexo) ? file.getName() : anexo.nomeAnexo;
                // Two photos taken in the same second share a name, and a zip refuses a repeated
                // entry.
                if (!nomes.add(nome)) {
                    nome = nomes.size() + "_" + nome;
                    nomes.add(nome);
                }

                zip.putNextEntry(new ZipEntry(nome));
                try (InputStream in = new FileInputStream(file)) {
                    int lidos;
                    while ((lidos = in.read(buffer)) > 0)
                        zip.write(buffer, 0, lidos);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
