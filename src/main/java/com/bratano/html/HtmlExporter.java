/*
 * Converts the content of a Renderer (characters, anchors, images, raw tags and rules, split into
 * paragraphs by '\n') into HTML or XHTML held as a NodeList. export walks the elements once by
 * index. At each paragraph end it closes the current block, writes table, row and cell boundaries
 * through writeTableCell, and opens the next block, list and blockquote nesting through
 * writeBlock; character runs go through writeStyles and the entity table. Every tag opened through
 * openTag is pushed on openTags, and closeTag pops back to the matching tag and reopens what lay
 * above it, so the output stays properly nested. The fields carry the state these steps share
 * (open style tags, list stack, previous indents, current link), so the methods rely on export's
 * order of calls; getHtml then renders the result and flush clears it.
 */
package com.bratano.html;

import com.bratano.config.AppletHost;
import com.beldarex.document.Anchor;
import com.beldarex.document.CharElement;
import com.beldarex.document.ElementType;
import com.beldarex.document.FontStyle;
import com.beldarex.document.FontTable;
import com.beldarex.document.HorizontalRule;
import com.beldarex.document.ImageElement;
import com.beldarex.document.ImageElement2;
import com.beldarex.document.ElementList.Alignment;
import com.beldarex.document.ElementList.ListType;
import com.beldarex.document.ParagraphFormat;
import com.beldarex.document.PropertyMap;
import com.beldarex.document.Renderer;
import com.beldarex.document.ResolvedStyle;
import com.beldarex.document.Table2;
import com.beldarex.document.Table2.Cell;
import com.beldarex.document.Table2.CellSnapshot;
import com.beldarex.document.Table2.Row;
import com.beldarex.document.UnsupportedImageElement;
import com.bratano.ui.ControlBar;
import com.bratano.ui.ProgressBar;
import com.jw.util.ColorNames;
import com.jw.util.UrlCodec;

