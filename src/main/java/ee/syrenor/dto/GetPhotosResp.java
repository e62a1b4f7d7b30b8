/*
 * Response wrapper holding a list of Photo objects with the tag passed to BaseRespDto; the
 * constructor takes the tag first, unlike several sibling responses.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.BaseRespDto;

import java.util.ArrayList;

public class GetPhotosResp extends BaseRespDto
{
    private static final long serialVersionUID = -7492889850167185759L;
    private final ArrayList<Photo> photos;

    public GetPhotosResp(String tag, ArrayList<Photo> photos)
    {
        super(tag);
        this.photos = photos;
    }

    public ArrayList<Photo> getPhotos()
    {
        return photos;
    }

    @Override
    public String toString()
    {
        return "GetPhotosResp{" +
                "photos=" + photos +
                '}';
    }
}
