/*
 * Receives each step's PayResult; PayMethodActivity implements it to chain the payment steps.
 */
package com.bramelio.plugin.presenter.pay;

import com.bramelio.plugin.core.task.result.PayResult;

public interface PayPresenter {
    void onPayResult(PayResult payResult);
}
