import com.bratano.ui.EditorToolbar;

/**
 * Polls every 100 ms until the host is initialized, posts once, then enables the CmdPost2Url
 * command again, which the command handler disabled.
 */
class EditorApplet$4 extends Thread {
    final EditorApplet editor;

    EditorApplet$4(EditorApplet editor) {
        this.editor = editor;
    }
    public void run() {
        boolean running = true;
        while (running) {
            if (editor.host.isInitialized()) { 
                editor.postToUrl();
                break;
            }
            try {
            Thread.sleep(100);
            }
            catch (InterruptedException e) {}
        }            
        
        ((EditorToolbar) editor.host.getDisplay()).setCommandDisabled("CmdPost2Url",false);
    }
}