import java.applet.Applet;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class HtmlExporter {
    /**
     * Maps characters to entity names without the '&' and ';', filled by the static block and
     * shared by all instances. Both the plain space and character 160 map to nbsp, so a space that
     * must survive can be written as an entity.
     */
    public static Hashtable entities = new Hashtable();
    /**
     * Supplies the output options (text mode, XHTML mode, URL and attribute encoding, encoding
     * name), the image root, the applet and the progress menu.
     */
    protected AppletHost context;
    /**
     * Style of the character being written; set in export and compared against currentStyle and
     * defaultStyle by writeStyles and writeFont.
     */
    protected FontStyle fontStyle;
    /**
     * Style whose tags are open right now; reset to defaultStyle at each paragraph start because
     * closeBlock has closed every style tag by then.
     */
    protected FontStyle currentStyle;
    /**
     * Either normalStyle or preStyle, as chosen by writeBlock; writeFont only writes font
     * attributes that differ from it, so code paragraphs get no face attribute for their
     * monospaced font.
     */
    protected FontStyle defaultStyle;
    protected FontStyle preStyle;
    protected FontStyle normalStyle;
    /**
     * Source document, addressed by index from 0 to lastIndex.
     */
    protected Renderer content;
    /**
     * count - 1; export's loop only visits indices below it.
     */
    protected int lastIndex;
    /**
     * Position of the element being exported, shared with writeLink, writeImage, writeRaw,
     * writeHyperlink and closeBlock, which read the current element through it.
     */
    protected int index;
    /**
     * Text collected for the current run and not yet added to out; it is flushed before any tag is
     * emitted so text and tags keep document order.
     */
    protected StringBuffer buffer = new StringBuffer();
    protected String header = new String();
    protected String footer = new String();
    /**
     * Blockquote part of the previous paragraph's indent, where each 40 units is one blockquote;
     * written only at the end of writeBlock and in resetLists.
     */
    protected int blockIndent = 0;
    /**
     * Total indent of the previous paragraph (blockquote part plus list nesting), in the same
     * units.
     */
    protected int listLevel = 0;
    /**
     * Open list tags as strings, innermost on top; the alphabet list is kept as its full text 'ol
     * type="A"'.
     */
    protected Stack listStack = new Stack();
    protected URL baseUrl;
    /**
     * Attributes of the open link; a change in any of the three starts a new a tag.
     */
    protected String lastHref = null;
    protected String lastName = null;
    protected String lastTarget = null;
    ControlBar progress = null;
    /**
     * True while a pre element is open; consecutive code paragraphs share one.
     */
    protected boolean preformatted = false;
    /**
     * False when underline was requested inside a link, where no u tag is written, so the matching
     * close must be skipped too.
     */
    protected boolean useUnderline = true;
    protected boolean inLink = false;
    /**
     * False while export runs; reported by isIdle.
     */
    protected boolean idle = true;
    /**
     * These four flags record which style tags are open, so closeBlock and writeStyles close
     * exactly those.
     */
    protected boolean fontOpen = false;
    protected boolean boldOpen = false;
    protected boolean italicOpen = false;
    protected boolean underlineOpen = false;
    /**
     * True from a paragraph break until the first non-break element; while true, a style change
     * needs no buffer flush.
     */
    protected boolean atLineStart = true;
    /**
     * Set when the last visited element wrote its own output (image, raw tag, linked image or a
     * closed link), so export still closes the block after the loop even with an empty buffer.
     */
    protected boolean pendingEnd = false;
    /**
     * Text mode: fewer source line breaks, no document wrapper, and no p tag for plain left or
     * unaligned paragraphs.
     */
    protected boolean compact = false;
    protected boolean xmlMode = false;
    /**
     * Parsed image root; while null, internal images get a src made relative to baseUrl.
     */
    protected URL imageBase = null;
    /**
     * Tags opened through openTag and not yet closed, innermost on top.
     */
    protected Stack openTags = new Stack();
    /**
     * Scratch stack used only inside closeTag for tags that must be reopened.
     */
    protected Stack closingTags = new Stack();
    protected NodeList out = new NodeList();
    /**
     * Last tag made by createTag.
     */
    protected HtmlTag tag;
    /**
     * Block tag opened for the current paragraph, or null; text-mode closeBlock closes only this.
     */
    String currentTag;
    /**
     * Index where the next table starts, as reported by content.getLineSpacing; compared with each
     * paragraph start in writeTableCell.
     */
    int tableIndex = -1;
    /**
     * Layout of the table being written, or null outside tables.
     */
    CellSnapshot tableRows = null;
    Table2 table = null;
    boolean nbspFill = false;
    boolean tableNbspFill = false;
    /**
     * Three states: TRUE right after a cell start that must get a filler nbsp, FALSE after a cell
     * start that must not, null elsewhere; writeBlock reads it and resets it to null.
     */
    Boolean pendingCell = null;

    /**
     * Opens an a tag for the anchor at index when its href, name or target differs from the open
     * link's. Each pair is compared in both directions, so a change from null to a value and from
     * a value to null both count. Consecutive anchor characters with equal attributes therefore
     * share one a tag, and export closes it once a non-link element follows.
     */
    void writeLink() throws LicenseException {
        Anchor anchor = (Anchor) content.getItemAt(index);
        String href = anchor.getHref();
        String name = anchor.getName();
        String target = anchor.getTarget();
        if ((href != null && (!href.equals(lastHref))) ||
                (lastHref != null && (!lastHref.equals(href))) ||
                (name != null && (!name.equals(lastName))) ||
                (lastName != null && (!lastName.equals(name))) ||
                (target != null && (!target.equals(lastTarget))) ||
                (lastTarget != null && (!lastTarget.equals(target)))
        ) {
            // Text collected inside the old link is flushed before its </a> so it stays inside
            // that link.
            if (inLink) {
                out.addText(buffer.toString());
                closeTag(createTag("/a"));
                buffer.setLength(0);
            }
            // Text collected before the link goes out ahead of the new a tag.
            out.addText(buffer.toString());
            HtmlTag srcTag = new HtmlTag();
            // The tag is built by parsing "a" plus the anchor's attributes, the same way the other
            // tags of this class are built.
            HtmlTokenizer.parseTagBody(new
                    StringBuffer("a " + attributes(anchor.getAttributes(), xmlMode)),
                    srcTag);
            // Only the href is URL-encoded, and only when it is non-empty and the host asks for
            // URL encoding.
            if (href != null && (!href.equals("")) && context.isUrlEncoding()) {
                srcTag.putAttribute("href",
                        UrlCodec.encode(srcTag.getAttribute("href")
                        ));
            }
            openTag(srcTag);
            buffer.setLength(0);
            lastHref = href;
            lastName = name;
            lastTarget = target;
        }
        if (!inLink) {
            inLink = true;
        }
    }

    /**
     * Opens or closes list tags so the list nesting matches a list paragraph. listIndent is the
     * paragraph's total indent and blockIndent its blockquote part; the change in the total minus
     * the change in the blockquote part is the change in list depth, at 40 units per level.
     * Example: listLevel 40, this.blockIndent 0, new paragraph with total 120 and blockquote part
     * 40: one blockquote opens and (120-40)-(40-0) = 40 opens one list. At equal depth only a
     * change of list type replaces the innermost list.
     */
    void setListLevel(String listTag, int listIndent, int blockIndent) throws LicenseException {
        Object prevItem = null;

        if (listIndent > listLevel) {
            // Blockquotes open before the lists so the lists sit inside them; this.blockIndent
            // still holds the previous value here, which the count below needs.
            setBlockIndent(blockIndent);
            int iterations = (listIndent - listLevel) - (blockIndent - this.blockIndent);
            // One list per 40 units, rounding up: a difference of 50 opens two.
            for (int i = 0; i < iterations; i += 40) {
                // The alphabet list arrives as full tag text, so it is built as ol with a type
                // attribute rather than from the name.
                if (listTag.equalsIgnoreCase("ol type=\"A\"")) {

                    HtmlTag srcTag = createTag("ol");
                    srcTag.putAttribute("type", "A");
                    openTag(srcTag);
                } else
                    openTag(createTag(listTag));
                if (!compact)
                    newline();
                listStack.push(new String(listTag));
            }
        } else if (listIndent < listLevel) {
            // Lists close before setBlockIndent changes the blockquotes, so closeTag finds each
            // list on top of the stack instead of closing and reopening it around a blockquote.
            int iterations = (listLevel - listIndent) - (this.blockIndent - blockIndent);
            for (int i = 0; i < iterations; i += 40) {
                // The empty check keeps closeListItem from popping an empty stack when the indents
                // claim more levels than are open.
                if (!listStack.empty())
                    closeListItem();
            }
            setBlockIndent(blockIndent);
        } else if (listIndent == listLevel) {
            if (!listStack.empty()) {
                // Same depth with a different list type closes the innermost list and opens the
                // new type in its place.
                if (!((String) listStack.peek()).equalsIgnoreCase(listTag)) {
                    closeListItem();
                    setBlockIndent(blockIndent);
                    if (listTag.equalsIgnoreCase("ol type=\"A\"")) {
                        HtmlTag srcTag = createTag("ol");
                        srcTag.putAttribute("type", "A");
                        openTag(srcTag);
                    } else
                        openTag(createTag(listTag));

                    if (!compact)
                        newline();
                    listStack.push(new String(listTag));
                }
            } else {
                // No list is open yet at this depth, so the first one opens here.
                setBlockIndent(blockIndent);
                if (listTag.equalsIgnoreCase("ol type=\"A\"")) {
                    HtmlTag srcTag = createTag("ol");
                    srcTag.putAttribute("type", "A");
                    openTag(srcTag);
                } else
                    openTag(createTag(listTag));
                if (!compact)
                    newline();
                listStack.push(new String(listTag));
            }
        }
    }

    /**
     * Writes the whole document into out. A '\n' closes the block, handles table boundaries and
     * opens the next block; '\r' becomes a br; characters and anchors go through style tags and
     * entity encoding; images, raw tags, linked images and rules are written directly. When
     * fragment is false and text mode is off, the output is wrapped in generated html and body
     * tags or in the given header and footer. An exception is printed and ends the export early,
     * leaving what was produced so far in out.
     */
    public void export(boolean fragment) {
        // set when another export or import already shows progress
        boolean busy = false;
        try {

            // The progress item is only claimed when no other export or import has it at
            // STATE_ACTIVE, and only released at the end in that case.
            progress = context.getMenu();

            busy = ((Integer) progress.getItemValue("ExportImportProgress")).intValue() == ProgressBar.STATE_ACTIVE;
            if (!busy)
                progress.setItemValue("ExportImportProgress", "export");

            // Fragments and text mode get no wrapper; a non-empty header is written as literal
            // text instead of the generated html and body tags.
            if (!fragment && !compact) {
                if (header == null || header.length() == 0) {
                    openTag(createTag("html"));
                    if (!compact)
                        newline();
                    openTag(createTag("body"));
                    if (!compact)
                        newline();
                } else {
                    out.addText(header);
                }
            }

            // Seeded with '\n' so the first character of the document counts as following a line
            // break in the space rule below.
            char lastChar = '\n';
            idle = false;
            // The element at lastIndex is never visited by the loop; finish reads its width
            // instead.
            lastIndex = content.getCount() - 1;

            // put the table at the beginning
            writeTableCell(0);

            // A document whose only element is the final one opens no block.
            if (lastIndex > 0)
                writeBlock(0);

            // Inside the loop currentChar is the previous character and lastChar the current one.
            for (index = 0; index < lastIndex; index++) {
                char currentChar = lastChar;
                lastChar = content.getCharAt(index);
                // Paragraph end: pending text is flushed and the block closed using the format at
                // this index, then table boundaries are written before the next block opens, so td
                // and tr tags enclose the p or list tags.
                if (lastChar == '\n') {
                    out.addText(buffer.toString());
                    buffer.setLength(0);
                    closeBlock();
                    writeTableCell(index + 1);
                    writeBlock(index + 1);
                    atLineStart = true;
                    // closeBlock has closed every style tag, so the style state restarts from the
                    // default writeBlock just chose.
                    currentStyle = defaultStyle;
                } else if (lastChar == '\r') {
                    // No br is written beside a horizontal rule, which already breaks the line;
                    // index - 1 is only read when index is above 0.
                    if (content.getStyleType(index + 1) != ElementType.HORIZONTAL_RULE &&
                            (index == 0 || content.getStyleType(index - 1)
                                    != ElementType.HORIZONTAL_RULE)) {
                        // XHTML needs the self-closed form of br.
                        if (xmlMode) {
                            out.addText(buffer.append("<br />\r\n").toString());
                        } else {
                            out.addText(buffer.append("<br>\r\n").toString());
                        }
                        buffer.setLength(0);
                    }
                } else {
                    ElementType styleType = content.getStyleType(index);

                    // Plain and anchor characters share this path and differ only in the link
                    // handling around it.
                    if (styleType == ElementType.CHARACTER || styleType == ElementType.ANCHOR) {
                        // For an anchor, inLink is set while writeStyles runs so an underline
                        // change opens no u tag inside the link, then restored so writeLink can
                        // tell whether an earlier link is still open.
                        boolean preLink = inLink;
                        if (styleType == ElementType.ANCHOR)
                            inLink = true;

                        fontStyle = content.getFontAt(index);
                        // Style tags change only when some attribute differs; at line start the
                        // buffer holds no text yet, so the flush is skipped.
                        if (!currentStyle.matchesAttributes(fontStyle)) {
                            if (!atLineStart) {
                                out.addText(buffer.toString());
                                buffer.setLength(0);
                            }
                            writeStyles();
                            currentStyle = fontStyle;
                        }

                        if (styleType == ElementType.ANCHOR) {
                            inLink = preLink;
                            writeLink();
                        }

                        if (context.getEncoding() == null) {
                            // Without an app name, table characters become named entities, except
                            // that inside pre only <, > and & do. Characters above 0xFF that are not
                            // in the table become numeric references; for example U+4E2D is
                            // written as &#20013;.
                            if (entities.containsKey(new Character(lastChar)) && (!preformatted || lastChar == '<' || lastChar == '>' || lastChar == '&')) {
                                // A single space between other characters stays literal. A space
                                // that starts a line or is followed by another space becomes an
                                // entity, so runs survive. For example, "a  b" is written as
                                // "a&nbsp; b" because only the second space is followed by a
                                // non-space.
                                if (lastChar == ' ' && content.getCharAt(index + 1) != ' ' && currentChar != '\n') {
                                    buffer.append(lastChar);
                                } else
                                    buffer.append("&").append(entities.get(new Character(lastChar))).append(";");
                            } else if (lastChar > 0xFF)
                                buffer.append("&#").append((int) lastChar).append(";");
                            else
                                buffer.append(lastChar);
                        } else { // with an app name only ASCII characters become entities
                            // With an app name, only characters below 127 are turned into
                            // entities. A space that would need one becomes the raw character 160
                            // instead of "&nbsp;", and everything else is copied unchanged.
                            if (entities.containsKey(new Character(lastChar)) && (lastChar < 127) && (!preformatted || lastChar == '<' || lastChar == '>' || lastChar == '&')) {
                                if (lastChar == ' ' && content.getCharAt(index + 1) != ' ' && currentChar != '\n') {
                                    buffer.append(lastChar);
                                } else if (lastChar == ' ') {
                                    buffer.append((char) 160);
                                } else
                                    buffer.append("&").append(entities.get(new Character(lastChar))).append(";");
                            } else
                                buffer.append(lastChar);
                        }

                        // The link closes as soon as the next element is an image, plain
                        // character, raw tag or placeholder, and its attributes are forgotten so a
                        // later anchor with the same values opens a new a tag.
                        if (styleType == ElementType.ANCHOR) {
                            ElementType nextStyle = content.getStyleType(index + 1);
                            if (nextStyle == ElementType.IMAGE || nextStyle == ElementType.CHARACTER ||
                                    nextStyle == ElementType.RAW_TAG || nextStyle == ElementType.PLACEHOLDER) {
                                out.addText(buffer.toString());
                                closeTag(createTag("/a"));
                                buffer.setLength(0);
                                inLink = false;
                                lastHref = null;
                                lastName = null;
                                lastTarget = null;
                                // index == lastIndex - 1 is the last element the loop visits;
                                // pendingEnd makes export close its block even though the buffer
                                // is empty.
                                if (index == lastIndex - 1)
                                    pendingEnd = true;
                            }
                        }
                    } else if (styleType == ElementType.IMAGE) {
                        // Pending text goes out first so the image lands in document order.
                        out.addText(buffer.toString());
                        buffer.setLength(0);
                        writeImage();
                        if (index == lastIndex - 1)
                            pendingEnd = true;
                    } else if (styleType == ElementType.RAW_TAG) {  // NON_HTML TAG element
                        out.addText(buffer.toString());
                        buffer.setLength(0);
                        // writeRaw copies the element's tag text into the output as it is.
                        writeRaw();
                        if (index == lastIndex - 1)
                            pendingEnd = true;
                    } else if (styleType == ElementType.LINKED_IMAGE) {  // Anchored element
                        out.addText(buffer.toString());
                        buffer.setLength(0);
                        writeHyperlink();
                        if (index == lastIndex - 1)
                            pendingEnd = true;
                    } else if (styleType == ElementType.HORIZONTAL_RULE) {
                        // The rule is rendered to text at once instead of going through openTag,
                        // so it never sits on openTags and needs no closing tag; in XML mode a '/'
                        // attribute is added, as for img.
                        HorizontalRule hr = (HorizontalRule) content.getItemAt(index);
                        HtmlTag hrTag = new HtmlTag();
                        HtmlTokenizer.parseTagBody(new StringBuffer("hr " + attributes(hr, xmlMode)),
                                hrTag);
                        if (xmlMode)
                            hrTag.putAttribute("/", null);
                        out.addText(buffer.append(
                                hrTag.render(context.isAttributeEncoding(), context.isUrlEncoding()))
                                .append("\r\n").toString());
                        buffer.setLength(0);
                    }
                    // From here on, a style change on this line flushes the buffer before its
                    // tags.
                    atLineStart = false;
                }
            }


            // Trailing text is flushed and its block closed; with an empty buffer the block is
            // closed only when pendingEnd asks for it.
            if (buffer.length() != 0) {
                out.addText(buffer.toString());
                closeBlock();
                buffer.setLength(0);
            } else if (pendingEnd) {
                closeBlock();
                pendingEnd = false;
            }

            // finish closes lists, blockquotes and pre before the wrapper is closed, so those
            // closes come out in nesting order.
            finish();

            if (!fragment && !compact) {
                if (header == null || header.length() == 0) {
                    // The generated wrapper leaves html and body as the bottom two open tags, so
                    // only the tags above them are closed here and body and html are closed
                    // explicitly below; with a literal header every open tag is closed.
                    while (openTags.size() > 2)
                        closeTag(createTag("/" + ((HtmlTag) openTags.peek()).getTagName()));
                } else {
                    while (!openTags.empty())
                        closeTag(createTag("/" + ((HtmlTag) openTags.peek()).getTagName()));
                }
                if (footer == null || footer.length() == 0) {
                    if (header == null || header.length() == 0) {
                        closeTag(createTag("/body"));
                        if (!compact)
                            newline();
                        closeTag(createTag("/html"));
                    } else {
                        // A header without a footer gets the closing body and html tags as literal
                        // text.
                        out.addText("</body>\r\n</html>");
                    }
                } else {
                    out.addText(footer);
                }
            } else {
                // Fragments and text mode simply close every tag still open.
                while (!openTags.empty())
                    closeTag(createTag("/" + ((HtmlTag) openTags.peek()).getTagName()));
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        // Reset outside the try so isIdle turns true even after a failure.
        idle = true;

        if (!busy)
            progress.setItemValue("ExportImportProgress", null);

    }

    /**
     * Pops and closes every open list, innermost first.
     */
    void closeAllLists() {
        while (!listStack.empty()) {
            closeListItem();
        }
    }

    /**
     * Reads the output modes and fill options once; they stay fixed for the exporter's lifetime.
     * tableIndex starts at the first table position the content reports. Two default styles are
     * built with paragraph style 15, which writeBlock maps to p: one with the default face and one
     * with the monospaced face for code paragraphs. baseUrl is derived from pageUrl and is what
     * internal image sources are made relative to when no image root is set.
     */
    public HtmlExporter(AppletHost context, String pageUrl, String header, String footer, Renderer content, FontTable fontTable) {
        this.context = context;
        compact = context.isTextMode();
        xmlMode = context.isXhtmlMode();
        this.content = content;
        this.header = header;
        this.footer = footer;
        tableIndex = this.content.getLineSpacing(0);

        Applet applet = context.getApplet();

        String baseUrlString = context.getImageRoot();


        // An image root that does not parse as a URL is ignored and imageBase stays null.
        if (baseUrlString != null && (!baseUrlString.equals(""))) {
            try {
                imageBase = new URL(baseUrlString);
            } catch (Exception e) {
            }
        }

        // Both fill options come from applet parameters; only a case-insensitive "true" turns one
        // on.
        String nbspTrue = applet.getParameter("NBSPFILL");
        if (nbspTrue != null && nbspTrue.equalsIgnoreCase("true"))
            nbspFill = true;

        String tableNbspTrue = applet.getParameter("TABLENBSPFILL");
        if (tableNbspTrue != null && tableNbspTrue.equalsIgnoreCase("true"))
            tableNbspFill = true;


        normalStyle = new ResolvedStyle(fontTable, (byte) 15,
                FontStyle.DEFAULT_NAME, FontStyle.DEFAULT_SIZE,
                FontStyle.DEFAULT_ITALIC,
                FontStyle.DEFAULT_UNDERLINE,
                FontStyle.DEFAULT_BOLD,
                FontStyle.DEFAULT_COLOR);
        preStyle = new ResolvedStyle(fontTable, (byte) 15,
                HtmlRenderer.monospacedFace, FontStyle.DEFAULT_SIZE,
                FontStyle.DEFAULT_ITALIC,
                FontStyle.DEFAULT_UNDERLINE,
                FontStyle.DEFAULT_BOLD,
                FontStyle.DEFAULT_COLOR);
        defaultStyle = normalStyle;
        currentStyle = defaultStyle;
        // Without a page URL, sources are made relative to the file root "/".
        if (pageUrl == null || pageUrl.length() == 0) {
            try {
                baseUrl = new URL("file", "", "/");
            } catch (Exception invalidUrl) {
            }
        } else {
            boolean remote = false;
            // An address whose first four characters are "http" in any case is parsed as a remote
            // URL after backslashes become slashes; if that fails, remote stays false and the
            // address is handled as a file path below.
            if (pageUrl.length() > 4
                    && pageUrl.substring(0, 4).toLowerCase().startsWith("http")) {
                try {
                    pageUrl = pageUrl.replace('\\', '/');
                    baseUrl = new URL(pageUrl);
                    remote = true;
                } catch (Exception invalidUrl) {
                    baseUrl = null;
                }
            }
            try {
                if (!remote) {
                    // For a file path the base is its directory with the trailing separator,
                    // turned into slashes: "/site/docs/page.html" gives "/site/docs/".
                    String absoluteUrl = new File(pageUrl).getAbsolutePath();
                    String dirUrl = absoluteUrl
                            .substring(0, absoluteUrl.lastIndexOf(File.separatorChar) + 1)
                            .replace('\\', '/');
                    baseUrl = new URL("file", "", dirUrl);
                }
            } catch (Exception invalidUrl) {
                baseUrl = null;
            }
        }
    }


    /**
     * Renders the nodes collected so far with the host's attribute and URL encoding options; it
     * does not clear them.
     */
    public String getHtml() {
        return out.render(context.isAttributeEncoding(), context.isUrlEncoding());
    }

    /**
     * Closes the innermost open tag matching closeTag while keeping the output nested. Tags above
     * the match are closed in turn and then reopened outermost first: with b, i, u open, closing b
     * writes </u></i></b><i><u>. If no open tag matches, every open tag is closed and reopened and
     * the requested tag itself is not written; with nothing open, nothing happens.
     */
    void closeTag(HtmlTag closeTag) {
        if (!openTags.empty()) {
            boolean closed = false;
            while (!closed && !openTags.empty()) {
                HtmlTag openTag = (HtmlTag) openTags.pop();
                if (openTag.matchesTag(closeTag)) {
                    out.addTag(closeTag);
                    closed = true;
                } else {
                    // A new tag built from the open one is marked closing and written, while the
                    // open tag itself is kept for reopening.
                    HtmlTag newCloseTag = new HtmlTag(openTag);
                    newCloseTag.setClosing(true);
                    out.addTag(newCloseTag);
                    closingTags.push(openTag);
                }
            }
            while (!closingTags.empty())
                openTag((HtmlTag) closingTags.pop());
        }
    }

    /**
     * Builds the attribute text of a tag body from a property map. Each key with a non-null,
     * non-empty value becomes ' key="value"' with the value escaped by XmlTag.escapeText; keys
     * with null or empty values are dropped. Each entry starts with a space, so the result can
     * follow a tag name directly: key "align" with value "center" gives ' align="center"'.
     */
    public static String attributes(PropertyMap properties, boolean xmlMode) {
        Enumeration keys = properties.keys();
        StringBuffer attributes = new StringBuffer();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = properties.get(key);
            if (value != null && value.length() > 0) {
                attributes.append(" ").append(key);
                // a value equal to its key is written as a bare attribute outside XML mode
                if (value.equals(key) && !xmlMode)
                    continue;
                attributes.append("=\"")
                        .append(XmlTag.escapeText(value)).append("\"");
            }
        }
        return attributes.toString();
    }

    /**
     * Opens everything a paragraph needs at paragraphIndex: it closes or opens pre, blockquotes
     * and lists to match the paragraph's indents, then opens the block tag, or li plus a block tag
     * for list paragraphs. getSpaceBefore serves as the total indent and getSpaceAfter as the
     * blockquote part; both are stored at the end as listLevel and blockIndent for the next
     * paragraph. It also picks defaultStyle and may write a filler nbsp.
     */
    void writeBlock(int paragraphIndex) throws LicenseException {
        Object prevItem = null;

        ParagraphFormat pf = content.getElementAt(paragraphIndex);
        ListType lt = pf.getListType();
        Alignment align = pf.getAlignment();
        byte style = pf.getStyle();
        int blockIndent = pf.getSpaceBefore();
        int listIndent = pf.getSpaceAfter();
        String htmlTag = "";

        // Style 15 maps to p and 0 to 5 to h1 to h6; any other value leaves the tag name empty.
        switch (style) {
            case 15:
                htmlTag = "p";
                break;
            case 0:
                htmlTag = "h1";
                break;
            case 1:
                htmlTag = "h2";
                break;
            case 2:
                htmlTag = "h3";
                break;
            case 3:
                htmlTag = "h4";
                break;
            case 4:
                htmlTag = "h5";
                break;
            case 5:
                htmlTag = "h6";
                break;
        }

        // Cleared so text-mode closeBlock closes nothing unless a block tag is opened below.
        currentTag = null;

        // A plain paragraph ends any open pre first.
        if (lt == ListType.normal) {
            defaultStyle = normalStyle;
            if (preformatted) {
                closeTag(createTag("/pre"));
                if (!compact)
                    newline();
                preformatted = false;
            }

            // Equal indents mean no list part, so every open list closes and only blockquotes
            // remain.
            if (blockIndent == listIndent && !listStack.empty()) {
                closeAllLists();
                setBlockIndent(listIndent);
            } else if (blockIndent < listLevel ||
                    blockIndent == listLevel && (listIndent > this.blockIndent)) {
                int iterations = (listLevel - blockIndent) - (this.blockIndent - listIndent);
                for (int i = 0; i < iterations; i += 40) {
                    if (listStack.empty())
                        continue;
                    String listTag = (String) listStack.pop();
                    if (listTag.equalsIgnoreCase("UL")) {
                        closeTag(createTag("/ul"));
                        if (!compact)
                            newline();
                    }
                    // The alphabet list was opened as ol, so it closes as ol.
                    if (listTag.equalsIgnoreCase("OL") || listTag.equalsIgnoreCase("ol type=\"A\"")) {
                        closeTag(createTag("/ol"));
                        if (!compact)
                            newline();
                    }
                }
                setBlockIndent(listIndent);
            } else if (blockIndent > listLevel) {
                setBlockIndent(listIndent);
                int iterations = (blockIndent - listLevel) - (listIndent - this.blockIndent);
                String linkTag = null;
                if (!listStack.empty())
                    linkTag = ((String) listStack.peek()).toLowerCase();
                else
                    linkTag = "ul";
                for (int i = 0; i < iterations; i += 40) {
                    if (linkTag.equalsIgnoreCase("ol type=\"A\"")) {
                        HtmlTag srcTag = createTag("ol");
                        srcTag.putAttribute("type", "A");
                        openTag(srcTag);
                    } else
                        openTag(createTag(linkTag));
                    if (!compact)
                        newline();
                    listStack.push(new String(linkTag));
                }
            } else {
                setBlockIndent(listIndent);
            }

            // In text mode a plain p paragraph aligned left or unaligned gets no tag; otherwise
            // the block tag opens with the paragraph's own properties as attributes and is
            // remembered in currentTag.
            if (!compact || (!(style == 15 && (align == Alignment.left || align == Alignment.none)))) {
                HtmlTag srcTag = new HtmlTag();
                HtmlTokenizer.parseTagBody(new StringBuffer(htmlTag + attributes((PropertyMap) pf, xmlMode)), srcTag);
                openTag(srcTag);
                currentTag = htmlTag;
            }
        } else if (lt == ListType.code) {
            defaultStyle = preStyle;
            if (!preformatted) {
                HtmlTag srcTag = new HtmlTag();
                HtmlTokenizer.parseTagBody(new StringBuffer("pre " + attributes(pf.getProperties(), xmlMode)), srcTag);
                openTag(srcTag);
                if (!compact)
                    newline();
                preformatted = true;
            } else
                newline();
        }

        // List paragraphs end any pre, adjust nesting through setListLevel with the total and
        // blockquote indents, then open li with the paragraph's attributes.
        if (lt == ListType.bullet || lt == ListType.numbered || lt == ListType.alphabet) {
            defaultStyle = normalStyle;
            if (preformatted) {
                closeTag(createTag("/pre"));
                if (!compact)
                    newline();
                preformatted = false;
            }
            if (lt == ListType.bullet)
                setListLevel("ul", blockIndent, listIndent);
            else if (lt == ListType.numbered)
                setListLevel("ol", blockIndent, listIndent);
            else if (lt == ListType.alphabet)
                setListLevel("ol type=\"A\"", blockIndent, listIndent);

            HtmlTag srcTag = new HtmlTag();
            HtmlTokenizer.parseTagBody(new StringBuffer("li " + attributes(pf.getAttributes(), xmlMode)), srcTag);
            openTag(srcTag);
            // Inside li, the block tag is added outside text mode unless it is an unaligned p, and
            // in text mode under the same rule as for plain paragraphs.
            if ((!compact && !(align == Alignment.none && htmlTag.equalsIgnoreCase("p")))
                    || (compact && !(style == 15 && (align == Alignment.left || align == Alignment.none)))) {
                HtmlTag newtag = new HtmlTag();
                HtmlTokenizer.parseTagBody(new StringBuffer(htmlTag + attributes((PropertyMap) pf, xmlMode)), newtag);
                openTag(newtag);
                currentTag = htmlTag;
            }
        }
        // if the line does not have any text in it, but contains a style - as with a "blank" line of text
        // output an nbsp, to preserve the blank line.
        if (pendingCell != null && pendingCell.booleanValue() || (nbspFill && !compact && pf.getLength() == 1 && pendingCell == null)) {
            if (context.getEncoding() == null) {    // standard
                out.addText("&nbsp;");
            } else {
                out.addText("" + ((char) 160));
            }
        }
        // Cleared so only the first paragraph of a cell is affected.
        pendingCell = null;
        // The indents are stored only now because setListLevel and setBlockIndent compare against
        // the previous paragraph's values while the tags change.
        this.listLevel = blockIndent;
        this.blockIndent = listIndent;
    }

    /**
     * Pops the innermost list and writes its closing tag; the stack must not be empty, since
     * Stack.pop then throws EmptyStackException.
     */
    void closeListItem() {
        Object prevItem = null;

        String listTag = (String) listStack.pop();
        if (listTag.equalsIgnoreCase("ol type=\"A\"")) {
            closeTag(createTag("/ol"));
            if (!compact)
                newline();
        } else {
            closeTag(createTag("/" + listTag));
            if (!compact)
                newline();
        }
    }

    /**
     * Tags written as text instead, such as hr and img, bypass this and are never on the stack.
     */
    void openTag(HtmlTag openTag) {
        out.addTag(openTag);
        openTags.push(openTag);
    }

    /**
     * Writes an img tag for the element at index, using the element's own properties as
     * attributes. An element whose character is not a space gets an empty content node instead.
     * For an internal image with no image root, src is replaced by a path relative to baseUrl,
     * then URL-encoded if the host asks. A null image URL writes nothing, and any exception while
     * building the tag drops the image.
     */
    void writeImage() {
        if (content.getCharAt(index) != ' ') {
            out.addNode(new ContentNode(""));
            return;
        }
        URL sourceUrl = content.getImageUrl(index);
        content.getImage2(index);
        CharElement element = content.getItemAt(index);
        // Linked and plain images are different element classes, so the visibility flag is read
        // through the matching cast; it decides whether src is rewritten.
        boolean internal = content.getStyleType(index) == ElementType.LINKED_IMAGE ? ((ImageElement2) element).isVisible() : ((ImageElement) element).isVisible();

        if (sourceUrl != null) {
            try {
                HtmlTag imgTag = new HtmlTag();
                HtmlTokenizer.parseTagBody(new StringBuffer("img " + attributes((PropertyMap) element, xmlMode)), imgTag);
                if (internal && imageBase == null) {
                    imgTag.putAttribute("src", UrlCodec.relativize(baseUrl, sourceUrl));
                }
                if (context.isUrlEncoding()) {
                    imgTag.putAttribute("src", UrlCodec.encode(imgTag.getAttribute("src")));
                }
                if (xmlMode)
                    imgTag.putAttribute("/", null);
                String buff = imgTag.render(context.isAttributeEncoding(), context.isUrlEncoding());
                out.addText(buff);


            } catch (Exception error) {
            }
        }
    }

    /**
     * Copies the element's tag text into the output unchanged; export flushes the buffer before
     * calling it.
     */
    void writeRaw() {
        UnsupportedImageElement element = (UnsupportedImageElement) content.getItemAt(index);
        out.addText(element.getTagText());
    }


    /**
     * Handles an image that carries link attributes: when href, name or target differ from the
     * open link, it closes that link and opens a new a tag, then writes the image through
     * writeImage. The link closes when the next element is an image, plain character, raw tag or
     * placeholder. Unlike writeLink it does not touch buffer, since export empties it before the
     * call.
     */
    void writeHyperlink() throws LicenseException {
        Anchor anchor = (ImageElement2) content.getItemAt(index);
        String href = anchor.getHref();
        String name = anchor.getName();
        String target = anchor.getTarget();
        if ((href != null && (!href.equals(lastHref))) ||
                (lastHref != null && (!lastHref.equals(href)))
                || (name != null && (!name.equals(lastName)))
                || (lastName != null && (!lastName.equals(name)))
                || (target != null && (!target.equals(lastTarget)))
                || (lastTarget != null && (!lastTarget.equals(target)))) {
            if (inLink) {
                closeTag(createTag("/a"));
            }
            HtmlTag srcTag = new HtmlTag();
            HtmlTokenizer.parseTagBody(new StringBuffer("a " + attributes(anchor.getAttributes(), xmlMode)), srcTag);
            if (href != null && (!href.equals("")) && context.isUrlEncoding())
                srcTag.putAttribute("href", UrlCodec.encode(srcTag.getAttribute("href")));
            openTag(srcTag);
            lastHref = href;
            lastName = name;
            lastTarget = target;
        }
        if (!inLink)
            inLink = true;
        writeImage();

        ElementType nextStyle = content.getStyleType(index + 1);
        if (nextStyle == ElementType.IMAGE || nextStyle == ElementType.CHARACTER ||
                nextStyle == ElementType.RAW_TAG || nextStyle == ElementType.PLACEHOLDER) {
            closeTag(createTag("/a"));
            inLink = false;
            lastHref = null;
            lastName = null;
            lastTarget = null;
        }
    }

    /**
     * Makes a tag from a name; names with a leading slash are used for closing tags throughout
     * this class. Validation errors are ignored and the tag is returned anyway, and it is also
     * kept in the tag field.
     */
    HtmlTag createTag(String name) {
        tag = new HtmlTag();
        try {
            tag.validateName(name);
        } catch (Exception error) {
        }
        return tag;
    }

    /**
     * Ends the paragraph containing index: style tags first, since they were opened last, then the
     * block tag, then li. Text mode closes only currentTag and breaks the source line after plain
     * paragraphs. Otherwise the closing tag follows the style byte as in writeBlock; for style 15
     * in a list, p is closed only when the top open tag's id is 1.
     */
    void closeBlock() {
        if (fontOpen) {
            fontOpen = false;
            closeTag(createTag("/font"));
        }
        if (boldOpen) {
            closeTag(createTag("/b"));
            boldOpen = false;
        }
        if (italicOpen) {
            closeTag(createTag("/i"));
            italicOpen = false;
        }
        if (underlineOpen) {
            // A u requested inside a link was never written, so only its flag is cleared.
            if (useUnderline)
                closeTag(createTag("/u"));
            underlineOpen = false;
        }
        // index is the '\n' being processed, or lastIndex once the loop has ended.
        ListType lt = content.getListTypeAt(index);
        ParagraphFormat pf = content.getElementAt(index);
        byte style = pf.getStyle();

        if (compact) {
            if (currentTag != null)
                closeTag(createTag("/" + currentTag));
            if (lt == ListType.normal)
                newline();

        } else {
            switch (style) {
                case 15:
                    if (lt == ListType.normal) {
                        closeTag(createTag("/p"));
                        newline();
                    } else if (((HtmlTag) openTags.peek()).getTagId() == 1) {
                        closeTag(createTag("/p"));
                        newline();
                    }
                    break;
                case 0:
                    closeTag(createTag("/h1"));
                    newline();
                    break;
                case 1:
                    closeTag(createTag("/h2"));
                    newline();
                    break;
                case 2:
                    closeTag(createTag("/h3"));
                    newline();
                    break;
                case 3:
                    closeTag(createTag("/h4"));
                    newline();
                    break;
                case 4:
                    closeTag(createTag("/h5"));
                    newline();
                    break;
                case 5:
                    closeTag(createTag("/h6"));
                    newline();
                    break;
            }
        }

        if (lt == ListType.bullet || lt == ListType.numbered || lt == ListType.alphabet) {
            closeTag(createTag("/li"));
            if (!compact)
                newline();
        }
    }

    /**
     * Writes table boundaries at a paragraph start index in a fixed order: end cell, end row, end
     * table, then start table, start row, start cell, so a boundary between two cells writes </td>
     * before the next <td>. When index reaches tableIndex the table and its layout are loaded. The
     * end checks read the element before index, where the closed cell's last paragraph lies. Extra
     * text stored on the table, its rows and cells is written as text next to their tags.
     */
    void writeTableCell(int paragrmarkIndex) throws LicenseException {
        if (tableIndex == paragrmarkIndex) {
            table = content.getPart(paragrmarkIndex);
            tableRows = table.getLayout();
        }

        if (tableRows != null) {
            if (tableRows.endsCell(paragrmarkIndex)) {
                out.addText(buffer.toString());
                // Lists and blockquotes inside the cell close before </td>, so closeTag does not
                // close and reopen them around it.
                resetLists();
                if (preformatted) {
                    closeTag(createTag("/pre"));
                    if (!compact)
                        newline();
                    preformatted = false;
                }
                Cell cell = table.cellAt(paragrmarkIndex - 1);
                // The closing tag follows the kind of the cell that ends.
                if (cell.getTag() == 0) {
                    closeTag(createTag("/td"));
                } else {
                    closeTag(createTag("/th"));
                }
                if (!compact)
                    newline();
                out.addText(cell.getExtraText());
                buffer.setLength(0);
            }

            if (tableRows.endsRow(paragrmarkIndex)) {
                out.addText(buffer.toString());
                closeTag(createTag("/tr"));
                if (!compact)
                    newline();
                Row row = table.rowContaining(paragrmarkIndex - 1);
                out.addText(row.getPrefix());
                buffer.setLength(0);
            }

            if (tableRows.endsTable(paragrmarkIndex)) {
                out.addText(buffer.toString());
                closeTag(createTag("/table"));
                if (!compact)
                    newline();
                buffer.setLength(0);
                tableRows = null;
                // After a table ends, the next table position is fetched; a table starting right
                // here is loaded at once so the start checks below open it.
                tableIndex = content.getLineSpacing(paragrmarkIndex);

                if (tableIndex == paragrmarkIndex) {
                    table = content.getPart(paragrmarkIndex);
                    tableRows = table.getLayout();
                }

            }

            // tableRows is checked again because ending a table may have cleared it.
            if (tableRows != null && tableRows.startsTable(paragrmarkIndex)) {
                resetLists();
                out.addText(buffer.toString());
                HtmlTag srcTag = new HtmlTag();
                HtmlTokenizer.parseTagBody(new StringBuffer("table " + attributes(table, xmlMode)), srcTag);
                openTag(srcTag);
                if (!compact)
                    newline();
                // The table's leading text goes right after the table tag.
                out.addText(table.getLeadingText());
                buffer.setLength(0);
            }

            if (tableRows != null && tableRows.startsRow(paragrmarkIndex)) {
                out.addText(buffer.toString());
                HtmlTag srcTag = new HtmlTag();
                HtmlTokenizer.parseTagBody(new StringBuffer("tr " + attributes(table.rowContaining(paragrmarkIndex), xmlMode)), srcTag);
                openTag(srcTag);
                if (!compact)
                    newline();
                Row row = table.rowContaining(paragrmarkIndex);
                out.addText(row.getSuffix());
                buffer.setLength(0);
            }

            if (tableRows != null && tableRows.startsCell(paragrmarkIndex)) {
                out.addText(buffer.toString());
                Cell cell = table.cellAt(paragrmarkIndex);
                HtmlTag srcTag = new HtmlTag();
                String tag = "td ";
                // Header cells use th.
                if (cell.getTag() == 1)
                    tag = "th ";
                HtmlTokenizer.parseTagBody(new StringBuffer(tag + attributes(cell, xmlMode)), srcTag);
                openTag(srcTag);
                if (!compact)
                    newline();
                buffer.setLength(0);

                // A cell whose span length is 1 gets a filler nbsp when TABLENBSPFILL is on; the
                // return skips setting FALSE.
                if (tableNbspFill && table.cellAt(paragrmarkIndex).spanLength() == 1) {
                    pendingCell = Boolean.TRUE;
                    return;
                }
                // FALSE keeps NBSPFILL from filling the cell's first paragraph.
                pendingCell = Boolean.FALSE;
            }
        }
    }


    /**
     * Replaces any open font tag with one carrying only the face, size and color that differ from
     * defaultStyle. Size is the position of the style's size object in HtmlRenderer.fontSizes, and
     * color the lowercase name from ColorNames. When nothing differs no font tag opens and
     * fontOpen stays false, so returning to the default only closes the old tag.
     */
    void writeFont() throws LicenseException {
        if (fontOpen) {
            fontOpen = false;
            closeTag(createTag("/font"));
        }
        new String();
        HtmlTag fontTag = createTag("font");

        if (!fontStyle.sameName(defaultStyle))
            fontTag.putAttribute("face", fontStyle.getFontNameRaw());
        if (!fontStyle.sameSizeBoxed(defaultStyle))
            fontTag.putAttribute("size", "" + HtmlRenderer.fontSizes.indexOf(
                    fontStyle.getSizeObject()));
        if (!fontStyle.sameColorObject(defaultStyle))
            fontTag.putAttribute("color", ColorNames.nameOf(fontStyle.getColor()).toLowerCase());
        if (fontTag.attributeCount() > 0) {
            openTag(fontTag);
            fontOpen = true;
        }
    }

    /**
     * Discards the collected nodes; other exporter state is left as it is.
     */
    public void flush() {
        out.clear();
    }

    /**
     * Opens or closes one blockquote per 40 units between blockIndent and indent, rounding up: 0
     * to 80 opens two, 80 to 0 closes two. Nothing happens when the indent is unchanged or not a
     * multiple of 40. The new value is not stored here; callers update blockIndent afterwards.
     */
    void setBlockIndent(int indent) {
        if (indent != blockIndent && indent % 40 == 0)
            if (indent < blockIndent) {
                int iterations = blockIndent - indent;
                for (int i = 0; i < iterations; i += 40) {
                    closeTag(createTag("/blockquote"));
                    if (!compact)
                        newline();
                }
            } else {
                int iterations = indent - blockIndent;
                for (int i = 0; i < iterations; i += 40) {
                    openTag(createTag("blockquote"));
                    if (!compact)
                        newline();
                }
            }
    }

    /**
     * Returns to no lists and no blockquotes at table boundaries and zeroes both stored indents,
     * so the next paragraph's nesting is rebuilt from scratch inside the cell.
     */
    void resetLists() {
        closeAllLists();
        setBlockIndent(0);
        listLevel = 0;
        blockIndent = 0;
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Adds a CRLF to the source text; outside pre this only affects layout of the HTML source.
     */
    void newline() {
        out.addText("\r\n");
    }

    /**
     * Closes what is still open at the end of the document: all lists, then one blockquote per 40
     * units of the last element's width when that width is a positive multiple of 40, then any
     * pre.
     */
    void finish() {
        content.getIntAt(lastIndex);
        int blockIndent = content.getWidthAt(lastIndex);
        closeAllLists();

        if (blockIndent != 0 && blockIndent % 40 == 0 && blockIndent > 0)
            for (int i = 0; i < blockIndent; i += 40) {
                closeTag(createTag("/blockquote"));
                if (!compact)
                    newline();
            }

        if (preformatted) {
            closeTag(createTag("/pre"));
            if (!compact)
                newline();
            preformatted = false;
        }
    }

    /**
     * Brings the open style tags from currentStyle to fontStyle: a new font tag when face, size or
     * color change, and b, i and u toggled when bold, italic or underline differ. Toggling relies
     * on the open flags agreeing with currentStyle, which holds because closeBlock clears the
     * flags and export resets currentStyle at each paragraph end.
     */
    void writeStyles() throws LicenseException {
        if (!currentStyle.sameName(fontStyle) || !currentStyle.sameSizeBoxed(fontStyle) || !currentStyle.sameColorObject(fontStyle))
            writeFont();
        if (!currentStyle.sameBold(fontStyle)) {
            if (boldOpen) {
                closeTag(createTag("/b"));
                boldOpen = false;
            } else {
                openTag(createTag("b"));
                boldOpen = true;
            }
        }
        if (!currentStyle.sameItalic(fontStyle)) {
            if (italicOpen) {
                closeTag(createTag("/i"));
                italicOpen = false;
            } else {
                openTag(createTag("i"));
                italicOpen = true;
            }
        }
        if (!currentStyle.sameUnderline(fontStyle)) {
            if (underlineOpen) {
                if (useUnderline)
                    closeTag(createTag("/u"));
                underlineOpen = false;
                // Underline is the last attribute handled, so returning here skips nothing.
                return;
            }
            // links are underlined already, so no u tag inside them
            if (!inLink) {
                // useUnderline records whether a u tag was really written, so closeBlock and the
                // branch above write </u> only in that case.
                openTag(createTag("u"));
                useUnderline = true;
            } else {
                useUnderline = false;
            }
            underlineOpen = true;
        }
    }

    static {
        (entities).put(new Character((char) 0x00c1), new String("Aacute"));

        (entities).put(new Character((char) 0x00e1), new String("aacute"));

        (entities).put(new Character((char) 0x00c2), new String("Acirc"));

        (entities).put(new Character((char) 0x00e2), new String("acirc"));

        (entities).put(new Character((char) 0x00c6), new String("AElig"));

        (entities).put(new Character((char) 0x00e6), new String("aelig"));

        (entities).put(new Character((char) 0x00c0), new String("Agrave"));

        (entities).put(new Character((char) 0x00e0), new String("agrave"));

        (entities).put(new Character((char) 0x0026), new String("amp"));

        (entities).put(new Character((char) 0x00e5), new String("aring"));

        (entities).put(new Character((char) 0x00c3), new String("Atilde"));

        (entities).put(new Character((char) 0x00e3), new String("atilde"));

        (entities).put(new Character((char) 0x00c4), new String("Auml"));

        (entities).put(new Character((char) 0x00e4), new String("auml"));

        (entities).put(new Character((char) 0x00a6), new String("brvbar"));


        (entities).put(new Character((char) 0x00c7), new String("Ccedil"));

        (entities).put(new Character((char) 0x00e7), new String("ccedil"));

        (entities).put(new Character((char) 0x00a2), new String("cent"));

        (entities).put(new Character((char) 0x00a9), new String("copy"));

        (entities).put(new Character((char) 0x00b0), new String("deg"));


        (entities).put(new Character((char) 0x00c9), new String("Eacute"));

        (entities).put(new Character((char) 0x00e9), new String("eacute"));

        (entities).put(new Character((char) 0x00ca), new String("Ecirc"));

        (entities).put(new Character((char) 0x00ea), new String("ecirc"));

        (entities).put(new Character((char) 0x00c8), new String("Egrave"));

        (entities).put(new Character((char) 0x00e8), new String("egrave"));

        (entities).put(new Character((char) 0x00d0), new String("ETH"));

        (entities).put(new Character((char) 0x00f0), new String("eth"));

        (entities).put(new Character((char) 0x00cb), new String("Euml"));

        (entities).put(new Character((char) 0x00eb), new String("euml"));

        (entities).put(new Character((char) 0x00bd), new String("frac12"));

        (entities).put(new Character((char) 0x00bc), new String("frac14"));

        (entities).put(new Character((char) 0x00be), new String("frac34"));


        (entities).put(new Character((char) 0x003e), new String("gt"));


        (entities).put(new Character((char) 0x00ed), new String("iacute"));

        (entities).put(new Character((char) 0x00ce), new String("Icirc"));

        (entities).put(new Character((char) 0x00ee), new String("icirc"));

        (entities).put(new Character((char) 0x00a1), new String("iexcl"));

        (entities).put(new Character((char) 0x00cc), new String("Igrave"));

        (entities).put(new Character((char) 0x00ec), new String("igrave"));

        (entities).put(new Character((char) 0x00bf), new String("iquest"));

        (entities).put(new Character((char) 0x00cf), new String("Iuml"));

        (entities).put(new Character((char) 0x00ef), new String("iuml"));


        (entities).put(new Character((char) 0x00ab), new String("laquo"));

        (entities).put(new Character((char) 0x003c), new String("lt"));


        (entities).put(new Character((char) 0x00b7), new String("middot"));


        (entities).put(new Character((char) 0x0020), new String("nbsp"));

        (entities).put(new Character((char) 0x00a0), new String("nbsp"));

        (entities).put(new Character((char) 0x00ac), new String("not"));

        (entities).put(new Character((char) 0x00d1), new String("Ntilde"));

        (entities).put(new Character((char) 0x00f1), new String("ntilde"));


        (entities).put(new Character((char) 0x00d3), new String("Oacute"));

        (entities).put(new Character((char) 0x00f3), new String("oacute"));

        (entities).put(new Character((char) 0x00d4), new String("Ocirc"));

        (entities).put(new Character((char) 0x00f4), new String("ocirc"));

        (entities).put(new Character((char) 0x00d2), new String("Ograve"));

        (entities).put(new Character((char) 0x00f2), new String("ograve"));

        (entities).put(new Character((char) 0x00d8), new String("Oslash"));

        (entities).put(new Character((char) 0x00f8), new String("oslash"));

        (entities).put(new Character((char) 0x00d5), new String("Otilde"));

        (entities).put(new Character((char) 0x00f5), new String("otilde"));

        (entities).put(new Character((char) 0x00d6), new String("Ouml"));

        (entities).put(new Character((char) 0x00f6), new String("ouml"));


        (entities).put(new Character((char) 0x00b6), new String("para"));


        (entities).put(new Character((char) 0x00b1), new String("plusmn"));

        (entities).put(new Character((char) 0x00a3), new String("pound"));


        (entities).put(new Character((char) 0x0022), new String("quot"));


        (entities).put(new Character((char) 0x00ae), new String("reg"));


        (entities).put(new Character((char) 0x00a7), new String("sect"));


        (entities).put(new Character((char) 0x00b9), new String("sup1"));

        (entities).put(new Character((char) 0x00b2), new String("sup2"));

        (entities).put(new Character((char) 0x00b3), new String("sup3"));


        (entities).put(new Character((char) 0x00df), new String("szlig"));


        (entities).put(new Character((char) 0x00de), new String("THORN"));

        (entities).put(new Character((char) 0x00fe), new String("thorn"));

        (entities).put(new Character((char) 0x00da), new String("Uacute"));

        (entities).put(new Character((char) 0x00fa), new String("uacute"));

        (entities).put(new Character((char) 0x00db), new String("Ucirc"));

        (entities).put(new Character((char) 0x00fb), new String("ucirc"));

        (entities).put(new Character((char) 0x00d9), new String("Ugrave"));

        (entities).put(new Character((char) 0x00f9), new String("ugrave"));

        (entities).put(new Character((char) 0x00dc), new String("Uuml"));

        (entities).put(new Character((char) 0x00fc), new String("uuml"));

        (entities).put(new Character((char) 0x00dd), new String("Yacute"));

        (entities).put(new Character((char) 0x00fd), new String("yacute"));

        (entities).put(new Character((char) 0x00a5), new String("yen"));

        (entities).put(new Character((char) 0x00ff), new String("yuml"));


        (entities).put(new Character((char) 0x0391), new String("Alpha"));

        (entities).put(new Character((char) 0x0392), new String("Beta"));

        (entities).put(new Character((char) 0x0393), new String("Gamma"));

        (entities).put(new Character((char) 0x0394), new String("Delta"));

        (entities).put(new Character((char) 0x0395), new String("Epsilon"));

        (entities).put(new Character((char) 0x0396), new String("Zeta"));

        (entities).put(new Character((char) 0x0397), new String("Eta"));

        (entities).put(new Character((char) 0x0398), new String("Theta"));

        (entities).put(new Character((char) 0x0399), new String("Iota"));

        (entities).put(new Character((char) 0x039a), new String("Kappa"));

        (entities).put(new Character((char) 0x039b), new String("Lambda"));

        (entities).put(new Character((char) 0x039c), new String("Mu"));

        (entities).put(new Character((char) 0x039d), new String("Nu"));

        (entities).put(new Character((char) 0x039e), new String("Xi"));

        (entities).put(new Character((char) 0x039f), new String("Omicron"));

        (entities).put(new Character((char) 0x03a0), new String("Pi"));

        (entities).put(new Character((char) 0x03a1), new String("Rho"));


        (entities).put(new Character((char) 0x03a3), new String("Sigma"));

        (entities).put(new Character((char) 0x03a4), new String("Tau"));

        (entities).put(new Character((char) 0x03a5), new String("Upsilon"));

        (entities).put(new Character((char) 0x03a6), new String("Phi"));

        (entities).put(new Character((char) 0x03a7), new String("Chi"));

        (entities).put(new Character((char) 0x03a8), new String("Psi"));

        (entities).put(new Character((char) 0x03a9), new String("Omega"));


        (entities).put(new Character((char) 0x03b1), new String("alpha"));

        (entities).put(new Character((char) 0x03b2), new String("beta"));

        (entities).put(new Character((char) 0x03b3), new String("gamma"));

        (entities).put(new Character((char) 0x03b4), new String("delta"));

        (entities).put(new Character((char) 0x03b5), new String("epsilon"));

        (entities).put(new Character((char) 0x03b6), new String("zeta"));

        (entities).put(new Character((char) 0x03b7), new String("eta"));

        (entities).put(new Character((char) 0x03b8), new String("theta"));

        (entities).put(new Character((char) 0x03b9), new String("iota"));

        (entities).put(new Character((char) 0x03ba), new String("kappa"));

        (entities).put(new Character((char) 0x03bb), new String("lambda"));

        (entities).put(new Character((char) 0x03bc), new String("mu"));

        (entities).put(new Character((char) 0x03bd), new String("nu"));

        (entities).put(new Character((char) 0x03be), new String("xi"));

        (entities).put(new Character((char) 0x03bf), new String("omicron"));

        (entities).put(new Character((char) 0x03c0), new String("pi"));

        (entities).put(new Character((char) 0x03c1), new String("rho"));

        (entities).put(new Character((char) 0x03c2), new String("sigmaf"));

        (entities).put(new Character((char) 0x03c3), new String("sigma"));

        (entities).put(new Character((char) 0x03c4), new String("tau"));

        (entities).put(new Character((char) 0x03c5), new String("upsilon"));

        (entities).put(new Character((char) 0x03c6), new String("phi"));

        (entities).put(new Character((char) 0x03c7), new String("chi"));

        (entities).put(new Character((char) 0x03c8), new String("psi"));

        (entities).put(new Character((char) 0x03c9), new String("omega"));

        (entities).put(new Character((char) 0x03d1), new String("thetasym"));

        (entities).put(new Character((char) 0x03d2), new String("upsih"));

        (entities).put(new Character((char) 0x03d6), new String("piv"));


        (entities).put(new Character((char) 0x2022), new String("bull"));

        (entities).put(new Character((char) 0x2026), new String("hellip"));

        (entities).put(new Character((char) 0x2032), new String("prime"));

        (entities).put(new Character((char) 0x2033), new String("Prime"));

        (entities).put(new Character((char) 0x203e), new String("oline"));

        (entities).put(new Character((char) 0x2044), new String("frasl"));


        (entities).put(new Character((char) 0x2118), new String("weierp"));

        (entities).put(new Character((char) 0x2111), new String("image"));

        (entities).put(new Character((char) 0x211c), new String("real"));

        (entities).put(new Character((char) 0x2122), new String("trade"));

        (entities).put(new Character((char) 0x2135), new String("alefsym"));


        (entities).put(new Character((char) 0x2190), new String("larr"));

        (entities).put(new Character((char) 0x2191), new String("uarr"));

        (entities).put(new Character((char) 0x2192), new String("rarr"));

        (entities).put(new Character((char) 0x2193), new String("darr"));

        (entities).put(new Character((char) 0x2194), new String("harr"));

        (entities).put(new Character((char) 0x21b5), new String("crarr"));

        (entities).put(new Character((char) 0x21d0), new String("lArr"));


        (entities).put(new Character((char) 0x21d1), new String("uArr"));


        (entities).put(new Character((char) 0x21d2), new String("rArr"));


        (entities).put(new Character((char) 0x21d3), new String("dArr"));


        (entities).put(new Character((char) 0x21d4), new String("hArr"));


        (entities).put(new Character((char) 0x2200), new String("forall"));

        (entities).put(new Character((char) 0x2202), new String("part"));

        (entities).put(new Character((char) 0x2203), new String("exist"));

        (entities).put(new Character((char) 0x2205), new String("empty"));

        (entities).put(new Character((char) 0x2207), new String("nabla"));

        (entities).put(new Character((char) 0x2208), new String("isin"));

        (entities).put(new Character((char) 0x2209), new String("notin"));

        (entities).put(new Character((char) 0x220b), new String("ni"));


        (entities).put(new Character((char) 0x220f), new String("prod"));

        (entities).put(new Character((char) 0x2211), new String("sum"));


        (entities).put(new Character((char) 0x2212), new String("minus"));

        (entities).put(new Character((char) 0x2217), new String("lowast"));

        (entities).put(new Character((char) 0x221a), new String("radic"));

        (entities).put(new Character((char) 0x221d), new String("prop"));

        (entities).put(new Character((char) 0x221e), new String("infin"));

        (entities).put(new Character((char) 0x2220), new String("ang"));

        (entities).put(new Character((char) 0x2227), new String("and"));

        (entities).put(new Character((char) 0x2228), new String("or"));

        (entities).put(new Character((char) 0x2229), new String("cap"));

        (entities).put(new Character((char) 0x222a), new String("cup"));

        (entities).put(new Character((char) 0x222b), new String("int"));

        (entities).put(new Character((char) 0x2234), new String("there4"));

        (entities).put(new Character((char) 0x223c), new String("sim"));


        (entities).put(new Character((char) 0x2245), new String("cong"));

        (entities).put(new Character((char) 0x2248), new String("asymp"));

        (entities).put(new Character((char) 0x2260), new String("ne"));

        (entities).put(new Character((char) 0x2261), new String("equiv"));

        (entities).put(new Character((char) 0x2264), new String("le"));

        (entities).put(new Character((char) 0x2265), new String("ge"));


        (entities).put(new Character((char) 0x2282), new String("sub"));

        (entities).put(new Character((char) 0x2283), new String("sup"));

        (entities).put(new Character((char) 0x2284), new String("nsub"));

        (entities).put(new Character((char) 0x2286), new String("sube"));

        (entities).put(new Character((char) 0x2287), new String("supe"));

        (entities).put(new Character((char) 0x2295), new String("oplus"));

        (entities).put(new Character((char) 0x2297), new String("otimes"));

        (entities).put(new Character((char) 0x22a5), new String("perp"));

        (entities).put(new Character((char) 0x22c5), new String("sdot"));


        (entities).put(new Character((char) 0x2308), new String("lceil"));

        (entities).put(new Character((char) 0x2309), new String("rceil"));

        (entities).put(new Character((char) 0x230a), new String("lfloor"));

        (entities).put(new Character((char) 0x230b), new String("rfloor"));

        (entities).put(new Character((char) 0x2329), new String("lang"));

        (entities).put(new Character((char) 0x232a), new String("rang"));


        (entities).put(new Character((char) 0x25ca), new String("loz"));


        (entities).put(new Character((char) 0x2660), new String("spades"));

        (entities).put(new Character((char) 0x2663), new String("clubs"));

        (entities).put(new Character((char) 0x2665), new String("hearts"));

        (entities).put(new Character((char) 0x2666), new String("diams"));

        (entities).put(new Character((char) 0x00a4), new String("curren"));

        (entities).put(new Character((char) 0x00a8), new String("uml"));

        (entities).put(new Character((char) 0x00aa), new String("ordf"));

        (entities).put(new Character((char) 0x00ad), new String("shy"));

        (entities).put(new Character((char) 0x00af), new String("macr"));

        (entities).put(new Character((char) 0x00b4), new String("acute"));

        (entities).put(new Character((char) 0x00b5), new String("micro"));

        (entities).put(new Character((char) 0x00b8), new String("cedil"));

        (entities).put(new Character((char) 0x00ba), new String("ordm"));

        (entities).put(new Character((char) 0x00bb), new String("raquo"));

        (entities).put(new Character((char) 0x00c5), new String("Aring"));

        (entities).put(new Character((char) 0x00cd), new String("Iacute"));

        (entities).put(new Character((char) 0x00d7), new String("times"));

        (entities).put(new Character((char) 0x00f7), new String("divide"));

        (entities).put(new Character((char) 0x0152), new String("OElig"));

        (entities).put(new Character((char) 0x0153), new String("oelig"));

        (entities).put(new Character((char) 0x0160), new String("Scaron"));

        (entities).put(new Character((char) 0x0161), new String("scaron"));

        (entities).put(new Character((char) 0x0178), new String("Yuml"));

        (entities).put(new Character((char) 0x02c6), new String("circ"));

        (entities).put(new Character((char) 0x02dc), new String("tilde"));

        (entities).put(new Character((char) 0x2002), new String("ensp"));

        (entities).put(new Character((char) 0x2003), new String("emsp"));

        (entities).put(new Character((char) 0x2009), new String("thinsp"));

        (entities).put(new Character((char) 0x200c), new String("zwnj"));

        (entities).put(new Character((char) 0x200d), new String("zwj"));

        (entities).put(new Character((char) 0x200e), new String("lrm"));

        (entities).put(new Character((char) 0x200f), new String("rlm"));

        (entities).put(new Character((char) 0x2013), new String("ndash"));

        (entities).put(new Character((char) 0x2014), new String("mdash"));

        (entities).put(new Character((char) 0x2018), new String("lsquo"));

        (entities).put(new Character((char) 0x2019), new String("rsquo"));

        (entities).put(new Character((char) 0x201a), new String("sbquo"));

        (entities).put(new Character((char) 0x201c), new String("ldquo"));

        (entities).put(new Character((char) 0x201d), new String("rdquo"));

        (entities).put(new Character((char) 0x201e), new String("bdquo"));

        (entities).put(new Character((char) 0x2020), new String("dagger"));

        (entities).put(new Character((char) 0x2021), new String("Dagger"));

        (entities).put(new Character((char) 0x2030), new String("permil"));

        (entities).put(new Character((char) 0x2039), new String("lsaquo"));

        (entities).put(new Character((char) 0x203a), new String("rsaquo"));

        (entities).put(new Character((char) 0x20ac), new String("euro"));
    }
}
