/*
 * Turns a license file into a License by walking HtmlTokenizer tokens once. Opening tags push
 * their code from tagCodes onto tagStack and make it the state, closing tags pop back to the
 * enclosing code, and each text token is routed by state to the matching License setter. Unknown
 * tags, text in container tags, unexpected self-closing tags or tokens after the root closes raise
 * LicenseException.
 */
package com.bratano.html;

import com.bratano.config.AppletHost;
import com.jw.util.TextUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;

public class LicenseParser
{
	/*
	 *  instance variables
	 */
	protected Reader			reader;		// input from string to be parsed

	protected HtmlTokenizer		lexer;		// the lexer

	protected XmlTag			tag = null;
	protected Stack				tagStack = new Stack();		// the tag stack
	/**
	 * Code of the innermost open tag: STATE_START before the first tag and STATE_DONE after the
	 * root closes.
	 */
	protected int				state = STATE_START;			// parser state
	/**
	 * Filled once by the static block and shared by all instances; lookups use the tag name as
	 * parsed, so matching is case-sensitive.
	 */
	protected static Hashtable	tagCodes = new Hashtable();	// tag codes held in a hash table

	protected License			license;			// The license object to be built up from parsed license file


	/***
	 * Set up hashtable of codes of all tags possible within <license> form
	 */
	static
	{
		tagCodes.put(new String("licenseinfo")					,new Integer(LicenseParser.TAG_LICENSE_INFO					));
		tagCodes.put(new String("product")						,new Integer(LicenseParser.TAG_PRODUCT						));
		tagCodes.put(new String("typeoflicense")				,new Integer(LicenseParser.TAG_TYPE_OF_LICENSE				));
		tagCodes.put(new String("nrofusers")					,new Integer(LicenseParser.TAG_NR_OF_USERS					));
		tagCodes.put(new String("licensedfor")					,new Integer(LicenseParser.TAG_LICENSED_FOR					));
		tagCodes.put(new String("bundledwith")					,new Integer(LicenseParser.TAG_BUNDLED_WITH					));
		tagCodes.put(new String("licensedhost")					,new Integer(LicenseParser.TAG_LICENSED_HOST					));
		tagCodes.put(new String("hostname")						,new Integer(LicenseParser.TAG_HOSTNAME						));
		tagCodes.put(new String("expirationdate")				,new Integer(LicenseParser.TAG_EXPIRATION_DATE				));
		tagCodes.put(new String("licensekey")					,new Integer(LicenseParser.TAG_LICENSE_KEY					));
		tagCodes.put(new String("licenseid")					,new Integer(LicenseParser.TAG_LICENSE_ID						));
		tagCodes.put(new String("nolabel")						,new Integer(LicenseParser.TAG_NO_LABEL						));
		tagCodes.put(new String("serialnumber")					,new Integer(LicenseParser.TAG_SERIAL_NUMBER					));
		tagCodes.put(new String("conditions")					,new Integer(LicenseParser.TAG_CONDITIONS						));
		tagCodes.put(new String("condition")					,new Integer(LicenseParser.TAG_CONDITION						));
		tagCodes.put(new String("maintenanceexpirationdate")	,new Integer(LicenseParser.TAG_MAINTENANCE_EXPIRATION_DATE	));
		tagCodes.put(new String("version"	)					,new Integer(LicenseParser.TAG_VERSION						));
		tagCodes.put(new String("publickey"	)					,new Integer(LicenseParser.TAG_PUBLIC_KEY						));
		tagCodes.put(new String("servleturl")					,new Integer(LicenseParser.TAG_SERVLET_URL					));
	}


	/**
	 * Text arriving while state has no case here, such as before the root tag, is ignored.
	 */
	void handleContent(String currentText) throws LicenseException
	{
		switch (state)
		{
		case LicenseParser.TAG_VERSION:
			license.setVersion(currentText);
			break;

		case LicenseParser.TAG_PRODUCT:
			license.setProduct(currentText);
			break;

		case LicenseParser.TAG_NR_OF_USERS:
			license.setNrOfUsers(currentText);
			break;

		case LicenseParser.TAG_BUNDLED_WITH:
			// Uses the same setter as licensedfor, so getLicensedFor returns whichever came later,
			// while both values still go into raw.
			license.setLicensedFor(currentText);
			break;

		case LicenseParser.TAG_LICENSED_HOST:
			// licensedhost is a known name but may not hold text directly.
			throw new LicenseException(validatingErrorMessage);

		case LicenseParser.TAG_LICENSED_FOR:
			license.setLicensedFor(currentText);
			break;

		case LicenseParser.TAG_LICENSE_KEY:
			// Key and id bypass raw, because verify compares the id against the checksum of raw
			// plus the key.
			license.setLicenseKey(currentText);
			break;

		case LicenseParser.TAG_LICENSE_ID:
			license.setLicenseId(currentText);
			break;

		case LicenseParser.TAG_CONDITION:
			license.addCondition(currentText);
			break;

		case LicenseParser.TAG_HOSTNAME:
			license.addHostname(currentText);
			break;

		case LicenseParser.TAG_EXPIRATION_DATE:
			license.setExpirationDate(currentText);
			break;

		case LicenseParser.TAG_MAINTENANCE_EXPIRATION_DATE:
			license.setMaintenanceExpirationDate(currentText);
			break;

		case LicenseParser.TAG_TYPE_OF_LICENSE:
			license.setLicenseType(currentText);
			break;

		case LicenseParser.TAG_PUBLIC_KEY:
			license.setPublicKey(currentText);
			break;

		case LicenseParser.TAG_SERVLET_URL:
			license.setServletUrl (currentText);
			break;

		case LicenseParser.TAG_SERIAL_NUMBER:
			license.setSerialNumber(currentText);
			break;

		case LicenseParser.TAG_LICENSE_INFO:
		case LicenseParser.TAG_CONDITIONS:
			// Container tags accept no text; it is not trimmed first, so even whitespace between
			// children throws if the tokenizer reports it.
			throw new LicenseException(validatingErrorMessage);
		}
	}


