/*
 * Lists the push kinds the app handles, each tied to the type string the server sends;
 * UNSUPPORTED, with no string, is the fallback.
 */
package com.renbevia.renbevia.core.utilities.pushnotifications;

public enum PushType {

    UNSUPPORTED(null),
    MENTION("Mention_Push"),
    QUESTION("Question_Push"),
    PAYMENT_REQUEST("Payment_Request_Push"),
    PAYMENT_RECEIVED("Payment_Received_Push"),
    CASH_PAYMENT("Cash_Payment_Push"),
    COMMENT("Comment_Push");

    String serverName;

    PushType(String serverName) {
        this.serverName = serverName;
    }
}
