/*
 * Models the reply that supplies payment parameters: a success object with a status code and a
 * message holding account, API user, version, nonce, order reference, timestamp, user IP and HMAC
 * values. Gson fills the nested classes by reflection, and they are static so Gson can create them
 * without an outer instance. Callers read the payload through getEveryPayParamsSuccessMessage,
 * which returns null both when success is absent and when it carries no message.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EveryPayParamsData extends BaseMagentoResp {

    private static final long serialVersionUID = -7497424324559028542L;

    private EveryPayParamsSuccess success;

    /** @return Message of the success response, null if there is none. */
    public EveryPayParamsSuccessMessage getEveryPayParamsSuccessMessage () {
        return this.success != null ? success.message : null;
    }

    /**
     * Fields are package-private so the outer class reads message directly without a getter.
     */
    public static class EveryPayParamsSuccess implements Serializable {
        private static final long serialVersionUID = 6063388049576637859L;

        /** API response status. */
        String code;
        /** Response payload. */
        EveryPayParamsSuccessMessage message;
    }

    /**
     * The message has getters only, so its values come solely from the deserialized JSON.
     */
    public static class EveryPayParamsSuccessMessage implements Serializable {
        private static final long serialVersionUID = 6355464610751205595L;
        /**
         * EveryPay account id
         */
        @SerializedName ("account_id")
        private String accountId;

        /**
         * Merchants API username.
         */
        @SerializedName ("api_username")
        private String apiUsername;

        /**
         * Version of the API
         */
        @SerializedName ("api_version")
        private int apiVersion;

        /**
         * Hash-based message authentication code
         */
        @SerializedName ("hmac")
        private String hmac;

        /** unique request identifier */
        @SerializedName ("nonce")
        private String nonce;

        @SerializedName ("order_reference")
        private String orderReference;

        /**
         * Request timestamp
         */
        @SerializedName ("timestamp")
        private int timestamp;

        /**
         * User IP address
         */
        @SerializedName ("user_ip")
        private String userIp;

        /** @see #accountId */
        public String getAccountId () {
            return accountId;
        }

        /** @see #apiUsername */
        public String getApiUsername () {
            return apiUsername;
        }

        /** @see #apiVersion */
        public int getApiVersion () {
            // apiVersion and timestamp are ints, so a missing key leaves them at 0 rather than
            // null.
            return apiVersion;
        }

        /** @see #hmac */
        public String getHmac () {
            return hmac;
        }

        /** @see #nonce */
        public String getNonce () {
            return nonce;
        }

        /** @see #orderReference */
        public String getOrderReference () {
            return orderReference;
        }

        /** @see #timestamp */
        public Integer getTimestamp () {
            // The int is boxed to Integer here, so this never returns null; an absent timestamp
            // comes back as 0.
            return timestamp;
        }

        /** @see #userIp */
        public String getUserIp () {
            return userIp;
        }

        /** @see Object#toString() */
        @Override
        public String toString () {
            return "EveryPayParamsSuccessMessage{" +
                    "accountId='" + accountId + '\'' +
                    ", apiUsername='" + apiUsername + '\'' +
                    ", apiVersion=" + apiVersion +
                    ", nonce='" + nonce + '\'' +
                    ", orderReference='" + orderReference + '\'' +
                    ", timestamp=" + timestamp +
                    ", userIp='" + userIp + '\'' +
                    ", hmac='" + hmac + '\'' +
                    '}';
        }
    }

}
