/*
 * Keeps an editable rich-text document as a list of character elements (items), a parallel list of
 * paragraph runs (runs), a vector of table sections and two font caches. The caches are keyed by
 * resolved style objects: findAttributeKey looks for an existing key that matches a style, and
 * registerFont adds a Font and FontMetrics under a clone of the style when none matches. Editing
 * methods insert, overwrite, restyle or delete elements, keep runs in step by extending,
 * shrinking, splitting or merging them at the same offsets, and return an Element that describes
 * the affected span. The constructor calls init, which seeds one placeholder element and one run
 * covering it. HTML is loaded through HtmlRenderer in addAttributeInt and written out through
 * HtmlExporter in formatString.
 */
package com.beldarex.document;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.bratano.config.AppletHost;
import com.bratano.html.HtmlExporter;
import com.bratano.html.HtmlRenderer;
import com.jw.util.ImageLoader;
import com.jw.util.JwList;
import com.jw.util.TextUtils;

/**
 * Every offset in this class indexes into items. Runs and sections are addressed by the same
 * offsets, so each change to items is paired with runs calls at the same position.
 */
public class TextDocument
	implements Renderer
{

	/**
	 * Inserts chars at position offset. Each format's getStart() up to getEnd() (end
	 * exclusive) gives the offsets in chars that it covers. Callers build them with copyElement( x,
	 * 0, n ) to cover all n elements.
	 */
	public Element layoutElements( int offset, CharElement chars[], ParagraphFormat formats[] )
	{
		// ch keeps the last char seen across all formats. After the loops it decides whether
		// elementsBetween reads one more element, so that the run split off after a trailing break
		// is included.
		char ch = '\0';
		int length = chars.length;

		// Formats are handled in array order. Only positions between a format's getStart and
		// getEnd are inserted, so a char covered by no format is skipped.
		for( int i = 0; i < formats.length; i++ ) {
			ParagraphFormat format = formats[i];
			int pos = format.getStart();
			do {
				if( pos >= format.getEnd() )
					break;
				ch = chars[pos].getChar();
				if( ch != '\n' ) {
					// A plain char is inserted and the run at its offset grows by one. The result
					// of the findElement call is not used.
					items.insertNode( chars[pos], offset + pos );
					runs.findElement( offset + pos );
					runs.extend( offset + pos, 1 );
				} else {
					// A break is inserted and extended like a plain char. The run holding it is
					// then split at the position just after it, so the chars that follow belong to
					// newParagraph.
					items.insertNode( chars[pos], offset + pos );
					runs.extend( offset + pos, 1 );
					ParagraphFormat paragraph = runs.findElement( offset + pos );
					ParagraphFormat newParagraph = runs.split( offset + pos + 1, paragraph );
					Table2 table = null;

					// Inside a table section, the new run is added as a line of the cell at the
					// break. When the break sits exactly on the section's start, the old run is
					// first removed from that cell.
					if( ( table = getPart( offset + pos ) ) != null ) {
						Table2.Cell cell = table.cellAt( offset + pos );
						if( table.getStart() == offset + pos )
							cell.removeLine( paragraph );

						cell.insertLine( newParagraph );
					}

					// When the run holding the break differs from format, applyStyle replaces the
					// whole run over the one-element span of the break.
					if( !paragraph.sameAs( format ) )
						applyStyle( format, offset + pos, 1 );
				}
				pos++;
			}
			while( true );
		}

		// The last inserted element hands its attribute to a following break, '\r' or placeholder,
		// so that element draws with the same font.
		fixTrailingBreak( offset + chars.length - 1 );

		// Example: inserting "ab\n" at 10 leaves ch = '\n', so runs are read from 10 over 4
		// elements. This covers the run that starts after the break.
		ParagraphFormat affected[] = runs.elementsBetween( offset, ch != '\n' ? length : length + 1 );

		Element element = new Element( offset, length, affected, Element.INLINE );
		return element;
	}

	public Element applyStyleRange( ParagraphFormat format, int offset, int length )
	{
		// applyStyle replaces whole runs, so the element returned here can start before offset and
		// end after offset + length.
		Element element = applyStyle( format, offset, length );

		ParagraphFormat paragraphs[] = element.getContents();
		for( int i = 0; i < paragraphs.length; i++ ) {
			paragraphs[i].setStyle( format.getStyle() );

			for( int pos = paragraphs[i].getStart(); pos < paragraphs[i].getEnd(); pos++ ) {
				// Each element's new key combines the format's style with that element's current
				// font. Elements with different fonts therefore keep their own differences.
				ResolvedStyle style = new ResolvedStyle( settings, format.getStyle(), getFontAt( pos ) );
				Object key = findAttributeKey( style );
				if( key == null )
					key = registerFont( style );
				getItemAt( pos ).setAttribute( key );
			}

		}

		// The result spans from the first affected run's start to the last run's end. applyStyle
		// always returns at least one run, so paragraphs[0] exists.
		return new Element( paragraphs[0].getStart(), paragraphs[paragraphs.length - 1].getEnd() - paragraphs[0].getStart(),
				paragraphs, Element.BLOCK );
	}

	public int getLineSpacing( int offset )
	{
		// This relies on sections being kept in start order by addSectionSorted. With sections
		// starting at 3 and 20 and offset 5, the loop skips 3 and returns 20.
		Enumeration enumeration = sections.elements();
		int start;

		// first section starting at or after the position, or -1
		do {
			if( !enumeration.hasMoreElements() )
				return -1;
			start = ( (Table2) enumeration.nextElement() ).getStart();
		}
		while( start < offset );

		return start;
	}

	public Color getBackgroundColor()
	{
		return styles.getForeground();
	}

	public Color getColorAt( int offset )
	{
		// A link element with an href takes the document's link color. A link without an href, and
		// every other element, takes its color from the font table for the run's style.
		if( getStyleType( offset ) == ElementType.ANCHOR && ( (Anchor) items.get( offset ) ).getHref() != null )
			return styles.getLinkColor();

		return settings.getColor( getElementAt( offset ).getStyle() );
	}

	public String getStringAt( int offset )
	{
		ElementType type = getStyleType( offset );

		// Only image and linked-image elements carry alt text. Every other type gives null.
		if( type == ElementType.IMAGE )
			return ( (ImageElement) items.get( offset ) ).getAlt();

		if( type == ElementType.LINKED_IMAGE )
			return ( (ImageElement2) items.get( offset ) ).getAlt();

		return null;
	}

	/**
	 * Deletes length elements at offset inside section table. Each removal happens at offset because the
	 * list shifts left.
	 */
	protected Element fillSection( int offset, int length, Table2 table )
	{
		// The affected runs are captured before anything is removed. One extra element is read
		// when the last removed char is a break, so the run after it is reported too.
		ParagraphFormat paragraphs[] = runs.elementsBetween( offset, getCharAt( offset + length - 1 ) != '\n' ? length : length + 1 );
		// When the range's last element ends a table row, that element is left in place and one
		// fewer element is removed.
		if( table.endsRow( offset + length - 1 ) )
			length--;

		int removed = 0;

		for( int i = 0; i < length; i++ ) {
			// Deleting a break merges its run with the next one. The next run is dropped from the
			// cell's lines and then cleared, so the cell no longer lists a run that is gone.
			if( getCharAt( offset ) == '\n' ) {
				runs.findElement( offset );

				ParagraphFormat pair[] = runs.elementsBetween( offset, 2 );
				runs.merge( pair[0], pair[1] );
				table.cellAt( offset ).removeLine( pair[1] );
				runs.clearElement( pair[1] );
			}
			( (CharElement) items.get( offset ) ).clearAttribute();
			items.removeAt( offset );
			runs.shrink( offset, 1 );
			removed++;
		}

		// fixTrailingBreak runs on the element in front of offset only when something was removed
		// and offset has a predecessor.
		if( offset != 0 && removed != 0 )
			fixTrailingBreak( offset - 1 );

		return new Element( offset, removed, paragraphs, Element.LIST );
	}

	/**
	 * A one-row section is deleted as a whole through removeRange. Otherwise the section handles the
	 * row at offset. Throws when offset is outside every section.
	 */
	public Element deleteRow( int offset )
		throws Exception
	{
		Table2 table = getPart( offset );
		if( table == null ) throw new Exception();
		Element element = null;

		// getRowIndex maps the offset to its row. With more than one row, the section removes that
		// row itself and returns the resulting element.
		if( table.getRowCount() == 1 )
			element = removeRange( table.getStart(), table.getLength() );
		else
			element = table.removeRow( table.getRowIndex( offset ) );

		return element;
	}

	/**
	 * The same as deleteRow but by column.
	 */
	public Element deleteColumn( int offset )
		throws Exception
	{
		Table2 table = getPart( offset );
		if( table == null ) throw new Exception();
		Element element = null;

		if( table.getColumnCount() == 1 )
			element = removeRange( table.getStart(), table.getLength() );
		else
			element = table.removeColumn( table.getColumnIndex( offset ) );

		return element;
	}

	public Element insertColumn( int offset, boolean after )
		throws Exception
	{
		Table2 table = getPart( offset );
		if( table == null ) throw new Exception();

		// Throws a plain Exception when offset lies in no section. The after flag is passed to the
		// section along with the column index at offset.
		return table.insertColumn( table.getColumnIndex( offset ), after );
	}

	public Element insertRow( int offset, boolean after )
		throws Exception
	{
		Table2 table = getPart( offset );
		if( table == null ) throw new Exception();

		// Throws a plain Exception when offset lies in no section. The after flag picks the side
		// of the row at offset on which the new row is added.
		return table.insertRow( table.getRowIndex( offset ), after );
	}

	public Element appendChar( int offset, char ch )
	{
		return appendCharStyled( offset, ch, defaultStyle );
	}

	public void clear()
	{
		// Re-sorts the sections: the vector is copied and emptied, then each section is added back
		// through addSectionSorted. A section that addSectionSorted cannot place is not added
		// back.
		Vector vector = (Vector) sections.clone();

		sections.removeAllElements();

		for( Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); addSectionSorted( (Table2) enumeration.nextElement() ) )
			;
	}

	public Element appendCharStyled( int offset, char ch, FontStyle style )
	{
		// Uses the run at offset as the paragraph. The style is resolved against that run's style
		// inside appendStyledTextAt.
		return appendStyledTextAt( offset, String.valueOf( ch ), style, runs.findElement( offset ) );
	}

	public Element appendCharAt( int offset, char ch, FontStyle style, ParagraphFormat paragraph )
	{
		return appendStyledTextAt( offset, String.valueOf( ch ), style, paragraph );
	}

	public void beginDocument()
	{

		// Images are released before the list is cleared. Raw-tag elements are cast to
		// ImageElement here, as they are in getImage2.
		for( int i = 0; i < items.size(); i++ ) {
			TypedElement item = (TypedElement) items.get( i );
			ElementType type = item.getType();
			if( type == ElementType.IMAGE || type == ElementType.RAW_TAG )
				( (ImageElement) item ).flushImage();
			else if( type == ElementType.LINKED_IMAGE )
				( (ImageElement2) item ).flushImage();
		}

		// Items, runs, both font caches and sections are all emptied, and the reader is dropped.
		// init is not called again, so items stays empty until new content is added.
		items.clear();

		runs.elements.clear();

		fontMetrics.clear();
		fonts.clear();

		sections.removeAllElements();
		reader = null;
	}

	public int getCount()
	{
		return items.size();
	}

	/**
	 * Overwrites existing elements from offset instead of inserting, so offset + text.length() must not
	 * exceed getCount(). Text in a link is forced to underline.
	 */
	public Element appendText( int offset, String text, FontStyle style )
	{
		// A link's underline is forced to TRUE, and the other fields of the style are carried over
		// unchanged.
		if( getStyleType( offset ) == ElementType.ANCHOR )
			style = new FontStyle( style.getFontNameRaw(), style.getSizeObject(), style.getBoldObject(), style.getItalicFlag(), java.lang.Boolean.TRUE, style.getColor() );

		// The style is resolved against the run at offset only. Every overwritten element gets
		// this one key, even when the text spans several runs.
		ResolvedStyle resolved = new ResolvedStyle( settings, getElementAt( offset ).getStyle(), style );
		Object key = findAttributeKey( resolved );
		int length = text.length();

		ParagraphFormat paragraphs[] = null;

		if( key == null )
			key = registerFont( resolved );

		// Each existing element at offset + i gets the new key and char in place, so no element is
		// added or removed and runs are not touched.
		for( int i = 0; i < length; i++ ) {
			CharElement item = (CharElement) items.get( offset + i );
			Object itemKey = key;
			char ch = text.charAt( i );
			item.setAttribute( itemKey );
			item.setChar( ch );
		}

		// The last overwritten element hands its attribute to a following break, '\r' or
		// placeholder.
		fixTrailingBreak( offset + text.length() - 1 );

		paragraphs = runs.elementsBetween( offset, length );

		Element element = null;

		Element element1 = new Element( offset, length, paragraphs, Element.BLOCK );
		element = element1;

		return element;
	}

	/**
	 * Turns up to length elements from offset into one link chain with the given href and target. It
	 * stops at the first '\n' or at a RAW_TAG or HORIZONTAL_RULE element. The returned length is the number
	 * converted.
	 */
	public Element appendLink( int offset, int length, String href, String target )
	{

		// previous is the last element converted so far. Each newly created or relinked link
		// element is chained after it.
		Anchor previous = null;
		int count = length;

		for( int i = 0; i < length; i++ ) {
			char ch = getCharAt( offset + i );
			if( ch == '\n' ) {
				count = i;
				break;
			}
			ElementType type = getStyleType( offset + i );
			// attributeKeyAt gives the key for the element's current font with underline forced
			// on. Plain chars and images take it; existing links are not re-keyed.
			Object key = attributeKeyAt( offset + i );
			if( type == ElementType.CHARACTER ) {
				Anchor anchor = new Anchor( ch, key, href, target, previous, null );
				// Removing and then inserting at the same index swaps the element in place, so no
				// offsets shift and runs need no change.
				items.removeAt( offset + i );
				items.insertNode( anchor, offset + i );
				if( previous != null )
					previous.setNext( anchor );
				previous = anchor;
				continue;
			}
			if( type == ElementType.IMAGE ) {
				ImageElement oldImage = (ImageElement) getItemAt( offset + i );
				char imageChar = oldImage.getChar();
				// The linked image carries every image field plus href and target. Visibility, the
				// stored char and the property map are copied from the old image.
				ImageElement2 linkedImage = new ImageElement2( oldImage.getImage(), key, oldImage.getUrl(), oldImage.getSrc(), oldImage.getWidth(),
						oldImage.getHeight(), oldImage.getBorder(), oldImage.getAlt(), href, target, previous, null );
				linkedImage.setVisible( oldImage.isVisible() );
				linkedImage.setChar( imageChar );
				HashPropertyMap.copy( linkedImage, oldImage );
				items.removeAt( offset + i );
				items.insertNode( linkedImage, offset + i );
				if( previous != null )
					previous.setNext( linkedImage );
				previous = linkedImage;
				continue;
			}
			if( type == ElementType.LINKED_IMAGE || type == ElementType.ANCHOR ) {
				// An existing link element is cut out of its old chain on both sides. It gets a
				// fresh empty attribute map and the new href and target, and is then joined to the
				// new chain.
				Anchor existing = (Anchor) getItemAt( offset + i );
				Anchor oldPrevious = existing.getPrevious();
				if( oldPrevious != null )
					oldPrevious.setNext( null );
				Anchor oldNext = existing.getNext();
				if( oldNext != null )
					oldNext.setPrevious( null );
				existing.setNext( null );
				existing.setPrevious( null );
				existing.setAttributes( new HashPropertyMap() );
				existing.setHref( href );
				existing.setTarget( target );
				existing.setPrevious( previous );
				if( previous != null )
					previous.setNext( existing );
				previous = existing;
				continue;
			}
			if( type == ElementType.RAW_TAG || type == ElementType.HORIZONTAL_RULE ) {
				count = i;
				break;
			}
		}

		// A count other than 0 means the element at offset was converted, so the Anchor cast holds.
		if( count != 0 ) {
			Anchor first = (Anchor) getItemAt( offset );
			first.setAttributes( first.getAttributes() );
		}

		// Runs are read over the full requested length, even when fewer elements were converted.
		ParagraphFormat paragraphs[] = runs.elementsBetween( offset, length );
		return new Element( offset, count, paragraphs, Element.BLOCK );
	}

	/**
	 * The last element is left out (the placeholder added by init). Only plain and link chars
	 * count. A '\r' next to a HORIZONTAL_RULE element is dropped, and the result gets CRLF line ends. With
	 * only the placeholder, the result is "".
	 */
	public String getText()
	{
		// The last element is left out of the text.
		int count = getCount() - 1;
		if( count > 0 ) {
			StringBuffer stringbuffer = new StringBuffer();

			for( int i = 0; i < count; i++ ) {
				ElementType type = getStyleType( i );
				// Images, rules and every other element type add nothing to the text.
				if( type == ElementType.CHARACTER || type == ElementType.ANCHOR ) {
					CharElement item = (CharElement) items.get( i );
					char ch = item.getChar();

					if( ch == '\r' ) {
						// Example: for "a", '\r', rule, the '\r' is dropped because the element
						// after it is a rule; "a", '\r', "b" keeps it.
						if( getStyleType( i + 1 ) != ElementType.HORIZONTAL_RULE && ( i == 0 || getStyleType( i - 1 ) != ElementType.HORIZONTAL_RULE ) )
							stringbuffer.append( ch );
					} else
						stringbuffer.append( ch );
				}
			}

			char chars[] = TextUtils.toCrlf( stringbuffer.toString() ).toCharArray();
			return new String( chars );
		}

		return new String();
	}

	public FontStyle getCurrentFont()
	{
		return styles.getFont();
	}

	public ParagraphFormat getCurrentElement()
	{
		// rootRun is the run built in init. Every run init creates is copied from it.
		return rootRun;
	}

	public void setElement( int offset, ParagraphFormat paragraph )
	{
		// runs.replaceAt is given offset and paragraph directly. No items change here.
		runs.replaceAt( offset, paragraph );
	}

	/**
	 * A plain or link char hands its attribute to a following break, '\r' or PLACEHOLDER element, so
	 * that element uses the same font.
	 */
	protected void fixTrailingBreak( int offset )
	{
		// The cast assumes an element exists at offset, so callers pass a valid index.
		CharElement item = (CharElement) items.get( offset );

		ElementType type = item.getType();

		// Example: with 'b' at 5 and '\n' at 6, the break takes 'b''s attribute. Images and rules
		// pass nothing on.
		if( type == ElementType.CHARACTER || type == ElementType.ANCHOR )
			if( getCharAt( offset + 1 ) == '\n' || getCharAt( offset + 1 ) == '\r' || getStyleType( offset + 1 ) == ElementType.PLACEHOLDER )
				( (CharElement) items.get( offset + 1 ) ).setAttribute( item.getAttribute() );
	}

	public Element appendString( int offset, String text )
	{
		// The empty style has every field null, so the resolved font comes entirely from the run's
		// style.
		return appendStyledText( offset, text, styles.newEmptyStyle() );
	}

	public Element appendStyledText( int offset, String text, FontStyle style )
	{
		return appendStyledTextAt( offset, text, style, runs.findElement( offset ) );
	}

	public Element appendStyledTextAt( int offset, String text, FontStyle style, ParagraphFormat paragraph )
	{
		CharElement newItems[] = new CharElement[text.length()];
		// text typed inside a link becomes part of that link
		if( offset != getCharCount() && getStyleType( offset ) == ElementType.ANCHOR && getStyleType( offset - 1 ) == ElementType.ANCHOR && !text.equals( "\n" ) ) {
			FontStyle resolved = new ResolvedStyle( settings, paragraph.getStyle(), style );
			// Text joined into a link is always underlined.
			resolved.underline = new Boolean( true );
			Object key = findAttributeKey( resolved );
			if( key == null )
				key = registerFont( resolved );
			Anchor previous = (Anchor) getItemAt( offset - 1 );
			Anchor next = (Anchor) getItemAt( offset );
			for( int i = 0; i < text.length(); i++ ) {
				// Each new anchor copies href and target from the anchor before offset and is
				// linked between the growing chain and next. previous starts as that anchor, so
				// every new anchor shares its attribute map.
				Anchor anchor = new Anchor( text.charAt( i ), key, previous.getHref(), previous.getTarget(), previous, next );
				newItems[i] = anchor;
				if( previous != null ) {
					previous.setNext( anchor );
					next.setPrevious( anchor );
					anchor.attributes = previous.attributes;
				}
				previous = anchor;
			}
		} else {
			// Outside links, every char of text becomes a plain CharElement with the same key.
			ResolvedStyle resolved = new ResolvedStyle( settings, paragraph.getStyle(), style );
			Object key = findAttributeKey( resolved );
			if( key == null )
				key = registerFont( resolved );
			for( int i = 0; i < text.length(); i++ )
				newItems[i] = new CharElement( text.charAt( i ), key );
		}

		ParagraphFormat formats[] = new ParagraphFormat[1];
		// A single format copied from paragraph covers 0 to text.length(), so layoutElements
		// inserts every new element.
		formats[0] = ElementList.copyElement( paragraph, 0, text.length() );
		return layoutElements( offset, newItems, formats );
	}

	/**
	 * Inserts without resolving style, so it must already be a ResolvedStyle for
	 * findAttributeKey. "ab\n" is accepted; "a\nb" returns false with nothing changed.
	 */
	public boolean hasStyle( int offset, String text, FontStyle style )
	{
		// only a single trailing line break is accepted
		int lastBreak = text.lastIndexOf( '\n' );
		if( lastBreak != -1 && lastBreak != text.length() - 1 ) return false;

		// style is given straight to findAttributeKey, which casts it to ResolvedStyle.
		Object key = findAttributeKey( style );
		if( key == null )
			key = registerFont( style );

		char chars[] = text.toCharArray();
		int pos = offset;

		for( int i = 0; i < chars.length; i++ ) {
			if( chars[i] != '\n' ) {
				items.insertNode( new CharElement( chars[i], key ), pos );
				runs.extend( pos, 1 );
			} else {
				items.insertNode( new CharElement( chars[i], key ), pos );
				runs.extend( pos, 1 );

				ElementList.Paragraph paragraph = runs.findElement( pos );
				// The run holding the break is split at the position after it, so chars inserted
				// later start a new run.
				runs.split( pos + 1, paragraph );
			}

			pos++;
		}

		return true;
	}

	public URL getImageUrl( int offset )
	{
		ElementType type = getStyleType( offset );
		if( type == ElementType.IMAGE )
			return ( (ImageElement) items.get( offset ) ).getUrl();

		if( type == ElementType.LINKED_IMAGE )
			return ( (ImageElement2) items.get( offset ) ).getUrl();

		return null;
	}

	protected Object registerFont( FontStyle style )
	{
		// The key stored in both maps is style.clone(), not style itself. Both maps always get the
		// same key.
		FontStyle key = (FontStyle) style.clone();
		String name = null;
		// A font name equal to DEFAULT_NAME (any case) and a size of 0 are replaced by the
		// document defaults in styles.
		if( style.getFontName().equalsIgnoreCase( FontStyle.DEFAULT_NAME ) )
			name = styles.getFontName();
		else
			name = style.getFontName();

		int size = 0;
		if( style.getSize() == 0 )
			size = styles.getFontSize();
		else
			size = style.getSize();

		// The bits match Font.BOLD (1) and Font.ITALIC (2). Bold italic gives 1 | 2 = 3.
		int italic = style.isItalic() ? 2 : 0;
		int bold = style.isBold() ? 1 : 0;

		Font font = new Font( name, italic | bold, size );
		// Metrics come from the default toolkit for the new font. setTableStyle rebuilds both
		// entries when the defaults change.
		FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics( font );

		fonts.put( key, font );
		fontMetrics.put( key, fontmetrics );
		return key;
	}

	public Color getDefaultColor()
	{
		return styles.getBackground();
	}

	public ImageElement createImageElement( int offset, Image image, URL url, String src, int width, int height, String alt, int border )
	{

		// The key comes from the element before offset, unless offset equals getCharCount(), which
		// is 0. In that case defaultKey is used.
		Object key = null;
		if( offset != getCharCount() )
			key = ( (TypedElement) items.get( offset - 1 ) ).getAttribute();
		else
			key = defaultKey;

		ImageElement imageElement = new ImageElement( image, key, url, src, width, height, alt, border );
		// The image is inserted and its run extended by one, without layoutElements, so no break
		// handling or trailing-break fix happens.
		items.insertNode( imageElement, offset );
		runs.extend( offset, 1 );

		return imageElement;
	}

	public Element appendImage( int offset, String src, int width, int height, String alt, int border )
	{
		// When the host is enabled, the privilege is requested. A missing class or any failure
		// disables the host, so later calls skip the request.
		if( host.isEnabled() ) {
			try {
				Class.forName( "netscape.security.PrivilegeManager" );
				netscape.security.PrivilegeManager.enablePrivilege( "UniversalConnect" );
			} catch( ClassNotFoundException classnotfoundexception ) {
				host.setEnabled( false );
			} catch( Exception exception0 ) {
				host.setEnabled( false );
			}
		}

		// A non-null label is used as a prefix for loading images from a host other than the code
		// base.
		String proxyPrefix = host.getLabel();

		Applet applet = host.getApplet();

		URL documentBase = applet.getDocumentBase();

		URL codeBase = applet.getCodeBase();

		String resolvedUrl = host.getImageRoot();

		URL baseUrl = null;

		// A non-empty image root is parsed as a URL. A malformed value is ignored and baseUrl
		// stays null.
		if( resolvedUrl != null && !resolvedUrl.equals( "" ) )
			try {
				baseUrl = new URL( resolvedUrl );
			} catch( Exception exception2 ) {
			}

		Image image = null;
		URL url = null;
		URL proxyUrl = null;

		// With no usable resolved URL from the host, src resolves against the applet's document
		// base.
		try {
			if( baseUrl == null )
				url = new URL( documentBase, src );
			else
				url = new URL( baseUrl, src );

			// images from another host than the code base are loaded through the prefix
			if( proxyPrefix != null && !codeBase.getHost().equalsIgnoreCase( url.getHost() ) )
				proxyUrl = new URL( proxyPrefix + url.toString() );

			if( proxyUrl == null )
				image = Toolkit.getDefaultToolkit().getImage( url );
			else
				image = Toolkit.getDefaultToolkit().getImage( proxyUrl );

			try {
				// When only one dimension is positive, the other comes from the image itself. For
				// example, width 100 and height 0 scales to 100 by the image's own height. Hint 1
				// is Image.SCALE_DEFAULT.
				if( ( width > 0 || height > 0 ) && image != null ) {
					int scaledWidth = width;
					int scaledHeight = height;

					if( width <= 0 )
						scaledWidth = image.getWidth( null );
					else if( height <= 0 )
						scaledHeight = image.getHeight( null );

					image = image.getScaledInstance( scaledWidth, scaledHeight, 1 );
				}

				// The tracker blocks until the image has loaded or failed. An interruption is
				// ignored and the method goes on with the image as it is.
				MediaTracker tracker = new MediaTracker( host.getApplet() );

				tracker.addImage( image, 0 );
				tracker.waitForAll();
			} catch( InterruptedException exception ) {
			}
		} catch( Exception exception1 ) {
			// Any other failure returns null only when the URL could not be built. Otherwise the
			// method continues with whatever image it holds.
			if( url == null ) return null;

		}

		boolean visible = true;
		// A missing image, or one whose width is reported as negative, is replaced by the bundled
		// unknown-image icon, and the element is marked not visible.
		if( image == null || image.getWidth( null ) < 0 ) {
			image = ImageLoader.loadImageWithBorder( host.getApplet(), "icons/unknownimage.gif", width, height );
			visible = false;
		}

		// The image element always takes defaultKey, not the key of its neighbour.
		ImageElement imageElement = new ImageElement( image, defaultKey, url, src, width, height, alt, border );

		imageElement.setVisible( visible );

		CharElement newItems[] = { imageElement };

		// The run at offset is copied over one element, so layoutElements inserts exactly the new
		// image.
		ParagraphFormat format = ElementList.copyElement( runs.findElement( offset ), 0, 1 );

		Element element = layoutElements( offset, newItems, new ParagraphFormat[] {
				format
		} );
		return element;
	}

	public Font getFont( int offset )
	{
		// With no elements at all, the font registered under defaultKey is returned.
		if( items.size() == 0 )
			return (Font) fonts.get( defaultKey );
		CharElement item = (CharElement) items.get( offset );
		return (Font) fonts.get( item.getAttribute() );
	}

	protected void addSectionSorted( Table2 table )
	{
		// A section is inserted before the first section whose start is at or after its end.
		// Otherwise it is appended only when it starts at or after the last section's end, and
		// when neither holds it is not added. Example: with [0,5) and [10,20), adding [5,8) lands
		// at index 1 and adding [25,30) is appended.
		if( sections.isEmpty() ) {
			sections.addElement( table );
			return;
		}

		int lastEnd = 0;

		int start = table.getStart();
		int end = table.getEnd();
		boolean inserted = false;

		int index = 0;
		for( Enumeration enumeration = sections.elements(); enumeration.hasMoreElements(); index++ ) {
			Table2 other = (Table2) enumeration.nextElement();
			int otherStart = other.getStart();
			lastEnd = other.getEnd();
			if( end <= otherStart ) {
				sections.insertElementAt( table, index );
				inserted = true;
				break;
			}
		}

		if( !inserted ) if( lastEnd <= start ) {
			sections.addElement( table );
		}
	}

	public FontMetrics getFontMetrics2( int offset )
	{
		if( items.size() == 0 ) {
			// With no elements at all, the metrics registered under defaultKey are returned.
			return (FontMetrics) fontMetrics.get( defaultKey );
		}
		CharElement item = (CharElement) items.get( offset );
		return (FontMetrics) fontMetrics.get( item.getAttribute() );
	}

	/**
	 * Relies on the order kept by addSectionSorted. The scan stops at the first section that ends
	 * after offset without containing it.
	 */
	public Table2 getPart( int offset )
	{
		for( Enumeration enumeration = sections.elements(); enumeration.hasMoreElements(); ) {
			Table2 table = (Table2) enumeration.nextElement();

			// isValidRow decides whether offset lies in the section. Example: with [0,5) and
			// [10,20) and offset 7, the first is passed over because it ends at 5, and the second
			// ends at 20 > 7, so the result is null.
			if( table.isValidRow( offset ) ) return table;

			if( table.getEnd() > offset ) return null;
		}

		return null;
	}

	protected Object attributeKeyAt( int offset )
	{
		// The current font is cast to ResolvedStyle, so the element's attribute must be one. Every
		// key registerFont makes from a ResolvedStyle is one.
		ResolvedStyle current = (ResolvedStyle) getFontAt( offset );

		// The copy keeps every field of the current font but forces underline on. It is registered
		// when no matching key exists yet.
		ResolvedStyle underlined = new ResolvedStyle( settings, current.getLevel(), current.getFontNameRaw(), current.getSizeObject(), current.getBoldObject(), current.getItalicFlag(), new Boolean( true ),
				current.getColor() );
		Object key = findAttributeKey( underlined );

		if( key == null )
			key = registerFont( underlined );

		return key;
	}

	public int getPosition()
	{
		// The result starts from the total char count of all sections.
		int count = countSectionChars();
		Enumeration enumeration = runs.enumerate();

		while( enumeration.hasMoreElements() ) {
			ParagraphFormat paragraph = (ParagraphFormat) enumeration.nextElement();

			int start = paragraph.getStart();
			CharElement first = getItemAt( start );
			ElementType type = first.getType();

			// drop a leading space of such runs
			if( paragraph.getLength() == 2 && first.getChar() == ' ' && ( type == ElementType.ANCHOR || type == ElementType.CHARACTER ) ) {
				first.clearAttribute();
				items.removeAt( start );
				runs.shrink( start, 1 );
				count--;
			}
		}

		return count;
	}

	public void setItem( int offset, CharElement item )
	{
		// The element is inserted and its run extended by one. A break inserted this way does not
		// split the run.
		items.insertNode( item, offset );
		runs.extend( offset, 1 );
	}

	public ElementList.Alignment getAlignmentAt( int offset )
	{
		ParagraphFormat paragraph = runs.findElement( offset );
		// Gives null when no run covers offset.
		if( paragraph == null ) return null; else return paragraph.getAlignment();
	}

	/**
	 * Always deletes the whole section containing offset.
	 */
	public Element deleteTable( int offset )
		throws Exception
	{
		Table2 table = getPart( offset );
		if( table == null ) throw new Exception();

		Element element = removeRange( table.getStart(), table.getLength() );

		return element;
	}

	/**
	 * True when neither position is in a section, when both are in the same cell, or when start is a
	 * section's start and end lies outside any section.
	 */
	public boolean isInRange( int start, int end )
	{
		boolean result = false;

		// isEmptyAt is true when offset lies in a section. Example: with start and end both
		// outside every section, the result is true.
		if( !isEmptyAt( start ) && !isEmptyAt( end ) ) result = true;
		else if( isEmptyAt( start ) || isEmptyAt( end ) ) if( isEmptyAt( start ) && isEmptyAt( end ) && getPartAt( start ) == getPartAt( end ) ) {
			if( getPartAt( start ).cellAt( start ) == getPartAt( end ).cellAt( end ) ) result = true;
		} else if( isEmptyAt( start ) && getPartAt( start ).getStart() == start && !isEmptyAt( end ) ) result = true; else result = false;

		return result;
	}

	public void addPart( Table2 table )
	{
		sections.addElement( table );
	}

	public char getCharAt( int offset )
	{
		char ch;
		// An index outside the list gives '\0' when items.get throws
		// ArrayIndexOutOfBoundsException. Other exceptions pass through.
		try {
			ch = ( (CharElement) items.get( offset ) ).getChar();
		} catch( ArrayIndexOutOfBoundsException arrayindexoutofboundsexception ) {
			ch = '\0';
		}
		return ch;
	}

	public boolean containsPart( Table2 table )
	{
		return sections.contains( table );
	}

	public boolean isEmptyAt( int offset )
	{
		// Returns true when offset lies inside a section, as found by getPart.
		if( getPart( offset ) == null ) return false; else return true;
	}

	public int getLength()
	{
		return items.size();
	}

	public Element appendCharStyle( int offset, char ch, FontStyle style )
	{
		// Overwrites the single element at offset instead of inserting a new one.
		return appendText( offset, String.valueOf( ch ), style );
	}

	public Element insertTable( int offset, FontSpec fontspec )
		throws Exception
	{
		Table2 table = new Table2( this, fontspec );

		// The section is parsed at offset first and is registered only afterwards. When parse
		// throws, the section is not added.
		Element element = table.parse( offset );

		addSectionSorted( table );

		return element;
	}

	/**
	 * Copies length elements from offset, in groups of equal type. Copied links are relinked only among
	 * the copies and get their own attribute maps, so the selection's chain never points back into
	 * the document.
	 */
	public JwDocumentSelection getSelection( int offset, int length )
	{
		CharElement copies[] = new CharElement[length];
		Object anchor = null;
		ElementType type = null;
		int groupStart = offset;
		// Each pass copies one group of consecutive elements that share the type of the element at
		// groupStart.
		for( int pos = 0; pos < length; ) {
			type = getStyleType( groupStart );

			// Moves pos forward while the type matches the group's first element.
			for(; pos < length && type == getStyleType( pos + offset ); pos++ );

			int groupEnd = pos + offset;
			for( int i = groupStart; i < groupEnd; i++ ) {
				// Each element in the group is cloned into copies at its index relative to offset.
				Object copy = ( (CharElement) items.get( i ) ).clone();
				copies[i - offset] = (CharElement) copy;
			}

			// relink the copied anchors among themselves
			if( type == ElementType.ANCHOR ) {
				Anchor previous = null;
				for( int j = groupStart; j < groupEnd; j++ ) {
					anchor = (Anchor) copies[j - offset];
					( (Anchor) anchor ).setPrevious( previous );
					if( previous != null )
						previous.setNext( (Anchor) anchor );
					previous = (Anchor) anchor;
				}

				// Only the group's last anchor gets fresh String copies of its href and name.
				if( ( (Anchor) anchor ).getHref() != null ) {
					String href = new String( ( (Anchor) anchor ).getHref() );
					( (Anchor) anchor ).setHref( href );
				}
				if( ( (Anchor) anchor ).getName() != null ) {
					String name = new String( ( (Anchor) anchor ).getName() );
					( (Anchor) anchor ).setName( name );
				}
			}
			groupStart = groupEnd;
		}
		Anchor.copyAttributes( copies );

		ParagraphFormat paragraphs[] = runs.elementsBetween( offset, length );

		ParagraphFormat copiedParagraphs[] = new ParagraphFormat[paragraphs.length];
		int copyStart = 0;
		for( int i = 0; i < paragraphs.length; i++ ) {
			// Offsets are made relative to the selection start and capped at length. With runs [5,8)
			// and [8,20), offset = 5 and length = 6, this gives 0..3 and 3..6.
			int end = paragraphs[i].getEnd() - paragraphs[i].getStart() + copyStart;

			int cappedEnd = end <= length ? end : length;

			// When offset falls inside a run, that run's whole length is counted. With runs [3,8)
			// and [8,20), offset 5 and length 6, the copies cover 0..5 and 5..6.
			copiedParagraphs[i] = ElementList.copyElement( paragraphs[i], copyStart, cappedEnd );
			copyStart = cappedEnd;
		}

		JwDocumentSelection selection = new JwDocumentSelection( copies, copiedParagraphs );

		return selection;
	}

	public Element addAttribute( String location, String html )
		throws Exception
	{
		// An offset of -1 loads the whole document and keeps the text around the body.
		return addAttributeInt( location, html, -1 );
	}

	/**
	 * With offset = -1 the whole document is loaded, and the text before and after the body is kept in
	 * prefix and suffix for export. If the header cannot be read, a new renderer parses up to the
	 * body.
	 */
	public Element addAttributeInt( String location, String html, int offset )
		throws Exception
	{

		path = location;

		// The renderer stays in reader after this call, and isLoaded checks whether it has been
		// closed.
		reader = new HtmlRenderer( host, path, html, this, offset );

		// The header and body steps run only when getFinished is true.
		if( reader.getFinished() ) {
			if( !reader.readHeaderText() ) {
				reader.close();
				reader = new HtmlRenderer( host, path, html, this, offset );
			}
			reader.parseUntilBody();
		}

		if( offset == -1 ) {
			prefix = reader.getText();
			suffix = reader.getRemainder();
		}
		reader.close();

		Element element = null;

		// When only one element remains, the element has length 0 and type LIST; otherwise it
		// covers every element but the last and has type INLINE.
		if( offset < 0 ) {
			ParagraphFormat paragraphs[] = runs.elementsBetween( 0, getCount() );
			if( getCount() == 1 )
				element = new Element( 0, getCount() - 1, paragraphs, Element.LIST );
			else
				element = new Element( 0, getCount() - 1, paragraphs, Element.INLINE );
		} else {
			// In insert mode the span ends at the reader's position, and runs are read over one
			// element more than that span.
			ParagraphFormat paragraphs[] = runs.elementsBetween( offset, reader.getPosition() - offset + 1 );
			element = new Element( offset, reader.getPosition() - offset, paragraphs, Element.INLINE );
		}

		return element;
	}

	public String formatString( String fileName, boolean file, boolean flag )
	{
		// When flag is set, prefix and suffix are cleared before export and flag is also passed to
		// export.
		if( flag ) {
			prefix = "";
			suffix = "";
		}
		// pristine is false while the export runs, and afterwards it takes the exporter's isIdle
		// result.
		pristine = false;
		HtmlExporter htmlexporter = new HtmlExporter( host, fileName, prefix, suffix, this, settings );

		htmlexporter.export( flag );

		// The file is written only when file is true, and an IOException is ignored. The HTML is
		// read before flush is called.
		if( file ) try {
			FileWriter filewriter = new FileWriter( fileName );
			filewriter.write( htmlexporter.getHtml() );
			filewriter.close();
		} catch( IOException ioexception ) {
		}

		pristine = htmlexporter.isIdle();
		String html = htmlexporter.getHtml();

		htmlexporter.flush();
		return html;
	}

	public CharElement getItemAt( int offset )
	{
		return (CharElement) items.get( offset );
	}

	/**
	 * Deletes length elements at offset. Sections lying wholly in the range go first. A start inside a
	 * section is handled by fillSection.
	 */
	public Element removeRange( int offset, int length )
	{

		// Sections lying wholly inside [offset, offset + length] are dropped first, so only a
		// partly covered section can remain at offset.
		removeSectionsIn( offset, offset + length );
		Table2 table = null;
		if( ( table = getPart( offset ) ) != null )
			return fillSection( offset, length, table );

		int removed = 0;
		// One extra element is read when the last removed char is a break, so the run after it is
		// reported too.
		ParagraphFormat paragraphs[] = runs.elementsBetween( offset, getCharAt( offset + length - 1 ) != '\n' ? length : length + 1 );
		for( int i = 0; i < length; i++ ) {
			if( getCharAt( offset ) == '\n' ) {
				ParagraphFormat paragraph = runs.findElement( offset );

				// a break in front of a section ends the removal
				if( ( table = getPart( offset + 1 ) ) != null ) {
					// When the break is the only element of its run, that run is merged with the
					// section's first line, the cell's line is replaced by the merged run, and the
					// break is removed. Otherwise nothing is removed here.
					if( paragraph.getLength() == 1 ) {
						Table2.Cell cell = table.cellAt( offset + 1 );
						ParagraphFormat pair[] = runs.elementsBetween( offset, 2 );
						runs.merge( pair[0], pair[1] );
						cell.removeLine( pair[1] );
						runs.clearElement( pair[1] );
						cell.insertLine( pair[0] );
						( (CharElement) items.get( offset ) ).clearAttribute();
						items.removeAt( offset );
						runs.shrink( offset, 1 );
						removed++;
					}
					return new Element( offset, removed, paragraphs, Element.LIST );
				}

				// A break outside any section merges its run into the next one, and the next run
				// is then cleared.
				ParagraphFormat pair[] = runs.elementsBetween( offset, 2 );
				runs.merge( pair[0], pair[1] );
				runs.clearElement( pair[1] );
			}

			( (CharElement) items.get( offset ) ).clearAttribute();
			items.removeAt( offset );
			runs.shrink( offset, 1 );
			removed++;
		}

		// The element now in front of offset passes its attribute on to a break that follows it.
		if( offset != 0 ) fixTrailingBreak( offset - 1 );

		// The element reports the requested length, whereas fillSection reports the number of
		// elements removed.
		return new Element( offset, length, paragraphs, Element.LIST );
	}

	public void init()
	{
		// The root run uses a normal list type, left alignment and the host's paragraph space.
		// Every later run comes from copies of it.
		rootRun = ElementList.createElement( ElementList.ListType.normal, ElementList.Alignment.left, 0, 0, 0, 0, host.getParagraphSpace(), 0, 1 );

		// defaultKey resolves an all-null style against the root run's style, so it holds only the
		// document defaults.
		defaultKey = registerFont( new ResolvedStyle( settings, rootRun.getStyle(), styles.newEmptyStyle() ) );

		// The placeholder '\0' element is added at the end, and a copy of the root run covers
		// exactly that one element.
		items.addLast( new PlaceholderElement( '\0', defaultKey ) );

		runs.add( ElementList.copyElement( rootRun, 0, 1 ), 0, 1 );
	}

	public boolean isLoaded()
	{
		// Loaded when no renderer exists or the last one has been closed.
		if( reader == null ) return true; else return reader.isClosed();
	}

	public FontTable getFontTable()
	{
		return settings;
	}

	public Enumeration enumerateValues()
	{
		return runs.enumerate();
	}

	/**
	 * Inserts text as one link chain at offset, with the given href and target. The run is extended
	 * once by the whole length.
	 */
	public Element addHyperlink( String text, String href, String target, FontStyle style, int offset )
	{
		int length = text.length();
		Anchor previous = null;
		// style is used as a key as given, so it must already be a ResolvedStyle.
		Object key = findAttributeKey( style );
		if( key == null )
			key = registerFont( style );
		for( int i = 0; i < length; i++ ) {
			Anchor anchor = new Anchor( text.charAt( i ), key, href, target, previous, null );
			items.insertNode( anchor, offset + i );
			if( previous != null )
				previous.setNext( anchor );
			previous = anchor;
		}

		// Every anchor is inserted first, and then the run at offset grows by the whole length in
		// one step.
		runs.extend( offset, length );
		ParagraphFormat paragraphs[] = runs.elementsBetween( offset, length );

		return new Element( offset, length, paragraphs, Element.INLINE );
	}

	/**
	 * Like addHyperlink, but the chain continues from previous. The last new anchor gets the
	 * name when it is non-empty. Empty text changes nothing.
	 */
	public void setDocumentParts( String text, String href, String target, String name, FontStyle style, int offset, Anchor previous )
	{
		int length = text.length();
		Anchor last = null;

		Object key = findAttributeKey( style );
		if( key == null )
			key = registerFont( style );
		for( int i = 0; i < length; i++ ) {
			Anchor anchor = new Anchor( text.charAt( i ), key, href, target, previous, null );
			items.insertNode( anchor, offset + i );
			if( previous != null )
				previous.setNext( anchor );
			previous = anchor;
			last = anchor;
		}

		// Only the last new anchor receives name. Empty text leaves last null, so nothing is
		// named.
		if( last != null && name != null && name.length() != 0 )
			last.setName( name );

		runs.extend( offset, length );
	}

	/**
	 * Inserts a HorizontalRule at offset. A '\r' is put in front of it unless offset starts a paragraph
	 * (first-line indent 1), is 0, or follows a HORIZONTAL_RULE element.
	 */
	public Element setStyleAt( int offset, FontStyle style )
	{
		ResolvedStyle resolved = new ResolvedStyle( settings, getElementAt( offset ).getStyle(), style );
		Object key = findAttributeKey( resolved );
		if( key == null )
			key = registerFont( resolved );
		CharElement newItems[];
		// The first test is the run's length: a run of one element takes the rule without a '\r'.
		if( getElementAt( offset ).getLength() == 1 || offset == 0 || getItemAt( offset - 1 ).getType() == ElementType.HORIZONTAL_RULE )
			newItems = ( new CharElement[] { new HorizontalRule( ' ', key )
			} );
		else
			newItems = ( new CharElement[] { new CharElement( '\r', key ), new HorizontalRule( ' ', key ) } );
		ParagraphFormat paragraph = getElementAt( offset );
		ParagraphFormat formats[] = new ParagraphFormat[1];

		// The copied run covers every new element, whether there are one or two of them.
		formats[0] = ElementList.copyElement( paragraph, 0, newItems.length );
		return layoutElements( offset, newItems, formats );
	}

	public String getTitle()
	{
		return path;
	}

	/**
	 * Returns the run before paragraph, compared by identity. Gives null when it is first
	 * and the last run when it is absent.
	 */
	public ParagraphFormat cloneElement( ParagraphFormat paragraph )
	{
		ParagraphFormat previous = null;
		// The comparison is by identity, so a copy with equal values is treated as absent.
		for( Enumeration enumeration = runs.enumerate(); enumeration.hasMoreElements(); ) {
			ParagraphFormat current = (ParagraphFormat) enumeration.nextElement();
			if( paragraph == current )
				break;
			previous = current;
		}

		return previous;
	}

	/**
	 * Null when paragraph is last or absent.
	 */
	public ParagraphFormat getNextElement( ParagraphFormat paragraph )
	{
		ParagraphFormat next = null;

		for( Enumeration enumeration = runs.enumerate(); enumeration.hasMoreElements(); ) {
			ParagraphFormat current = (ParagraphFormat) enumeration.nextElement();
			// When paragraph is the last run, hasMoreElements is false and next stays null.
			if( paragraph == current && enumeration.hasMoreElements() ) {
				next = (ParagraphFormat) enumeration.nextElement();
				break;
			}
		}

		return next;
	}

	public void reset()
	{
		// Resets only the load and export state. Items, runs and fonts are kept.
		path = "";
		prefix = "";
		suffix = "";
		reader = null;
		pristine = true;
	}

	public FontStyle getFontInfo()
	{
		return styles.newEmptyStyle();
	}

	public FontStyle getFontAt( int offset )
	{
		if( items.size() == 0 )
			return defaultStyle;
		// The attribute of an element is itself the FontStyle key made by registerFont, so it can
		// be returned as the font.
		CharElement item = (CharElement) items.get( offset );
		return (FontStyle) item.getAttribute();
	}

	/**
	 * Restyles [offset, offset+length) one group of equal font at a time. Each property
	 * comes from style where mask's field is non-null, otherwise the group keeps its own. If mask sets
	 * only bold, only bold changes.
	 */
	public Element applyRange( int offset, int length, FontStyle style, FontStyle mask )
	{
		int pos = offset;
		// underline starts as TRUE and is reassigned only for groups that are not links. A link
		// group uses whatever value the variable holds at that point.
		java.lang.Boolean underline = new java.lang.Boolean( true );
		for( ElementType type = null; pos < length + offset; ) {
			int groupStart = pos;
			FontStyle groupStyle = getFontAt( pos );

			// A group grows while matchesAll holds against its first font. Example: fonts A, A, B
			// at 0..2 give groups [0,2) and [2,3).
			for(; pos < length + offset && groupStyle.matchesAll( getFontAt( pos ) ); pos++ );

			int groupEnd = pos;

			type = getStyleType( groupStart );
			if( type != ElementType.ANCHOR )
				if( mask.getUnderlineObject() != null )
					underline = style.getUnderlineObject();
				else
					underline = groupStyle.getUnderlineObject();

			FontStyle newStyle = new FontStyle( mask.getFontNameRaw() != null ? style.getFontNameRaw() : groupStyle.getFontNameRaw(),
					mask.getSizeObject() != null ? style.getSizeObject() : groupStyle.getSizeObject(), mask.getBoldObject() != null ? style.getBoldObject() : groupStyle.getBoldObject(),
					mask.getItalicFlag() != null ? style.getItalicFlag() : groupStyle.getItalicFlag(), underline, mask.getColor() != null ? style.getColor() : groupStyle.getColor() );

			// Each group is resolved against the run at its own start, so groups in different runs
			// can get different keys.
			ResolvedStyle resolved = new ResolvedStyle( settings, getElementAt( groupStart ).getStyle(), newStyle );
			Object key = findAttributeKey( resolved );
			if( key == null )
				key = registerFont( resolved );

			for( int i = groupStart; i < groupEnd; i++ )
				( (CharElement) items.get( i ) ).setAttribute( key );
		}

		// The last restyled element hands its new attribute to a following break, '\r' or
		// placeholder.
		fixTrailingBreak( offset + length - 1 );
		ParagraphFormat paragraphs[] = runs.elementsBetween( offset, length );

		return new Element( offset, length, paragraphs, Element.BLOCK );
	}

	/**
	 * With length = 0 it uses the run at offset, or the run before when offset is at the end. Whole runs are
	 * replaced. With runs [0,4) and [4,10), applying to (2, 3) returns (0, 10).
	 */
	public Element applyStyle( ParagraphFormat format, int offset, int length )
	{
		ParagraphFormat paragraphs[] = null;
		if( length != 0 )
			paragraphs = runs.elementsBetween( offset, length );
		else if( offset == items.size() ) {
			paragraphs = runs.elementsBetween( offset - 1, 1 );
		} else {
			paragraphs = runs.elementsBetween( offset, 1 );
		}
		// offset moves back to the first run's start, so the returned span covers whole runs.
		offset = paragraphs[0].getStart();
		for( int i = 0; i < paragraphs.length; i++ ) {
			int start = paragraphs[i].getStart();
			// Each affected run is replaced by format at that run's own start.
			runs.replaceAt( start, format );
		}

		length = paragraphs[paragraphs.length - 1].getEnd() - offset;
		return new Element( offset, length, paragraphs, Element.PARAGRAPH );
	}

	public ElementType getStyleType( int offset )
	{
		CharElement item = (CharElement) items.get( offset );
		return item.getType();
	}

	public Image getImage2( int offset )
	{
		ElementType type;
		type = getStyleType( offset );

		// Raw-tag elements are read as ImageElement, like plain images. Linked images have their
		// own class.
		if( type != ElementType.IMAGE && type != ElementType.RAW_TAG )
			if( type == ElementType.LINKED_IMAGE )
				return ( (ImageElement2) items.get( offset ) ).getImage();
			else
				return null;

		return ( (ImageElement) items.get( offset ) ).getImage();
	}

	public void setString( int offset, String name )
	{
		ElementType type = getStyleType( offset );

		// Names are set only on link and linked-image elements. Other types are left as they are.
		if( type != ElementType.ANCHOR && type != ElementType.LINKED_IMAGE )
			return;

		( (Anchor) items.get( offset ) ).setName( name );
	}

	public String getTitleAt( int offset )
	{
		ElementType type = getStyleType( offset );

		// Only link and linked-image elements carry a name; every other type gives null.
		if( type != ElementType.ANCHOR && type != ElementType.LINKED_IMAGE )
			return null;

		return ( (Anchor) items.get( offset ) ).getName();
	}

	public ParagraphFormat getElementAt( int offset )
	{
		return runs.findElement( offset );
	}

	public void setTableStyle( String fontName, int fontSize, int j1, boolean flag, Color foreground, Color linkColor, Color background )
	{
		// The new defaults are stored first, because the loop below reads them.
		styles.setFontName( fontName );
		styles.setFontSize( fontSize );
		styles.setForeground( foreground );
		styles.setLinkColor( linkColor );
		styles.setBackground( background );
		Enumeration enumeration = fonts.keys();
		int bold = 0;
		// rebuild every registered font with the new defaults
		while( enumeration.hasMoreElements() ) {
			FontStyle style = (FontStyle) enumeration.nextElement();

			String name;

			if( style.getFontName().equalsIgnoreCase( FontStyle.DEFAULT_NAME ) )
				name = styles.getFontName();
			else
				name = style.getFontName();

			if( style.getSize() == 0 )
				fontSize = styles.getFontSize();
			else
				fontSize = style.getSize();

			bold = style.isBold() ? 1 : 0;
			int italic = style.isItalic() ? 2 : 0;
			Font font = new Font( name, bold | italic, fontSize );
			fonts.put( style, font );
			fontMetrics.put( style, Toolkit.getDefaultToolkit().getFontMetrics( font ) );
		}
	}

	public boolean isFinished()
	{
		// True only when the list holds no elements at all, as after beginDocument.
		if( items.size() != 0 ) return false; else return true;
	}

	public Color getForeground()
	{
		return styles.getLinkColor();
	}

	public Object getObjectAt( int offset )
	{
		Object key = null;

		// Same rule as createImageElement: the key of the element before offset, or defaultKey
		// when offset is 0.
		if( offset != getCharCount() )
			key = ( (TypedElement) items.get( offset - 1 ) ).getAttribute();
		else
			key = defaultKey;

		return key;
	}

	public int getIntAt( int offset )
	{
		ParagraphFormat paragraph = runs.findElement( offset );
		// Gives -1 when no run covers offset.
		if( paragraph == null ) return -1; else return paragraph.getSpaceBefore();
	}

	public int getWidthAt( int offset )
	{
		ParagraphFormat rFormat = runs.findElement( offset );
		// Gives -1 when no run covers offset; otherwise gives the run's space after.
		if( rFormat == null ) return -1; else return rFormat.getSpaceAfter();
	}

	public ElementList.ListType getListTypeAt( int offset )
	{
		ParagraphFormat paragraph = runs.findElement( offset );
		// Gives null when no run covers offset.
		if( paragraph == null ) return null; else return paragraph.getListType();
	}

	/**
	 * Only sections wholly inside [start, end] are removed. The i-- makes up for the shift after each
	 * removal.
	 */
	public void removeSectionsIn( int start, int end )
	{
		Table2 table = null;
		for( int i = 0; i < sections.size(); i++ ) {
			// The check includes both ends. With start 0 and end 10, a section [2,10) is removed,
			// while [8,12) stays.
			table = (Table2) sections.elementAt( i );

			int tableStart = table.getStart();
			int tableEnd = table.getEnd();

			if( tableStart >= start && tableEnd <= end ) {
				sections.removeElement( table );
				i--;
			}
		}
	}

	public Table2 getPartAt( int offset )
	{
		return getPart( offset );
	}

	/**
	 * Returns 0 in every case, so comparisons with it in createImageElement, getObjectAt and
	 * appendStyledTextAt test for offset 0.
	 */
	public int getCharCount()
	{
		int count = 0;
		return count;
	}

	public TextDocument( AppletHost host, Color linkColor, Color background, FontTable fontTable )
	{
		int italic = 0, bold = 0;
		this.host = host;
		items = new JwList();
		runs = new ElementList();

		sections = new Vector();
		fonts = new Hashtable();
		fontMetrics = new Hashtable();

		// Entry 15 of the font table gives the default face, size, style bits, underline and
		// color. Italic maps to 2 and bold to 1, as in registerFont.
		if( fontTable.isItalic( (byte) 15 ) ) italic = 2;
		if( fontTable.isBold( (byte) 15 ) ) bold = 1;

		styles = new DocumentStyle( fontTable.getFaceName( (byte) 15 ), fontTable.getSize( (byte) 15 ), italic | bold, fontTable.isUnderline( (byte) 15 ),
				fontTable.getColor( (byte) 15 ), linkColor, background );
		if( fontTable != null )
			settings = fontTable;
		else
			settings = new FontTable();
		// init runs last because registerFont needs styles and settings, and the root run needs
		// host.
		init();
	}

	protected Object findAttributeKey( FontStyle style )
	{
		// A linear scan over every registered key, and the first key that matches is returned.
		// Both sides are cast to ResolvedStyle.
		for( Enumeration enumeration = fonts.keys(); enumeration.hasMoreElements(); ) {
			ResolvedStyle key = (ResolvedStyle) enumeration.nextElement();
			if( key.matches( (ResolvedStyle) style ) )
				return key;
		}

		return null;
	}

	int countSectionChars()
	{
		int count = 0;
		Table2 table = null;
		for( Enumeration enumeration = sections.elements(); enumeration.hasMoreElements(); ) {
			table = (Table2) enumeration.nextElement();
			// Adds up the char counts of every section.
			count += table.getCharCount();
		}

		return count;
	}

	public void setText( int offset, String href )
	{
		ElementType type = getStyleType( offset );

		// An href is set only on link and linked-image elements. Other types are left as they are.
		if( type != ElementType.ANCHOR && type != ElementType.LINKED_IMAGE )
			return;

		( (Anchor) items.get( offset ) ).setHref( href );
	}

	public String getTextAt( int offset )
	{
		ElementType type = getStyleType( offset );

		// Only link and linked-image elements carry an href; every other type gives null.
		if( type != ElementType.ANCHOR && type != ElementType.LINKED_IMAGE ) return null; else return ( (Anchor) items.get( offset ) ).getHref();
	}

	public ParagraphFormat[] getElements( int offset, int length )
	{
		return runs.elementsBetween( offset, length );
	}

	public ParagraphFormat getFirstParagraph()
	{
		return runs.getFirst();
	}

	public boolean isReady()
	{
		// Ready only when the last export left pristine true and no renderer is still open.
		if( pristine && isLoaded() ) return true; else return false;
	}

	public Element adjustRange( int offset, int length )
	{
		for( int pos = offset; pos < offset + length; pos++ ) {
			ResolvedStyle current = (ResolvedStyle) getFontAt( pos );
			// The copy keeps every field of the current font except underline, which is null.
			ResolvedStyle plain = new ResolvedStyle( settings, current.getLevel(), current.getFontNameRaw(), current.getSizeObject(), current.getBoldObject(), current.getItalicFlag(), null,
					current.getColor() );
			Object key = findAttributeKey( plain );
			if( key == null )
				key = registerFont( plain );

			// replace linked elements by their plain counterparts
			if( getStyleType( pos ) == ElementType.ANCHOR ) {
				CharElement anchor = (Anchor) items.get( pos );
				CharElement plainChar = new CharElement( anchor.getChar(), key );
				// The old element is removed by identity and its replacement inserted at pos, so
				// offsets do not shift. The link's attribute map is not carried over.
				items.remove( anchor );
				items.insertNode( plainChar, pos );
			} else if( getStyleType( pos ) == ElementType.LINKED_IMAGE ) {
				ImageElement2 linkedImage = (ImageElement2) items.get( pos );
				char ch = linkedImage.getChar();
				CharElement plainImage = new ImageElement( linkedImage.getImage(), key, linkedImage.getUrl(), linkedImage.getSource(),
						linkedImage.getWidth(), linkedImage.getHeight(), linkedImage.getAlt(),
						linkedImage.getBorder() );
				items.remove( linkedImage );
				plainImage.setChar( ch );
				items.insertNode( plainImage, pos );
			}
		}

		ParagraphFormat paragraphs[] = runs.elementsBetween( offset, length );
		return new Element( offset, length, paragraphs, Element.BLOCK );
	}

	public String getSubstring( int offset, int length )
	{
		char chars[] = new char[length];
		// Reads the raw char of every element type. Unlike getText, nothing is skipped and line
		// ends are not converted.
		for( int i = 0; i < length; i++ )
			chars[i] = ( (CharElement) items.get( offset + i ) ).getChar();

		return String.valueOf( chars );
	}

	/**
	 * Text before and after the body, kept by addAttributeInt and handed to HtmlExporter.
	 */
	protected String prefix = new String();
	protected String suffix = new String();

	protected AppletHost host;
	/**
	 * The document's elements in order. Each one is a CharElement whose attribute is a font key.
	 */
	protected JwList items;
	/**
	 * Paragraph runs over the same offsets as items.
	 */
	protected ElementList runs;

	/**
	 * Table sections, ordered by addSectionSorted.
	 */
	protected Vector sections;
	/**
	 * Font objects keyed by the style clones that registerFont creates.
	 */
	protected Hashtable fonts;
	/**
	 * FontMetrics under the same keys as fonts.
	 */
	protected Hashtable fontMetrics;
	/**
	 * Key registered in init for the all-null style.
	 */
	protected Object defaultKey;
	protected FontStyle defaultStyle;

	protected ParagraphFormat rootRun;
	protected DocumentStyle styles;

	protected FontTable settings;
	/**
	 * The renderer from the last load, or null when none was started or it was dropped.
	 */
	protected HtmlRenderer reader;
	/**
	 * Set from the exporter after formatString, and read by isReady.
	 */
	protected boolean pristine = true;
	/**
	 * Location given to addAttributeInt, returned by getTitle.
	 */
	protected String path;

	/**
	 * Holds the document-wide default font name, size, style bits, underline and colors.
	 * registerFont and setTableStyle use them for keys that leave those fields at their defaults.
	 */
	protected class DocumentStyle
	{

		public FontStyle newEmptyStyle()
		{
			// Every field is null, which leaves every property to the run's style.
			return new FontStyle( null, null, null, null, null, null );
		}

		public Color getForeground()
		{
			return foreground;
		}
		public Color getLinkColor()
		{
			return linkColor;
		}
		public void setFontName( String name )
		{
			fontName = name;
		}
		public void setFontSize( int size )
		{
			fontSize = size;
		}
		public void setForeground( Color color )
		{
			foreground = color;
		}
		public void setLinkColor( Color color )
		{
			linkColor = color;
		}
		public void setBackground( Color color )
		{
			background = color;
		}

		public void setUnderlined( boolean flag )
		{
			underlined = flag;
		}
		public FontStyle getFont()
		{
			// Bit 1 of styleFlags is bold and bit 2 is italic. Flags of 3 give bold italic.
			return new FontStyle( fontName, fontSize, ( styleFlags & 1 ) != 0, ( styleFlags & 2 ) != 0, underlined, foreground );
		}
		public int getStyleFlags()
		{
			return styleFlags;
		}
		public void setStyleFlags( int flags )
		{
			styleFlags = flags;
		}
		public Color getBackground()
		{
			return background;
		}
		public String getFontName()
		{
			return fontName;
		}
		public int getFontSize()
		{
			return fontSize;
		}

		DocumentStyle()
		{
			// styleFlags stays 0 and underlined stays false here.
			fontName = "Serif";
			fontSize = 14;
			foreground = Color.black;
			linkColor = Color.blue;
			background = Color.white;
		}

		DocumentStyle( String name, int size, int flags, boolean underline, Color textColor, Color anchorColor, Color backColor )
		{

			// The built-in defaults are set first and then replaced by every argument.
			fontName = "Serif";
			fontSize = 14;
			foreground = Color.black;
			linkColor = Color.blue;
			background = Color.white;
			fontName = name;
			fontSize = size;
			styleFlags = flags;
			underlined = underline;
			foreground = textColor;
			linkColor = anchorColor;
			background = backColor;
		}

		protected String fontName;
		protected int fontSize;
		protected Color foreground;
		protected Color background;
		protected int styleFlags;
		protected boolean underlined;
		protected Color linkColor;

	}

}
