/*
 * Immutable request model for the customer on a cart address request: all three values are fixed
 * in the constructor, have no getters and reach the server only through JSON serialization.
 */
package ee.syrenor.network.api.magento.dto;

import java.io.Serializable;

/**
 * The customer named on a cart address request.
 */
public class CartCustomerAddress implements Serializable {

    private static final long serialVersionUID = -6826946212000318797L;

    private final String firstname;
    private final String lastname;
    private final String email;

    /**
     * Stores each argument as given, including null, with no validation.
     */
    public CartCustomerAddress(String firstname, String lastname, String email) {
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
    }

    @Override
    public String toString() {
        // Prints all three fields, email included.
        return "CartCustomerAddress{" +
                "firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
