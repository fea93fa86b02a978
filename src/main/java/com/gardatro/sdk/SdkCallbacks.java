package com.gardatro.sdk;

import android.os.Bundle;

import com.gardatro.sdk.model.ApiResponse;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.model.Response;

public class SdkCallbacks {

    public static abstract class UserInfoCallback {
        public abstract void onUserInfoResult(ApiResponse response);
        public void onUserInfo(Response response) {
            onUserInfoResult(new ApiResponse(response));
        }
    }

    public static abstract class ResultCallback {
        public abstract void onResultWithData(ApiResult result, Bundle data);

        public final void onResult(ApiResult result) {
            onResultWithData(result, new Bundle());
        }
    }
}
