/*
 * Extends MainModelAccess with a dimension resource id for the maximum width of form fields, and
 * with non-null accessors for the date, number and UI helper gateways.
 */
package ee.syrenor.network.api.base.inter;

import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;

import ee.syrenor.ui.contract.DateConverter;
import ee.syrenor.ui.contract.MainModelAccess;

public interface BaseAPIModelAccess extends MainModelAccess {

    @DimenRes
    int getDimenFormFieldMaxWidth();


    @NonNull
    DateConverter getTimeUtilGateway();

    @NonNull
    NumberUtilGateway getNumberUtilGateway();

    @NonNull
    UIUtilGateway getUIUtilGateway();

}
