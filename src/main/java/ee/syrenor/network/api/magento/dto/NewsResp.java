package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;

/**
 * Wraps the parsed news list together with any error text for the caller.
 */
public class NewsResp extends BaseRespDto
{

	//region > serialVersionUID
	private static final long serialVersionUID = -8959760661919006495L;
	//endregion


	//region > newsListData
	private NewsListData newsListData;
	//endregion > newsListData


	//region > constructor
	public NewsResp(NewsListData newsListData, String errorMsg)
	{
		super(errorMsg);
		// May be null when the request failed; check getErrorMsg first.
		this.newsListData = newsListData;
	}
	//endregion > constructor


	//region > getNewsListData
	public NewsListData getNewsListData()
	{
		return newsListData;
	}
	//endregion > getNewsListData


	//region > toString
    @Override
	public String toString()
    {
        return "NewsResp{" +
			 "newsListData=" + newsListData +
			"}";
    }
    //endregion > toString

}
