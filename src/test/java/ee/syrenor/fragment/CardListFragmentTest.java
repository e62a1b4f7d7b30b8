/*
 * Exercises the saved-cards tab of the profile: two cards are added through a stubbed card form,
 * one is made default, and both are removed again. The helpers find rows by the card's last digits
 * and pick actions from the row's popup menu. Counts are measured against the number of cards
 * present before the test, so leftover cards on the server do not break the asserts. The gateway's
 * paid flag is shared static state, set only while cards are added.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.everypay.sdk.Gateway;
import com.everypay.sdk.activity.CardFormActivity;
import com.everypay.sdk.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class CardListFragmentTest {

    @Test
    public void addsSetsDefaultAndRemovesSavedCards() {
        CheckoutTestSupport.freshServer();
        // The profile's card tab is reached at index 2 only after logging in.
        MainActivity activity = AccountScreens.startMain();
        AccountScreens.logIn(activity);
        CardListFragment tab = AccountScreens.openProfileTab(activity, 2, CardListFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_card_list);
        ShopTestSupport.waitUntil("the card list", () -> list.getAdapter() != null);
        // The later waits compare against this baseline rather than fixed numbers.
        int before = cardCount(list);

        Gateway.setPaid(true);
        // The flag is reset in finally, so a failed wait does not leave it set for later tests in
        // the same process.
        try {
            addCard(activity, tab, "4012888888881881");
            // Each card is waited for before the next is added, so every add starts from a settled
            // list.
            ShopTestSupport.waitUntil("the first card", () -> cardCount(list) == before + 1);
            addCard(activity, tab, "5105105105105100");
            ShopTestSupport.waitUntil("the second card", () -> cardCount(list) == before + 2);
        } finally {
            Gateway.setPaid(false);
        }
        // No progress dialog of the card flows is left on screen.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(fragment -> fragment instanceof ProgressDialogFragment));
        // The card added last is the default one; the other one is made default from its menu.
        assertEquals(AccountScreens.text(R.string.text_default_card), typeOf(list, "5100"));
        // Switching the default is checked both ways: the chosen card gains the label and the
        // other card loses it.
        chooseAction(list, "1881", AccountScreens.text(R.string.btn_make_default));
        ShopTestSupport.waitUntil("the new default card", () ->
                AccountScreens.text(R.string.text_default_card).equals(typeOf(list, "1881")));
        assertTrue(!AccountScreens.text(R.string.text_default_card).equals(typeOf(list, "5100")));

        // Removing the cards one at a time returns the count to the baseline, first to before + 1
        // and then to before.
        chooseAction(list, "5100", AccountScreens.text(R.string.btn_remove_card));
        ShopTestSupport.waitUntil("the removal", () -> cardCount(list) == before + 1);
        chooseAction(list, "1881", AccountScreens.text(R.string.btn_remove_card));
        ShopTestSupport.waitUntil("the removal", () -> cardCount(list) == before);
    }

    /** Presses "add a card" and enters the card on the card form (which answers with the card). */
    private static void addCard(MainActivity activity, CardListFragment tab, String number) {
        // With no cards, the add button is in the empty layout; otherwise it is in the list's last
        // row, the trailing add row.
        View empty = tab.getView().findViewById(R.id.layout_card_list_empty);
        if (empty.getVisibility() == View.VISIBLE) {
            empty.findViewById(R.id.button_card_list_add_card).performClick();
        } else {
            RecyclerView list = tab.getView().findViewById(R.id.recycler_card_list);
            list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1)
                    .itemView.findViewById(R.id.button_card_list_add_card).performClick();
        }
        // This intent is the card form started by the click, and the same intent is reused to
        // deliver the result.
        Intent cardForm = shadowOf(activity).getNextStartedActivity();
        Card card = new Card();
        card.setName("Mari Maasikas");
        card.setNumber(number);
        card.setExpMonth("12");
        card.setExpYear("2030");
        card.setCVC("123");
        // The form's answer is faked as RESULT_OK carrying the Card under EXTRA_CARD, instead of
        // running the form.
        shadowOf(activity).receiveResult(cardForm, Activity.RESULT_OK,
                new Intent().putExtra(CardFormActivity.EXTRA_CARD, card));
        // Lets the fragment handle the result and its server call before the caller starts
        // waiting.
        AccountScreens.settle();
    }

    /** Opens the action menu of the card ending in the digits and picks the action. */
    private static void chooseAction(RecyclerView list, String lastDigits, String action) {
        row(list, lastDigits).performClick();
        // The action menu is the latest popup window, and its content view is a ListView whose
        // items are compared to the action label.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (action.equals(menu.getAdapter().getItem(i))) {
                // A null view is passed, and the position doubles as the item id.
                menu.performItemClick(null, i, i);
                AccountScreens.settle();
                return;
            }
        }
        // Reached when no menu item equals the action, for example if the label differs from the
        // string resource.
        throw new AssertionError("No " + action + " for the card " + lastDigits);
    }

    private static String typeOf(RecyclerView list, String lastDigits) {
        // This reads the row's type label, which shows the default-card text on the default card.
        return ((TextView) row(list, lastDigits).findViewById(R.id.text_card_list_type)).getText().toString();
    }

    private static View row(RecyclerView list, String lastDigits) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Each position is scrolled to and settled first, because
            // findViewHolderForAdapterPosition only finds rows that are laid out.
            list.scrollToPosition(position);
            AccountScreens.settle();
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            TextView number = row.findViewById(R.id.text_card_list_number);
            // The add row has no number view, hence the null check. Spaces are removed so grouped
            // digits such as "5105 1051 0510 5100" match "5100".
            if (number != null && number.getText().toString().replace(" ", "").endsWith(lastDigits)) {
                return row;
            }
        }
        throw new AssertionError("No card ending in " + lastDigits);
    }

    /** The rows that are cards (the list ends with an "add a card" row when it has cards). */
    private static int cardCount(RecyclerView list) {
        // With no adapter the count is 0. Otherwise the trailing add row is taken off: 3 items
        // give 2 cards, and an empty list gives max(0, -1) = 0.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        return Math.max(0, count - 1);
    }
}
