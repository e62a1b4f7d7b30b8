/*
 * Request body asking for one main category and a cap on how many items to return, sent as
 * identificator and max.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class MainCategoryIdInput extends BaseDto
{
	
	//region > serialVersionUID
	private static final long serialVersionUID = -3513006072982391467L;
	//endregion
	
	
	//region > fields
	@SerializedName("identificator")
	private String mainCategoryId;

	/**
	 * The constructor always replaces this default of "2" with whatever maxItems it gets, null
	 * included.
	 */
	@SerializedName("max")
	private String maxItems = "2";
	//endregion
	
	
	//region > constructor
	public MainCategoryIdInput(String mainCategoryId, String maxItems)
	{
		this.mainCategoryId = mainCategoryId;
		this.maxItems = maxItems;
	}
	//endregion > constructor
	
	
	//region > toString
    @Override
	public String toString()
    {
        return "MainCategoryIdInput{" +
			 "categoryId='" + mainCategoryId + "'" +
			 ", maxItems='" + maxItems + "'" +
			 "}";
    }
    //endregion
}
