/*
 * Tracks whether the spinner's popup is open and tells an optional listener once per opening and
 * once per closing. A click marks it open, and the spinner's window regaining focus while it is
 * marked open is taken as the close.
 */
package ee.syrenor.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Spinner;

/**
 * A Spinner that reports when the popup is opened or closed
 *
 */
public class ObservableSpinner extends Spinner {

  public interface ObservableSpinnerListener {
    void onObservableSpinnerOpened(ObservableSpinner owner);
    void onObservableSpinnerClosed(ObservableSpinner owner);
  }

  protected ObservableSpinnerListener listener;

  /**
   * Set only in performClick and cleared only in onWindowFocusChanged, so repeated clicks while
   * open notify just once.
   */
  private boolean isSpinnerOpen;

  public ObservableSpinner(Context context) {
    super(context);
  }

  public ObservableSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ObservableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public boolean isSpinnerOpen() {
    return isSpinnerOpen;
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);

    // Focus gained while not marked open is ignored, so no close is reported without an earlier
    // open.
    if(isSpinnerOpen && hasWindowFocus) {
      isSpinnerOpen = false;

      if(listener != null) {
        listener.onObservableSpinnerClosed(this);
      }
    }
  }

  @Override
  public boolean performClick() {

    // The listener hears about the opening before super.performClick runs.
    if(!isSpinnerOpen) {
      isSpinnerOpen = true;
      if(listener != null) {
        listener.onObservableSpinnerOpened(this);
      }
    }

    return super.performClick();
  }

  public void setObservableSpinnerListener(ObservableSpinnerListener listener) {
    this.listener = listener;
  }
}
