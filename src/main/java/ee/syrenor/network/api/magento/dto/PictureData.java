package ee.syrenor.network.api.magento.dto;

import java.io.Serializable;

/**
 * Gives a common way to read picture URLs from different DTOs; a null URL means there is no
 * picture.
 */
public interface PictureData extends Serializable
{


	/**
	 * Returns picture URL or some other identifier that allows to download the actual picture
	 * from some sort of resources located outside the mobile device (local storage).
	 *
	 * NB! Never handle null pictureUrl as a valid but a signalling, that there is no picture available.
	 * Check the original DTO and see which picture URL or picture proper is selected to be returned.
	 *
	 * @return picture URL or some other identifier that allows to download the actual picture
	 */
	String getPictureUrl();


	/**
	 * Small picture URL or some other identifier that allows to download the actual picture
	 * from some sort of resources located outside the mobile device (local storage).
	 *
	 * NB! Never handle null pictureUrl as a valid but a signalling, that there is no picture available.
	 * Check the original DTO and see which picture URL or picture proper is selected to be returned.
	 *
	 * @return small picture URL or some other identifier that allows to download the actual picture.
	 */
	String getSmallPictureUrl();
}
