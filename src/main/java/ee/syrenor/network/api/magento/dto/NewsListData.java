package ee.syrenor.network.api.magento.dto;

import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

/**
 * News list response; the items sit in success.message.
 */
public class NewsListData extends BaseMagentoResp
{

	//region > serialVersionUID
	private static final long serialVersionUID = -4734395665960172459L;
	//endregion


	//region > success
	private NewsListDataSuccess success;
	//endregion


	//region > getItems
	/**
	 * Returns a list of news. Or <code>null</code> if there were none.
	 *
	 * @return list of news or null
	 */
	public ArrayList<News> getItems()
	{
		// A missing success block yields null rather than an empty list.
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
		// Logs only the item count, not the news content.
		return "MainCategoriesListData{" +
						   "success=" + BaseUtil.logArrayListSize((success == null) ? null : success.message) +
						   '}';
	}
	//endregion


	//region > NewsListDataSuccess
	/**
	 * Server response data. In response <code>message</code> there can be a
	 * list of news items.
	 */
	public static class NewsListDataSuccess
	{
		/**
		 * News items; they may be null even when success is present.
		 */
		public ArrayList<News> message;

		public String code;
	}
	//endregion
}
