/*
 * Lets a component register and unregister soft keyboard listeners.
 */
package ee.syrenor.dto;

public interface SoftKeyboardAware {
	void addSoftKeyboardListener(SoftKeyboardListener listener);

	void removeSoftKeyboardListener(SoftKeyboardListener listener);
}
