package com.bratano.html;

/**
 * The licence fields that a passed licence check leaves on the host, for tests that begin behind the
 * check. It holds no key: none can be made.
 */
public class PassedLicence extends License {
    public PassedLicence() {
        setProduct("Editor");
        setVersion("1.0");
        setLicenseType("Intranet");
        setLicensedFor("Test");
        setNrOfUsers("5");
    }
}
