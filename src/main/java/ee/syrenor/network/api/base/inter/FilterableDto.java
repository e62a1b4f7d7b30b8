/*
 * Lets each object expose the one string that a text filter matches against.
 */
package ee.syrenor.network.api.base.inter;

public interface FilterableDto {

    String getValueForTextFilter();
}
