/*
 * Wraps one unit of tag content, either growable plain text or a child HtmlTag that renders
 * itself; each constructor sets just one of the two fields, and render, text, append and
 * isClosedBy branch on which one is non-null.
 */
package com.bratano.html;

public class ContentNode
{
	StringBuffer	buffer =null;			// for plain text
	HtmlTag				node =null;			// for a self-rendering block

	public String render(boolean _srm, boolean isRenderingAttribute)
	{
		if(buffer!=null) 
		{
			return buffer.toString();
		}
		else
		{
			return node.render(_srm, isRenderingAttribute);
		}
	}
	
	public ContentNode(String text)
	{
		buffer =new StringBuffer(text);
	}

	public ContentNode(HtmlTag child)
	{
		node =child;
	}

	public String text()
	{
		return buffer.toString();
	}
	
	public void append(String next)
	{
		if (buffer!=null && next !=null)
		{
			buffer.append(next);
		}
	}

	public HtmlTag getNode()
	{
		return node;
	}

	public boolean isBuffered()
	{
		if(buffer!=null) return true;
		else return false;
	}
	
	public boolean isClosedBy(HtmlTag pair)
	{
		if(buffer ==null)
		{
			if(node.matchesTag(pair)) return true;
		}
		return false;
	}
}
