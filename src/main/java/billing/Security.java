/*
 * Checks store purchase data by decoding a base64 X.509 RSA public key and verifying a SHA1withRSA
 * signature over the UTF-8 bytes of the purchase JSON.
 */
package billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    public static PublicKey parsePublicKey(String base64PublicKey) throws GeneralSecurityException {
        byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    static boolean verifyPurchase(String base64PublicKey, Purchase purchase) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(parsePublicKey(base64PublicKey));
            // The bytes must be exactly the ones the store signed; any whitespace change makes
            // verify return false.
            signature.update(purchase.originalJson.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }
}
