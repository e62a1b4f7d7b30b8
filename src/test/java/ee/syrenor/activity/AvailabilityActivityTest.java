/*
 * Checks that the availability link on a product's details page leads to the list of shops holding
 * that product. It opens the details of product 101 through CatalogueTestSupport and taps the
 * availability text. It then follows the started AvailabilityActivity and checks the area,
 * location and stock-state rows.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityActivityTest {

    @Test
    public void detailsShowTheShopsHoldingTheProduct() {
        DetailsActivity details = CatalogueTestSupport.openDetails("101", "Tõde ja õigus I");
        CatalogueTestSupport.tapText(details, R.id.text_detail_availability, "Availability in shops");
        AvailabilityActivity availability = CatalogueTestSupport.follow(details, AvailabilityActivity.class);

        // The test waits for the first shop name so that the list has loaded before the find calls
        // run. Each find then matches a row field by its view id and text.
        CatalogueTestSupport.waitForText(availability, "Tallinna kauplus");
        assertNotNull(CatalogueTestSupport.find(availability, R.id.text_availability_area, "Tallinn"));
        assertNotNull(CatalogueTestSupport.find(availability, R.id.text_availability_state, "3 in stock"));
        assertNotNull(CatalogueTestSupport.find(availability, R.id.text_availability_location, "Kristiine kauplus"));
        assertNotNull(CatalogueTestSupport.find(availability, R.id.text_availability_state, "Can be ordered"));
    }
}
