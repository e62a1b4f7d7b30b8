/*
 * Shared abstract parent that lets area and location availability entries be handled as one
 * BaseDto type.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.loyalty.BaseDto;

public abstract class ProductAvailabilityBase extends BaseDto
{}
