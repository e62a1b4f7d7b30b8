package ee.syrenor.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ee.syrenor.ShopTestSupport;
import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;

/** SessionManager against the stand-in server: each answer reaches a bus handler as the caller's event. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final List<Object> events = new ArrayList<>();
    private SessionManager sessionManager;

    @Subscribe
    public void onSession(SessionResp resp) {
        events.add(resp);
    }

    @Subscribe
    public void onCart(ShoppingCartResp resp) {
        events.add(resp);
    }

    @Subscribe
    public void onError(ErrorResponse error) {
        events.add(error);
    }

    @Before
    public void setUp() {
        ShopTestSupport.startServer();
        sessionManager = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        SessionManager.register(this);
    }

    @After
    public void tearDown() {
        SessionManager.unregister(this);
    }

    private <T> T await(Class<T> type, String tag) {
        ShopTestSupport.waitUntil(type.getSimpleName() + " " + tag, () -> find(type, tag) != null);
        return find(type, tag);
    }

    private <T> T find(Class<T> type, String tag) {
        for (Object event : events) {
            boolean forTag = event instanceof BaseResp ? ((BaseResp) event).isFor(tag)
                    : event instanceof ErrorResponse && ((ErrorResponse) event).isFor(tag);
            if (type.isInstance(event) && forTag) {
                return type.cast(event);
            }
        }
        return null;
    }

    @Test
    public void loginReachesTheHandlerAsALoginEvent() {
        sessionManager.requestAddressUpdate("mari@example.com", "Parool123", "login");

        SessionResp resp = await(SessionResp.class, "login");
        assertTrue(resp.isLogInEvent());
        assertTrue(sessionManager.isLoggedIn());
    }

    @Test
    public void wrongPasswordReachesTheHandlerAsAnHttp401Error() {
        sessionManager.requestAddressUpdate("mari@example.com", "wrong", "login");

        assertTrue(await(ErrorResponse.class, "login").isHTTP401Error());
        assertTrue(!sessionManager.isLoggedIn());
    }

    @Test
    public void addingTheSameProductTwiceDoublesTheCartTotal() {
        sessionManager.addToCart("101", 1, "first", null);
        BigDecimal once = await(ShoppingCartResp.class, "first").getShoppingCart().getTotalSum();
        sessionManager.addToCart("101", 1, "second", null);
        BigDecimal twice = await(ShoppingCartResp.class, "second").getShoppingCart().getTotalSum();

        assertEquals(0, once.add(once).compareTo(twice));
    }

    @Test
    public void productOutOfStockAnswersAsOutOfStockError() {
        sessionManager.addToCart("103", 1, "oos", null);

        assertTrue(await(ErrorResponse.class, "oos").isOutStockError());
    }
}
