/*
 * Validation outcome for a user profile: a validity flag, the validated model and its model
 * errors. Fields have getters only and nothing here assigns them, so a new instance reports
 * invalid with a null model and null errors.
 */
package ee.syrenor.dto;

import ee.syrenor.network.api.magento.dto.ModelValidationResult;
import ee.syrenor.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileValidationResult implements Serializable
{
    private static final long serialVersionUID = 6403988125084468782L;
    private boolean IsValid;
    private UserProfile Model;
    private ArrayList<ModelValidationResult> ModelErrors;

    public UserProfile getModel()
    {
        return Model;
    }

    public ArrayList<ModelValidationResult> getModelErrors()
    {
        return ModelErrors;
    }

    public boolean isValid()
    {
        return IsValid;
    }

    /**
     * The error list goes through AppUtil.sizeAsString rather than being appended directly.
     */
    @Override
    public String toString()
    {
        return "ProfileValidationResult{" +
                "IsValid=" + IsValid +
                ", Model=" + Model +
                ", ModelErrors=" + AppUtil.sizeAsString(ModelErrors) +
                '}';
    }
}
