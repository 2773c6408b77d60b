/*
 * Animated loading screen on its own thread: every 100 ms it paints "Loading" and a row of dots
 * into offscreenImage and copies that image to the applet. It stops once editor.loaded turns true,
 * then sets the busy state and disposes both graphics contexts.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class EditorApplet$3 extends Thread {
    final EditorApplet editor;

    EditorApplet$3(EditorApplet editor) {
        this.editor = editor;
    }
    public void run() {
        Dimension dim = this.editor.getSize();
        Graphics gc = editor.getGraphics();
        Font msgFont = new Font("SansSerif", Font.BOLD, 12);
        FontMetrics msgMetrics = gc.getFontMetrics(msgFont);
        Graphics offGc = editor.offscreenImage.getGraphics();  
        String template = "Loading . . . . . . . . . . . . . . . . . . . . ";    
        StringBuffer str = new StringBuffer("Loading ");
        int x;
        while (true) {
    	    try {
    	        Thread.sleep(100);
    	    } catch (InterruptedException ie) {};
    	    if (editor.loaded) {
    	        editor.setBusyState(true);
    	        offGc.dispose();
    	        gc.dispose();
    	        return;
    	    }
            // Truncating to 8 characters keeps only "Loading " before this frame's dots are
            // appended.
            str.setLength(8);
            dim = editor.getSize();
            // The offscreen graphics are fetched anew each frame because a resize replaces
            // offscreenImage.
            offGc.dispose();
            offGc = editor.offscreenImage.getGraphics();
            offGc.setColor(editor.backgroundColor);
            offGc.fillRect(0, 0, dim.width, dim.height);
            offGc.setColor(editor.foregroundColor);
            for (int i=0; i<editor.dotCount; i++) str.append(". ");
            editor.dotCount++;
            if (editor.dotCount > 20) editor.dotCount = 1;
            offGc.setFont(msgFont);
            // x is centred on the fixed template width rather than on the current string, so the
            // text's left edge stays put as dots are added.
            x = (dim.width - msgMetrics.stringWidth(template)) / 2;
            offGc.drawString(str.toString(), x, dim.height/2+msgMetrics.getHeight()/2);
            gc.drawImage(editor.offscreenImage, 0, 0, null);
    	}
    }
}
