// Stand-in for the browser's netscape.security.PrivilegeManager: grants nothing; the host's sandbox rules apply.
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String target) {
    }
}
