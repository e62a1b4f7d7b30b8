package ee.syrenor.base.dto;

import java.io.Serializable;

/**
 * Serializable root of the data objects that travel in bundles and on the bus.
 */
public abstract class BaseObject implements Serializable {

    private static final long serialVersionUID = 2203437563419478447L;
}
