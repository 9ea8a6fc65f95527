package net.zallerex.weedfirm.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's public key.
 */
public class Security {

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the Base64
     * X.509 key. Empty inputs and a key or signature that does not decode give false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (!StringUtils.notEmpty(base64PublicKey) || !StringUtils.notEmpty(signedData) || !StringUtils.notEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
