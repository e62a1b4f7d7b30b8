/*
 * Carries one dialog outcome: the dialog's tag, an int action code and an optional Bundle of
 * extras, as posted to analytics by BaseDialogFragment.sendEvent. Receivers match events by tag
 * and action through isFor and isForAction. They read the four fixed extra keys through getters
 * that fall back to false, 0 or null when no Bundle was attached. Action codes are 0 to 3, and
 * getActionString maps any other value to "N/A".
 */
package ee.syrenor.base.dialog.event;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DialogEvent {

	public static final int BUTTON_POSITIVE = 0;
	public static final int BUTTON_NEGATIVE = 1;
	public static final int BUTTON_NEUTRAL = 2;
	public static final int DIALOG_CANCELLED = 3;

	@Retention(RetentionPolicy.SOURCE)
	public @interface Action {}

	@NonNull
	private String	tag;
	private int		action;
	@Nullable
	private Bundle	bundle;

	public DialogEvent(@NonNull String _tag, int _action) {
		this(_tag, _action, null);
	}

	public DialogEvent(@NonNull String _tag, int _action, @Nullable Bundle _bundle) {
		this.tag = _tag;
		this.action = _action;
		this.bundle = _bundle;
	}

	public int getAction() {
		return this.action;
	}

	public String getActionString() {
		switch (this.getAction()) {
			case BUTTON_POSITIVE:
				return "BUTTON_POSITIVE";
			case BUTTON_NEGATIVE:
				return "BUTTON_NEGATIVE";
			case BUTTON_NEUTRAL:
				return "BUTTON_NEUTRAL";
			case DIALOG_CANCELLED:
				return "DIALOG_CANCELLED";
			default:
				return "N/A";
		}
	}

	/**
	 * Bundle.getBoolean also yields false for an absent key, so a missing extra and a missing
	 * Bundle look the same to callers.
	 */
	public boolean getBoolean1Extra() {
		if (this.bundle != null) {
			return this.bundle.getBoolean(EXTRA_BOOLEAN_1);
		}
		return false;
	}

	@Nullable
	public Bundle getBundle() {
		return this.bundle;
	}

	/**
	 * Bundle.getInt yields 0 for an absent key, so 0 cannot be told apart from "not set".
	 */
	public int getInteger1Extra() {
		if (this.bundle != null) {
			return this.bundle.getInt(EXTRA_INTEGER_1);
		}
		return 0;
	}

	@Nullable
	public Serializable getSerializable1Extra() {
		if (this.bundle != null) {
			return this.bundle.getSerializable(EXTRA_SERIALIZABLE_1);
		}
		return null;
	}

	@Nullable
	public String getString1Extra() {
		if (this.bundle != null) {
			return this.bundle.getString(EXTRA_STRING_1);
		}
		return null;
	}

	@NonNull
	public String getTag() {
		return this.tag;
	}

	/**
	 * TextUtils.equals compares by content and treats two nulls as equal.
	 */
	public boolean isFor(@NonNull String _tag) {
		return TextUtils.equals(this.tag, _tag);
	}

	/**
	 * Both parts must agree, so an event ("x", DIALOG_CANCELLED) does not match ("x",
	 * BUTTON_NEGATIVE).
	 */
	public boolean isFor(String _tag, int _action) {
		return TextUtils.equals(this.getTag(), _tag) && this.isForAction(_action);
	}

	public boolean isForAction(int _action) {
		return _action == this.getAction();
	}

	@Override
	@NonNull
	public String toString() {
		return "DialogEvent{" +
				"action=" + action +
				", tag='" + tag + '\'' +
				", bundle=" + bundle +
				'}';
	}

	/**
	 * Senders must store extras under these exact keys for the typed getters to find them.
	 */
	public static final String EXTRA_BOOLEAN_1 = "EXTRA_BOOLEAN_1";
	public static final String EXTRA_INTEGER_1 = "EXTRA_INTEGER_1";
	public static final String EXTRA_SERIALIZABLE_1 = "EXTRA_SERIALIZABLE_1";
	public static final String EXTRA_STRING_1 = "EXTRA_STRING_1";

}
