/*
 * Collects the sender name, recipient name, recipient email and a message for a gift card. On save
 * it checks that the email is filled and returns the values to the host activity as a
 * ShoppingCartGiftCardProductInput. Validation failures are shown as errors on the field layouts,
 * and the shared TextWatcher clears them on any edit. createInstance stores the product under
 * GIFT_CARD_ARG.
 */
package ee.syrenor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import ee.syrenor.R;
import ee.syrenor.activity.GiftCardEntryActivity;
import ee.syrenor.network.api.magento.dto.ProductDetailsBase;
import ee.syrenor.network.api.magento.dto.ShoppingCartGiftCardProductInput;
import ee.syrenor.util.AppUtil;

/**
 * Fragment for entering details about gift card to be added to cart
 */
public class GiftCardEntryFragment extends EmptyStateFragment {

    /**
     * This is the argument key built from the class name, under which createInstance serializes
     * the product.
     */
    private static final String GIFT_CARD_ARG = GiftCardEntryFragment.class.getName() + ".ARG_GIFT_CARD";

    private TextInputLayout nameFromLayout;
    private EditText nameFromInput;
    private TextInputLayout nameToLayout;
    private EditText nameToInput;
    private TextInputLayout emailToLayout;
    private EditText emailToInput;
    private TextInputLayout messageLayout;
    private EditText messageInput;

    public static GiftCardEntryFragment createInstance(ProductDetailsBase data) {
        GiftCardEntryFragment instance = new GiftCardEntryFragment();
        Bundle args = new Bundle();
        args.putSerializable(GIFT_CARD_ARG, data);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Returns false while any view is missing, which is the case before onCreateView. Only the
     * recipient email is required: if it is empty, an error is set on its layout and false is
     * returned. The other three fields may be left empty.
     */
    private boolean validateInputs() {
        if (nameFromInput != null && nameFromLayout != null &&
                nameToInput != null && nameToLayout != null &&
                emailToInput != null && emailToLayout != null &&
                messageInput != null && messageLayout != null) {

            if (TextUtils.isEmpty(emailToInput.getText().toString())) {
                emailToLayout.setError(getString(R.string.err_validation_fail_please_check_entries));
            } else {
                return true;
            }
        }
        return false;
    }

    private void submitGiftCard() {
        // The keyboard is closed before validation, so it hides even when the form stays open with
        // an error.
        AppUtil.closeKeyboard(getActivity(), nameFromInput);
        if (validateInputs() && getActivity() != null) {
            // The four text fields are read as strings at submit time, in the order sender,
            // recipient, email, message.
            ShoppingCartGiftCardProductInput giftCardInput = new ShoppingCartGiftCardProductInput(
                    null, 0, nameFromInput.getText().toString(), nameToInput.getText().toString(), emailToInput.getText().toString(),
                    messageInput.getText().toString(), null, null);

            Intent returnData = new Intent();
            returnData.putExtra(GiftCardEntryActivity.extraGiftCardEntryData, giftCardInput);
            // The result reaches the caller of GiftCardEntryActivity through extraGiftCardEntryData; a
            // failed validation leaves the activity open with no result.
            getActivity().setResult(Activity.RESULT_OK, returnData);
            // finish runs only after setResult, so the caller receives RESULT_OK together with the
            // data.
            getActivity().finish();
        }
    }

    /**
     * One watcher instance is shared by all four inputs.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // not interested
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // not interested
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An edit in any field clears the errors on all four layouts. This means the email
            // error disappears as soon as the user types anywhere. The null checks cover edits
            // that fire before the layouts are assigned.
            if (nameFromLayout != null && nameToLayout != null && emailToLayout != null && messageLayout != null) {
                nameFromLayout.setError(null);
                nameToLayout.setError(null);
                emailToLayout.setError(null);
                messageLayout.setError(null);
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each input gets the shared watcher before its layout is looked up, which is why
        // afterTextChanged checks the layouts for null.
        View rootView = inflater.inflate(R.layout.gift_card_entry_fragment_layout, container, false);

        nameFromInput = (EditText) rootView.findViewById(R.id.input_gift_card_name_from);
        nameFromInput.addTextChangedListener(textWatcher);
        nameFromLayout = (TextInputLayout) rootView.findViewById(R.id.layout_gift_card_name_from);

        nameToInput = (EditText) rootView.findViewById(R.id.input_gift_card_name_to);
        nameToInput.addTextChangedListener(textWatcher);
        nameToLayout = (TextInputLayout) rootView.findViewById(R.id.layout_gift_card_name_to);

        emailToInput = (EditText) rootView.findViewById(R.id.input_gift_card_email_to);
        emailToInput.addTextChangedListener(textWatcher);
        emailToLayout = (TextInputLayout) rootView.findViewById(R.id.layout_gift_card_email_to);

        messageInput = (EditText) rootView.findViewById(R.id.input_gift_card_message);
        messageInput.addTextChangedListener(textWatcher);
        messageLayout = (TextInputLayout) rootView.findViewById(R.id.layout_gift_card_message);

        ((Button) rootView.findViewById(R.id.button_gift_card_save)).setOnClickListener(view -> submitGiftCard());

        return rootView;
    }
}
