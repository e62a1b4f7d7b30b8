/*
 * Checks that tapping the first gallery page on a product's details opens ImagesActivity full
 * screen. Its pager must hold both of the product's pictures, and the first page must end up
 * showing a loaded picture.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.util.LockableViewPager;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ImagesActivityTest {

    @Test
    public void galleryPictureOpensFullScreen() {
        DetailsActivity details = CatalogueTestSupport.openDetails("101", "Tõde ja õigus I");
        CatalogueTestSupport.waitForText(details, "Gallery (2)");
        ((android.view.ViewGroup) details.findViewById(R.id.pager_gallery)).getChildAt(0).performClick();
        ImagesActivity images = CatalogueTestSupport.follow(details, ImagesActivity.class);

        LockableViewPager pager = images.getViewPager();
        // Two pages, matching the "Gallery (2)" label awaited on the details page.
        assertEquals(2, pager.getAdapter().getCount());
        // The picture is shown once the server sent it (the page then takes its own scale type).
        ShopTestSupport.waitUntil("the picture", () -> photo(pager) != null && photo(pager).getScaleType() == ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Returns null while the pager has no child views yet, so the wait condition can be polled
     * before the first page exists. It takes child 0 as the first page.
     */
    private static PhotoView photo(LockableViewPager pager) {
        return pager.getChildCount() > 0 ? (PhotoView) pager.getChildAt(0) : null;
    }
}
