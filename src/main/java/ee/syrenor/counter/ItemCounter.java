package ee.syrenor.counter;

import ee.syrenor.ui.contract.MainModelAccess;

/**
 * Model access that also reports how many items sit at a given list position.
 */
public interface ItemCounter extends MainModelAccess {

    int getItemCount(int position);
}
