/*
 * Probes the host app at runtime. Class.forName lookups decide which optional payment SDKs and
 * in-house plugin activities are on the classpath, and the package manager reports installed
 * client apps and declared permissions. checkPayChannels and checkPluginUi also switch off
 * SessionConfig flags whenever a probe fails, so calling them changes global session settings as
 * well as returning a value. The permission check is an instance method on a singleton that
 * EnvCheckerHolder creates on first use; the other checks are static.
 */
package com.bramelio.plugin.env.check;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bramelio.plugin.constant.funcode.PayChannel;
import com.bramelio.plugin.log.Logger;
import com.bramelio.plugin.config.SessionConfig;
import com.bramelio.plugin.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EnvChecker
{
  /**
   * Every entry here must appear in the manifest for hasRequiredPermissions to return true.
   */
  private ArrayList requiredPermissions = new ArrayList();
  private ArrayList optionalPermissions = new ArrayList();

  /**
   * Seeds the three network-related permissions that hasRequiredPermissions checks.
   */
  public EnvChecker() {
    this.requiredPermissions.add("android.permission.INTERNET");
    this.requiredPermissions.add("android.permission.ACCESS_NETWORK_STATE");
    this.requiredPermissions.add("android.permission.ACCESS_WIFI_STATE");
  }

  /**
   * Returns the one instance built when EnvCheckerHolder is first initialized; the JVM initializes
   * that class once, even when the first calls are concurrent.
   */
  public static EnvChecker getInstance() {
    return EnvCheckerHolder.INSTANCE;
  }

  // 请求的支付渠道缺少对应SDK时返回false，渠道为空时返回true
  public static boolean checkPayChannels(String channels) {
    // The session flags are cleared as soon as an SDK is missing, whether or not its channel was
    // requested and even when channels is empty.
    SessionConfig sessionConfig = SessionConfig.getInstance();

    boolean wechatPluginRequested = false;
    boolean noChannels = StringUtils.isEmpty(channels);
    boolean wechatWapRequested = false;
    boolean unionPayRequested = false;
    boolean qqRequested = false;
    boolean baiduRequested = false;
    boolean alipayRequested = false;
    // Each block below runs only when its SDK is missing. It clears one session flag and records
    // whether StringUtils.contains matches that channel's code against channels. Example: with no
    // Alipay SDK and an Alipay code among the requested channels, alipayRequested becomes true and
    // the method returns false.
    if (!hasAlipaySdk()) {
      sessionConfig.setShowTip(false);
      String alipayCode = PayChannel.ALIPAY.getCode();
      alipayRequested = StringUtils.contains(alipayCode, channels);
    }
    if (!hasBaiduPaySdk()) {
      sessionConfig.setShowLoading(false);
      String baiduCode = PayChannel.BAIDU_PAY.getCode();
      baiduRequested = StringUtils.contains(baiduCode, channels);
    }
    if (!hasQqWapPlugin()) {
      sessionConfig.setShowResult(false);
      String qqCode = PayChannel.QQ_PAY.getCode();
      qqRequested = StringUtils.contains(qqCode, channels);
    }
    if (!hasUnionPaySdk()) {
      sessionConfig.setAllowRetry(false);
      String unionPayCode = PayChannel.UPMP.getCode();
      unionPayRequested = StringUtils.contains(unionPayCode, channels);
    }
    if (!hasWechatWapPlugin()) {
      sessionConfig.setShowProgress(false);
      String wechatWapCode = PayChannel.WECHAT_WAP_PAY.getCode();
      wechatWapRequested = StringUtils.contains(wechatWapCode, channels);
    }
    if (!hasWechatPgPlugin()) {
      sessionConfig.setEnableBack(false);
      String wechatPluginCode = PayChannel.WECHAT_PLUGIN_PAY.getCode();
      wechatPluginRequested = StringUtils.contains(wechatPluginCode, channels);
    }

    // A non-short-circuit OR of the six flags; any true means a requested channel lacks its SDK.
    boolean missingRequested = alipayRequested | baiduRequested | qqRequested | unionPayRequested | wechatWapRequested | wechatPluginRequested;
	// An empty channel list returns true regardless of missing SDKs, but the flags above have
	// already been switched off by then.
	if (noChannels) {
		return true;
	} else {
		return !missingRequested;
	}
  }

  /**
   * When the plugin UI class is absent, sound is switched off in SessionConfig before false is
   * returned.
   */
  public static boolean checkPluginUi() {
    boolean flag = hasPluginUi();
    boolean result = false;
    if (!flag) {
      SessionConfig sessionConfig = SessionConfig.getInstance();
      sessionConfig.setEnableSound(false);
      result = false;
    } else {
      result = true;
    }
    
    return result;
  }

  /**
   * Compares every installed package name case-insensitively with the target name. Returns on the
   * first match, and returns false when the list is empty.
   */
  public static boolean hasWechatClient(Context context)
  {
    List packages = context.getPackageManager().getInstalledPackages(0);
    for (int i = 0; i < packages.size(); i++) {
      if (((PackageInfo)packages.get(i)).packageName.equalsIgnoreCase("com.tencent.mm")) {
        Logger.info("已安装微信客户端");
        return true;
      }
    }
    return false;
  }

  /**
   * Class.forName succeeds only if the named class is on the classpath, and it also runs that
   * class's static initializer on the first probe. Only ClassNotFoundException is caught, so
   * linkage or initializer errors propagate to the caller. The other has* probes below follow the
   * same pattern.
   */
  private static boolean hasAlipaySdk()
  {
    try {
      Class.forName("com.alipay.sdk.app.PayTask");
      return true;
    } catch (ClassNotFoundException e) {  }
    return false;
  }

  /**
   * Same scan as hasWechatClient, for a different package name.
   */
  public static boolean hasQqClient(Context context)
  {
    List packages = context.getPackageManager().getInstalledPackages(0);
    for (int i = 0; i < packages.size(); i++) {
      if (((PackageInfo)packages.get(i)).packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
        Logger.info("已安装QQ客户端");
        return true;
      }
    }
    return false;
  }

  private static boolean hasPluginUi()
  {
    try {
      Class.forName("com.bramelio.plugin.view.e.b.a");
      return true;
    } catch (ClassNotFoundException e) {  }
    return false;
  }

  private static boolean hasBaiduPaySdk()
  {
    try {
      Class.forName("com.baidu.paysdk.api.BaiduPay");
      return true;
    } catch (ClassNotFoundException e) {  }
    return false;
  }

  private static boolean hasQqWapPlugin()
  {
    try {
      Class.forName("com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity");
      return true;
    } catch (ClassNotFoundException e) {  }
    return false;
  }

  private static boolean hasUnionPaySdk()
  {
    try {
      Class.forName("com.unionpay.UPPayAssistEx");
      return true;
    } catch (ClassNotFoundException e) {  }
    return false;
  }

  private static boolean hasWechatWapPlugin()
  {
    try {
      Class.forName("com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity");
      return true;
    } catch (ClassNotFoundException e) {  }
    return false;
  }

  private static boolean hasWechatPgPlugin()
  {
    try {
      Class.forName("com.bramelio.plugin.inner_plugin.wechatpg.activity.WXPayActivity");
      return true;
    } catch (ClassNotFoundException e) {  }
    return false;
  }

  /**
   * Returns true only when every required permission appears in the app's requested permissions.
   * Any exception is logged and yields false. This includes a null requestedPermissions array,
   * which the package manager returns when the app declares none.
   */
  public final boolean hasRequiredPermissions(Context context)
  {
    try
    {
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
      String[] requestedPermissions = packageInfo.requestedPermissions;
      // Each required entry adds at most one, because of the break below, so a permission listed
      // twice in the manifest cannot inflate the count.
      int matched = 0;
      Iterator iterator = this.requiredPermissions.iterator();
      while (iterator.hasNext()) {
        String required = (String)iterator.next();
        int count = requestedPermissions.length;
        int index = 0;
        while (index < count) {
          String permission = requestedPermissions[index];
          if (permission.equalsIgnoreCase(required)) {
            matched++;
            break;
          }
          index++;
        }
      }
      // Example: a manifest with INTERNET and ACCESS_NETWORK_STATE but not ACCESS_WIFI_STATE gives
      // matched 2 against size 3, so the result is false.
      return matched == this.requiredPermissions.size();
    }
    catch (Exception e)
    {
      Logger.error(e.getMessage());
    }
    return false;
  }
}
