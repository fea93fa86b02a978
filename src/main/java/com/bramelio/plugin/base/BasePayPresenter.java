/*
 * Abstract base for payment presenters that exposes the current payment info as a public field.
 */
package com.bramelio.plugin.base;

import com.bramelio.plugin.service.model.PayInfo;
import com.bramelio.plugin.presenter.pay.PayPresenter;

/**
 * 支付Presenter基类，持有当前支付信息
 */
public abstract class BasePayPresenter implements PayPresenter {

    public PayInfo payInfo;
    
}
