/*
 * Carries the result of a saved-card request: an error message handed to the base response, the
 * list of stored card tokens and one chosen card. The two card fields are final and set once in
 * the constructor.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;

import java.util.ArrayList;

public class EveryPayTokenDataResp extends BaseRespDto
{
	private static final long serialVersionUID = 5121016118821113986L;
	
	//region > fields
    private final ArrayList<EveryPayToken> cards;
    private final EveryPayToken targetCard;
	//endregion > fields
	
	
	//region > constructor
	public EveryPayTokenDataResp(String errorMsg, EveryPayToken targetCard, ArrayList<EveryPayToken> cards)
	{
		super(errorMsg);
		this.targetCard = targetCard;
		this.cards = cards;
	}
	//endregion > constructor
	

    //region > toString
    @Override
	public String toString()
    {
        return "EveryPayTokenDataResp{" +
			     "targetCard=" + targetCard +
			     ", cards=" + cards +
			   "} " + super.toString();
    }
    //endregion > toString
    
    
    //region > getters
    public ArrayList<EveryPayToken> getCards() {
        // Returns the list itself, not a copy, so a caller's changes show up in this response.
        return cards;
    }
    
    
    public EveryPayToken getTargetCard()
    {
    	return targetCard;
    }
    //endregion > getters

    
}
