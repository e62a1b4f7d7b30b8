/*
 * Renders the club terms, which are HTML from a string resource, into a TextView once the view is
 * inflated. A custom tag handler turns each opening li tag into a new line, a tab and a bullet.
 */
package ee.syrenor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.syrenor.R;

import org.xml.sax.XMLReader;

public class ClubTermsFragment extends EmptyStateFragment {

    private TextView termsText;

    @NonNull
    public static ClubTermsFragment newInstance() {
        return new ClubTermsFragment();
    }

    /**
     * Does nothing before onCreateView has set termsText. The text is stored as spannable so the
     * HTML formatting spans are kept.
     */
    public void showTerms(@NonNull String htmlString) {
        if (termsText == null) return;
        termsText.setText(Html.fromHtml(htmlString, null, new ListItemTagHandler()), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.club_terms_fragment_layout, container, false);
        termsText = (TextView) view.findViewById(R.id.text_terms_conditions);
        showTerms(getResources().getString(R.string.apollo_club_terms_conditions));
        return view;
    }

    private static class ListItemTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
            // Only opening li tags are handled. Closing tags and every other unknown tag add
            // nothing, so item text follows its bullet directly.
            if ("li".equals(tag) && opening) {
                output.append("\n\t\u2022");
            }
        }
    }
}
