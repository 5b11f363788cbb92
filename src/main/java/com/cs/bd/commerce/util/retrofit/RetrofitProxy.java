package com.cs.bd.commerce.util.retrofit;

import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapts Retrofit's Callback to ResultCallback, so every outcome reaches the listener with an
 * HttpErrorCode.
 */
public class RetrofitProxy {
    public interface ResultCallback<T> {
        void onSuccess(Call<T> call, Response<T> response);
        public void onFailure(Call<T> call, Response<T> response, Throwable t, HttpErrorCode httpErrorCode);
    }

    public enum HttpErrorCode {
        NetFail, RemoteError, ParseFail, Canceled
    }

    public static class RetrofitCallback<T> implements Callback<T> {
        private ResultCallback<T> listener;

        public RetrofitCallback(ResultCallback<T> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            LogUtils.log("chttp", "RetrofitCallback#onResponse() url = " + call.request().url());
            // A null response, or one where response.isSuccessful() is false, becomes RemoteError with a
            // synthetic IOException. The response is passed on as-is and may be null.
            if (response != null && response.isSuccessful()) {
                listener.onSuccess(call, response);
            } else {
                listener.onFailure(call, response, new IOException("服务器错误"), HttpErrorCode.RemoteError);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            Log.w("chttp", "[RetrofitProxy#onFailure] ", t);
            // An IOException is reported as Canceled when call.isCanceled() holds, otherwise as NetFail.
            // Any other throwable counts as ParseFail. On this path response is always null.
            if (t instanceof IOException) {
                listener.onFailure(call, null, t, call.isCanceled() ? HttpErrorCode.Canceled : HttpErrorCode.NetFail);
            } else {
                listener.onFailure(call, null,  t, HttpErrorCode.ParseFail);
            }
        }
    }
}
