package com.bratano.html;

import java.util.Enumeration;
import java.util.Hashtable;

/***
 * <code>XmlTag</code> represents an XML tag <p>
 * This class does not support validating with an XML DTD client-side but a simple form of validation is provided 
 */

public class XmlTag  implements MarkupTokenizer
{
	protected String			name = null;
	protected boolean			closing = false;
	protected boolean			selfClosing = false;
	protected Hashtable 		attributes =new Hashtable();
	protected Hashtable 		rawValues =new Hashtable();
	protected int				attributeCount =0;

	public int attributeCount()
	{
		return attributeCount;
	}

	public void clearAttributes()
	{
		name			= null;
		closing			= false;
		selfClosing		= false;
		attributes		= new Hashtable();
		rawValues		= new Hashtable();
		attributeCount	= 0;
	}
	
	public boolean isStartTag()
	{
		return selfClosing;
	}

	public String toString()
	{
		return render(false, false);
	}
	
	public String render(boolean _srm, boolean isRenderingAttribute)
	{
		StringBuffer b =new StringBuffer();
		b.append('<');
		if (closing) b.append('/');
		b.append(name);
		if(!closing)										// must be a start tag
		{
			for (Enumeration e1 = attributes.keys(), e2 = attributes.elements(); e1.hasMoreElements();)
			{
				String key = (String)e1.nextElement();				// attribute name
				b.append(" "+key);
				String value = (String)e2.nextElement();			// attribute value
				if (value.length()>0) 							// we dont expect any null values
				{
					if(_srm)
					{
						if(isRenderingAttribute) value = escapeAttributeValue(key, value);
						else value = escapeText(value);
					}
					b.append("=\""+value+"\"");
				}
				
			}
		}
		if (selfClosing) b.append(" /");					// `<...../>'
		b.append('>');
		return b.toString();
	}

	/***
	 * Validate text of tag and instantiate this object from it
	 * @param		theName the tag name text
	 * @exception	LicenseException if the name is invalid
	 */
	public void validateName(String theName) throws LicenseException
	{
		try
		{
			if(!theName.equals(""))
			{
				if(theName.charAt(0) =='/')
				{
					closing = true;
					theName =theName.substring(1);
				}
				else if (theName.endsWith("/"))
				{
					selfClosing = true;
					theName = theName.substring(0, theName.length()-1);
				}
			}
			this.name = theName;
		}catch(StringIndexOutOfBoundsException e)
		{
			throw new LicenseException("invalid tag");
		}
	}

	public void setClosing(boolean flag)
	{
		closing = flag;
	}

	/***
	 * Put a name-value pair into this hashtable of attributes <br>
	 * @param		attribute name
	 * @param		attribute value 	 
	 * @exception	LicenseException if the tag is a closing or self-closing tag
	 * 
	 */
	public void putAttribute(String attribute, String value) throws LicenseException
	{
		if(attribute.equals("/")) markSelfClosing();
		else
		{
			if(isStartTag() || isEndTag())
			{
				throw new LicenseException("invalid tag");
			}
			attributes.put(attribute, value);
			attributeCount++ ;
		}
	}

	/***
	 * answer the name of this <code>XmlTag</code> <br>
	 */
	public String getTagName()
	{
		return this.name;
	}

	public void putNamedAttribute(String name, String value, String original) throws LicenseException
	{
		if (!name.equals("/"))
		rawValues.put(name, original);
		putAttribute(name, value);
	}

	public String getAttribute(String key)
	{
		return (String) attributes.get(key);
	}
	
	public static String escapeText(String in)
	{
		return escapeAttributeValue(null, in);
	}
	
   public static String escapeAttributeValue(String attributeName, String valueToRender)
	{
		/*
		 * ampersands in href and src values are left as they are
		 */
		if (valueToRender ==null || (valueToRender!=null && valueToRender.equals(""))) return valueToRender;
		StringBuffer output =new StringBuffer();
		int length =valueToRender.length();
		for (int position =0; position<length; position++)
		{
			char thisCharacter =valueToRender.charAt(position);

			if (thisCharacter<127 && thisCharacter != ' ' && HtmlExporter.entities.containsKey(new Character(thisCharacter)) )
			{
				if(thisCharacter !='&' || 
				attributeName ==null || 
				!(attributeName.equalsIgnoreCase("href") ||
				attributeName.equalsIgnoreCase("src")))
				{
					output.append("&").append(HtmlExporter.entities.get(new Character(thisCharacter))).append(";");
				}
				else output.append(thisCharacter);
			}
			else output.append(thisCharacter);
		}
		return output.toString();
	}

	
	public int getIntAttribute(String key)
	{
		int index =Integer.parseInt(getAttribute(key));
		return index;
	}

	public boolean isEndTag()
	{
		return closing;
	}

	public boolean hasAttribute(String thisKey)
	{
		if(getAttribute(thisKey) ==null) return false;
		else return true;
	}

	public void appendText(String key)
	{
		rawValues.remove(key);
		attributes.remove(key);
	}

	protected void markSelfClosing() throws LicenseException
	{
		if(closing || selfClosing) throw new LicenseException("invalid tag");
		selfClosing =true;
	}
}
