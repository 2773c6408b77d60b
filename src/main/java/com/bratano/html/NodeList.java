package com.bratano.html;

import com.jw.util.JwList;

import java.util.Enumeration;

/**
 * A list of parsed HTML tags and text, each held in a ContentNode.
 */
public class NodeList extends JwList {

    /**
     * Add a tag to the list.
     */
    public void addTag(HtmlTag tag) {
        addNode(new ContentNode(tag));
    }

    /**
     * Add text to the list.
     */
    public void addText(String text) {

        if ((text == null) || text.equals(""))
            return;
        text = text.replace('\u0000', ' ');
        addNode(new ContentNode(text));
    }
    
    public void addNode(ContentNode node) {
      
      if (size() == 0) {
        
          addLast(node);
          return;
      }
      
      ContentNode last = (ContentNode)getLast();
      if (last == null)
          addLast(node);
      // A closing tag that directly follows its opening tag removes the empty element.
      else if (! node.isBuffered() && last.isClosedBy(node.getNode()) && canMerge(node)) {

          remove(last);
      // Adjacent text is joined.
      } else if (node.isBuffered() && last.isBuffered())
          last.append(node.text());
      else
          addLast(node);
    }
    
    /**
     * Render the list as a string.
     */
    public String render(boolean showTags, boolean showText) {
    
        StringBuffer buf = new StringBuffer();
        for (Enumeration e = elements(); e.hasMoreElements();)
            buf.append(((ContentNode)e.nextElement()).render(showTags, showText));
        return buf.toString();
    }
    
    /**
     * Predicate to indicate whether an empty element of this tag may be dropped.
     * Only FONT, B, I, U and A tags qualify.
     */
    protected boolean canMerge(ContentNode aNode) {
        
        try {
            switch (aNode.getNode().getTagId()) {
                case HtmlTag.TAG_FONT :
                case HtmlTag.TAG_B :
                case HtmlTag.TAG_I :
                case HtmlTag.TAG_U :
                case HtmlTag.TAG_A :
                    break;
                default :
                    return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
