/*
 * Validates a payment request against the shared SessionConfig singleton in a fixed series of
 * checks, then launches PayMethodActivity with the accepted payment info. checkAndInit resets the
 * session and stores the caller's context in ContextHolder. On most failures it shows an alert,
 * logs, and returns false; some checks instead record their outcome in session flags. If the
 * session has no id, it collects device details and signs them with the order id and channel to
 * produce one. startPayActivity depends on the context and payInfo that a successful checkAndInit
 * leaves behind, so it must be called afterwards.
 */
package com.bramelio.plugin.launcher;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bramelio.plugin.base.BasePayPresenter;
import com.bramelio.plugin.constant.ContextHolder;
import com.bramelio.plugin.constant.funcode.PayChannel;
import com.bramelio.plugin.constant.status.ErrorCode;
import com.bramelio.plugin.config.SessionConfig;
import com.bramelio.plugin.core.loader.DynamicLoader;
import com.bramelio.plugin.service.DefaultRequest;
import com.bramelio.plugin.service.model.PayInfo;
import com.bramelio.plugin.support.message.DataSigner;
import com.bramelio.plugin.device.collector.InfoCollector;
import com.bramelio.plugin.device.info.DeviceInfo;
import com.bramelio.plugin.device.platform.Platform;
import com.bramelio.plugin.device.utils.DeviceUtils;
import com.bramelio.plugin.env.check.EnvChecker;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.log.Logger;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.bramelio.plugin.utils.AlertBuilder;
import com.bramelio.plugin.utils.PayInfoParser;
import com.bramelio.plugin.utils.StringUtils;

/**
 * 功能：<b>支付启动器，负责校验参数并调起插件 <br/>
 * </b>
 */
public final class PayLauncher extends BasePayPresenter {
    /**
     * 
     * 方法名:startPayActivity <br>
     * 功能描述：启动支付methodActivity方法<br>
     * 
     */
    public final void startPayActivity() {
        // ContextHolder.context is only assigned in checkAndInit, so calling this first would
        // start from whatever context was held before.
        Intent payIntent = new Intent(ContextHolder.context, PayMethodActivity.class);
        Bundle extraData = new Bundle();
        // The PayInfo goes in as a Serializable extra under the key PRE_SIGN_STR, and the
        // receiving activity must read it with the same key.
        extraData.putSerializable("PRE_SIGN_STR", this.payInfo);
        payIntent.putExtras(extraData);
        ContextHolder.context.startActivity(payIntent);
    }


    /**
     * Payment results are ignored by this presenter.
     */
    @Override
    public final void onPayResult(PayResult payResult) {
        // 空实现
    }

