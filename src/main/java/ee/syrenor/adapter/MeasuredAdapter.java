/*
 * Declares getTotalHeight for RecyclerView adapters that report their rows' combined height.
 */
package ee.syrenor.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class MeasuredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract int getTotalHeight();
}
