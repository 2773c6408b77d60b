/*
 * Builds dialog wrappers for the editor. Each create method pairs a default dialog class with one
 * name field, and buildDialog replaces that default with the class the field names when it is set.
 * buildDialog merges the constructor's shared table with a per-call table, adds the host frame,
 * and hands the result to the dialog through setTable. The fields are read at create time, so a
 * setter must run before the matching create method for its override to apply.
 */
package com.bratano.ui;

import com.bratano.custom.CustomDialogWrapper;
import com.bratano.dialogs.BookmarkDialog;
import com.bratano.dialogs.CellPropertiesDialog;
import com.bratano.dialogs.CellPropertiesDialog2;
import com.bratano.dialogs.ColorChooserDialog;
import com.bratano.dialogs.ColorChooserDialog2;
import com.bratano.dialogs.EditTagDialog;
import com.bratano.dialogs.HyperlinkDialog;
import com.bratano.dialogs.ImageDialog;
import com.bratano.dialogs.InsertLinkDialog;
import com.bratano.dialogs.InsertRowColDialog;
import com.bratano.dialogs.InsertTextDialog;
import com.bratano.dialogs.NewDocumentDialog;
import com.bratano.dialogs.SplitDialog;
import com.bratano.dialogs.TablePropertiesDialog;
import com.bratano.config.AppletHost;

import java.util.Enumeration;
import java.util.Hashtable;

public class DialogFactory{
    /**
     * Each field holds a fully qualified class name that, when non-null, overrides the default
     * dialog of one create method; null keeps the default.
     */
    private String ifDialogName=null, elseDialogName=null, cDialogName=null
    , newDialogName=null, caseDialogName = null
    , nullDialogName = null
    , longDialogName = null, newTitleName = null
    , secondTitleName = null, gotoName = null
    , byteDialogName = null
    , defaultDialogName = null
    , voidDialogName = null
    , doDialogName = null
    , forDialogName = null
    , elseName = null
    , ifName = null
    , gotoDialogName = null;
    /**
     * Shared entries copied into every dialog's table, with per-call entries layered on top.
     * Unless each per-call table supplies it, this table must hold an AppletHost under
     * "application".
     */
    private Hashtable tables=null;
    
    public void setCaseDialog(String s){
        // Read by createCellPropertiesDialog.
        this.newDialogName=s;
    }
    /**
     * Read by createInsertHyperlinkDialog.
     */
    public void setByteDialog(String s){
        this.byteDialogName=s;
    }
    /**
     * Read by createEditHyperlinkDialog.
     */
    public void setDefaultDialog(String s){
        this.defaultDialogName=s;
    }
    
    /**
     * Row and column properties share the CellPropertiesDialog2 default but read separate override
     * names, so either can be replaced on its own.
     */
    public CustomDialogWrapper createRowPropertiesDialog(Hashtable table){
        return buildDialog(new CellPropertiesDialog2(),cDialogName,table);
    }
    public CustomDialogWrapper createColumnPropertiesDialog(Hashtable table){
        return buildDialog(new CellPropertiesDialog2(),elseDialogName,table);
    }
    
    public CustomDialogWrapper createInsertBookmarkDialog(Hashtable table){
        return buildDialog(new BookmarkDialog(),newTitleName,table);
    }
    
    public CustomDialogWrapper createEditBookmarkDialog(Hashtable table){
        return buildDialog(new BookmarkDialog(),secondTitleName,table);
    }
    
    public CustomDialogWrapper createOpenFileDialog(Hashtable table){
        return buildDialog(new InsertLinkDialog(),forDialogName,table);
    }
    
    public CustomDialogWrapper createInsertRowColumnDialog(Hashtable table){
        return buildDialog(new InsertRowColDialog(),caseDialogName,table);
    }
    
    public CustomDialogWrapper createInsertHtmlDialog(Hashtable table){
        return buildDialog(new InsertLinkDialog(),elseName,table);
    }
    
    public CustomDialogWrapper createCodeBlockDialog(Hashtable table){
        return buildDialog(new EditTagDialog(),ifName,table);
    }
    
    public CustomDialogWrapper createColorChooserDialog(Hashtable table){
        return buildDialog(new ColorChooserDialog(),gotoDialogName,table);
    }
    
    public CustomDialogWrapper createCellPropertiesDialog(Hashtable table){
        return buildDialog(new ColorChooserDialog2(),newDialogName,table);
    }
    
    /**
     * No per-call table is passed, so this dialog sees only the shared entries plus the frame.
     */
    public CustomDialogWrapper createSplitCellsDialog(){
        return buildDialog(new SplitDialog(),gotoDialogName,null);
    }
    
    /**
     * Read by createTablePropertiesDialog.
     */
    public void setIfDialog(String s){
        this.ifDialogName=s;
    }
    
    /**
     * Read by createInsertTableDialog.
     */
    public void setNullDialog(String s){
        this.nullDialogName=s;
    }
    
    /**
     * Read by createNewDocumentDialog.
     */
    public void setLongDialog(String s){
        this.longDialogName=s;
    }
    
