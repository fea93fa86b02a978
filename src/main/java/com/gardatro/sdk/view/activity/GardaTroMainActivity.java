/*
 * Carrier screen that shows one SDK fragment at a time in the "ly_main_view" container, chosen by
 * the intent's "action" extra. Action 1 shows the agreement, 2 the cid account screen, and 3 a
 * runtime permission request; any other value, including a missing extra (-1), shows the user
 * center. Action 3 shows no fragment: the permission result starts GardaTroGameSDK data init and
 * closes the screen. While the account fragment is current, back presses are swallowed.
 */
package com.gardatro.sdk.view.activity;

import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.fragment.CidAccountFragment;
import com.gardatro.sdk.view.fragment.UserAgreementFragment;
import com.gardatro.sdk.view.fragment.UserCenterFragment;

/**
 * @功能：SDK的载体Activity
 *
 */
public class GardaTroMainActivity extends GardaTroBaseActivity {

    /**
     * 当前显示的界面
     */
    private Fragment currentFragment;

    /**
     * 开发者回调函数
     */
    public static IGardaTroCallBack callBack;

    public static String defaultTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(GardaTroMainActivity.this, "ly_activity_main_layout"));
        // Forces the container transparent whatever the layout resource sets.
        findViewById(ResourceUtil.getId(GardaTroMainActivity.this,"ly_main_view")).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        int action = getIntent().getIntExtra("action", -1);
        if (action == 1) {
            showAgreementFragment();
        } else if (action == 2) {
            showCidAccountFragment();
        } else if (action == 3) {
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            if (permissions != null && permissions.length != 0) {
                // Request code 100 is the one onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, permissions, 100);
            } else {
                // Action 3 with a null or empty "permissions" array crashes the screen instead of
                // closing it.
                throw new RuntimeException("缺少需要动态申请的权限");
            }
        } else {
            showHomeFragment();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Runs whatever grantResults holds, so denied permissions still lead to init and
            // closing.
            GardaTroGameSDK.getInstance().initData();
            finish();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * 显示默认主界面
     */
    private void showHomeFragment() {
        currentFragment = new UserCenterFragment();
        // commitAllowingStateLoss does not throw if state was already saved, but the change can
        // then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(ResourceUtil.getId(GardaTroMainActivity.this,"ly_main_view"), currentFragment).commitAllowingStateLoss();
    }

    private void showAgreementFragment() {
        currentFragment = new UserAgreementFragment();
        getSupportFragmentManager().beginTransaction().replace(ResourceUtil.getId(GardaTroMainActivity.this,"ly_main_view"), currentFragment).commitAllowingStateLoss();
    }

    private void showCidAccountFragment() {
        currentFragment = new CidAccountFragment();
        // The fragment receives all of the intent's extras as its arguments.
        currentFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(ResourceUtil.getId(GardaTroMainActivity.this,"ly_main_view"), currentFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // currentFragment is set only by the three show methods, so this reflects the fragment
        // chosen at creation.
        if(currentFragment instanceof CidAccountFragment){
            return;
        }
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Only delegates; the base class updates the open-screen count.
        super.onDestroy();
    }
}
