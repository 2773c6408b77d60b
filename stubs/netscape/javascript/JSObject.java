package netscape.javascript;

import java.applet.Applet;

/**
 * Compile-time stand-in for the browser's JavaScript bridge, which --release 8 does not offer. At run
 * time the JDK's own class (module jdk.jsobject) is loaded in its place; without a page script it
 * throws, as this one does.
 */
public abstract class JSObject {
    public abstract Object call(String methodName, Object[] args);

    public static JSObject getWindow(Applet applet) {
        throw new UnsupportedOperationException("no page script");
    }
}
