package ee.syrenor.network.api.magento.dto;

import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

/**
 * Main category response; the product groups sit in success.message.
 */
public class MainCategoriesListData extends BaseMagentoResp
{
	
	//region > serialVersionUID
	private static final long serialVersionUID = 7292802821048762982L;
	//endregion
	
	
	//region > success
	private MainProductsDataSuccess success;
	//endregion
	
	
	//region > getItems
	/**
	 * Returns a list of main product categories. Or <code>null</code> if there were none.
	 * @return list of main product groups or null
	 */
	public ArrayList<ProductGroup> getItems()
	{
		// A missing success block yields null, never an empty list.
		if (success == null)
		{
			return null;
		}
		return success.message;
	}
	//endregion
	

	//region > toString()
    @Override
    public String toString()
    {
        // Logs only the list size through BaseUtil, with no null dereference when success is
        // missing.
        return "MainCategoriesListData{" +
					 "success=" + BaseUtil.logArrayListSize((success == null) ? null : success.message) +
					 '}';
    }
    //endregion


    //region > MainProductsDataSuccess
	/**
	 * Server response data. In response <code>message</code> there can be a 
	 * list of products and categories connected to each main category.
	 */
	public static class MainProductsDataSuccess 
	{
		/**
		 * Main categories, each with its products; it may be null.
		 */
		public ArrayList<ProductGroup> message;
		
		public String code;
	}
	//endregion
}
