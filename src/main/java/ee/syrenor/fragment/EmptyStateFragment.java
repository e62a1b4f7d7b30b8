package ee.syrenor.fragment;

import app.logging.Logger;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.util.CrashLog;

/**
 * The implementation enables to setup empty view for subclasses and reports onCreate and onDestroy to
 * {@link CrashLog.Companion#log(int, String, String)}. The empty layout must be included in the subclass
 * layout with id {@link R.id#layout_empty} for the text-view with id {@link R.id#text_empty}.
 */
public class EmptyStateFragment extends Fragment {

    public interface RetryListener {
        void onRetryClick();
    }

    protected app.logging.Logger logger;

    private ViewGroup emptyLayout;
    private TextView emptyText;
    private Button emptyButton;

    public EmptyStateFragment() {
        // Initialize logger
        logger = app.logging.Logger.getLogger(this);
    }

    /**
     * A null root leaves all empty-state views unbound, so later calls return early.
     */
    protected void bindEmptyView(View root) {
        if (root == null) {
            return;
        }

        // Bind empty view
        emptyLayout = root.findViewById(R.id.layout_empty);
        emptyText = root.findViewById(R.id.text_empty);
        emptyButton = root.findViewById(R.id.button_empty);

        // By default not enabled
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Displays the empty message or hides the empty-state view if the message is empty
     * or null. If retryListener is not null, then button is made unhidden for {@link R.id#button_empty}.
     *
     * @param emptyMessage The message to display.
     * @param retryListener To define button listener using lambda expression.
     */
    protected void showEmptyState(final String emptyMessage, final RetryListener retryListener) {
        logger.debug("setEmptyViewVisible: " + emptyMessage);

        // Before bindEmptyView runs, or with no text view in the layout, this does nothing.
        if (emptyText == null) {
            return;
        }

        // Set message text
        emptyText.setText(emptyMessage);
        // Show message
        emptyText.setVisibility(TextUtils.isEmpty(emptyMessage) ? View.GONE : View.VISIBLE);

        // A listener with no button in the layout is ignored without error.
        if (retryListener != null && emptyButton != null) {
            emptyButton.setOnClickListener(v -> {
                retryListener.onRetryClick();
            });

            emptyButton.setVisibility(View.VISIBLE);
        } else if (emptyButton != null){
            emptyButton.setOnClickListener(null);
            emptyButton.setVisibility(View.GONE);
        }

        // Show when text is not empty
        emptyLayout.setVisibility(TextUtils.isEmpty(emptyMessage) ? View.GONE : View.VISIBLE);
    }

    /**
     * Enable or disables the internal empty-state view. If enabled then show "No items"
     * accordingly from string constants.
     * <p>
     * Empty-state view must be initially bound using {@link #bindEmptyView(View)} method.
     *
     * @param enabled Indicated whether need to display empty text.
     */
    protected void setNoItemsVisible(boolean enabled) {
        // Passing null hides the empty state.
        showEmptyState(enabled ? getString(R.string.text_no_items) : null, null);
    }

    /**
     * Displays the empty message or hides the empty-state view if the message is empty
     * or null.
     *
     * @param emptyMessage The message to display.
     */
    protected void showEmptyMessage(final String emptyMessage) {
        showEmptyState(emptyMessage, null);
    }

    /**
     * Helper method to obtain model provider as the activity.
     * @return SessionManager associated with the host activity.
     */
    @NonNull
    protected SessionManager getModelProvider() {
        return SessionManager.getInstanceFromActivity(this);
    }

    /**
     * Helper method to obtain model provider as the DiscountCartView.
     * @return DiscountCartView associated with the host activity.
     */
    @NonNull
    protected DiscountCartView getDataModel() {
        return SessionManager.getInstanceFromActivity(this);
    }

    /**
     * Shorthand method to check if fragment activity is finishing.
     * @return True if an activity is attached and it is finishing.
     */
    protected boolean isActivityFinishing() {
        final Activity activity = getActivity();
        return (activity != null && activity.isFinishing());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The level 3 and the event names are reported for every subclass under its runtime class
        // name.
        CrashLog.instance.log(3, getClass().getName(), "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CrashLog.instance.log(3, getClass().getName(), "onDestroy");
    }
}
