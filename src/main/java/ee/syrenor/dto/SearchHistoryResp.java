/*
 * Response wrapper holding a list of SearchHistory items with the tag passed to BaseRespDto;
 * getItems returns the stored list itself, which may be null.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.BaseRespDto;

import java.util.ArrayList;

public class SearchHistoryResp extends BaseRespDto
{
    private static final long serialVersionUID = -4276172352346204694L;
    private final ArrayList<SearchHistory> items;

    public SearchHistoryResp(ArrayList<SearchHistory> items, String tag)
    {
        super(tag);
        this.items = items;
    }

    public ArrayList<SearchHistory> getItems()
    {
        return items;
    }

    @Override
    public String toString()
    {
        return "SearchHistoryResp{" +
                "items=" + items +
                '}';
    }
}
