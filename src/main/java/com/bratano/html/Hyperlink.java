/*
 * Holds a link's URL, label and display options, with one constructor per kind: plain, framed with
 * an anchor and target frame, or image with an icon URL. The constructor used fixes type, which
 * setType can later override.
 */
package com.bratano.html;

public class Hyperlink													// Hyperlinks and labels
	{
	public String getIcon() 
	{
		return icon;
	}
	public boolean isPopup() 
	{
		return popup;
	}
	public String getTarget() 
	{
		return target;
	}
	String	url;
	String	label;
	boolean	popup;
	int		type = Hyperlink.TYPE_PLAIN;
	String	anchor;
	String	target;
	String	icon;
	
	public static final int TYPE_PLAIN		= 0;
	public static final int TYPE_FRAMED		= 1;
	public static final int TYPE_IMAGE		= 2;
	
	public Hyperlink(String text, String theLabel, boolean isPopup)
	{
		this.url = new String(text);
		// Only here is a null label allowed; the other constructors pass every string except
		// targetFrame to new String, which throws on null.
		this.label = theLabel ==null? null :new String(theLabel);
		this.popup = isPopup;
	}
	
	public Hyperlink(String href, String theText, boolean isPopup, String theAnchor, String targetFrame)
	{
		this.url 	= new String(href);
		this.label 	= new String(theText);
		this.popup 	= isPopup;
		this.anchor = new String(theAnchor);
		// A missing frame name defaults to _blank.
		this.target	= targetFrame ==null ? "_blank" : new String(targetFrame);
		this.type	= Hyperlink.TYPE_FRAMED;
	}
	
	public Hyperlink(String thisUrl, String thisLabel, boolean isPopup, String imageURL)
	{
		this.url	= new String(thisUrl);
		this.label	= new String(thisLabel);
		this.popup	= isPopup;
		this.icon	= new String(imageURL);
		this.type	= Hyperlink.TYPE_IMAGE;
	}

	public String getAnchor()
	{
		return anchor;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int i)
	{
		type = i;
	}

	public String getLabel()
	{
		return label;
	}

	public String getUrl()
	{
		return url;
	}

}
