/*
 * Wraps a store response code; only 0 is success, and 6 marks local failures.
 */
package billing;

public class BillingResult {
    static final int OK = 0;
    static final int ERROR = 6;

    private final int response;

    BillingResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == OK;
    }
}
