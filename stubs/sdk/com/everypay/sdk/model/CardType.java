// Stand-in for the EveryPay SDK (not the real SDK): card brands told apart by the leading digits of
// the number, with the number and CVC lengths each brand uses and its icon.
package com.everypay.sdk.model;

import ee.syrenor.R;

public enum CardType {
    VISA("Visa", R.drawable.ep_bt_visa, 3, 13, 19, "4"),
    MASTER_CARD("Master Card", R.drawable.ep_bt_mastercard, 3, 16, 16, "51-55", "2221-2720"),
    MAESTRO("Maestro", R.drawable.ep_bt_maestro, 3, 12, 19, "50", "56-58", "63", "67"),
    AMERICAN_EXPRESS("American Express", R.drawable.ep_bt_amex, 4, 15, 15, "34", "37"),
    DINERS_CLUB("Diners Club", R.drawable.ep_bt_diners, 3, 14, 16, "300-305", "36", "38"),
    DISCOVER("Discover", R.drawable.ep_bt_discover, 3, 16, 19, "6011", "644-649", "65"),
    JCB("JCB", R.drawable.ep_bt_jcb, 3, 16, 19, "3528-3589"),
    UNKNOWN("Unknown", -1, 3, 12, 19);

    private final String displayName;
    private final int iconId;
    final int cvcLength;
    final int minLength;
    final int maxLength;
    private final String[] prefixRanges;

    CardType(String displayName, int iconId, int cvcLength, int minLength, int maxLength, String... prefixRanges) {
        this.displayName = displayName;
        this.iconId = iconId;
        this.cvcLength = cvcLength;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.prefixRanges = prefixRanges;
    }

    /**
     * The brand of a (maybe partly typed) number; spaces are ignored. UNKNOWN until enough digits
     * are there to tell.
     */
    public static CardType byPrefixOf(String number) {
        String digits = number == null ? "" : number.replaceAll("\\s+", "");
        for (CardType type : values()) {
            for (String range : type.prefixRanges) {
                String[] bounds = range.split("-");
                int length = bounds[0].length();
                if (digits.length() < length || !digits.substring(0, length).matches("[0-9]+")) {
                    continue;
                }
                int prefix = Integer.parseInt(digits.substring(0, length));
                int low = Integer.parseInt(bounds[0]);
                int high = Integer.parseInt(bounds[bounds.length - 1]);
                if (prefix >= low && prefix <= high) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /** The brand's icon drawable, or -1 for UNKNOWN. */
    public int getIconId() {
        return iconId;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
