/*
 * Reads a locale file into a StringMap keyed by each string tag's id attribute, using the same
 * stack-and-state scheme as LicenseParser. Opening tags push their code and set state, closing
 * tags pop it, and text inside a string tag is entity-decoded and passed to the map. An empty or
 * missing file makes parse return null instead of throwing.
 */
package com.bratano.html;

import com.bratano.config.AppletHost;
import com.jw.util.TextUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;

public class LocaleParser
{
	/*
	 *  instance variables
	 */
	protected Reader			reader;				// input from string to be parsed

	protected HtmlTokenizer		lexer;				// the lexer

	protected XmlTag			tag = null;
	protected Stack				tagStack = new Stack();		// the tag stack
	protected int				state = STATE_START;			// parser state
	protected static Hashtable	tagCodes = new Hashtable();	// tag codes held in a hash table

	protected StringMap			locale;
	protected String			localeId;

	/**
	 * Cleared by the constructor when the loaded text is null or empty; lexer and locale then stay
	 * null, so parse must return before touching them.
	 */
	protected boolean			hasInput = true;


	/***
	 * Set up hashtable of codes of all tags possible within a locale file
	 */
	static
	{
		tagCodes.put(new String("locale")					,new Integer(LocaleParser.TAG_LOCALE					));
		tagCodes.put(new String("product")					,new Integer(LocaleParser.TAG_PRODUCT					));
		tagCodes.put(new String("version")						,new Integer(LocaleParser.TAG_VERSION						));
		tagCodes.put(new String("language")					,new Integer(LocaleParser.TAG_LANGUAGE					));
		tagCodes.put(new String("localestrings")					,new Integer(LocaleParser.TAG_LOCALE_STRINGS						));
		tagCodes.put(new String("string")					,new Integer(LocaleParser.TAG_STRING					));
	}


	void handleText(String currentText) throws LicenseException
	{
		switch (state)
		{
		case LocaleParser.TAG_LOCALE:
		case LocaleParser.TAG_LOCALE_STRINGS:
			// Container tags may hold only whitespace; text in product, version, language or
			// before the root falls through and is ignored.
			if (!currentText.trim().equals(""))
			    throw new LicenseException(validatingErrorMessage);
			break;
		case LocaleParser.TAG_STRING:
			locale.addIfAbsent(localeId, HtmlTokenizer.decodeEntities(currentText));
			break;
		}
	}


	/*
	 *  constructor
	 */
	public LocaleParser(AppletHost host, String url) throws Exception
	{
		String text = TextUtils.loadText(host,url);
		if(text == null || text.length() == 0) {
			hasInput = false;
		} else {
			reader= new StringReader(text);
			lexer = new HtmlTokenizer(reader, false);
			locale = new StringMap();
		}
	}


	/***
	 * Parse a locale file and return object that encapsulates it
	 */
	public StringMap parse() throws LicenseException, IOException
	{
		if(!hasInput) return null;
		Object	currentTag = null;
		int formType;
		String currentText;
		String tagName = null;

		// One XmlTag is reused for the whole file; clearAttributes resets its name, flags and
		// attributes before each tag is parsed into it.
		tag	= new XmlTag();

		/*
		 * fetch successive tokens from lexer until end of input (-1)
		 */
		while (lexer.nextToken() != -1)
		{
			// Any token after the root tag has closed is an error.
			if (state == LocaleParser.STATE_NONE)
			{
				throw new LicenseException(unknownTagMessage);
			}
			formType = lexer.getTokenType();
			switch(formType)
			{
			case -2:   // content
				currentText = lexer.getText().toString();
				handleText(currentText);
				break;

			case -3:       // tag
				tag.clearAttributes();
				HtmlTokenizer.parseTagBody	(lexer.getText(), tag);
				tagName						= tag.getTagName();
				currentTag					= (Object)tagCodes.get(tagName);
				if (currentTag != null)
					handleTag((Integer)currentTag);
				else if (!tagName.equals("?") && !tagName.equals("?xml"))
					throw new LicenseException(unknownTagMessage);
				break;
			}
		}
		return locale;
	}

	void handleTag(Integer currentTag) throws LicenseException
	{
		// Self-closing tags, for which isStartTag is true, match neither branch and are ignored;
		// end tags pop as in LicenseParser, ending in STATE_NONE once the root closes.
		if (tag.isEndTag())				// </...
		{
			if (tagStack.isEmpty())
				throw new LicenseException(validatingErrorMessage);
			Integer result = (Integer)(tagStack.pop());
			if (result.intValue() == state)
			{
				if (tagStack.isEmpty())
					state = STATE_NONE;
				else
					state = ((Integer)tagStack.peek()).intValue();
			}
			else
				throw new LicenseException(validatingErrorMessage);
		}
		else if (!tag.isStartTag() ) 
		{
			state = currentTag.intValue();
			tagStack.push(currentTag);
			// A string tag without an id is rejected, since its text would have no key; localeId
			// keeps its value after the tag closes but is read only in TAG_STRING.
			if(state == TAG_STRING) {
				localeId = tag.getAttribute("id");
				if(localeId == null)
					throw new LicenseException(validatingErrorMessage);
			}
		}
	}	


	String validatingErrorMessage =  "validating error";
	String unknownTagMessage = "unknown tag";

	/*
	 * parser state constants
	 * state is current state of parser within tag grammar
	 */
	public static final int STATE_NONE 			= -1;
	public static final int STATE_START 		= 0;

	/*
	 * parser tag constants
	 */
	public static final int TAG_LOCALE = 1;
	public static final int TAG_PRODUCT = 2;
	public static final int TAG_VERSION = 3;
	public static final int TAG_LANGUAGE = 4;
	public static final int TAG_LOCALE_STRINGS = 5;
	public static final int TAG_STRING = 6;
}
