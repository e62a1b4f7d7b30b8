/*
 * Minimal PictureData built from one URL: getPictureUrl and getSmallPictureUrl both return that
 * same string, so a request for the small variant yields the full URL, and a no-arg instance
 * returns null for both.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.loyalty.BaseDto;
import ee.syrenor.network.api.magento.dto.PictureData;

public class Image extends BaseDto implements PictureData
{
    private static final long serialVersionUID = -9093978036977206693L;
    private String pictureUrl;

    public Image()
    {
    }

    public Image(String pictureUrl)
    {
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String getPictureUrl()
    {
        return pictureUrl;
    }

    @Override
    public String getSmallPictureUrl()
    {
        return pictureUrl;
    }

    @Override
    public String toString()
    {
        return "Image{" +
                "pictureUrl='" + pictureUrl + '\'' +
                '}';
    }
}
