/*
 * Object that can report whether its own state is valid.
 */
package ee.syrenor.holder;

public interface Validatable {

    boolean isValid();
}
