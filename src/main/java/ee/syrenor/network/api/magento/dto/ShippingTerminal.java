/*
 * Terminal entry tied to a city, usable both as a NamedObject with id and name and as a
 * FilterableDto for text filtering.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.network.api.base.inter.FilterableDto;
import ee.syrenor.network.api.base.inter.NamedObject;

public class ShippingTerminal extends NamedObject implements FilterableDto {
    private static final long serialVersionUID = -459369112546722273L;

    private String id;
    private String cityId;
    private String name;

    /**
     * Leaves all three fields null; the three-argument form sets them directly.
     */
    public ShippingTerminal() {
    }

    public ShippingTerminal(String id, String cityId, String name) {
        this.id = id;
        this.cityId = cityId;
        this.name = name;
    }

    public String getCityId() {
        return cityId;
    }

    @Override public String getId() {
        return id;
    }

    @Override public String getName() {
        return name;
    }

    /**
     * The value offered for text filtering is cityId rather than the name, so a text filter
     * compares against the terminal's city id.
     */
    @Override public String getValueForTextFilter() {
        return cityId;
    }

    @Override public String toString() {
        return "ShippingTerminal{" +
                "id='" + id + '\'' +
                ", cityId='" + cityId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
