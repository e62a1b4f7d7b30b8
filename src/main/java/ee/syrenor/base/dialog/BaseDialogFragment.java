package ee.syrenor.base.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import app.logging.Logger;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.ui.model.ModelAccessHolder;

/**
 * Base dialog that reports button presses and cancellation as DialogEvent posts on the shared
 * event bus, keyed by the fragment tag.
 */
public class BaseDialogFragment extends DialogFragment {

	protected Logger log = Logger.of(this);
	// Set once a negative button event was sent, so cancelling does not send another event
	private boolean	negativeSentAlreadySent;

	@Override
	public void onCancel(DialogInterface _dialog) {
		super.onCancel(_dialog);
		if (!this.negativeSentAlreadySent) {
			// Skipped when a negative event already went out, so one
			// dismissal never yields both events.
			this.sendEvent(DialogEvent.DIALOG_CANCELLED);
		}
	}

	protected void sendEvent(int _action) {
		this.sendEvent(_action, null);
	}

	protected void sendEvent(int _action, @Nullable Bundle _bundle) {

		if (_action == DialogEvent.BUTTON_NEGATIVE) {
			// Marks it so a later onCancel stays silent.
			this.negativeSentAlreadySent = true;
		}

		String tag = this.getTag();

		if (tag == null || TextUtils.isEmpty(tag)) {
			// Fallback key from class name plus hash code, so listeners matching on the real tag
			// will not receive this event.
			tag = this.getClass().getCanonicalName() + this.hashCode();
			this.log.warn("Tag can't be null for dialog " + this.getClass().getSimpleName() + ". Using a placeholder value " + tag);
		}

		ModelAccessHolder.factory.getInstance()
				.getAnalytics()
				.post(new DialogEvent(
						tag,
						_action,
						_bundle
				));

	}

}
