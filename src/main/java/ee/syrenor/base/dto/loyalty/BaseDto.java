/*
 * Empty abstract base whose only contract is being Serializable.
 */
package ee.syrenor.base.dto.loyalty;

import java.io.Serializable;

public abstract class BaseDto implements Serializable {

}
