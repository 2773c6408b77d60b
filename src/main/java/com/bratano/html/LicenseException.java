package com.bratano.html;

/*********
 * <code>LicenseException</code> represents the exception that is
 * thrown in situations in which the license is not acceptable.
 */
 
public class LicenseException extends Exception {
    
    public LicenseException() {
        super();
    }
    
    /******
     * Constructs a <code>LicenseException</code> with the
     * specified error message. 
     *
     * @param s   the error message.
     */
    public LicenseException( String s) {
        super(s);
    }
}
