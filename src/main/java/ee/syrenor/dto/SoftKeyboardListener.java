/*
 * Callbacks told when the soft keyboard opens or closes.
 */
package ee.syrenor.dto;

public interface SoftKeyboardListener {
	void onSoftKeyboardClosed();

	void onSoftKeyboardOpened();
}
