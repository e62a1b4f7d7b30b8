/*
 * Builds a RecyclerView list that mixes shopping-cart product rows, an optional discount header,
 * voucher rows and one summary footer, all held in a single list of ShoppingCartDto. setData fills
 * that list from cart and wish-list data. getItemViewType picks a view type from the runtime class
 * of each entry, onCreateViewHolder inflates the matching layout, and onBindViewHolder passes each
 * row to its own bind method. User actions on quantity controls, the per-row popup menu, vouchers
 * and checkout are forwarded to a CartListener. Rows share two pieces of state: the AmountView
 * currently in mode 1, which touches elsewhere collapse, and the last popup shown, which setData
 * dismisses.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.network.api.magento.dto.PictureData;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductDetailsBase;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;
import ee.syrenor.network.api.magento.dto.ShoppingCartDto;
import ee.syrenor.network.api.magento.dto.ShoppingCartItem;
import ee.syrenor.network.api.magento.dto.Voucher;
import ee.syrenor.network.api.magento.dto.WishListData;
import ee.syrenor.network.api.magento.dto.WishListItem;
import ee.syrenor.ui.AmountView;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.CurrencyFormatUtils;
import ee.syrenor.util.ValueUtil;
import ee.syrenor.util.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder; the four values must stay distinct.
     */
    protected int TYPE_ITEM = 0;
    private int TYPE_DISCOUNT_HEADER = 1;
    private int TYPE_VOUCHER = 2;
    private int TYPE_FOOTER = 3;

    private Logger log = Logger.get(this);

    private Context context;
    /**
     * Flat backing list in display order: cart items sorted by title, then a DiscountHeaderItem
     * and sorted vouchers when discounts are loaded, then the footer last. It stays null until
     * setData runs, and getItemCount reads it directly, so setData must run before the adapter is
     * attached.
     */
    private ArrayList<ShoppingCartDto> cartItems;
    /**
     * Used only to decide whether a cart row's popup offers the add-to-wish entry; entries are
     * matched to cart items by id.
     */
    private ArrayList<WishListItem> wishListItems;
    /**
     * The one AmountView whose listener last reported mode 1, or null; a tap outside it, or on
     * another row's controls, sets it back to mode 0.
     */
    private AmountView activeAmountView;

    /**
     * Left null by the one-argument constructor until a caller supplies it.
     */
    private CartListener listener;

    // Text resources
    protected String addWishLabel;
    /**
     * Popup entries are recognised by comparing their text to these labels, so the labels must be
     * the exact strings placed in popupItems; setData reloads both.
     */
    protected String removeLabel;

    // Size resources
    protected int topImageWidth;
    protected int topImageHeight;
    /**
     * Width handed to every cart row's ListPopupWindow when its holder is created.
     */
    protected int popupWidth;
    /**
     * Pixel offsets applied to a popup each time showPopup opens it; loadDimensions fills them.
     */
    public int popupHorizontalOffset;
    public int popupVerticalOffset;

    // Popup Fields
    protected ListPopupWindow popupWindow;

    /**
     * Loads only resources; the listener, cart list and labels stay unset until setData is called.
     */
    public ShoppingCartAdapter(Context context)
    {
        initResources(context);
    }

    /**
     * Passes updateNow false to setData because no RecyclerView is observing the adapter yet while
     * it is being constructed.
     */
    public ShoppingCartAdapter(Context context, ShoppingCartData shoppingCartData, CartListener listener, WishListData wishListData, boolean loadDiscounts)
    {
        initResources(context);

        this.listener = listener;

        setData(shoppingCartData, false, wishListData, loadDiscounts);
    }

    /**
     * Returns null when no data has been set; otherwise delegates to the list, so a position
     * outside 0..size-1 throws.
     */
    private ShoppingCartDto getItemAt(int position)
    {
        if (cartItems == null)
        {
            return null;
        }

        return cartItems.get(position);
    }

    /**
     * Puts the tracked amount control back into mode 0 and forgets it; does nothing when no
     * control is active.
     */
    public void clearActiveAmountView()
    {
        if (activeAmountView == null)
        {
            return;
        }

        activeAmountView.setMode(0);
        activeAmountView = null;
    }

    /**
     * Converts dimension resources to pixels and stores the context that setData later uses for
     * strings and sorting, so both constructors call this before anything else.
     */
    protected void initResources(Context context)
    {
        this.context = context;

        topImageWidth = context.getResources().getDimensionPixelSize(R.dimen.top_image_width);
        topImageHeight = context.getResources().getDimensionPixelSize(R.dimen.top_image_height);

        popupWidth = context.getResources().getDimensionPixelSize(R.dimen.window_popup_width);
        this.context = context;

        loadDimensions();
    }

    /**
     * Dismisses the given popup if any and always clears the remembered popup, whichever one was
     * passed in.
     */
    protected void dismissPopup(ListPopupWindow popupWindow)
    {
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }
        this.popupWindow = null;
    }


    /**
     * Called on ACTION_DOWN from each row's touch interceptor. Only a control in mode 1 is
     * checked: the raw touch point is tested against the control's visible global rectangle, and
     * if it falls outside, the control is collapsed. Example: visible bounds (100,200)-(300,260)
     * and a touch at (50,220) lies outside, so clearActiveAmountView runs.
     */
    public void onLayoutTouch(MotionEvent event)
    {
        if (activeAmountView != null && activeAmountView.getMode() == 1)
        {
            // Check if touch event is out of view amount
            Rect boundsRect = new Rect();
            activeAmountView.getGlobalVisibleRect(boundsRect);

            // If touch event is outside of view amount bounds
            if (!boundsRect.contains((int) event.getRawX(), (int) event.getRawY()))
            {
                log.debug("layoutTouchInterceptor: onTouch outside of viewAmount");
                clearActiveAmountView();
            }
        }
    }

    /**
     * Fills name, sale description and picture for a product row. Because holders are recycled,
     * the image view is first reset to the placeholder on a generic background; a real picture is
     * requested only when the product has image data.
     */
    protected void bindProductInfo(
            final ShoppingCartItemViewHolder holder,
            final int position,
            Product product)
    {
        ValueUtil.ItemDisplayProperties imageProperties = ValueUtil.determineDisplayProperties(product);

        // The title is run through getMetaLineText before formatStyledText turns it into the
        // styled text shown in the name view.
        String styledProductName = ValueUtil.getMetaLineText(ValueUtil.getProductTitleValue(holder.nameView.getContext(), product));

        holder.nameView.setText(ValueUtil.formatStyledText(holder.nameView.getContext(), styledProductName));

        ValueUtil.bindDescription(holder.saleLayout.getContext(), holder.saleLayout, holder.saleView, product, R.dimen.text_sale_counter_small);

        PictureLoader.display(holder.imageView.getContext(), holder.imageView);

        // The image view's id is overwritten with the adapter position at each bind.
        holder.imageView.setId(position);
        holder.imageView.setBackgroundColor(holder.imageView.getContext().getResources().getColor(R.color.background_generic_9));
        holder.imageView.setImageResource(imageProperties.placeholderRes);


        PictureData imageData = product.getImage();

        if (imageData != null)
        {
            PictureLoader.display(holder.imageView.getContext(), PictureLoader.getImageUrl(imageData), holder.imageView, imageProperties.placeholderRes, false, true, true, null, true, new PictureLoader.PictureLoadListener()
            {
                @Override
                public void onSuccess(Bitmap output)
                {
                    if (output != null)
                    {
                        // The placeholder background is removed only once a bitmap actually
                        // arrives, so a failed or empty load keeps the placeholder look.
                        holder.imageView.setBackgroundResource(0);
                    }
                }

                @Override
                public void onError()
                {
                }
            });
        }

    }

    /**
     * Binds a product row: quantity control, popup menu entries, prices, product info and click
     * handlers. The amount listener is detached first because a recycled holder still carries the
     * listener, and therefore the captured item, of the row it showed before.
     */
    public void bindCartItem(final ShoppingCartItemViewHolder holder, final int position, final ShoppingCartItem item)
    {
        holder.amountView.setListener(null);

        // Items of attribute set "20" get no amount control and no unit price
        boolean isFreeProduct = item.isWithAttributeSetId("20");

        if (isFreeProduct)
        {
            holder.amountView.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.amountView.setVisibility(View.VISIBLE);
            holder.amountView.setValue(item.getAmount(), true);
            // The upper bound comes from item.getSellableQuantity(99) and the lower bound is 1, so
            // the control cannot reach zero; taking an item out goes through the popup's remove
            // entry.
            holder.amountView.setMaxValue(item.getSellableQuantity(99));
            holder.amountView.setMinValue(1);

            holder.amountView.setListener(new AmountView.AmountViewListener()
            {
                @Override
                public void onAmountViewModeChanged(int mode)
                {
                    // Entering mode 1 is reported to the listener and makes this control the
                    // tracked one.
                    if (listener != null && mode == 1)
                    {
                        listener.onAmountModeChanged(item);
                    }

                    if (mode == 1)
                    {
                        activeAmountView = holder.amountView;
                    }

                    // Mode 0 clears the tracked control only when it is this one, so a control
                    // that has already taken over stays tracked.
                    if (mode == 0 && activeAmountView == holder.amountView)
                    {
                        activeAmountView = null;
                    }
                }

                @Override
                public void onAmountViewModeChangedDenied(int mode)
                {
                    if (listener != null)
                    {
                        listener.onAmountDenied(item, mode);
                    }
                }

                @Override
                public void onAmountViewValueChanged(int oldValue, int newValue, int type)
                {
                    // The new value is compared with the item's stored amount, not with oldValue.
                    // Example: amount 5 and new value 3 calls onQuantityChanged(item, 2, ...); new
                    // value 7 calls onQuantityIncreased(item, 2, ...); an equal value only reports
                    // onAmountModeChanged. The flag is true when type equals 1.
                    if (listener != null && item.getAmount() > newValue)
                    {
                        listener.onQuantityChanged(item, item.getAmount() - newValue, type == 1);
                    }
                    else if (listener != null && item.getAmount() < newValue)
                    {
                        listener.onQuantityIncreased(item, newValue - item.getAmount(), type == 1);
                    }
                    else if (listener != null)
                    {
                        listener.onAmountModeChanged(item);
                    }
                }
            });
        }

        // The popup entries are updated during binding, before the row's popup can be opened.
        updateWishState(holder, item, isFreeProduct);

        // INVISIBLE rather than GONE keeps the price's space in the layout, so rows with and
        // without a unit price stay aligned.
        holder.priceView.setVisibility(isFreeProduct ? View.INVISIBLE : View.VISIBLE);

        if (!isFreeProduct)
        {
            ViewUtils.displayPrice(item, holder.priceView);
        }

        bindProductInfo(holder, position, item);

        // The row total is shown for every item, including those without an amount control or unit
        // price.
        holder.priceTotalView.setText(CurrencyFormatUtils.formatEuro(holder.priceTotalView.getContext(), item.getRowTotal()));
        ValueUtil.showDiscountBadge(context, item.getProductPrices(), holder.discountDetails);

        // Tapping the name collapses any open amount control before reporting the click.
        holder.nameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    clearActiveAmountView();
                    listener.onItemClicked(item);
                }
            }
        });

        // Opening one row's popup first collapses any active amount control elsewhere in the list.
        holder.popupAnchor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearActiveAmountView();
                showPopup(holder.popupWindow);
            }
        });

        // The chosen action is identified by the entry's text. Remove reports the whole current
        // amount as the decrease with the reset flag true, so an amount of 3 gives
        // onQuantityChanged(item, 3, true). Only the two known labels dismiss the popup; any other
        // text leaves it open.
        holder.popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ArrayAdapter adapter = (ArrayAdapter) parent.getAdapter();

                if (adapter == null)
                {
                    return;
                }

                String text = (String) adapter.getItem(position);

                if (TextUtils.equals(text, removeLabel))
                {
                    listener.onQuantityChanged(item, item.getAmount(), true);
                }
                else if (TextUtils.equals(text, addWishLabel))
                {
                    listener.onWishListToggled(item);
                }
                else
                {
                    return;
                }

                dismissPopup(holder.popupWindow);
            }
        });

        // The interceptor only observes ACTION_DOWN and returns false, so the touch still reaches
        // the row's own views.
        holder.touchInterceptor.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    onLayoutTouch(event);
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the popup entries in place so that add-to-wish, when present, comes before remove.
     * Add-to-wish is dropped when the item id is already on the wish list or no price is shown.
     * Example: entries [remove] for an item not on the wish list become [add, remove]; for a
     * wish-listed item they stay [remove].
     */
    protected void updateWishState(ShoppingCartItemViewHolder holder, ShoppingCartItem shoppingCartItem, boolean noPriceDisplayed)
    {
        boolean hasWishListItem = false;

        if (wishListItems != null)
        {
            // Linear scan by id; the first match is enough.
            for (WishListItem wishListItem : wishListItems)
            {
                if (TextUtils.equals(shoppingCartItem.getId(), wishListItem.getId()))
                {
                    hasWishListItem = true;
                    break;
                }
            }
        }

        if (hasWishListItem || noPriceDisplayed)
        {
            holder.popupItems.remove(addWishLabel);
        }
        else
        {
            if (!holder.popupItems.contains(addWishLabel))
            {
                holder.popupItems.remove(removeLabel);

                holder.popupItems.add(addWishLabel);
                holder.popupItems.add(removeLabel);
            }
        }

        // Add remove item also in free product categories
        if (!holder.popupItems.contains(removeLabel))
        {
            holder.popupItems.add(removeLabel);
        }

        // popupItems is the list behind the popup's ArrayAdapter, so after an in-place edit the
        // adapter is told to refresh.
        holder.refreshPopupAdapter();
    }

    /**
     * Replaces all rows from fresh cart and wish-list data. Any open popup is closed first, since
     * it belongs to rows about to be replaced. With updateNow false the caller must notify the
     * adapter itself.
     */
    public void setData(ShoppingCartData shoppingCartData, boolean updateNow, WishListData wishListData, boolean loadDiscounts)
    {
        dismissPopup(popupWindow);

        if (cartItems == null)
        {
            cartItems = new ArrayList<>();
        }

        cartItems.clear();

        // shoppingCartData itself must be non-null; only its item list may be null.
        if (shoppingCartData.getItems() != null)
        {
            cartItems.addAll(shoppingCartData.getItems());
            AppUtil.sortCartItemsByTitle(context, cartItems);
        }

        // The discount header is added only when discounts are requested and the cart has items;
        // vouchers are copied and sorted before being appended after it.
        if (loadDiscounts && cartItems.size() > 0)
        {
            cartItems.add(new DiscountHeaderItem());

            if(shoppingCartData.getDiscounts() != null)
            {
                ArrayList<Voucher> discounts = new ArrayList<>();
                discounts.addAll(shoppingCartData.getDiscounts());
                AppUtil.sortDiscounts(discounts);
                cartItems.addAll(discounts);
            }
        }

        // The footer is appended whenever the list has any entry, so an empty cart yields an empty
        // list with no footer and getItemCount returns 0.
        if (cartItems.size() > 0)
        {
            cartItems.add(new SummaryFooterItem(shoppingCartData));
        }

        if (wishListItems == null)
        {
            wishListItems = new ArrayList<>();
        }

        wishListItems.clear();

        if (wishListData != null && wishListData.getItems() != null)
        {
            wishListItems.addAll(wishListData.getItems());
        }

        // Labels are loaded after the list is built but before any row is bound, which is where
        // they are compared.
        addWishLabel = context.getString(R.string.text_shopping_cart_add_wish);
        removeLabel = context.getString(R.string.text_shopping_cart_remove);

        if (updateNow)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first footer entry, or -1 if there is none. Because setData always
     * appends the footer last, a non-empty list gives size - 1.
     */
    public int findFooterPosition()
    {
        int position = -1;

        if (cartItems == null || cartItems.size() == 0)
        {
            return -1;
        }

        for (int i = 0; i < cartItems.size(); i++)
        {
            if (getItemViewType(i) == TYPE_FOOTER)
            {
                position = i;
                break;
            }
        }

        return position;
    }

    // Applies the offsets, shows the popup and remembers it as the open one
    protected void showPopup(ListPopupWindow popupWindow)
    {
        if (popupWindow == null)
        {
            return;
        }

        popupWindow.setHorizontalOffset(this.popupHorizontalOffset);
        popupWindow.setVerticalOffset(this.popupVerticalOffset);
        // Offsets and height are set again each time, because a row's popup is reused across
        // binds.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.show();

        // Remembering the shown popup lets setData dismiss it later through dismissPopup.
        this.popupWindow = popupWindow;
    }

    /**
     * Reads the popup offsets in pixels; values loaded here take effect at the next showPopup.
     */
    public void loadDimensions()
    {
        popupHorizontalOffset = context.getResources().getDimensionPixelSize(R.dimen.window_popup_horizontal_offset);
        popupVerticalOffset = context.getResources().getDimensionPixelSize(R.dimen.window_popup_vertical_offset);
    }

    @Override
    public int getItemCount()
    {
        return cartItems.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The runtime class of the entry decides the type; anything that is not a footer, header
        // or Voucher, including a null entry, counts as a product row.
        if (getItemAt(position) instanceof SummaryFooterItem)
        {
            return TYPE_FOOTER;
        }
        else if (getItemAt(position) instanceof DiscountHeaderItem)
        {
            return TYPE_DISCOUNT_HEADER;
        }
        else if (getItemAt(position) instanceof Voucher)
        {
            return TYPE_VOUCHER;
        }

        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        ShoppingCartDto item = getItemAt(position);

        int viewType = getItemViewType(position);

        // Both the view type and the entry's class are checked before casting, so an entry of an
        // unexpected class is left unbound instead of failing a cast.
        if (viewType == TYPE_ITEM && item instanceof ShoppingCartItem)
        {
            bindCartItem((ShoppingCartItemViewHolder) holder, position, (ShoppingCartItem) item);
        }
        else if (viewType == TYPE_FOOTER && item instanceof SummaryFooterItem)
        {
            bindSummaryFooter((SummaryFooterViewHolder) holder, position, (SummaryFooterItem) item);
        }
        else if (viewType == TYPE_DISCOUNT_HEADER && item instanceof DiscountHeaderItem)
        {
            bindDiscountHeader((DiscountHeaderViewHolder)holder, position, (DiscountHeaderItem)item);
        }
        else if (viewType == TYPE_VOUCHER && item instanceof Voucher)
        {
            bindVoucher((VoucherViewHolder)holder, position, (Voucher)item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == TYPE_ITEM)
        {
            // The cart-meta stub id makes the holder inflate the stub that holds the price, total,
            // touch interceptor and amount control that bindCartItem uses.
            return new ShoppingCartItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item, parent, false),
                    topImageWidth,
                    topImageHeight,
                    popupWidth,
                    R.id.stub_shopping_cart_item_meta);
        }

        if (viewType == TYPE_FOOTER)
        {
            return new SummaryFooterViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer, parent, false));
        }

        if (viewType == TYPE_DISCOUNT_HEADER)
        {
            return new DiscountHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_discount_header, parent, false));
        }

        if (viewType == TYPE_VOUCHER)
        {
            return new VoucherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_discount_item, parent, false));
        }

        return null;
    }

    /**
     * Holds a product row's views plus its own popup menu. The stub id chosen at creation decides
     * which meta views are found.
     */
    public static class ShoppingCartItemViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Backing list of the popup's ArrayAdapter; it is edited in place by updateWishState and
         * must be followed by refreshPopupAdapter.
         */
        public final List<String> popupItems = new ArrayList<>();

        public final TextView nameView;
        public final ImageView imageView;
        public final ViewGroup saleLayout;
        public final TextView saleView;
        public final TextView discountDetails;
        public TextView priceView;
        public TextView priceTotalView;
        public FrameLayout touchInterceptor;
        public AmountView amountView;
        public FrameLayout popupAnchor;
        public ListPopupWindow popupWindow;

        public ShoppingCartItemViewHolder(View layout, int maxImageWidth, int maxImageHeight, int popupWidth, int stubId)
        {
            super(layout);

            this.nameView = (TextView) layout.findViewById(R.id.text_shopping_cart_item_name);
            this.imageView = (ImageView) layout.findViewById(R.id.image_shopping_cart_item);
            this.saleLayout = (ViewGroup) layout.findViewById(R.id.layout_sale);
            this.saleView = (TextView) layout.findViewById(R.id.text_sale);
            this.discountDetails = (TextView) layout.findViewById(R.id.text_details_discount);

            // The larger of the two sizes caps both width and height, so the picture fits within a
            // square of that side. Example: 120 by 90 caps both at 120.
            int maxImageDimension = Math.max(maxImageWidth, maxImageHeight);

            ArrayAdapter<String> popupAdapter = new ArrayAdapter<String>(layout.getContext(), R.layout.popup_list_item, R.id.text_popup, popupItems);

            if (maxImageDimension > 0)
            {
                this.imageView.setMaxWidth(maxImageDimension);
                this.imageView.setMaxHeight(maxImageDimension);
            }

            // The stub must be inflated before its price and amount views can be found below.
            if (stubId != 0)
            {
                ViewStub layoutStub = (ViewStub) layout.findViewById(stubId);
                layoutStub.inflate();
            }

            if (stubId == R.id.stub_shopping_cart_item_meta)
            {
                this.priceView = (TextView) layout.findViewById(R.id.text_shopping_cart_item_price);
                this.priceTotalView = (TextView) layout.findViewById(R.id.text_shopping_cart_item_price_total);

                this.touchInterceptor = (FrameLayout) layout.findViewById(R.id.layout_shopping_cart_touch_interceptor);
                this.amountView = (AmountView) layout.findViewById(R.id.view_shopping_cart_item_amount);
            }
            else if (stubId == R.id.stub_wish_list_item_meta)
            {
                this.priceView = (TextView) layout.findViewById(R.id.text_wish_list_item_price);
                this.priceTotalView = (TextView) layout.findViewById(R.id.text_wish_list_item_price_total);
            }

            this.popupAnchor = (FrameLayout) layout.findViewById(R.id.layout_shopping_cart_popup);

            // setupPopup has to run first, because setAdapter uses the popup window it creates.
            setupPopup(layout, popupWidth, this.popupAnchor);
            setAdapter(popupAdapter);
        }

        private void setAdapter(ArrayAdapter<String> adapter)
        {
            this.popupWindow.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        public void setupPopup(View view, int popupWidth, View anchorView)
        {
            this.popupWindow = new ListPopupWindow(view.getContext());
            this.popupWindow.setWidth(popupWidth);
            this.popupWindow.setAnchorView(anchorView);
            this.popupWindow.setModal(true);
            this.popupWindow.setListSelector(view.getContext().getResources().getDrawable(R.drawable.pressed_foreground_1));
            this.popupWindow.setWidth(popupWidth);
        }

        public void refreshPopupAdapter()
        {
            // Returns without refreshing when the popup has no list view yet or the list holds no
            // ArrayAdapter.
            if (popupWindow == null || popupWindow.getListView() == null
                    || !(popupWindow.getListView().getAdapter() instanceof ArrayAdapter<?>))
            {
                return;
            }
            else
            {
                ArrayAdapter<?> adapter = (ArrayAdapter<?>) popupWindow.getListView().getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Holds the footer's total and discount labels, the discount row, its two separators and the
     * checkout button.
     */
    public static class SummaryFooterViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView totalLabel;
        private final TextView discountLabel;
        private final View discountLayout;
        private final View separator1;
        private final View separator2;
        private final View checkoutButton;

        public SummaryFooterViewHolder(View layout)
        {
            super(layout);
            this.totalLabel = (TextView) layout.findViewById(R.id.text_shopping_cart_total);
            this.discountLabel = (TextView) layout.findViewById(R.id.text_shopping_cart_discount);
            this.discountLayout = layout.findViewById(R.id.layout_shopping_cart_discount);
            this.separator1 = layout.findViewById(R.id.view_shopping_cart_discount_separator_1);
            this.separator2 = layout.findViewById(R.id.view_shopping_cart_discount_separator_2);

            this.checkoutButton = layout.findViewById(R.id.button_shopping_cart_proceed_to_checkout);
        }
    }

    public static class DiscountHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public DiscountHeaderViewHolder(View layout)
        {
            super(layout);
        }
    }

    public static class VoucherViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView typeLabel;
        private final TextView codeLabel;

        public VoucherViewHolder(View layout)
        {
            super(layout);
            this.typeLabel = (TextView) layout.findViewById(R.id.text_shopping_cart_discount_type);
            this.codeLabel = (TextView) layout.findViewById(R.id.text_shopping_cart_discount_code);
        }
    }

    /**
     * Footer row that takes a snapshot of the totals when setData runs; later changes to the cart
     * data are not reflected until setData runs again.
     */
    private class SummaryFooterItem implements ShoppingCartDto
    {
        private BigDecimal totalWithoutShipping;
        private BigDecimal totalDiscount;
        private boolean hasDiscounts;

        public SummaryFooterItem(ShoppingCartData shoppingCartData)
        {
            this.totalWithoutShipping = shoppingCartData.getTotalSumWithoutShipping();
            this.totalDiscount = shoppingCartData.getTotalDiscount();
            // True only when the discount list is non-null and has at least one entry.
            this.hasDiscounts = shoppingCartData.getDiscounts() != null && shoppingCartData.getDiscounts().size() > 0;
        }
    }

    /**
     * Marker entry with no data; it only places the discount header row in the list.
     */
    private class DiscountHeaderItem implements ShoppingCartDto
    {
        public DiscountHeaderItem()
        {
        }
    }

    public interface CartListener
    {
        /**
         * decreaseBy is a positive count; the remove action passes the whole current amount.
         */
        void onQuantityChanged(ShoppingCartItem wishListItem, int decreaseBy, boolean resetToInitial);

        void onQuantityIncreased(ProductDetailsBase product, int increaseBy, boolean resetToInitial);

        void onAmountModeChanged(ShoppingCartItem product);

        void onAmountDenied(ShoppingCartItem shoppingCartItem, int mode);

        void onItemClicked(ShoppingCartItem shoppingCartItem);

        void onWishListToggled(ShoppingCartItem shoppingCartItem);

        void onProceedToCheckout();

        void onDiscountHeaderClicked();

        void onVoucherClicked(Voucher voucher);
    }

    /**
     * The header row carries no data; a tap collapses any active amount control and reports the
     * click.
     */
    private void bindDiscountHeader(final DiscountHeaderViewHolder holder, final int position, DiscountHeaderItem item)
    {
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearActiveAmountView();
                if (listener != null)
                {
                    listener.onDiscountHeaderClicked();
                }
            }
        });
    }

    private void bindVoucher(VoucherViewHolder holder, final int position, final Voucher item)
    {
        // Every voucher row is labelled as a gift card; only the code text differs between rows.
        holder.typeLabel.setText(R.string.text_gift_card);
        holder.codeLabel.setText(item.getDiscountCode());

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearActiveAmountView();
                if (listener != null)
                {
                    listener.onVoucherClicked(item);
                }
            }
        });
    }

    /**
     * Fills the footer from the snapshot taken in setData and wires the checkout button.
     */
    private void bindSummaryFooter(final SummaryFooterViewHolder holder, final int position, final SummaryFooterItem item)
    {
        // Total price is hidden when it is not set
        if (item.totalWithoutShipping != null)
        {
            BigDecimal totalWithoutShipping = item.totalWithoutShipping;
            holder.totalLabel.setText(CurrencyFormatUtils.formatEuro(holder.totalLabel.getContext(), totalWithoutShipping));
            holder.totalLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.totalLabel.setVisibility(View.GONE);
        }

        // Set total discount
        BigDecimal totalTotalDiscount;

        if (item.totalDiscount != null)
        {
            totalTotalDiscount = item.totalDiscount;
        }
        else
        {
            // A missing discount is treated as zero, so it is formatted and compared like any
            // other amount.
            totalTotalDiscount = BigDecimal.ZERO;
        }

        holder.discountLabel.setText(CurrencyFormatUtils.formatEuro(holder.discountLabel.getContext(), totalTotalDiscount));

        // Show the discount row if the total discount is not zero or any discounts are applied
        boolean hasDiscount = totalTotalDiscount.compareTo(BigDecimal.ZERO) != 0 || item.hasDiscounts;

        // Example: discount zero and no vouchers hides both the discount row and the second
        // separator; a non-zero discount with no vouchers shows them.
        holder.discountLayout.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
        holder.separator2.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
        // The first separator depends only on applied vouchers, and INVISIBLE keeps its space when
        // there are none.
        holder.separator1.setVisibility(item.hasDiscounts ? View.VISIBLE : View.INVISIBLE);

        holder.checkoutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearActiveAmountView();
                if (listener != null)
                {
                    listener.onProceedToCheckout();
                }
            }
        });

        // Tapping anywhere else on the footer only collapses an active amount control.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearActiveAmountView();
            }

        });
    }
}