    /**
     * 执行插件校验方法
     * @param context 调用方上下文
     * @param data 支付请求串或支付信息对象
     * @return 校验是否通过
     */
    public final boolean checkAndInit(Context context, Object data) {
        // Only the permission check uses this instance; the other environment checks below are
        // static EnvChecker calls.
        EnvChecker envChecker = EnvChecker.getInstance();

        final SessionConfig session = SessionConfig.getInstance();
        // Resetting comes before every flag read below, so the flags that are checked and set
        // describe the session as it stands after this reset.
        session.reset();
        // 初始化上下文
        ContextHolder.context = context;
        // 1.判断回调函数是否为空
        if (!session.isHasCallback()) {
            Log.e("bramelio", "未进行插件初始化");
            return false;
        }
        Logger.info("已完成插件初始化方法");


        // 2.判断是否为主线程调用
        if (!session.isPayDone()) {
            // This check runs only while isPayDone is false. The thread name is compared to "main"
            // ignoring case, and a pass sets isPayDone to true.
            final boolean isUI = Thread.currentThread().getName().equalsIgnoreCase("main");
            if (!isUI) {
                new AlertBuilder(ContextHolder.context).setMessage("请传入请在主线程调用插件").setType(1).build().show();
                Logger.error("主线程调用验证失败");
                session.setPayDone(false);
                return false;
            } else {
                Logger.info("主线程调用验证成功");
                session.setPayDone(true);
            }
        }

        // 3.检测权限校验成功与否
        if (!session.isCancelable()) {
            boolean isSuccess = envChecker.hasRequiredPermissions(context);
            if (!isSuccess) {
                new AlertBuilder(ContextHolder.context).setMessage("请传入请在AndroidManifest中添加所需权限").setType(1).build()
                        .show();
                Logger.error("权限验证校验失败");
                session.setCancelable(false);
                return false;
            }
            Logger.info("权限验证校验成功");
            session.setCancelable(true);
        }

        // 4.请求的参数有效性校验
        if (session.isLoading() && !session.isFinishOnBack()) {
            new AlertBuilder(ContextHolder.context).setMessage("请传入必传参数后重试").setType(1).build().show();
            Logger.error("必填参数验证失败");
            return false;
        }
        Logger.info("必填参数验证成功");

        // 5.支付启动器支付信息组织及校验
        if (data instanceof String) {
            this.payInfo = PayInfoParser.parse((String) data);
            if (payInfo == null || StringUtils.isEmpty(payInfo.orderAmount)) {
                new AlertBuilder(ContextHolder.context).setMessage("支付信息解析失败").setType(1).build().show();
                Logger.error("请求串转换失败");
                return false;
            } else {
                Logger.info("请求串转换成功");
            }
        }

        if (data instanceof PayInfo) {
            payInfo = (PayInfo) data;
        }

        // The ten fields are required only when isLoading is false. Because &= does not
        // short-circuit, every field is tested; for example, if only notifyUrl is empty, the flag
        // turns false at that step and stays false.
        if (!session.isLoading()) {
            boolean hasRequiredFields = !StringUtils.isEmpty(payInfo.mhtOrderId);
            hasRequiredFields &= !StringUtils.isEmpty(payInfo.appId);
            hasRequiredFields &= !StringUtils.isEmpty(payInfo.orderName);
            hasRequiredFields &= !StringUtils.isEmpty(payInfo.orderType);
            hasRequiredFields &= !StringUtils.isEmpty(payInfo.currencyType);
            hasRequiredFields &= !StringUtils.isEmpty(payInfo.orderAmount);
            hasRequiredFields &= !StringUtils.isEmpty(payInfo.orderDetail);
            hasRequiredFields &= !StringUtils.isEmpty(payInfo.orderStartTime);
            hasRequiredFields &= !StringUtils.isEmpty(payInfo.notifyUrl);
            hasRequiredFields &= !StringUtils.isEmpty(payInfo.charset);

            if (!hasRequiredFields) {
                new AlertBuilder(ContextHolder.context).setMessage("请传入必传参数后重试").setType(1).build().show();
                return false;
            }
        }
        // The info is stored before the channel and client checks and stored again once they all
        // pass.
        session.setPayInfo(payInfo);


        // 微信渠道查询微信客户端的启动入口
        String prePayType = payInfo.payChannelType;
        if (PayChannel.WECHAT_PLUGIN_PAY.getCode().equals(prePayType)) {
            PackageManager pm = context.getPackageManager();
            Intent wechatLaunchIntent = pm.getLaunchIntentForPackage("com.tencent.mm");
        }

        // 6.是否需要重新产生sign
        if (session.getSessionId() == null) {
            String mhtOrderId = payInfo.mhtOrderId;
            String payChannelType = payInfo.payChannelType;
            InfoCollector infoCollector = new InfoCollector();
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setPlatform(Platform.ANDROID);

      // 未授予读取手机状态权限时，6.0以上系统申请该权限
      if (context.checkCallingOrSelfPermission(permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        if (Build.VERSION.SDK_INT > 22) {
          deviceInfo.setImei(DeviceUtils.getUniqueId(context));
          ((Activity) context).requestPermissions(new String[] {permission.READ_PHONE_STATE}, 123);
      } else {
          deviceInfo.setImei(DeviceUtils.getImei(context));
      }
        } else {
            deviceInfo.setImei(DeviceUtils.getImei(context));
      }
      deviceInfo.setUniqueId(DeviceUtils.getUniqueId(context));



            // The manufacturer and model are joined with '|', giving for example "Maker|Model".
            deviceInfo.setModel(Build.MANUFACTURER + '|' + Build.MODEL);
            deviceInfo.setOsVersion(Build.VERSION.RELEASE);
            deviceInfo.setMacAddress(DeviceUtils.getMacAddress(context));
            deviceInfo.setNetworkType(DeviceUtils.getNetworkType(context));
            deviceInfo.setOperator(DeviceUtils.getOperator(context));
            deviceInfo.setRootStatus(DeviceUtils.getRootStatus(context));
            deviceInfo.setTimestamp(DeviceUtils.getTimestamp());
            deviceInfo.setIpAddress(DeviceUtils.getIpAddress(context));
            deviceInfo.setScreenResolution(DeviceUtils.getScreenResolution(context));
            deviceInfo.setAppVersion(DeviceUtils.getAppVersion(context));
            deviceInfo.setAppName(DeviceUtils.getAppName(context));
            deviceInfo.setLocation(DeviceUtils.getLocation(context));
            String sign = DataSigner.sign(mhtOrderId, payChannelType, deviceInfo);

            session.setSessionId(sign);

        }



        // 适配本地渠道子包
        if (!EnvChecker.checkPayChannels(payInfo.payChannelType)) {
            new AlertBuilder(ContextHolder.context).setMessage("未添加该支付渠道子包").setType(1).build().show();
            DefaultRequest.getInstance().reportError(ErrorCode.PE012.name(), ErrorCode.PE012.getDesc());
            Logger.error("未添加" + payInfo.payChannelType + "渠道子包");
            return false;
        }

        // 7.渠道类型校验
        // At least one of the view subpackage or a channel code is required, otherwise PE013 is
        // reported.
        if (!EnvChecker.checkPluginUi() && StringUtils.isEmpty(payInfo.payChannelType)) {
            new AlertBuilder(ContextHolder.context).setMessage("请添加视图控件子包/或传入非空支付渠道标识").setType(1).build().show();
            DefaultRequest.getInstance().reportError(ErrorCode.PE013.name(), ErrorCode.PE013.getDesc());
            return false;
        }

        // 8.微信客户端检测
        if (!EnvChecker.hasWechatClient(ContextHolder.context) && session.isCheckNetwork()) {
            // 微信Wap支付渠道但未安装微信客户端
            if (PayChannel.WECHAT_WAP_PAY.getCode().equals(payInfo.payChannelType)) {
                DefaultRequest.getInstance().reportError(ErrorCode.PE007.name(), ErrorCode.PE007.getDesc());
                Logger.error("微信客户端未安装");
                session.setHideTitle(false);
                return false;
            }
            // 微信插件支付渠道但未安装微信客户端
            if (PayChannel.WECHAT_PLUGIN_PAY.getCode().equals(payInfo.payChannelType)) {
                DefaultRequest.getInstance().reportError(ErrorCode.PE007.name(), ErrorCode.PE007.getDesc());
                Logger.error("微信客户端未安装");
                session.setHideTitle(false);
                return false;
            }
            if (StringUtils.isEmpty(payInfo.payChannelType)) {
                session.setHideTitle(false);
            }
        } else {
            Logger.error("微信客户端已安装");
            session.setHideTitle(true);
        }

        // closeOnResult is set to true for every request that reaches this point.
        session.setCloseOnResult(true);

        // 9.若接入方传入支付渠道为QQ支付但未安装QQ客户端
        if (!EnvChecker.hasQqClient(context) && session.isCheckNetwork()) {
            if (PayChannel.QQ_PAY.getCode().equals(payInfo.payChannelType)) {
                // 如果QQ钱包插件未安装则提示
                new AlertBuilder(ContextHolder.context).setMessage("QQ客户端未安装").setType(1).build().show();
                DefaultRequest.getInstance().reportError(ErrorCode.PE007.name(), ErrorCode.PE007.getDesc());
                session.setNoRetry(false);
                return false;
            }
            if (StringUtils.isEmpty(payInfo.payChannelType)) {
                session.setNoRetry(false);
            }
        } else {
            session.setNoRetry(true);
        }

        // 10.竖屏显示
        session.setPortrait(true);

        // 11.支付结果是否需要回调
        session.setCallbackEnabled(true);

        // 12.加载动态库文件
        if (!session.isNotify()) {
            DynamicLoader dynamicLoader = DynamicLoader.getInstance();
            if (!dynamicLoader.loadLibraries()) {
                new AlertBuilder(ContextHolder.context).setMessage("加载动态库失败").setType(1).build().show();
                session.setNotify(false);
                return false;
            }
        }
        session.setNotify(true);

        Logger.info("校验通过");
        Logger.printPayInfo(payInfo);
        // The session ends up holding the same PayInfo that startPayActivity later sends to
        // PayMethodActivity.
        session.setPayInfo(payInfo);

        return true;
    }

}
