/**
 * Background save: polls every 100 ms until the host reports it is initialized, then saves the
 * document to saveUrl, into saveFrame when one is set. When constructed with resultResponse true,
 * it also posts the OK or the ERROR result keys. The caret stays disabled during the save.
 * Afterwards focus, caret, demo, running and busy flags are restored whether the save succeeded or
 * threw an Exception.
 */
class EditorApplet$1 extends Thread {
    private final boolean bResultResponse;
    final EditorApplet     editor;
    EditorApplet$1(EditorApplet editor, boolean resultResponse) {
        bResultResponse = resultResponse;
        this.editor     = editor;
    }
    
    /**
     * Waits until the editor is initialized, then saves the document.
     */
    public void run() 
    {    
        boolean started = false;
        boolean running = true;

        // started makes sure setCaretEnabled(false) is called once: here if a session already exists,
        // otherwise after the wait below.
        if (editor.host.getSession() != null) {
            editor.host.getSession().setCaretEnabled(false);
            started = true;
        }
        // running is never cleared, so the loop ends only through the break; an interrupt is
        // swallowed and polling simply continues.
        while (running) {
            if (editor.host.isInitialized()) break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {}
        }

        if (!started) {
            editor.host.getSession().setCaretEnabled(false);
        }
        try {
            if (editor.saveFrame != null) {
                editor.saveToFrame(editor.saveUrl, editor.saveFrame);
            } else {
                editor.saveTo(editor.saveUrl);
            }
            if (bResultResponse) {
                editor.postResult("SET_OK_URL", "SET_OK_TARGET");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        	if (bResultResponse) {
                editor.postResult("SET_ERROR_URL", "SET_ERROR_TARGET");
        	}
            // On failure the ExportImportProgress item is reset to null so the progress display
            // does not stay as it was.
            editor.host.getMenu().setItemValue("ExportImportProgress" , null);
        }
        editor.host.getStatus().getSelectedComponent().requestFocus();
        editor.host.getSession().setCaretEnabled(true);
        
        editor.host.setDemo(false);
        editor.host.setRunning(false);
        editor.setBusyState(false);
        
    }    
}
