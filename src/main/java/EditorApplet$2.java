/*
 * Keeps the drawing surfaces matched to the applet size: each resize resizes the view when one
 * exists and replaces offscreenImage with a new image of the new dimensions.
 */
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class EditorApplet$2 extends ComponentAdapter {
    final EditorApplet editor;

    public void componentResized(ComponentEvent e) {
        Dimension d = editor.getSize();
        if (editor.view != null) {
            editor.view.resize(d.width, d.height);
        }
        editor.offscreenImage = editor.createImage(d.width, d.height);
    }
    EditorApplet$2(EditorApplet editorapplet) {
        editor = editorapplet;
    }
}
