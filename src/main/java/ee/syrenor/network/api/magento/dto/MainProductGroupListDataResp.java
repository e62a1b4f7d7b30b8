package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;

import java.util.ArrayList;

/**
 * Result for the main product group screen: categories, ads and any error text.
 */
public class MainProductGroupListDataResp extends BaseRespDto 
{

	//region > serialVersionUID
	private static final long serialVersionUID = 7918664078084691538L;
	//endregion


	//region > fields
	private final ArrayList<AdBanner> ads;
	/**
	 * The only field that is not final.
	 */
	private ArrayList<ProductGroup> mainCategories;
	//endregion


	//region > constructor
	public MainProductGroupListDataResp(ArrayList<ProductGroup> mainCategories, ArrayList<AdBanner> ads, String errorMsg)
	{
		super(errorMsg);
		this.mainCategories = mainCategories;
		this.ads = ads;
	}
	//endregion > constructor


	//region > getAds
	public ArrayList<AdBanner> getAds()
	{
		return ads;
	}
	//endregion > getAds


	//region > getProductGroup
	public ArrayList<ProductGroup> getProductGroup()
	{
		return mainCategories;
	}
	//endregion > getProductGroup


	//region > toString
    @Override
	public String toString()
    {
        // Prints only the categories; ads and the error text are left out.
        return "MainProductListDataResp{" +
			 "mainCategories=" + mainCategories +
			"}";
    }
    //endregion > toString

}
