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

public class TextDocument
	implements Renderer
{

	/**
	 * Inserts ac at position i1. Each format's getLeftIndent() up to getListLevel() (end
	 * exclusive) gives the offsets in ac that it covers. Callers build them with copyElement( x,
	 * 0, n ) to cover all n elements.
	 */
	public Element layoutElements( int i1, CharElement ac[], ParagraphFormat azectionelement[] )
	{
		char c1 = '\0';
		int i2 = ac.length;

		for( int j1 = 0; j1 < azectionelement.length; j1++ ) {
			ParagraphFormat zsectionelement2 = azectionelement[j1];
			int k1 = zsectionelement2.getLeftIndent();
			do {
				if( k1 >= zsectionelement2.getListLevel() )
					break;
				c1 = ac[k1].getChar();
				if( c1 != '\n' ) {
					items.insertNode( ac[k1], i1 + k1 );
					runs.findElement( i1 + k1 );
					runs.extend( i1 + k1, 1 );
				} else {
					items.insertNode( ac[k1], i1 + k1 );
					runs.extend( i1 + k1, 1 );
					ParagraphFormat zsectionelement3 = runs.findElement( i1 + k1 );
					// A line break ends its run, so the text after it starts a new run. Inside a
					// section the new run is added as a line of the cell. When the break is at the
					// section start, the old run leaves the cell first.
					ParagraphFormat zsectionelement4 = runs.split( i1 + k1 + 1, zsectionelement3 );
					Table2 ndsection1 = null;

					if( ( ndsection1 = getPart( i1 + k1 ) ) != null ) {
						Table2.Cell nddoccell = ndsection1.cellAt( i1 + k1 );
						if( ndsection1.getStart() == i1 + k1 )
							nddoccell.removeLine( zsectionelement3 );

						nddoccell.insertLine( zsectionelement4 );
					}

					if( !zsectionelement3.sameAs( zsectionelement2 ) )
						applyStyle( zsectionelement2, i1 + k1, 1 );
				}
				k1++;
			}
			while( true );
		}

		fixTrailingBreak( i1 + ac.length - 1 );

		// When the last inserted char is a break, the range takes one more position so that it
		// includes the run split off after it.
		ParagraphFormat azectionelement1[] = runs.elementsBetween( i1, c1 != '\n' ? i2 : i2 + 1 );

		Element element = new Element( i1, i2, azectionelement1, Element.INLINE );
		return element;
	}

	/**
	 * Besides replacing the runs, it re-resolves the attribute of every char in them against the
	 * new style. The returned block spans whole runs.
	 */
	public Element applyStyleRange( ParagraphFormat zsectionelement, int i1, int i2 )
	{
		Element element = applyStyle( zsectionelement, i1, i2 );

		ParagraphFormat azectionelement1[] = element.getContents();
		for( int j2 = 0; j2 < azectionelement1.length; j2++ ) {
			azectionelement1[j2].setStyle( zsectionelement.getStyle() );

			for( int k1 = azectionelement1[j2].getLeftIndent(); k1 < azectionelement1[j2].getListLevel(); k1++ ) {
				ResolvedStyle us1 = new ResolvedStyle( settings, zsectionelement.getStyle(), getFontAt( k1 ) );
				Object obj1 = findAttributeKey( us1 );
				if( obj1 == null )
					obj1 = registerFont( us1 );
				getItemAt( k1 ).setAttribute( obj1 );
			}

		}

		return new Element( azectionelement1[0].getLeftIndent(), azectionelement1[azectionelement1.length - 1].getListLevel() - azectionelement1[0].getLeftIndent(),
				azectionelement1, Element.BLOCK );
	}

	/**
	 * Sections are kept sorted, so the first match is the nearest one.
	 */
	public int getLineSpacing( int i1 )
	{
		Enumeration enumeration = sections.elements();
		int start;

		// first section starting at or after the position, or -1
		do {
			if( !enumeration.hasMoreElements() )
				return -1;
			start = ( (Table2) enumeration.nextElement() ).getStart();
		}
		while( start < i1 );

		return start;
	}

	public Color getBackgroundColor()
	{
		return styles.getForeground();
	}

	public Color getColorAt( int i1 )
	{
		if( getStyleType( i1 ) == ElementType.TYPE_4 && ( (Anchor) items.get( i1 ) ).getHref() != null )
			return styles.getLinkColor();

		return settings.getColor( getElementAt( i1 ).getStyle() );
	}

	public String getStringAt( int i1 )
	{
		ElementType styletype1 = getStyleType( i1 );

		if( styletype1 == ElementType.TYPE_1 )
			return ( (ImageElement) items.get( i1 ) ).getAlt();

		if( styletype1 == ElementType.TYPE_5 )
			return ( (ImageElement2) items.get( i1 ) ).getAlt();

		return null;
	}

	/**
	 * Deletes i2 elements at i1 inside section ndsection1. Each removal happens at i1 because the
	 * list shifts left.
	 */
	protected Element fillSection( int i1, int i2, Table2 ndsection1 )
	{
		ParagraphFormat azectionelement1[] = runs.elementsBetween( i1, getCharAt( i1 + i2 - 1 ) != '\n' ? i2 : i2 + 1 );
		// A char that ends a row is kept, so the row keeps its terminator.
		if( ndsection1.endsRow( i1 + i2 - 1 ) )
			i2--;

		int j1 = 0;

		for( int k1 = 0; k1 < i2; k1++ ) {
			// A break merges its run into the next one, and that next run is dropped from the cell
			// and cleared.
			if( getCharAt( i1 ) == '\n' ) {
				runs.findElement( i1 );

				ParagraphFormat azectionelement2[] = runs.elementsBetween( i1, 2 );
				runs.merge( azectionelement2[0], azectionelement2[1] );
				ndsection1.cellAt( i1 ).removeLine( azectionelement2[1] );
				runs.clearElement( azectionelement2[1] );
			}
			( (CharElement) items.get( i1 ) ).clearAttribute();
			items.removeAt( i1 );
			runs.shrink( i1, 1 );
			j1++;
		}

		if( i1 != 0 && j1 != 0 )
			fixTrailingBreak( i1 - 1 );

		return new Element( i1, j1, azectionelement1, Element.LIST );
	}

	/**
	 * A one-row section is deleted as a whole through findRange. Otherwise the section handles the
	 * row at i1. Throws when i1 is outside every section.
	 */
	public Element openTag( int i1 )
		throws Exception
	{
		Table2 ndsection1 = getPart( i1 );
		if( ndsection1 == null ) throw new Exception();
		Element element = null;

		if( ndsection1.getRowCount() == 1 )
			element = findRange( ndsection1.getStart(), ndsection1.getLength() );
		else
			element = ndsection1.removeRow( ndsection1.getRowIndex( i1 ) );

		return element;
	}

	/**
	 * The same as openTag but by column.
	 */
	public Element closeTag( int i1 )
		throws Exception
	{
		Table2 ndsection1 = getPart( i1 );
		if( ndsection1 == null ) throw new Exception();
		Element element = null;

		if( ndsection1.getColumnCount() == 1 )
			element = findRange( ndsection1.getStart(), ndsection1.getLength() );
		else
			element = ndsection1.removeColumn( ndsection1.getColumnIndex( i1 ) );

		return element;
	}

	public Element setFlagState( int i1, boolean flag )
		throws Exception
	{
		Table2 ndsection1 = getPart( i1 );
		if( ndsection1 == null ) throw new Exception();

		return ndsection1.applyToColumn( ndsection1.getColumnIndex( i1 ), flag );
	}

	public Element toggleFlag( int i1, boolean flag )
		throws Exception
	{
		Table2 ndsection1 = getPart( i1 );
		if( ndsection1 == null ) throw new Exception();

		return ndsection1.applyToRow( ndsection1.getRowIndex( i1 ), flag );
	}

	public Element appendChar( int i1, char c1 )
	{
		return appendCharStyled( i1, c1, defaultStyle );
	}

	public void clear()
	{
		Vector vector = (Vector) sections.clone();

		sections.removeAllElements();

		// The clone is needed because sections is emptied before each section is put back through
		// addSectionSorted. Sections that addSectionSorted rejects are lost.
		for( Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); addSectionSorted( (Table2) enumeration.nextElement() ) )
			;
	}

	public Element appendCharStyled( int i1, char c1, FontStyle fontstyle )
	{
		return appendStyledTextAt( i1, String.valueOf( c1 ), fontstyle, runs.findElement( i1 ) );
	}

	public Element appendCharAt( int i1, char c1, FontStyle fontstyle, ParagraphFormat zsectionelement )
	{
		return appendStyledTextAt( i1, String.valueOf( c1 ), fontstyle, zsectionelement );
	}

	/**
	 * Frees image resources before clearing. Afterwards items is empty, without the placeholder
	 * that init adds.
	 */
	public void beginDocument()
	{

		for( int i1 = 0; i1 < items.size(); i1++ ) {
			TypedElement typedelement = (TypedElement) items.get( i1 );
			ElementType styletype1 = typedelement.getType();
			if( styletype1 == ElementType.TYPE_1 || styletype1 == ElementType.TYPE_2 )
				( (ImageElement) typedelement ).flushImage();
			else if( styletype1 == ElementType.TYPE_5 )
				( (ImageElement2) typedelement ).flushImage();
		}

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
	 * Overwrites existing elements from i1 instead of inserting, so i1 + s1.length() must not
	 * exceed getCount(). Text in a link is forced to underline.
	 */
	public Element appendText( int i1, String s1, FontStyle fontstyle )
	{
		if( getStyleType( i1 ) == ElementType.TYPE_4 )
			fontstyle = new FontStyle( fontstyle.getFontNameRaw(), fontstyle.getSizeObject(), fontstyle.getBoldObject(), fontstyle.getItalicFlag(), java.lang.Boolean.TRUE, fontstyle.getColor() );

		ResolvedStyle us1 = new ResolvedStyle( settings, getElementAt( i1 ).getStyle(), fontstyle );
		Object obj = findAttributeKey( us1 );
		int i2 = s1.length();

		ParagraphFormat azectionelement1[] = null;

		if( obj == null )
			obj = registerFont( us1 );

		for( int k1 = 0; k1 < i2; k1++ ) {
			CharElement charelement1 = (CharElement) items.get( i1 + k1 );
			Object obj1 = obj;
			char c1 = s1.charAt( k1 );
			charelement1.setAttribute( obj1 );
			charelement1.setChar( c1 );
		}

		fixTrailingBreak( i1 + s1.length() - 1 );

		azectionelement1 = runs.elementsBetween( i1, i2 );

		Element element = null;

		Element element1 = new Element( i1, i2, azectionelement1, Element.BLOCK );
		element = element1;

		return element;
	}

	/**
	 * Turns up to j1 elements from i1 into one link chain with href s1 and target s2. It stops at
	 * the first '\n' or at a TYPE_2 or TYPE_6 element. The returned length is the number
	 * converted.
	 */
	public Element appendLink( int i1, int j1, String s1, String s2 )
	{

		Anchor anchor0 = null;
		int k1 = j1;

		for( int l1 = 0; l1 < j1; l1++ ) {
			char c1 = getCharAt( i1 + l1 );
			if( c1 == '\n' ) {
				k1 = l1;
				break;
			}
			ElementType styletype1 = getStyleType( i1 + l1 );
			Object obj2 = attributeKeyAt( i1 + l1 );
			if( styletype1 == ElementType.TYPE_0 ) {
				Anchor anchor1 = new Anchor( c1, obj2, s1, s2, anchor0, null );
				items.removeAt( i1 + l1 );
				items.insertNode( anchor1, i1 + l1 );
				if( anchor0 != null )
					anchor0.setNext( anchor1 );
				anchor0 = anchor1;
				continue;
			}
			if( styletype1 == ElementType.TYPE_1 ) {
				ImageElement imageelement0 = (ImageElement) getItemAt( i1 + l1 );
				char c2 = imageelement0.getChar();
				ImageElement2 imageelement1 = new ImageElement2( imageelement0.getImage(), obj2, imageelement0.getUrl(), imageelement0.getSrc(), imageelement0.getWidth(),
						imageelement0.getHeight(), imageelement0.getBorder(), imageelement0.getAlt(), s1, s2, anchor0, null );
				imageelement1.setVisible( imageelement0.isVisible() );
				imageelement1.setChar( c2 );
				HashPropertyMap.copy( imageelement1, imageelement0 );
				items.removeAt( i1 + l1 );
				items.insertNode( imageelement1, i1 + l1 );
				if( anchor0 != null )
					anchor0.setNext( imageelement1 );
				anchor0 = imageelement1;
				continue;
			}
			if( styletype1 == ElementType.TYPE_5 || styletype1 == ElementType.TYPE_4 ) {
				Anchor anchor2 = (Anchor) getItemAt( i1 + l1 );
				// An element that is already linked is cut out of its old chain first, so neither
				// old neighbour points at it any more.
				Anchor anchor3 = anchor2.getPrevious();
				if( anchor3 != null )
					anchor3.setNext( null );
				Anchor anchor4 = anchor2.getNext();
				if( anchor4 != null )
					anchor4.setPrevious( null );
				anchor2.setNext( null );
				anchor2.setPrevious( null );
				anchor2.setAttributes( new HashPropertyMap() );
				anchor2.setHref( s1 );
				anchor2.setTarget( s2 );
				anchor2.setPrevious( anchor0 );
				if( anchor0 != null )
					anchor0.setNext( anchor2 );
				anchor0 = anchor2;
				continue;
			}
			if( styletype1 == ElementType.TYPE_2 || styletype1 == ElementType.TYPE_6 ) {
				k1 = l1;
				break;
			}
		}

		// A k1 other than 0 means the element at i1 was converted, so the Anchor cast holds.
		if( k1 != 0 ) {
			Anchor anchor0_0 = (Anchor) getItemAt( i1 );
			anchor0_0.setAttributes( anchor0_0.getAttributes() );
		}

		ParagraphFormat azectionelement1[] = runs.elementsBetween( i1, j1 );
		return new Element( i1, k1, azectionelement1, Element.BLOCK );
	}

	/**
	 * The last element is left out (the placeholder added by init). Only plain and link chars
	 * count. A '\r' next to a TYPE_6 element is dropped, and the result gets CRLF line ends. With
	 * only the placeholder, the result is "".
	 */
	public String getText()
	{
		int i1 = getCount() - 1;
		if( i1 > 0 ) {
			StringBuffer stringbuffer = new StringBuffer();

			for( int j1 = 0; j1 < i1; j1++ ) {
				ElementType styletype1 = getStyleType( j1 );
				if( styletype1 == ElementType.TYPE_0 || styletype1 == ElementType.TYPE_4 ) {
					CharElement charelement0 = (CharElement) items.get( j1 );
					char c1 = charelement0.getChar();

					if( c1 == '\r' ) {
						if( getStyleType( j1 + 1 ) != ElementType.TYPE_6 && ( j1 == 0 || getStyleType( j1 - 1 ) != ElementType.TYPE_6 ) )
							stringbuffer.append( c1 );
					} else
						stringbuffer.append( c1 );
				}
			}

			char ac1[] = TextUtils.toCrlf( stringbuffer.toString() ).toCharArray();
			return new String( ac1 );
		}

		return new String();
	}

	public FontStyle getCurrentFont()
	{
		return styles.getFont();
	}

	public ParagraphFormat getCurrentElement()
	{
		return rootRun;
	}

	public void setElement( int i1, ParagraphFormat zsectionelement )
	{
		runs.replaceAt( i1, zsectionelement );
	}

	/**
	 * A plain or link char hands its attribute to a following break, '\r' or TYPE_3 element, so
	 * that element uses the same font.
	 */
	protected void fixTrailingBreak( int i1 )
	{
		CharElement charelement0 = (CharElement) items.get( i1 );

		ElementType styletype1 = charelement0.getType();

		if( styletype1 == ElementType.TYPE_0 || styletype1 == ElementType.TYPE_4 )
			if( getCharAt( i1 + 1 ) == '\n' || getCharAt( i1 + 1 ) == '\r' || getStyleType( i1 + 1 ) == ElementType.TYPE_3 )
				( (CharElement) items.get( i1 + 1 ) ).setAttribute( charelement0.getAttribute() );
	}

	public Element appendString( int i1, String s1 )
	{
		return appendStyledText( i1, s1, styles.newEmptyStyle() );
	}

	public Element appendStyledText( int i1, String s1, FontStyle fontstyle )
	{
		return appendStyledTextAt( i1, s1, fontstyle, runs.findElement( i1 ) );
	}

	public Element appendStyledTextAt( int i1, String s1, FontStyle fontstyle, ParagraphFormat zsectionelement )
	{
		CharElement aobj[] = new CharElement[s1.length()];
		// text typed inside a link becomes part of that link
		if( i1 != getCharCount() && getStyleType( i1 ) == ElementType.TYPE_4 && getStyleType( i1 - 1 ) == ElementType.TYPE_4 && !s1.equals( "\n" ) ) {
			FontStyle us1 = new ResolvedStyle( settings, zsectionelement.getStyle(), fontstyle );
			us1.underline = new Boolean( true );
			Object obj = findAttributeKey( us1 );
			if( obj == null )
				obj = registerFont( us1 );
			Anchor anchor1 = (Anchor) getItemAt( i1 - 1 );
			Anchor anchor2 = (Anchor) getItemAt( i1 );
			for( int k1 = 0; k1 < s1.length(); k1++ ) {
				Anchor anchor3 = new Anchor( s1.charAt( k1 ), obj, anchor1.getHref(), anchor1.getTarget(), anchor1, anchor2 );
				aobj[k1] = anchor3;
				if( anchor1 != null ) {
					anchor1.setNext( anchor3 );
					anchor2.setPrevious( anchor3 );
					// New anchors share the previous anchor's attributes object and are spliced in
					// between the two neighbours.
					anchor3.attributes = anchor1.attributes;
				}
				anchor1 = anchor3;
			}
		} else {
			ResolvedStyle us1 = new ResolvedStyle( settings, zsectionelement.getStyle(), fontstyle );
			Object obj = findAttributeKey( us1 );
			if( obj == null )
				obj = registerFont( us1 );
			for( int k1 = 0; k1 < s1.length(); k1++ )
				aobj[k1] = new CharElement( s1.charAt( k1 ), obj );
		}

		ParagraphFormat azectionelement[] = new ParagraphFormat[1];
		azectionelement[0] = ElementList.copyElement( zsectionelement, 0, s1.length() );
		return layoutElements( i1, aobj, azectionelement );
	}

	/**
	 * Inserts without resolving fontstyle, so it must already be a ResolvedStyle for
	 * findAttributeKey. "ab\n" is accepted; "a\nb" returns false with nothing changed.
	 */
	public boolean hasStyle( int i1, String s1, FontStyle fontstyle )
	{
		// only a single trailing line break is accepted
		int j1 = s1.lastIndexOf( '\n' );
		if( j1 != -1 && j1 != s1.length() - 1 ) return false;

		Object obj = findAttributeKey( fontstyle );
		if( obj == null )
			obj = registerFont( fontstyle );

		char ac1[] = s1.toCharArray();
		int k1 = i1;

		for( int l1 = 0; l1 < ac1.length; l1++ ) {
			if( ac1[l1] != '\n' ) {
				items.insertNode( new CharElement( ac1[l1], obj ), k1 );
				runs.extend( k1, 1 );
			} else {
				items.insertNode( new CharElement( ac1[l1], obj ), k1 );
				runs.extend( k1, 1 );

				ElementList.Paragraph zsectionelement = runs.findElement( k1 );
				runs.split( k1 + 1, zsectionelement );
			}

			k1++;
		}

		return true;
	}

	public URL getImageUrl( int i1 )
	{
		ElementType styletype1 = getStyleType( i1 );
		if( styletype1 == ElementType.TYPE_1 )
			return ( (ImageElement) items.get( i1 ) ).getUrl();

		if( styletype1 == ElementType.TYPE_5 )
			return ( (ImageElement2) items.get( i1 ) ).getUrl();

		return null;
	}

	/**
	 * The clone, not the caller's object, becomes the key in both caches. DEFAULT_NAME and size 0
	 * fall back to the document defaults. Italic gives 2 and bold 1, the AWT Font.ITALIC and
	 * Font.BOLD bits; bold italic gives 3.
	 */
	protected Object registerFont( FontStyle fontstyle )
	{
		FontStyle fontstyle1 = (FontStyle) fontstyle.clone();
		String s1 = null;
		if( fontstyle.getFontName().equalsIgnoreCase( FontStyle.DEFAULT_NAME ) )
			s1 = styles.getFontName();
		else
			s1 = fontstyle.getFontName();

		int i1 = 0;
		if( fontstyle.getSize() == 0 )
			i1 = styles.getFontSize();
		else
			i1 = fontstyle.getSize();

		int j1 = fontstyle.isItalic() ? 2 : 0;
		int k1 = fontstyle.isBold() ? 1 : 0;

		Font font = new Font( s1, j1 | k1, i1 );
		FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics( font );

		fonts.put( fontstyle1, font );
		fontMetrics.put( fontstyle1, fontmetrics );
		return fontstyle1;
	}

	public Color getDefaultColor()
	{
		return styles.getBackground();
	}

	/**
	 * Takes the previous element's attribute. Because getCharCount() returns 0, only position 0
	 * takes defaultKey.
	 */
	public ImageElement createImageElement( int i1, Image image, URL url0, String s1, int j1, int k1, String s2, int l1 )
	{

		Object obj = null;
		if( i1 != getCharCount() )
			obj = ( (TypedElement) items.get( i1 - 1 ) ).getAttribute();
		else
			obj = defaultKey;

		ImageElement imageelement1 = new ImageElement( image, obj, url0, s1, j1, k1, s2, l1 );
		items.insertNode( imageelement1, i1 );
		runs.extend( i1, 1 );

		return imageelement1;
	}

	public Element appendImage( int i1, String s1, int j1, int k1, String s2, int l1 )
	{
		if( host.isEnabled() ) {
			try {
				// If the privilege call fails, the host is disabled so later images skip it.
				Class.forName( "netscape.security.PrivilegeManager" );
				netscape.security.PrivilegeManager.enablePrivilege( "UniversalConnect" );
			} catch( ClassNotFoundException classnotfoundexception ) {
				host.setEnabled( false );
			} catch( Exception exception0 ) {
				host.setEnabled( false );
			}
		}

		String s2_0_ = host.getLabel();

		Applet applet = host.getApplet();

		URL url0_ = applet.getDocumentBase();

		URL url1_ = applet.getCodeBase();

		String s3_ = host.getResolvedUrl();

		URL url2_ = null;

		if( s3_ != null && !s3_.equals( "" ) )
			try {
				url2_ = new URL( s3_ );
			} catch( Exception exception2 ) {
			}

		Image image = null;
		URL url2 = null;
		URL url1 = null;

		// With no usable resolved URL from the host, s1 resolves against the applet's document
		// base.
		try {
			if( url2_ == null )
				url2 = new URL( url0_, s1 );
			else
				url2 = new URL( url2_, s1 );

			// images from another host than the code base are loaded through the prefix
			if( s2_0_ != null && !url1_.getHost().equalsIgnoreCase( url2.getHost() ) )
				url1 = new URL( s2_0_ + url2.toString() );

			if( url1 == null )
				image = Toolkit.getDefaultToolkit().getImage( url2 );
			else
				image = Toolkit.getDefaultToolkit().getImage( url1 );

			try {
				// If only one size is given, the other comes from the image. A -1 from an image
				// that is still loading makes getScaledInstance keep the aspect ratio. The hint 1
				// is Image.SCALE_DEFAULT.
				if( ( j1 > 0 || k1 > 0 ) && image != null ) {
					int i2 = j1;
					int j2 = k1;

					if( j1 <= 0 )
						i2 = image.getWidth( null );
					else if( k1 <= 0 )
						j2 = image.getHeight( null );

					image = image.getScaledInstance( i2, j2, 1 );
				}

				MediaTracker mediatracker_0_ = new MediaTracker( host.getApplet() );

				mediatracker_0_.addImage( image, 0 );
				// Blocks until the image has finished loading or failed, so the width check below
				// is meaningful.
				mediatracker_0_.waitForAll();
			} catch( InterruptedException exception ) {
			}
		} catch( Exception exception1 ) {
			// Null is returned only when no URL could be formed. Other failures fall through to
			// the placeholder icon.
			if( url2 == null ) return null;

		}

		boolean flag1 = true;
		// A negative width after loading means the image failed. The icon is shown and the element
		// is marked not visible.
		if( image == null || image.getWidth( null ) < 0 ) {
			image = ImageLoader.loadImageWithBorder( host.getApplet(), "icons/unknownimage.gif", j1, k1 );
			flag1 = false;
		}

		ImageElement imageelement1 = new ImageElement( image, defaultKey, url2, s1, j1, k1, s2, l1 );

		imageelement1.setVisible( flag1 );

		CharElement aobj[] = { imageelement1 };

		ParagraphFormat zsectionelement2 = ElementList.copyElement( runs.findElement( i1 ), 0, 1 );

		Element element = layoutElements( i1, aobj, new ParagraphFormat[] {
				zsectionelement2
		} );
		return element;
	}

	public Font getFont( int i1 )
	{
		if( items.size() == 0 )
			return (Font) fonts.get( defaultKey );
		CharElement aobj0 = (CharElement) items.get( i1 );
		return (Font) fonts.get( aobj0.getAttribute() );
	}

	/**
	 * Keeps sections ordered by position. A section goes in front of the first one whose start is
	 * at or after its end. If there is none, it is appended only when it starts at or after the
	 * last section's end; otherwise it is not added. With [10,20) and [30,40): [20,30) goes before
	 * [30,40), [45,50) is appended and [35,50) is not added.
	 */
	protected void addSectionSorted( Table2 ndsection1 )
	{
		if( sections.isEmpty() ) {
			sections.addElement( ndsection1 );
			return;
		}

		int i2 = 0;

		int i1 = ndsection1.getStart();
		int j1 = ndsection1.getEnd();
		boolean flag = false;

		int i3 = 0;
		for( Enumeration enumeration = sections.elements(); enumeration.hasMoreElements(); i3++ ) {
			Table2 ndsection2 = (Table2) enumeration.nextElement();
			int l1 = ndsection2.getStart();
			i2 = ndsection2.getEnd();
			if( j1 <= l1 ) {
				sections.insertElementAt( ndsection1, i3 );
				flag = true;
				break;
			}
		}

		if( !flag ) if( i2 <= i1 ) {
			sections.addElement( ndsection1 );
		}
	}

	public FontMetrics getFontMetrics2( int i1 )
	{
		if( items.size() == 0 ) {
			return (FontMetrics) fontMetrics.get( defaultKey );
		}
		CharElement aobj0 = (CharElement) items.get( i1 );
		return (FontMetrics) fontMetrics.get( aobj0.getAttribute() );
	}

	/**
	 * Relies on the order kept by addSectionSorted. The scan stops at the first section that ends
	 * after i1 without containing it.
	 */
	public Table2 getPart( int i1 )
	{
		for( Enumeration enumeration = sections.elements(); enumeration.hasMoreElements(); ) {
			Table2 ndsection1 = (Table2) enumeration.nextElement();

			if( ndsection1.isValidRow( i1 ) ) return ndsection1;

			if( ndsection1.getEnd() > i1 ) return null;
		}

		return null;
	}

	protected Object attributeKeyAt( int i1 )
	{
		ResolvedStyle us2 = (ResolvedStyle) getFontAt( i1 );

		ResolvedStyle us1 = new ResolvedStyle( settings, us2.getLevel(), us2.getFontNameRaw(), us2.getSizeObject(), us2.getBoldObject(), us2.getItalicFlag(), new Boolean( true ),
				us2.getColor() );
		Object obj = findAttributeKey( us1 );

		if( obj == null )
			obj = registerFont( us1 );

		return obj;
	}

	/**
	 * This changes the document: a leading space is removed from each run with first-line indent
	 * 2. The result is the section char count minus the spaces removed.
	 */
	public int getPosition()
	{
		int i1 = countSectionChars();
		Enumeration enumeration = runs.enumerate();

		while( enumeration.hasMoreElements() ) {
			ParagraphFormat zsectionelement2 = (ParagraphFormat) enumeration.nextElement();

			int j1 = zsectionelement2.getLeftIndent();
			CharElement charelement1 = getItemAt( j1 );
			ElementType styletype1 = charelement1.getType();

			// drop a leading space of such runs
			if( zsectionelement2.getFirstLineIndent() == 2 && charelement1.getChar() == ' ' && ( styletype1 == ElementType.TYPE_4 || styletype1 == ElementType.TYPE_0 ) ) {
				charelement1.clearAttribute();
				items.removeAt( j1 );
				runs.shrink( j1, 1 );
				i1--;
			}
		}

		return i1;
	}

	public void setItem( int i1, CharElement charelement )
	{
		items.insertNode( charelement, i1 );
		runs.extend( i1, 1 );
	}

	public ElementList.Alignment getAlignmentAt( int i1 )
	{
		ParagraphFormat zsectionelement1 = runs.findElement( i1 );
		if( zsectionelement1 == null ) return null; else return zsectionelement1.getAlignment();
	}

	/**
	 * Always deletes the whole section containing i1.
	 */
	public Element createTag( int i1 )
		throws Exception
	{
		Table2 ndsection1 = getPart( i1 );
		if( ndsection1 == null ) throw new Exception();

		Element element = findRange( ndsection1.getStart(), ndsection1.getLength() );

		return element;
	}

	/**
	 * True when neither position is in a section, when both are in the same cell, or when i1 is a
	 * section's start and j1 lies outside any section.
	 */
	public boolean isInRange( int i1, int j1 )
	{
		boolean s1 = false;

		if( !isEmptyAt( i1 ) && !isEmptyAt( j1 ) ) s1 = true;
		else if( isEmptyAt( i1 ) || isEmptyAt( j1 ) ) if( isEmptyAt( i1 ) && isEmptyAt( j1 ) && getPartAt( i1 ) == getPartAt( j1 ) ) {
			if( getPartAt( i1 ).cellAt( i1 ) == getPartAt( j1 ).cellAt( j1 ) ) s1 = true;
		} else if( isEmptyAt( i1 ) && getPartAt( i1 ).getStart() == i1 && !isEmptyAt( j1 ) ) s1 = true; else s1 = false;

		return s1;
	}

	public void addPart( Table2 ndsection )
	{
		sections.addElement( ndsection );
	}

	/**
	 * Positions where items.get throws ArrayIndexOutOfBoundsException read as '\0'.
	 */
	public char getCharAt( int i1 )
	{
		char c1;
		try {
			c1 = ( (CharElement) items.get( i1 ) ).getChar();
		} catch( ArrayIndexOutOfBoundsException arrayindexoutofboundsexception ) {
			c1 = '\0';
		}
		return c1;
	}

	public boolean containsPart( Table2 ndsection )
	{
		return sections.contains( ndsection );
	}

	public boolean isEmptyAt( int i1 )
	{
		if( getPart( i1 ) == null ) return false; else return true;
	}

	public int getLength()
	{
		return items.size();
	}

	public Element appendCharStyle( int i1, char c1, FontStyle fontstyle )
	{
		return appendText( i1, String.valueOf( c1 ), fontstyle );
	}

	public Element layoutTable( int i1, FontSpec fontspec )
		throws Exception
	{
		Table2 ndsection1 = new Table2( this, fontspec );

		Element element = ndsection1.parse( i1 );

		addSectionSorted( ndsection1 );

		return element;
	}

	/**
	 * Copies j1 elements from i1, in groups of equal type. Copied links are relinked only among
	 * the copies, so the selection's chain never points back into the document.
	 */
	public JwDocumentSelection getSelection( int i1, int j1 )
	{
		CharElement aobj[] = new CharElement[j1];
		Object obj0 = null;
		ElementType styletype1 = null;
		int k1 = i1;
		for( int i2 = 0; i2 < j1; ) {
			styletype1 = getStyleType( k1 );

			// Moves i2 forward while the type matches the group's first element.
			for(; i2 < j1 && styletype1 == getStyleType( i2 + i1 ); i2++ );

			int j2 = i2 + i1;
			for( int k2 = k1; k2 < j2; k2++ ) {
				Object obj = ( (CharElement) items.get( k2 ) ).clone();
				aobj[k2 - i1] = (CharElement) obj;
			}

			// relink the copied anchors among themselves
			if( styletype1 == ElementType.TYPE_4 ) {
				Anchor anchor1 = null;
				for( int l2 = k1; l2 < j2; l2++ ) {
					obj0 = (Anchor) aobj[l2 - i1];
					( (Anchor) obj0 ).setPrevious( anchor1 );
					if( anchor1 != null )
						anchor1.setNext( (Anchor) obj0 );
					anchor1 = (Anchor) obj0;
				}

				if( ( (Anchor) obj0 ).getHref() != null ) {
					String s2 = new String( ( (Anchor) obj0 ).getHref() );
					( (Anchor) obj0 ).setHref( s2 );
				}
				if( ( (Anchor) obj0 ).getName() != null ) {
					String s3 = new String( ( (Anchor) obj0 ).getName() );
					( (Anchor) obj0 ).setName( s3 );
				}
			}
			k1 = j2;
		}

		ParagraphFormat azectionelement[] = runs.elementsBetween( i1, j1 );

		ParagraphFormat azectionelement1[] = new ParagraphFormat[azectionelement.length];
		int j3 = 0;
		for( int k3 = 0; k3 < azectionelement.length; k3++ ) {
			// Offsets are made relative to the selection start and capped at j1. With runs [5,8)
			// and [8,20), i1 = 5 and j1 = 6, this gives 0..3 and 3..6.
			int l3 = azectionelement[k3].getListLevel() - azectionelement[k3].getLeftIndent() + j3;

			int i4 = l3 <= j1 ? l3 : j1;

			azectionelement1[k3] = ElementList.copyElement( azectionelement[k3], j3, i4 );
			j3 = i4;
		}

		JwDocumentSelection selection1 = new JwDocumentSelection( aobj, azectionelement1 );

		return selection1;
	}

	public Element addAttribute( String s1, String s2 )
		throws Exception
	{
		return addAttributeInt( s1, s2, -1 );
	}

	/**
	 * With i1 = -1 the whole document is loaded, and the text before and after the body is kept in
	 * prefix and suffix for export. If the header cannot be read, a new renderer parses up to the
	 * body.
	 */
	public Element addAttributeInt( String s1, String s2, int i1 )
		throws Exception
	{

		path = s1;

		reader = new HtmlRenderer( host, path, s2, this, i1 );

		if( reader.getFinished() ) {
			if( !reader.readHeaderText() ) {
				reader.close();
				reader = new HtmlRenderer( host, path, s2, this, i1 );
			}
			reader.parseUntilBody();
		}

		if( i1 == -1 ) {
			prefix = reader.getText();
			suffix = reader.getRemainder();
		}
		reader.close();

		Element element = null;

		if( i1 < 0 ) {
			ParagraphFormat azectionelement[] = runs.elementsBetween( 0, getCount() );
			// A count of 1 is only the placeholder, so the element has length 0.
			if( getCount() == 1 )
				element = new Element( 0, getCount() - 1, azectionelement, Element.LIST );
			else
				element = new Element( 0, getCount() - 1, azectionelement, Element.INLINE );
		} else {
			ParagraphFormat azectionelement1[] = runs.elementsBetween( i1, reader.getPosition() - i1 + 1 );
			element = new Element( i1, reader.getPosition() - i1, azectionelement1, Element.INLINE );
		}

		return element;
	}

	/**
	 * A true flag clears prefix and suffix for good. pristine stays false while exporting and is
	 * then taken from the exporter.
	 */
	public String formatString( String s1, boolean file, boolean flag )
	{
		if( flag ) {
			prefix = "";
			suffix = "";
		}
		pristine = false;
		HtmlExporter htmlexporter = new HtmlExporter( host, s1, prefix, suffix, this, settings );

		htmlexporter.export( flag );

		if( file ) try {
			FileWriter filewriter = new FileWriter( s1 );
			filewriter.write( htmlexporter.getHtml() );
			filewriter.close();
		} catch( IOException ioexception ) {
		}

		pristine = htmlexporter.isWriting();
		String s2 = htmlexporter.getHtml();

		htmlexporter.flush();
		return s2;
	}

	public CharElement getItemAt( int i1 )
	{
		return (CharElement) items.get( i1 );
	}

	/**
	 * Deletes j1 elements at i1. Sections lying wholly in the range go first. A start inside a
	 * section is handled by fillSection.
	 */
	public Element findRange( int i1, int j1 )
	{

		removeSectionsIn( i1, i1 + j1 );
		Table2 ndsection1 = null;
		if( ( ndsection1 = getPart( i1 ) ) != null )
			return fillSection( i1, j1, ndsection1 );

		int l1 = 0;
		ParagraphFormat azectionelement[] = runs.elementsBetween( i1, getCharAt( i1 + j1 - 1 ) != '\n' ? j1 : j1 + 1 );
		for( int i2 = 0; i2 < j1; i2++ ) {
			if( getCharAt( i1 ) == '\n' ) {
				ParagraphFormat zsectionelement3 = runs.findElement( i1 );

				// a break in front of a section ends the removal
				if( ( ndsection1 = getPart( i1 + 1 ) ) != null ) {
					// Only when the break's run has first-line indent 1 is the break removed and
					// its run merged into the cell. The returned count covers just what was
					// removed.
					if( zsectionelement3.getFirstLineIndent() == 1 ) {
						Table2.Cell nddoccell = ndsection1.cellAt( i1 + 1 );
						ParagraphFormat azectionelement3[] = runs.elementsBetween( i1, 2 );
						runs.merge( azectionelement3[0], azectionelement3[1] );
						nddoccell.removeLine( azectionelement3[1] );
						runs.clearElement( azectionelement3[1] );
						nddoccell.insertLine( azectionelement3[0] );
						( (CharElement) items.get( i1 ) ).clearAttribute();
						items.removeAt( i1 );
						runs.shrink( i1, 1 );
						l1++;
					}
					return new Element( i1, l1, azectionelement, Element.LIST );
				}

				// An ordinary break joins its run with the following one before the break itself
				// is removed.
				ParagraphFormat azectionelement4[] = runs.elementsBetween( i1, 2 );
				runs.merge( azectionelement4[0], azectionelement4[1] );
				runs.clearElement( azectionelement4[1] );
			}

			( (CharElement) items.get( i1 ) ).clearAttribute();
			items.removeAt( i1 );
			runs.shrink( i1, 1 );
			l1++;
		}

		// The element now in front of i1 passes its attribute on to a break that follows it.
		if( i1 != 0 ) fixTrailingBreak( i1 - 1 );

		return new Element( i1, j1, azectionelement, Element.LIST );
	}

	/**
	 * Builds the root format and default key, then one placeholder element covered by one run.
	 * From here on, items end with that placeholder.
	 */
	public void init()
	{
		rootRun = ElementList.createElement( ElementList.ListType.normal, ElementList.Alignment.left, 0, 0, 0, 0, host.getMargin(), 0, 1 );

		defaultKey = registerFont( new ResolvedStyle( settings, rootRun.getStyle(), styles.newEmptyStyle() ) );

		items.addLast( new PlaceholderElement( '\0', defaultKey ) );

		runs.add( ElementList.copyElement( rootRun, 0, 1 ), 0, 1 );
	}

	public boolean isLoaded()
	{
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
	 * Inserts s1 as one link chain at j1, with href s2 and target s3. The run is extended once by
	 * the whole length.
	 */
	public Element addHyperlink( String s1, String s2, String s3, FontStyle fontstyle, int j1 )
	{
		int i1 = s1.length();
		Anchor anchor0 = null;
		Object obj = findAttributeKey( fontstyle );
		if( obj == null )
			obj = registerFont( fontstyle );
		for( int k1 = 0; k1 < i1; k1++ ) {
			Anchor anchor1 = new Anchor( s1.charAt( k1 ), obj, s2, s3, anchor0, null );
			items.insertNode( anchor1, j1 + k1 );
			if( anchor0 != null )
				anchor0.setNext( anchor1 );
			anchor0 = anchor1;
		}

		runs.extend( j1, i1 );
		ParagraphFormat azectionelement[] = runs.elementsBetween( j1, i1 );

		return new Element( j1, i1, azectionelement, Element.INLINE );
	}

	/**
	 * Like addHyperlink, but the chain continues from anchor0. The last new anchor gets name s4
	 * when it is non-empty. Empty s1 changes nothing.
	 */
	public void setDocumentParts( String s1, String s2, String s3, String s4, FontStyle fontstyle, int j1, Anchor anchor0 )
	{
		int i1 = s1.length();
		Anchor anchor2 = null;

		Object obj = findAttributeKey( fontstyle );
		if( obj == null )
			obj = registerFont( fontstyle );
		for( int k1 = 0; k1 < i1; k1++ ) {
			Anchor anchor1 = new Anchor( s1.charAt( k1 ), obj, s2, s3, anchor0, null );
			items.insertNode( anchor1, j1 + k1 );
			if( anchor0 != null )
				anchor0.setNext( anchor1 );
			anchor0 = anchor1;
			anchor2 = anchor1;
		}

		if( anchor2 != null && s4 != null && s4.length() != 0 )
			anchor2.setName( s4 );

		runs.extend( j1, i1 );
	}

	/**
	 * Inserts a HorizontalRule at i1. A '\r' is put in front of it unless i1 starts a paragraph
	 * (first-line indent 1), is 0, or follows a TYPE_6 element.
	 */
	public Element setStyleAt( int i1, FontStyle fontstyle )
	{
		ResolvedStyle us1 = new ResolvedStyle( settings, getElementAt( i1 ).getStyle(), fontstyle );
		Object obj = findAttributeKey( us1 );
		if( obj == null )
			obj = registerFont( us1 );
		CharElement aobj[];
		if( getElementAt( i1 ).getFirstLineIndent() == 1 || i1 == 0 || getItemAt( i1 - 1 ).getType() == ElementType.TYPE_6 )
			aobj = ( new CharElement[] { new HorizontalRule( ' ', obj )
			} );
		else
			aobj = ( new CharElement[] { new CharElement( '\r', obj ), new HorizontalRule( ' ', obj ) } );
		ParagraphFormat zsectionelement = getElementAt( i1 );
		ParagraphFormat azectionelement[] = new ParagraphFormat[1];

		azectionelement[0] = ElementList.copyElement( zsectionelement, 0, aobj.length );
		return layoutElements( i1, aobj, azectionelement );
	}

	public String getTitle()
	{
		return path;
	}

	/**
	 * Returns the run before zsectionelement, compared by identity. Gives null when it is first
	 * and the last run when it is absent.
	 */
	public ParagraphFormat cloneElement( ParagraphFormat zsectionelement )
	{
		ParagraphFormat zsectionelement1 = null;
		for( Enumeration enumeration = runs.enumerate(); enumeration.hasMoreElements(); ) {
			ParagraphFormat zsectionelement2 = (ParagraphFormat) enumeration.nextElement();
			if( zsectionelement == zsectionelement2 )
				break;
			zsectionelement1 = zsectionelement2;
		}

		return zsectionelement1;
	}

	/**
	 * Null when zsectionelement is last or absent.
	 */
	public ParagraphFormat getNextElement( ParagraphFormat zsectionelement )
	{
		ParagraphFormat zsectionelement1 = null;

		for( Enumeration enumeration = runs.enumerate(); enumeration.hasMoreElements(); ) {
			ParagraphFormat zsectionelement2 = (ParagraphFormat) enumeration.nextElement();
			if( zsectionelement == zsectionelement2 && enumeration.hasMoreElements() ) {
				zsectionelement1 = (ParagraphFormat) enumeration.nextElement();
				break;
			}
		}

		return zsectionelement1;
	}

	public void reset()
	{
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

	public FontStyle getFontAt( int i1 )
	{
		if( items.size() == 0 )
			return defaultStyle;
		CharElement aobj0 = (CharElement) items.get( i1 );
		return (FontStyle) aobj0.getAttribute();
	}

	/**
	 * Restyles [i1, i1+j1) one group of equal font at a time. h3 works as a mask: each property
	 * comes from h2 where h3's field is non-null, otherwise the group keeps its own. If h3 sets
	 * only bold, only bold changes.
	 */
	public Element applyRange( int i1, int j1, FontStyle h2, FontStyle h3 )
	{
		int k1 = i1;
		java.lang.Boolean flag = new java.lang.Boolean( true );
		for( ElementType styletype1 = null; k1 < j1 + i1; ) {
			int i2 = k1;
			FontStyle fontstyle = getFontAt( k1 );

			for(; k1 < j1 + i1 && fontstyle.matchesAll( getFontAt( k1 ) ); k1++ );

			int j2 = k1;

			styletype1 = getStyleType( i2 );
			// A link group keeps the underline flag as the previous group left it, starting at
			// true.
			if( styletype1 != ElementType.TYPE_4 )
				if( h3.getUnderlineObject() != null )
					flag = h2.getUnderlineObject();
				else
					flag = fontstyle.getUnderlineObject();

			FontStyle fontstyle1 = new FontStyle( h3.getFontNameRaw() != null ? h2.getFontNameRaw() : fontstyle.getFontNameRaw(),
					h3.getSizeObject() != null ? h2.getSizeObject() : fontstyle.getSizeObject(), h3.getBoldObject() != null ? h2.getBoldObject() : fontstyle.getBoldObject(),
					h3.getItalicFlag() != null ? h2.getItalicFlag() : fontstyle.getItalicFlag(), flag, h3.getColor() != null ? h2.getColor() : fontstyle.getColor() );

			ResolvedStyle us1 = new ResolvedStyle( settings, getElementAt( i2 ).getStyle(), fontstyle1 );
			Object obj4 = findAttributeKey( us1 );
			if( obj4 == null )
				obj4 = registerFont( us1 );

			for( int k2 = i2; k2 < j2; k2++ )
				( (CharElement) items.get( k2 ) ).setAttribute( obj4 );
		}

		fixTrailingBreak( i1 + j1 - 1 );
		ParagraphFormat azectionelement[] = runs.elementsBetween( i1, j1 );

		return new Element( i1, j1, azectionelement, Element.BLOCK );
	}

	/**
	 * With j1 = 0 it uses the run at i1, or the run before when i1 is at the end. Whole runs are
	 * replaced. With runs [0,4) and [4,10), applying to (2, 3) returns (0, 10).
	 */
	public Element applyStyle( ParagraphFormat zsectionelement, int i1, int j1 )
	{
		ParagraphFormat azectionelement[] = null;
		if( j1 != 0 )
			azectionelement = runs.elementsBetween( i1, j1 );
		else if( i1 == items.size() ) {
			azectionelement = runs.elementsBetween( i1 - 1, 1 );
		} else {
			azectionelement = runs.elementsBetween( i1, 1 );
		}
		i1 = azectionelement[0].getLeftIndent();
		for( int k1 = 0; k1 < azectionelement.length; k1++ ) {
			int l1 = azectionelement[k1].getLeftIndent();
			runs.replaceAt( l1, zsectionelement );
		}

		j1 = azectionelement[azectionelement.length - 1].getListLevel() - i1;
		return new Element( i1, j1, azectionelement, Element.PARAGRAPH );
	}

	public ElementType getStyleType( int i1 )
	{
		CharElement aobj = (CharElement) items.get( i1 );
		return aobj.getType();
	}

	public Image getImage2( int i1 )
	{
		ElementType styletype1;
		styletype1 = getStyleType( i1 );

		if( styletype1 != ElementType.TYPE_1 && styletype1 != ElementType.TYPE_2 )
			if( styletype1 == ElementType.TYPE_5 )
				return ( (ImageElement2) items.get( i1 ) ).getImage();
			else
				return null;

		return ( (ImageElement) items.get( i1 ) ).getImage();
	}

	public void setString( int i1, String s1 )
	{
		ElementType styletype = getStyleType( i1 );

		if( styletype != ElementType.TYPE_4 && styletype != ElementType.TYPE_5 )
			return;

		( (Anchor) items.get( i1 ) ).setName( s1 );
	}

	public String getTitleAt( int i1 )
	{
		ElementType styletype1 = getStyleType( i1 );

		if( styletype1 != ElementType.TYPE_4 && styletype1 != ElementType.TYPE_5 )
			return null;

		return ( (Anchor) items.get( i1 ) ).getName();
	}

	public ParagraphFormat getElementAt( int i1 )
	{
		return runs.findElement( i1 );
	}

	/**
	 * Rebuilds every cached font so that keys using DEFAULT_NAME or size 0 follow the new
	 * defaults.
	 */
	public void setTableStyle( String s1, int i1, int j1, boolean flag, Color color0, Color color1, Color color2 )
	{
		styles.setFontName( s1 );
		styles.setFontSize( i1 );
		styles.setForeground( color0 );
		styles.setLinkColor( color1 );
		styles.setBackground( color2 );
		Enumeration enumeration = fonts.keys();
		int k1 = 0;
		// rebuild every registered font with the new defaults
		while( enumeration.hasMoreElements() ) {
			FontStyle fontstyle = (FontStyle) enumeration.nextElement();

			String s2;

			if( fontstyle.getFontName().equalsIgnoreCase( FontStyle.DEFAULT_NAME ) )
				s2 = styles.getFontName();
			else
				s2 = fontstyle.getFontName();

			if( fontstyle.getSize() == 0 )
				i1 = styles.getFontSize();
			else
				i1 = fontstyle.getSize();

			k1 = fontstyle.isBold() ? 1 : 0;
			int i2 = fontstyle.isItalic() ? 2 : 0;
			Font font = new Font( s2, k1 | i2, i1 );
			fonts.put( fontstyle, font );
			fontMetrics.put( fontstyle, Toolkit.getDefaultToolkit().getFontMetrics( font ) );
		}
	}

	public boolean isFinished()
	{
		if( items.size() != 0 ) return false; else return true;
	}

	public Color getForeground()
	{
		return styles.getLinkColor();
	}

	public Object getObjectAt( int i1 )
	{
		Object obj = null;

		if( i1 != getCharCount() )
			obj = ( (TypedElement) items.get( i1 - 1 ) ).getAttribute();
		else
			obj = defaultKey;

		return obj;
	}

	public int getIntAt( int i1 )
	{
		ParagraphFormat zsectionelement1 = runs.findElement( i1 );
		if( zsectionelement1 == null ) return -1; else return zsectionelement1.getSpaceBefore();
	}

	public int getWidthAt( int i1 )
	{
		ParagraphFormat rFormat = runs.findElement( i1 );
		if( rFormat == null ) return -1; else return rFormat.getSpaceAfter();
	}

	public ElementList.ListType getListTypeAt( int i1 )
	{
		ParagraphFormat zsectionelement1 = runs.findElement( i1 );
		if( zsectionelement1 == null ) return null; else return zsectionelement1.getListType();
	}

	/**
	 * Only sections wholly inside [i1, j1] are removed. The k1-- makes up for the shift after each
	 * removal.
	 */
	public void removeSectionsIn( int i1, int j1 )
	{
		Table2 ndsection1 = null;
		for( int k1 = 0; k1 < sections.size(); k1++ ) {
			ndsection1 = (Table2) sections.elementAt( k1 );

			int l1 = ndsection1.getStart();
			int i2 = ndsection1.getEnd();

			if( l1 >= i1 && i2 <= j1 ) {
				sections.removeElement( ndsection1 );
				k1--;
			}
		}
	}

	public Table2 getPartAt( int i1 )
	{
		return getPart( i1 );
	}

	public int getCharCount()
	{
		int i1 = 0;
		return i1;
	}

	/**
	 * init() must come last because it reads host, settings and styles.
	 */
	public TextDocument( AppletHost host, Color color0, Color color1, FontTable fontresources )
	{
		int i1 = 0, j1 = 0;
		this.host = host;
		items = new JwList();
		runs = new ElementList();

		sections = new Vector();
		fonts = new Hashtable();
		fontMetrics = new Hashtable();

		if( fontresources.isItalic( (byte) 15 ) ) i1 = 2;
		if( fontresources.isBold( (byte) 15 ) ) j1 = 1;

		styles = new DocumentStyle( fontresources.getFaceName( (byte) 15 ), fontresources.getSize( (byte) 15 ), i1 | j1, fontresources.isUnderline( (byte) 15 ),
				fontresources.getColor( (byte) 15 ), color0, color1 );
		if( fontresources != null )
			settings = fontresources;
		else
			settings = new FontTable();
		init();
	}

	/**
	 * Linear search over the cached keys. Both sides are cast to ResolvedStyle, so any style
	 * passed in must be one. Returning an existing key lets all elements with a matching style
	 * share one attribute object.
	 */
	protected Object findAttributeKey( FontStyle fontstyle )
	{
		for( Enumeration enumeration = fonts.keys(); enumeration.hasMoreElements(); ) {
			ResolvedStyle fontstyle0 = (ResolvedStyle) enumeration.nextElement();
			if( fontstyle0.matches( (ResolvedStyle) fontstyle ) )
				return fontstyle0;
		}

		return null;
	}

	int countSectionChars()
	{
		int i1 = 0;
		Table2 ndsection1 = null;
		for( Enumeration enumeration = sections.elements(); enumeration.hasMoreElements(); ) {
			ndsection1 = (Table2) enumeration.nextElement();
			i1 += ndsection1.getCharCount();
		}

		return i1;
	}

	public void setText( int i1, String s1 )
	{
		ElementType styletype = getStyleType( i1 );

		if( styletype != ElementType.TYPE_4 && styletype != ElementType.TYPE_5 )
			return;

		( (Anchor) items.get( i1 ) ).setHref( s1 );
	}

	public String getTextAt( int i1 )
	{
		ElementType styletype1 = getStyleType( i1 );

		if( styletype1 != ElementType.TYPE_4 && styletype1 != ElementType.TYPE_5 ) return null; else return ( (Anchor) items.get( i1 ) ).getHref();
	}

	public ParagraphFormat[] getElements( int i1, int j1 )
	{
		return runs.elementsBetween( i1, j1 );
	}

	public ParagraphFormat getFirstParagraph()
	{
		return runs.getFirst();
	}

	public boolean isBusy()
	{
		if( pristine && isLoaded() ) return true; else return false;
	}

	/**
	 * Removes links from the range. A link char becomes a plain char and a linked image becomes an
	 * ImageElement, with underline reset to null.
	 */
	public Element adjustRange( int i1, int j1 )
	{
		for( int k1 = i1; k1 < i1 + j1; k1++ ) {
			ResolvedStyle us2 = (ResolvedStyle) getFontAt( k1 );
			ResolvedStyle us1 = new ResolvedStyle( settings, us2.getLevel(), us2.getFontNameRaw(), us2.getSizeObject(), us2.getBoldObject(), us2.getItalicFlag(), null,
					us2.getColor() );
			Object obj = findAttributeKey( us1 );
			if( obj == null )
				obj = registerFont( us1 );

			// replace linked elements by their plain counterparts
			if( getStyleType( k1 ) == ElementType.TYPE_4 ) {
				CharElement aobj0_1 = (Anchor) items.get( k1 );
				CharElement aobj1 = new CharElement( aobj0_1.getChar(), obj );
				items.remove( aobj0_1 );
				items.insertNode( aobj1, k1 );
			} else if( getStyleType( k1 ) == ElementType.TYPE_5 ) {
				ImageElement2 aobj0_2 = (ImageElement2) items.get( k1 );
				char c1 = aobj0_2.getChar();
				CharElement aobj2 = new ImageElement( aobj0_2.getImage(), obj, aobj0_2.getUrl(), aobj0_2.getSource(),
						aobj0_2.getWidth(), aobj0_2.getHeight(), aobj0_2.getAlt(),
						aobj0_2.getBorder() );
				items.remove( aobj0_2 );
				aobj2.setChar( c1 );
				items.insertNode( aobj2, k1 );
			}
		}

		ParagraphFormat azectionelement[] = runs.elementsBetween( i1, j1 );
		return new Element( i1, j1, azectionelement, Element.BLOCK );
	}

	public String getSubstring( int i1, int j1 )
	{
		char ac1[] = new char[j1];
		for( int k1 = 0; k1 < j1; k1++ )
			ac1[k1] = ( (CharElement) items.get( i1 + k1 ) ).getChar();

		return String.valueOf( ac1 );
	}

	protected String prefix = new String();
	protected String suffix = new String();

	protected AppletHost host;
	protected JwList items;
	protected ElementList runs;

	protected Vector sections;
	protected Hashtable fonts;
	protected Hashtable fontMetrics;
	protected Object defaultKey;
	protected FontStyle defaultStyle;

	protected ParagraphFormat rootRun;
	protected DocumentStyle styles;

	protected FontTable settings;
	protected HtmlRenderer reader;
	protected boolean pristine = true;
	protected String path;

	protected class DocumentStyle
	{

		public FontStyle newEmptyStyle()
		{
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
		public void setFontName( String s2 )
		{
			fontName = s2;
		}
		public void setFontSize( int i1 )
		{
			fontSize = i1;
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
			// Bit 1 is read as bold and bit 2 as italic.
			return new FontStyle( fontName, fontSize, ( styleFlags & 1 ) != 0, ( styleFlags & 2 ) != 0, underlined, foreground );
		}
		public int getStyleFlags()
		{
			return styleFlags;
		}
		public void setStyleFlags( int i1 )
		{
			styleFlags = i1;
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
			fontName = "Serif";
			fontSize = 14;
			foreground = Color.black;
			linkColor = Color.blue;
			background = Color.white;
		}

		DocumentStyle( String s1, int i1, int j1, boolean flag, Color color, Color color1, Color color2 )
		{

			fontName = "Serif";
			fontSize = 14;
			foreground = Color.black;
			linkColor = Color.blue;
			background = Color.white;
			fontName = s1;
			fontSize = i1;
			styleFlags = j1;
			underlined = flag;
			foreground = color;
			linkColor = color1;
			background = color2;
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
