import org.junit.After;

/** The editor a test builds, closed after each test; the padded labels of the editor's own dialogs. */
public abstract class EditorTestCase {
    static final String PADDED_OK = "   OK   ";
    static final String PADDED_CANCEL = "   Cancel   ";

    EditorFixture editor;

    @After
    public void close() {
        if (editor != null)
            editor.close();
    }
}
