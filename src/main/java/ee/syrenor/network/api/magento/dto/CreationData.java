/*
 * Decodes a Magento creation response, exposing the success message and treating the response as
 * valid only when BaseMagentoResp reports no error. The static getModelErrors turns a MagentoError
 * with code 1, 100 or 101 into a validation result on a field the caller chooses for that code.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.MagentoError;

import java.util.ArrayList;

public class CreationData extends BaseMagentoResp {

    private static final long serialVersionUID = -3448314552843099689L;

    private MagentoSuccess success;

    /**
     * Returns at most one result, and an empty list for a null error or any other code. For
     * example, code "100" with fieldForCode100 "email" gives one result on "email" that carries
     * the error's message.
     */
    public static ArrayList<ModelValidationResult> getModelErrors(String fieldForCode1, String fieldForCode100,
                                                                  String fieldForCode101, MagentoError error) {
        ArrayList<ModelValidationResult> list = new ArrayList<>();
        if (error != null && TextUtils.equals(error.getCode(), "1")) {
            list.add(new ModelValidationResult(fieldForCode1, error.getMessage(), 2));
        } else if (error != null && TextUtils.equals(error.getCode(), "100")) {
            list.add(new ModelValidationResult(fieldForCode100, error.getMessage(), 2));
        } else if (error != null && TextUtils.equals(error.getCode(), "101")) {
            list.add(new ModelValidationResult(fieldForCode101, error.getMessage(), 2));
        } // Other error codes give an empty list.
        return list;
    }

    /**
     * Null when the success block is absent.
     */
    public String getMessage() {
        return success == null ? null : success.getMessage();
    }

    /**
     * @return true if we have no error, else false.
     */
    public boolean isValid() {
        // isMagentoError checks both error and authenticationError, so an authentication failure
        // also makes the response invalid.
        return !isMagentoError();
    }

    @Override
    public String toString() {
        // Prints only error; the success message and the authentication fields are left out.
        return "CreationData{" +
                "error=" + error +
                '}';
    }
}
