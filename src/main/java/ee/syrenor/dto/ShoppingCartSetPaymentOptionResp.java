/*
 * Carries the outcome of setting a shopping cart payment option: the cart's creation data, the
 * chosen payment option code, an extras bundle, and the tag passed on to BaseRespDto.
 */
package ee.syrenor.dto;

import android.os.Bundle;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.magento.dto.CreationData;

public class ShoppingCartSetPaymentOptionResp extends BaseRespDto {
	private static final long serialVersionUID = -3659448074175074995L;
	private final CreationData creationData;
	private final Bundle extras;
	private String paymentOptionCode;

	public ShoppingCartSetPaymentOptionResp(CreationData creationData, String paymentOptionCode, Bundle extras, String tag) {
		super(tag);
		this.creationData = creationData;
		this.paymentOptionCode = paymentOptionCode;
		this.extras = extras;
	}

	public Bundle getExtras() {
		return extras;
	}

	public String getPaymentOptionCode() {
		return paymentOptionCode;
	}

	@Override
	public String toString() {
		// Adds the parent's toString output after the closing brace.
		return "ShoppingCartSetPaymentOptionResp{" +
				"creationData=" + creationData +
				", extras=" + extras +
				", paymentOptionCode='" + paymentOptionCode + '\'' +
				"} " + super.toString();
	}
}
