/*
 * Carries a list of address countries plus a tag; it extends BaseResp rather than BaseRespDto, so
 * the constructor writes the inherited tag field directly and getTag returns that field.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.magento.dto.AddressCountry;

import java.util.ArrayList;

public class CountriesResp extends BaseResp
{
    private static final long serialVersionUID = -6077391001785031361L;
    private final ArrayList<AddressCountry> countries;

    public CountriesResp(ArrayList<AddressCountry> countries, String tag)
    {
        this.countries = countries;
        this.tag = tag;
    }

    public ArrayList<AddressCountry> getCountries()
    {
        return countries;
    }

    @Override
    public String getTag()
    {
        return tag;
    }

    @Override
    public String toString()
    {
        return "CountriesResp{" +
                "countries=" + countries +
                '}';
    }
}
