/*
 * Wraps the GameInterface billing library behind BasePayment. initPayment must run first, with an
 * Activity context, and registers a login callback that only logs. startPay stores the order in a
 * field and passes its billingIndex to doBilling. PayCallback later reads that field and maps the
 * asynchronous result onto the base listener. Exit and more-games requests go straight to the
 * library, and the user's exit choice comes back through the given ExitListener.
 */
package com.payment.sdk;

import android.app.Activity;
import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

import com.payment.BasePayment;
import com.payment.OrderInfo;

public class CMGCPayment extends BasePayment {
	/**
	 * Holds the order from the latest startPay call, and PayCallback reports whatever is stored
	 * here when a result arrives. A second startPay before the first result returns therefore
	 * replaces the order that gets reported.
	 */
	private OrderInfo _orderInfo;

	public CMGCPayment(BasePayment.PaymentListener listener) {
		super(listener);
	}

	@Override
	public boolean initPayment(Context context) {
		super.initPayment(context);
		// The cast throws ClassCastException unless the context passed in is an Activity.
		GameInterface.initializeApp((Activity) context);
		GameInterface.setLoginListener(context, new GameInterface.ILoginCallback() {
			@Override
			public void onResult(int resultCode, String message, Object extra) {
				System.out.println("Login.Result=" + message);
				if (resultCode == 2) {
					System.out.println("用户显式登录成功");
				}
				if (resultCode == 22) {
					System.out.println("用户显式登录失败");
				}
				if (resultCode == 0) {
					System.out.println("用户取消登录，或无网络状态，未触发登录");
				}
			}
		});
		return true;
	}

	@Override
	public void startPay(Context context, OrderInfo orderInfo, Boolean music) {
		_orderInfo = orderInfo;
		PayCallback payCallback = new PayCallback();
		// A null order starts no billing, so none of the listener callbacks fire for it.
		if (orderInfo != null) {
			GameInterface.doBilling(context, true, true, orderInfo.billingIndex, null,
					payCallback);
		}
	}

	private class PayCallback implements GameInterface.IPayCallback {

		@Override
		public void onResult(int resultCode, String message, Object extra) {

			// Code 1 reports success and code 2 reports failure with error code -1. Every other
			// code, including unknown ones, is reported as a cancel.
			switch (resultCode) {
			case 1:
				mListener.onPaySuccess(_orderInfo);
				break;
			case 2:
				mListener.onPayFailed(_orderInfo, -1);
				break;
			default:
				mListener.onPayCancel(_orderInfo);
				break;
			}
		}

	}

	@Override
	public void onExit(final Context context, BasePayment.ExitListener listener) {
		GameInterface.exit(context, new GameExitCallbackImpl(listener));
	}

	private class GameExitCallbackImpl implements GameInterface.GameExitCallback {
		private BasePayment.ExitListener _listener;

		public GameExitCallbackImpl(BasePayment.ExitListener listener) {
			_listener = listener;
		}

		@Override
		public void onCancelExit() {
			_listener.onExitCancelled();
		}

		@Override
		public void onConfirmExit() {
			_listener.onExitConfirmed();
		}
	}

	@Override
	public void showMore(Context context) {
		GameInterface.viewMoreGames(context);
	}

	@Override
	public boolean isMusicEnabled() {
		return GameInterface.isMusicEnabled();
	}

}
