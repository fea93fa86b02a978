/*
 * Declares the callback shapes used by the API layer. ResponseCallback wraps a raw Response into
 * an ApiResponse, and ResultCallback.onResult forwards to onResultWithData with an empty Bundle.
 */
package com.gardatro.sdk;

import android.os.Bundle;

import com.gardatro.sdk.model.ApiResponse;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.Response;

public class SdkCallbacks {

    public static abstract class ResponseCallback {
        public abstract void onResponse(ApiResponse response);
        /**
         * Overload for raw responses, so subclasses implement only the ApiResponse version.
         */
        public void onResponse(Response response) {
            onResponse(new ApiResponse(response));
        }
    }

    public static abstract class ResultCallback {
        public abstract void onResultWithData(ApiResult result, Bundle data);

        /**
         * Final, so every result goes through onResultWithData.
         */
        public final void onResult(ApiResult result) {
            onResultWithData(result, new Bundle());
        }
    }
}
