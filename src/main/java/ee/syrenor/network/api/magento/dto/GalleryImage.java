/*
 * Holds a product gallery as read from JSON: a typed list of image items under images and an
 * untyped values list. Gson fills both fields directly, and the setters let code replace either
 * list.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GalleryImage implements Serializable 
{

	//region > serialVersionUID
	private static final long serialVersionUID = -9132989051075628099L;
	//endregion
	
	    
    //region > images
    @SerializedName("images")
    private ArrayList<GalleryImageItem> images;
    //endregion
    
    
    //region > values
    @SerializedName("values")
    private ArrayList<Object> values;
    //endregion
    
    
    //region > getters
    public ArrayList<GalleryImageItem> getImages()
    {
    	return images;
    }
    
    /**
     * Elements are plain Object, so Gson turns JSON objects here into maps and numbers into
     * Double.
     */
    public ArrayList<Object> getValues()
    {
    	return values;
    }
    //endregion > getters
    
    
    //region > setters
    public void setImages(ArrayList<GalleryImageItem> images)
    {
    	// Stores the caller's list itself, so later edits to it show through getImages.
    	this.images = images;
    }
    
    public void setValues(ArrayList<Object> values)
    {
    	this.values = values;
    }
    //endregion > setters
}
