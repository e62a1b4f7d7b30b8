/*
 * Records the selection for one shipping option: which option, whether it is checked, and
 * optionally a chosen region and terminal. Every field has a setter, so the same object can be
 * updated as the selection changes.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class ShippingOptionState extends BaseDto {
    private static final long serialVersionUID = -1016755309493145660L;

    private String shippingOptionId;
    private boolean isChecked;

    private String regionId;
    private String terminalId;

    /**
     * Leaves every id null and isChecked false; the two-argument form sets only option id and
     * checked state, leaving region and terminal to the setters.
     */
    public ShippingOptionState() {
    }

    public ShippingOptionState(String shippingOptionId, boolean isChecked) {
        this.shippingOptionId = shippingOptionId;
        this.isChecked = isChecked;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getShippingOptionId() {
        return shippingOptionId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setShippingOptionId(String shippingOptionId) {
        this.shippingOptionId = shippingOptionId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * isChecked is left out of the printed form.
     */
    @Override public String toString() {
        return "ShippingOptionState{" +
                "shippingOptionId='" + shippingOptionId + '\'' +
                ", regionId='" + regionId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                '}';
    }
}
