/*
 * Decides whether the host's license is valid by checking DSA signatures. First it verifies the
 * license's string form against its license key with the built-in public key. For OEM licenses
 * that carry a public key, it also verifies the random number against the OEM URL value with that
 * key. Each failure sets an error message on the license, and verifySignature writes 1 or 0 to
 * TabPanel.remainingDays.
 */
package com.bratano.license;

import com.bratano.config.AppletHost;
import com.bratano.html.License;
import com.bratano.ui.TabPanel;

import java.math.BigInteger;
import java.security.Signature;

/**
 * Checks the applet's license key against DSA signatures.
 */
public class LicenseChecker
{
    /**
     * Taken from the host in the constructor, so a license set on the host later is not seen by
     * this checker.
     */
    License license;

    AppletHost host;

    /**
     * Verifies a fixed signature over a fixed byte string with the built-in key; any exception
     * makes it return false.
     */
    protected boolean verifyWithBuiltinKey(Signature dS) {
        try {
            String brd = "302c02144fd71d756c5c53c2480dece1ab573ffef8fcee450214384b7f626410b0c1a407a03591e57d8cdee0c5a8";
            BigInteger numbers = new BigInteger(brd, 16);
            // toByteArray gives the minimal two's-complement form, so leading zero bytes in the
            // hex text are dropped and a 0x00 byte is added when the top bit is set.
            byte[] signedText = numbers.toByteArray();

            dS.initVerify(new DsaKey());
            dS.update(("Example Vendor Inc").getBytes());
            return dS.verify(signedText);
        } catch (Exception e) {
            return false;
        }
    }

    public LicenseChecker(AppletHost host) {
        this.license = host.getLicense();
        this.host = host;
    }

    /**
     * The main key check runs first and returns false at once if it fails. The OEM check runs only
     * when the type equals OEM, ignoring case, and a public key is present.
     */
    public boolean isLicensed() {
        // +++ Check, if the license key is valid.
        if (! verifySignature(license.toString(), license.getLicenseKey(), null)) {
            license.setErrorMessage("The license key is invalid.");
            return false;
        }

        // if licensetype == OEM -> Check Random Number
        if (license.getLicenseType().equalsIgnoreCase("OEM") && (license.getPublicKey() != null)) {
            try {
                // The random number is the signed message, and the OEM URL value is parsed as the
                // hex signature.
                if (! verifySignature(license.getRandomNumber(),license.getOemUrl(),license.getPublicKey())) {
                    license.setErrorMessage("The OEM license check is failed.");
                    return false;
                }
            } catch (Exception e) {
                license.setErrorMessage("The OEM license check is failed.");
                return false;
            }
        }

        return true;
    }

    /**
     * A null publicKeyString means the built-in key is used. An empty signature returns false
     * without changing remainingDays. Bad hex and verification errors are caught, printed and
     * turned into false. message.getBytes uses the platform default charset, so results for
     * non-ASCII text depend on it.
     */
    boolean verifySignature(String message, String signature, String publicKeyString)
    {
        try {
            if (signature.length() ==0 ) return false;
            BigInteger names = new BigInteger(signature, 16);
            byte[] signedText = names.toByteArray();

            Signature dS = null;
            // Only NullPointerException is caught here; NoSuchAlgorithmException reaches the outer
            // catch and leaves remainingDays unchanged.
            try
            { dS = Signature.getInstance("DSA"); }
            catch (NullPointerException e)
            {
                TabPanel.remainingDays = new Integer(0);
                return false;
            }
            DsaKey publicKey = new DsaKey();
            if (publicKeyString != null) {
                publicKey = new DsaKey(publicKeyString);
            }
            dS.initVerify(publicKey);
            dS.update(message.getBytes());
            boolean res = dS.verify(signedText);

            // Record the result: 1 when valid, 0 otherwise.
            TabPanel.remainingDays = new Integer((res) ? 1 : 0);
            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