    /**
     * Read by createInsertImageDialog.
     */
    public void setVoidDialog(String s){
        this.voidDialogName=s;
    }
    
    /**
     * Read by createImagePropertiesDialog.
     */
    public void setDoDialog(String s){
        this.doDialogName=s;
    }
    
    /**
     * Read by createInsertRowColumnDialog.
     */
    public void setCaseName(String s){
        this.caseDialogName=s;
    }
    
    /**
     * Read by createCodeBlockDialog.
     */
    public void setIfName(String s){
        this.ifName=s;
    }
    
    public CustomDialogWrapper createTablePropertiesDialog(Hashtable table){
        return buildDialog(new CellPropertiesDialog(),ifDialogName,table);
    }
    
    public CustomDialogWrapper createInsertTableDialog(Hashtable table){
        return buildDialog(new TablePropertiesDialog(),nullDialogName,table);
    }
    
    public CustomDialogWrapper createNewDocumentDialog(){
        return buildDialog(new NewDocumentDialog(),longDialogName,null);
    }
    
    public CustomDialogWrapper createInsertImageDialog(Hashtable table){
        return buildDialog(new ImageDialog(),voidDialogName,table);
    }
    
    public CustomDialogWrapper createImagePropertiesDialog(Hashtable table){
        return buildDialog(new ImageDialog(),doDialogName,table);
    }
    
    
    /**
     * The table is kept by reference, so later changes to it reach every dialog built afterwards.
     */
    public DialogFactory(Hashtable table){
        this.tables=table;
    }
    /**
     * Read by createRowPropertiesDialog.
     */
    public void setElseNameAlt(String s){
        this.cDialogName=s;
    }
    
    /**
     * Read by createColumnPropertiesDialog.
     */
    public void setTryDialog(String s){
        this.elseDialogName=s;
    }
    
    /**
     * Read by createInsertBookmarkDialog.
     */
    public void setNewName(String s){
        this.newTitleName=s;
    }
    
    /**
     * Read by createEditBookmarkDialog.
     */
    public void setSecondName(String s){
        this.secondTitleName=s;
    }
    
    public CustomDialogWrapper createInsertHyperlinkDialog(Hashtable hashtable){
        return buildDialog(new HyperlinkDialog(),byteDialogName,hashtable);
    }
    public CustomDialogWrapper createEditHyperlinkDialog(Hashtable hashtable){
        return buildDialog(new HyperlinkDialog(),defaultDialogName,hashtable);
    }
    
    public CustomDialogWrapper createInsertTextDialog(Hashtable hashtable){
        return buildDialog(new InsertTextDialog(),gotoName,hashtable);
    }
    
    /**
     * With no default, the result is null unless name loads. The dialog then gets only the shared
     * entries and the frame.
     */
    public CustomDialogWrapper createDialogNamed(String name){
        return buildDialog(null,name,null);
    }
    
    /**
     * Read by createOpenFileDialog.
     */
    public void setForName(String s){
        this.forDialogName=s;
    }
    
    /**
     * Read by createInsertHtmlDialog.
     */
    public void setElseName(String s){
        this.elseName=s;
    }
    
    /**
     * Read by both createColorChooserDialog and createSplitCellsDialog, so one setting serves both.
     */
    public void setGotoName(String s){
        this.gotoDialogName=s;
    }
    /**
     * Writes the same field as setSecondName; the last call wins. Read by createEditBookmarkDialog.
     */
    public void setSecondNameAlt(String s){
        this.secondTitleName=s;
    }
    /**
     * The wrapper gets a fresh Hashtable, so neither source table is modified. Returns null when
     * the named class cannot be loaded, created or cast, or when neither a name nor a default is
     * given.
     */
    private CustomDialogWrapper buildDialog(CustomDialogWrapper dialog,String name,Hashtable table){
        // Shared entries go in first, so a per-call entry with the same key replaces them: shared
        // {"a":1} with per-call {"a":2} yields {"a":2}.
        Hashtable table2=new Hashtable();
        if(tables!=null){                
            Enumeration keys=tables.keys();
            while(keys.hasMoreElements()){
                Object key=keys.nextElement();
                table2.put(key,tables.get(key));
            }
        }
        
        if(table!=null){                
            Enumeration keys=table.keys();
            while(keys.hasMoreElements()){
                Object key=keys.nextElement();
                table2.put(key,table.get(key));
            }
        }
        
        // Runs after both merges, so a "frame" entry from either table is replaced by the host's
        // frame. The merged table must hold an AppletHost under "application", or this line throws
        // before any dialog is made.
        table2.put("frame",((AppletHost)table2.get("application")).getFrame());
        
        // a configured class name replaces the default dialog
        if(name!=null)
            try{
                // The named class needs a public no-argument constructor. Its new instance
                // replaces the default that was passed in.
                dialog=(CustomDialogWrapper)Class.forName(name).newInstance();
            } catch(Exception e){
                // On failure the default is dropped as well, so the caller gets null rather than
                // the default dialog.
                dialog=null;
                e.printStackTrace();
            }
        if(dialog!=null)dialog.setTable(table2);
        return dialog;
    }
}
