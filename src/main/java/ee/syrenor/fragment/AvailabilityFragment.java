/*
 * Shows the stock availability list for one product, identified by the id and SKU stored in the
 * fragment arguments. When the view is created, the fragment subscribes to the session event bus
 * and takes one of three paths: it redisplays a restored list, waits while the failure dialog is
 * open, or shows a progress dialog and requests availability under a per-product request tag. A
 * response carrying that tag dismisses the progress dialog, replaces and sorts the list, and
 * refreshes the adapter and empty message. A failure shows a message dialog, and closing that
 * dialog finishes the activity.
 */
package ee.syrenor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.adapter.AvailabilityAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.decoration.SkippableDividerDecoration;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.ProductAvailability;
import ee.syrenor.network.api.magento.dto.ProductAvailabilityResp;
import ee.syrenor.util.AppUtil;

import java.util.ArrayList;

public class AvailabilityFragment extends EmptyStateFragment
{
    private static final String ARGS_PRODUCT_ID = "ee.syrenor.ARGS_PRODUCT_ID";
    private static final String ARGS_PRODUCT_SKU = "ee.syrenor.ARGS_PRODUCT_SKU";
    private static final String STATE_AVAILABILITY = "ee.syrenor.STATE_AVAILABILITY";
    private static final String TAG_REQUEST_PRODUCT_AVAILABILITY = "ee.syrenor.AvailabilityFragment.TAG_REQUEST_PRODUCT_AVAILABILITY";
    private static final String TAG_REQUEST_PRODUCT_AVAILABILITY_FAILED = "ee.syrenor.AvailabilityFragment.TAG_REQUEST_PRODUCT_AVAILABILITY_FAILED";

    /**
     * Create fragments only through this factory, because getProductId and getProductSku read
     * these argument keys back.
     */
    public static AvailabilityFragment newInstance(String productId, String sku)
    {
        final AvailabilityFragment fragment = new AvailabilityFragment();
        final Bundle args = new Bundle();
        args.putString(ARGS_PRODUCT_ID, productId);
        args.putString(ARGS_PRODUCT_SKU, sku);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView recyclerView;
    private AvailabilityAdapter adapter;
    /**
     * A null list means nothing is loaded yet or the last response had no items. An empty list
     * means availability was loaded but has no rows. The list is also kept across recreation
     * through the saved state.
     */
    private ArrayList<ProductAvailability> products;

    /**
     * Builds the adapter on the first display after a view is created, because onDestroyView drops
     * the old adapter; later calls push new data into the existing adapter.
     */
    private void showProducts()
    {
        if (products == null) {
            return;
        }

        logger.debug("display");
        if (adapter == null) {
            adapter = new AvailabilityAdapter(getActivity(), products);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(products, true);
        }

        // Passes the no-items text only when the list has zero entries, and passes null otherwise.
        showEmptyMessage(products.size() < 1 ? getString(R.string.text_no_items) : null);
    }

    /**
     * Appends the product id, so id 42 gives the base tag followed by "_42". Responses to other
     * products' requests on the shared bus are then ignored, and the progress dialog is shown and
     * dismissed under this same tag.
     */
    private String getRequestTag()
    {
        return TAG_REQUEST_PRODUCT_AVAILABILITY + "_" + getProductId();
    }

    private String getProductId()
    {
        return getArguments().getString(ARGS_PRODUCT_ID);
    }

    private String getProductSku()
    {
        return getArguments().getString(ARGS_PRODUCT_SKU);
    }

    private void loadDataIfNeeded()
    {
        // A restored or already loaded list is shown again without a new request.
        if (products != null) {
            logger.debug("startDataLoadIfNeeded - no need, already have the data ..");
            showProducts();
        } else if (DialogUtil.isShowing(getActivity(), TAG_REQUEST_PRODUCT_AVAILABILITY_FAILED)) {
            logger.debug("startDataLoadIfNeeded - no need, we are showing the error message ..");
        } else {
            logger.debug("startDataLoadIfNeeded - loading data for shopping cart");
            // The progress dialog uses the request tag as its dialog tag, so the response and
            // failure handlers can dismiss it by that tag.
            DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), getRequestTag());
            SessionManager.getInstance(this).requestProductAvailability(getProductSku(), getRequestTag());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring here, before onCreateView calls loadDataIfNeeded, lets a restored list
            // skip the network request.
            products = (ArrayList<ProductAvailability>)savedInstanceState.getSerializable(STATE_AVAILABILITY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.availability_fragment_layout, container, false);

        recyclerView = (RecyclerView)root.findViewById(R.id.recycler_availability);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SkippableDividerDecoration(getResources().getDrawable(R.drawable.list_divider_3)));

        bindEmptyView(root);

        // Subscribing before loadDataIfNeeded issues the request lets this fragment receive the
        // response to that request.
        SessionManager.subscribeActivity(this);
        loadDataIfNeeded();
        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        SessionManager.unsubscribeActivity(this);
        // The adapter belonged to the destroyed RecyclerView, so it is cleared and showProducts
        // creates a new one for the next view.
        adapter = null;
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event)
    {
        // Any event for the failure dialog closes the hosting activity, because without
        // availability data there is nothing to show.
        if (event.isFor(TAG_REQUEST_PRODUCT_AVAILABILITY_FAILED) && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Subscribe
    public void onProductAvailabilityUpdated(ProductAvailabilityResp resp)
    {
        if (!resp.isFor(getRequestTag())) {
            return;
        }

        logger.debug("onProductAvailabilityUpdated, isCache: " + resp.isFromCache());
        // Every matching response ends the wait, so the progress dialog goes away whether the data
        // came from cache or not.
        DialogUtil.dismissDialogFragment(this, getRequestTag());

        if (resp.getProductAvData() != null && resp.getProductAvData().getItems() != null) {
            // The items are copied into a new ArrayList because the field is stored as a
            // Serializable in onSaveInstanceState.
            products = new ArrayList<>();
            products.addAll(resp.getProductAvData().getItems());
        } else {
            // With no data or no items the list becomes null, so showProducts returns early and
            // leaves the previous display unchanged.
            products = null;
        }

        AppUtil.sortAvailabilities(products);
        showProducts();
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse response)
    {
        logger.debug("onRequestFailed: " + response);
        if (response.isFor(getRequestTag())) {
            DialogUtil.dismissDialogFragment(this, getRequestTag());
            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(getString(R.string.title_failed_get_product_availability), getModelProvider().getErrorMessage(getActivity(), getString(R.string.err_failed_to_get_product_availability), response), getString(R.string.btn_ok)),
                    TAG_REQUEST_PRODUCT_AVAILABILITY_FAILED);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // This may store null when nothing was loaded; onCreate then leaves the list null and a
        // new request runs.
        outState.putSerializable(STATE_AVAILABILITY, products);
    }
}
