/*
 * Holds the purchase JSON exactly as received and its base64 signature for verification.
 */
package billing;

public class Purchase {
    final String originalJson;
    final String signature;

    Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
