package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.service.DownloaderService;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Order state and status from the server; the status string decides paid, failed or pending. A paid
 * or free order also lists its e-books to download.
 */
public class Order implements Serializable
{

	//region > serialVersionUID
	private static final long serialVersionUID = 7527317547724827138L;
	//endregion

	
	//region > STATUS constants
	public static final String STATUS_FAILED = "order_failed";
	/**
	 * Status strings must match the server exactly, since the checks below compare them
	 * case-sensitively.
	 */
	public static final String STATUS_FREE = "free";
	public static final String STATUS_PAID = "order_paid";
	public static final String STATUS_PARTIALLY_PAID = "order_partially_paid";
    public static final String STATUS_PENDING = "pending";
	//endregion
	
	
	//region > fields
	private String state;
	private String status;
	@SerializedName("e_books")
	private ArrayList<DownloaderService.DownloadOrder> eBooks;
	//endregion
	
	
	//region > isOrderFailed
	public boolean isOrderFailed()
	{
		// A null status is never treated as failed.
		boolean result = TextUtils.equals(status, STATUS_FAILED);

		return result;
	}
	//endregion


	//region > getState
	public String getState()
	{
		return state;
	}
	//endregion


	//region > getStatus
	public String getStatus()
	{
		return status;
	}
	//endregion


	//region > getEBooks
	public ArrayList<DownloaderService.DownloadOrder> getEBooks()
	{
		return eBooks;
	}
	//endregion


	//region > isOrderPaid
	public boolean isOrderPaid()
	{
		// Partially paid and free both count as paid, so callers move on without asking for more
		// payment.
		boolean result = (TextUtils.equals(status, STATUS_PAID)
                        || TextUtils.equals(status, STATUS_PARTIALLY_PAID)
                        || TextUtils.equals(status, STATUS_FREE));

		return result;
	}
	//endregion

    //region > isOrderPending
    public boolean isOrderPending()
    {
        // Only the exact string pending counts; any unknown status is neither paid, failed nor
        // pending.
        boolean result = TextUtils.equals(status,STATUS_PENDING);

        return result;
    }
    //endregion


	//region > toString
	@Override
	public String toString()
	{
        return "Order{" +
                "state='" + state + "'" +
                ", status='" + status + "'" +
                "}";
	}
	//endregion
}