	/*
	 *  constructor
	 */
	public LicenseParser(AppletHost host, String url) throws Exception
	{
		// The whole file is fetched once here and parsed from memory through a StringReader.
		String text = TextUtils.loadText(host,url);
		reader= new StringReader(text);
		lexer = new HtmlTokenizer(reader, false);
		license = new License();
	}


	/***
	 * Parse <license> form and return object that encapsulates it
	 */
	public License parse() throws LicenseException, IOException
	{
		Object	currentTag = null;
		int formType;
		String currentText;
		String tagName = null;

		/*
		 * fetch successive tokens from lexer until end of input (-1)
		 */
		while (lexer.nextToken() != -1)
		{
			// Once the root has closed, any further token, text or tag, is an error.
			if (state == LicenseParser.STATE_DONE)
			{
				throw new LicenseException(unknownTagMessage);
			}
			formType = lexer.getTokenType();
			switch(formType)
			{
			// Token type -2 is text and -3 a tag; other types fall through unhandled.
			case -2:   // content
				currentText = lexer.getText().toString();
				handleContent(currentText);
				break;

			case -3:       // tag
				// A fresh XmlTag per tag keeps flags and attributes of the previous tag out of
				// this one.
				tag 	= new XmlTag();
				HtmlTokenizer.parseTagBody(lexer.getText(), tag);
				tagName = tag.getTagName();
				currentTag = (Object)tagCodes.get(tagName);
				if (currentTag != null)
					handleTag((Integer)currentTag);
				else if (!tagName.equals("?") && !tagName.equals("?xml"))
					throw new LicenseException(unknownTagMessage);
				break;
			}
		}
		return license;
	}

	void handleTag(Integer currentTag) throws LicenseException
	{
		// The popped code is compared with state, which mirrors the stack top at this point; state
		// then moves to the new top, or to STATE_DONE once the root is popped.
		if (tag.isEndTag())				// </...
		{
			if (tagStack.isEmpty())
				throw new LicenseException(validatingErrorMessage);
			Integer result = (Integer)(tagStack.pop());
			if (result.intValue() == state)
			{
				// For licenseinfo holding product with text X: push 1, push 2, X goes to
				// setProduct, closing product pops 2 and restores 1, and closing licenseinfo pops
				// 1 and sets STATE_DONE.
				if (tagStack.isEmpty())
					state = STATE_DONE;
				else
					state = ((Integer)tagStack.peek()).intValue();
			}
			else
				throw new LicenseException(validatingErrorMessage);
		}
		else if (tag.isStartTag() ) 
		{
			// isStartTag is true only for self-closing tags; nolabel is the one such tag accepted.
			if (currentTag.intValue() == TAG_NO_LABEL)  // <nolabel/>
				license.setLabelled(false);
			else throw new LicenseException(validatingErrorMessage);
		}
		else
		{
			// An ordinary opening tag becomes the state, so the text that follows is routed to it.
			state = currentTag.intValue();
			tagStack.push(currentTag);
		}
	}


	String validatingErrorMessage =  "validating error";
	String unknownTagMessage = "unknown tag";

	/*
	 * parser state constants
	 * state is current state of parser within tag grammar
	 */
	public static final int STATE_DONE 			= -1;
	public static final int STATE_START 		= 0;

	/*
	 * parser tag constants
	 */
	public static final int TAG_LICENSE_INFO = 1;
	public static final int TAG_PRODUCT = 2;
	public static final int TAG_TYPE_OF_LICENSE = 3;
	public static final int TAG_NR_OF_USERS = 4;
	public static final int TAG_LICENSED_FOR = 5;
	public static final int TAG_LICENSED_HOST = 6;
	public static final int TAG_HOSTNAME = 7;
	public static final int TAG_EXPIRATION_DATE = 8;
	public static final int TAG_LICENSE_KEY = 9;
	public static final int TAG_LICENSE_ID = 10;
	public static final int TAG_NO_LABEL = 11;
	public static final int TAG_SERIAL_NUMBER = 12;
	public static final int TAG_CONDITIONS = 13;
	public static final int TAG_CONDITION = 14;
	public static final int TAG_BUNDLED_WITH = 15;
	public static final int TAG_MAINTENANCE_EXPIRATION_DATE = 16;
	public static final int TAG_VERSION = 17;
	public static final int TAG_PUBLIC_KEY = 18;
	public static final int TAG_SERVLET_URL = 19;

}
