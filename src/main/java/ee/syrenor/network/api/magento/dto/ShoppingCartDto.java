/*
 * Memberless marker type shared by cart items and vouchers.
 */
package ee.syrenor.network.api.magento.dto;

public interface ShoppingCartDto {

}
