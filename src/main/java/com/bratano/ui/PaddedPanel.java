/*
 * Panel whose insets are fixed at construction, giving its layout a constant margin on each side.
 */
package com.bratano.ui;

import java.awt.Insets;
import java.awt.Panel;

public class PaddedPanel extends Panel{
    Insets insets=null;
    public Insets getInsets() {
        return insets;
    }
    public PaddedPanel(int top,int left,int bottom,int right){
        insets=new Insets(top,left,bottom,right);
    }
}
