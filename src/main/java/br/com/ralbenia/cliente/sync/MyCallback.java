/*
 * Logs which outcome code a Retrofit response carried, under the tag TAG_CALLBAK, and does nothing
 * on failure; subclasses inherit both handlers.
 */
package br.com.ralbenia.cliente.sync;

import android.util.Log;

import br.com.ralbenia.cliente.entity.AbstractEntity;
import br.com.ralbenia.cliente.helper.Globals;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// Callback generico que apenas registra o resultado da chamada
public abstract class MyCallback <T> implements Callback<T>{

    @Override
    public void success(T resultado, Response response) {
        // T must be an AbstractEntity subtype, because the body is cast to it before its Result
        // code is read.
        AbstractEntity result = (AbstractEntity)resultado;
        if(result.Result == Globals.RESULT_SUCCESS) {
            Log.i("TAG_CALLBAK", "RESULT_SUCCESS");
        }else if(result.Result == Globals.RESULT_TOKEN_INVALID) {
            Log.i("TAG_CALLBAK", "RESULT_TOKEN_INVALID");

        }else if(result.Result == Globals.RESULT_ERROR) {
            Log.i("TAG_CALLBAK", "RESULT_ERROR");
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
