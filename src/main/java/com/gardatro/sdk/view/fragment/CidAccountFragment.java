/*
 * Shows the cid strings passed in the "cids" argument as a grid and logs in as a visitor with
 * whichever one is tapped. A tap opens a loading dialog and calls ApiManager.visitorLogin. Its
 * callback records the cid in GardaTroMainActivity.defaultTitle and forwards the ApiResult to a
 * main-looper handler. The handler dismisses the dialog, then either reports success to
 * LoginManager and finishes the activity, or shows the result message as a toast. The close button
 * instead starts LoginManager's auto login and finishes the activity.
 */
package com.gardatro.sdk.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.gardatro.sdk.SdkCallbacks;
import com.gardatro.sdk.adapter.CidListAdapter;
import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.api.ApiManager;
import com.gardatro.sdk.model.ApiResult;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.widget.dialog.LoadingDialog;
import com.gardatro.sdk.widget.ToastUtils;

import java.util.ArrayList;

/**
 * Cid选择fragment
 */
public class CidAccountFragment extends Fragment {
    private GridView cidList;
    private CidListAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Bound to the main looper so the dialog dismissal, toast and finish run on the UI thread
     * whichever thread the login callback uses.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // msg.obj is the ApiResult set by the click callback; msg.what is not checked.
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                LoginManager.getInstance().onLoginSuccess();
                getActivity().finish();
            } else {
                ToastUtils.show(getActivity(), result.getMessage());
            }
        }
    };
    /**
     * Only attached when the cid list is non-empty, so the adapter is always set when this runs.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final String cid = String.valueOf(adapter.getItem(position));
            // A new dialog is created per tap and replaces the field, which the handler later
            // dismisses.
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            ApiManager.getInstance().visitorLogin(getActivity(), cid, new SdkCallbacks.ResultCallback() {
                @Override
                public void onResultWithData(ApiResult result, Bundle data) {
                    // The cid is stored before the result is forwarded, for failed logins as well
                    // as successful ones.
                    GardaTroMainActivity.defaultTitle = cid;// 保存选中的 cid
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginManager.getInstance().autoLogin();
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ly_fragment_cid_account_layout"), container, false);
        view.findViewById(ResourceUtil.getId(getActivity(), "iv_close")).setOnClickListener(closeClickListener);
        cidList = view.findViewById(ResourceUtil.getId(getActivity(), "ly_cid_list"));
        // Requires arguments to be set; a null or empty "cids" list leaves the grid without an
        // adapter or click listener.
        ArrayList<String> cids = getArguments().getStringArrayList("cids");
        if (cids != null && cids.size() > 0) {
            // With exactly one cid the grid uses one column; larger lists keep the layout's column
            // count.
            if (cids.size() < 2) {
                cidList.setNumColumns(1);
            }
            adapter = new CidListAdapter(getActivity(), cids);
            cidList.setAdapter(adapter);
            cidList.setOnItemClickListener(itemClickListener);
        }
        return view;
    }
}
