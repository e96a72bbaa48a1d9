/*
 * Builds a zipped Base64 string from the attachments of a list of adapter holders on a background
 * AsyncTask, then hands it to a callback on the main thread. geraBase64 keeps the context, list
 * and caller in fields that the task reads later, so they must stay valid until the run ends.
 */
package br.com.ralbenia.cliente.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.ralbenia.cliente.adapter.AnexoProgressRecyclerViewAdapter;
import br.com.ralbenia.cliente.helper.FileUtilsHelper;

import java.util.List;

public class GeraBase64Thread {
    public interface IGeraBase64{
        void sucesso(String result);
    }

    private IGeraBase64 mCaller = null;
    private GeraBase64Task mTask = null;
    private Context mContext;
    private List<AnexoProgressRecyclerViewAdapter.Holder> mList;


    public void geraBase64(Context context, List<AnexoProgressRecyclerViewAdapter.Holder> list, IGeraBase64 caller ) {
        // While a run is pending, further calls return at once and their caller is never notified.
        if (mTask != null) {
            return;
        }
        mCaller = caller;
        mContext = context;
        mList = list;
        mTask = new GeraBase64Task();

        mTask.execute();
    }

    private class GeraBase64Task extends AsyncTask<String, Void, Object[]> {

        @Override
        protected Object[] doInBackground(String... params) {

            return new Object[]{FileUtilsHelper.formataAnexosZip64(mContext, mList)};
        }

        @Override
        protected void onPostExecute(Object[] resultado) {
            // Cleared before the callback, so sucesso can start a new run.
            mTask = null;
            String result = (String) resultado[0];
            // An empty result is reported as null, the same as on cancellation.
            if(!TextUtils.isEmpty(result)) {
                mCaller.sucesso(result);
            }else {
                mCaller.sucesso(null);
            }

        }

        @Override
        protected void onCancelled() {
            mTask = null;
            mCaller.sucesso(null);
        }
    }
}
