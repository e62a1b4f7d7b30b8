/*
 * Abstract BaseObject subclass that makes subclasses supply a string id and a string name, and
 * adds no state of its own.
 */
package ee.syrenor.network.api.base.inter;

import ee.syrenor.base.dto.BaseObject;

public abstract class NamedObject extends BaseObject {

	private static final long serialVersionUID = -176270057927823461L;

	public NamedObject() {
	}

	public abstract String getId();

	public abstract String getName();

}
