/*
 * Shows an editable document as an AWT panel built from a canvas and two scrollbars. The document
 * is painted by a layout model into an off-screen image and copied to the canvas. Mouse and key
 * input on the canvas goes to SelectionHandler. It tracks a selection between two character
 * offsets, XOR-draws its highlight into the image, moves the caret and scrolls the viewport, then
 * calls refresh to repaint. Table and link commands from the context menu or toolbar go to
 * CommandHandler, which edits the document and re-renders the affected element. Nothing is painted
 * until CanvasResizeListener has run once: it sets the painted flag and creates the image. The
 * caret is then created on the first paint.
 */
package com.bratano.editor;

import com.bratano.custom.CustomDialogWrapper;
import com.beldarex.document.Anchor;
import com.beldarex.document.DocumentEditController;
import com.beldarex.document.Element;
import com.beldarex.document.ElementType;
import com.beldarex.document.FormatCommandHandler;
import com.beldarex.document.HashPropertyMap;
import com.beldarex.document.ImageElement;
import com.beldarex.document.ImageElement2;
import com.beldarex.document.PropertyMap;
import com.beldarex.document.Renderer;
import com.beldarex.document.Table;
import com.beldarex.document.Table2;
import com.beldarex.document.TypedElement;
import com.beldarex.document.UnsupportedImageElement;
import com.bratano.event.LayoutModel;
import com.bratano.event.ResizeEvent;
import com.bratano.event.ResizeListener;
import com.bratano.config.AppletHost;
import com.bratano.html.HtmlTokenizer;
import com.bratano.ui.CommandEvent;
import com.bratano.ui.Display;
import com.bratano.ui.EditorToolbar;
import com.bratano.ui.FiredListener;
import com.bratano.ui.ImageButton;
import com.bratano.ui.TabPanel;
import com.bratano.ui.TableContextMenu;
import com.jw.util.JwLangBase;
import com.jw.util.LayoutUtil;
import com.jw.util.WordBounds;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The panel uses a GridBagLayout: the canvas fills cell (0,0), the vertical scrollbar sits in
 * column 1 and the horizontal scrollbar in row 1.
 */
public class TableView extends Panel implements PageView {

	protected AppletHost controller = null;

	/**
	 * Set by the first mouse press. Together with enabled it makes up isPageShown, so caret, drag
	 * and key handling stay inactive until the user has pressed in the canvas once.
	 */
	protected boolean clicked = false;
	protected boolean enabled = true;

	protected TableCanvas canvas = null;
	protected Scrollbar verticalScroll = null;
	protected Scrollbar horizontalScroll = null;

	/**
	 * Last vertical scroll value the view itself applied. ScrollListener ignores adjustment events
	 * whose value equals it, and updateScrollbars and scrollToRect keep it in step with every
	 * setValue they make.
	 */
	int scrollY=0;
	/**
	 * Left and right insets, both 20 from the constructor. Every conversion between view and
	 * document coordinates adds or subtracts margins.left, and the viewport width excludes both
	 * insets.
	 */
	protected Insets margins = null;
	protected LayoutModel layout = null;
	protected Renderer document = null;
	protected SelectionHandler selection = null;
	protected FormatCommandHandler state = null;
	protected Caret caret = null;
	/**
	 * Off-screen image sized from the canvas in CanvasResizeListener. The layout paints into it
	 * and setRange XOR-draws selection highlights into it. TableCanvas.paint only copies it to the
	 * screen.
	 */
	protected Image buffer = null;
	/**
	 * Visible area in document coordinates. Its width is the canvas width minus both margins, its
	 * height the canvas height, and its y follows the vertical scrollbar.
	 */
	protected Rectangle viewport = new Rectangle(0, 0, 0, 0);
	protected LayoutListener layoutListener = new LayoutListener();
	/**
	 * Created in initListeners and handed to the controller. CommandHandler turns its key
	 * listening off while a command runs and back on afterwards.
	 */
	DocumentEditController commandGuard;
	TabPanel frame;
	ExportTextArea pendingCommand;
	/**
	 * Becomes true once ensureInitialized finds both the status panel and the toolbar. Nothing in
	 * this class sets it back to false.
	 */
	boolean ready = false;
	EditorToolbar commandBus;
	/**
	 * Set by the first componentResized. Until then TableCanvas.paint returns at once, so no caret
	 * is created before a buffer exists.
	 */
	boolean painted = false;

	/**
	 * Callers that have just scrolled pass the old viewport as bounds. While viewport is swapped
	 * to those bounds, setRange toggles the highlight at the old offsets, since setRange
	 * translates by the current viewport. The real viewport is then restored before the visible
	 * region is repainted and the highlight is toggled again.
	 */
	synchronized protected void refresh(Rectangle bounds,
			Element changed,
			boolean repaintLayout,
			boolean reopenDoc,
			boolean paintBack) {
		// oView stays null when bounds equals the current viewport, so the swap and the restore
		// below are both skipped.
		Rectangle oView = null;
		if (!bounds.equals(viewport)) {
			oView = new Rectangle(viewport);
			viewport.setBounds(bounds);
		}
		// repaintLayout re-lays out and paints only the changed element into the buffer. When a
		// range is selected, its highlight is toggled at the swapped offsets first.
		if (repaintLayout) {
			if(changed!= null &&  selection.isRunning())
			{
				selection.setRange(selection.getValue(),selection.getMaxValue());
			}
			layout.paintElement(changed, buffer.getGraphics(), document);
		} else if (selection.isRunning()) {
			selection.setRange(selection.getValue(),selection.getMaxValue());
		}
		// The viewport must be back at its real value before paintRegion, or the wrong rows would
		// be painted.
		if (oView != null) {
			viewport.setBounds(oView);
		}
		if (reopenDoc) {
			// Repaints every element in the visible region with the current viewport, overwriting
			// the buffer area.
			layout.paintRegion(viewport, changed, buffer.getGraphics(), document);
		}
		// setRange draws in XOR mode, so this call draws the highlight over the freshly painted
		// region at the current offsets.
		if (selection.isRunning()) {
			selection.setRange(selection.getValue(),selection.getMaxValue());
		}
		if (paintBack) {
			// Copies the buffer to the screen at once through paint, without waiting for a queued
			// repaint.
			canvas.paint(canvas.getGraphics());
		}
	}

	/**
	 * Inverse of toViewPoint. With viewport (0,120) and margins.left 20, the view point (25,40)
	 * becomes the document point (5,160).
	 */
	protected Point toDocumentPoint(Point viewPosition) {
		return new Point(viewport.x + (viewPosition.x - margins.left),
				viewport.y + viewPosition.y);
	}

	/**
	 * Cut and copy are enabled only while a range with two different ends is selected. commandBus
	 * must already be set, so callers check ensureInitialized before calling this.
	 */
	public void updateCutCopyState() {
		if (selection.isRunning()) {
			commandBus.setCommandDisabled("CmdCut",      false);
			commandBus.setCommandDisabled("CmdCopy",     false);
		} else {
			commandBus.setCommandDisabled("CmdCut",      true);
			commandBus.setCommandDisabled("CmdCopy",     true);
		}
	}

	/**
	 * Until the toolbar references are available, only the canvas is focused. After that, when the
	 * status panel is not on its first tab, the commands are re-enabled. Any modified text held by
	 * the loader is then loaded into the document and the loader's content is cleared.
	 */
	public void requestFocus() {
		super.requestFocus();
		if (!ensureInitialized()) {
			canvas.requestFocus();
			return;
		}

		try {
			if (frame.getSelectedIndex() != 0) {
				commandBus.enableCommands();
				if(pendingCommand  == null)
					pendingCommand = controller.getLoader();
				// Only modified text is loaded, so switching tabs without edits leaves the
				// document as it is.
				if (pendingCommand != null && pendingCommand.isModified()) {
					commandGuard.loadDocument(pendingCommand.getTitle(),
							pendingCommand.buildText());
				}
				if(pendingCommand  != null)
					pendingCommand.clearContent();
				System.gc();
			}
		} catch (Exception e) {}
		updateCutCopyState();
		// The table commands are keyed to the anchor offset, as returned by getStep.
		updateInsertTableCommands(document.isEmptyAt(selection.
				getStep()));
		canvas.requestFocus();
	}

	/**
	 * Overridden without calling super. The canvas background is set and the whole buffer is
	 * flooded with the colour. Each part is skipped while it is still null, as it is during
	 * construction.
	 */
	public void setBackground(Color c) {
		if (canvas != null) {
			canvas.setBackground(c);
		}
		if (buffer != null) {
			Graphics g = buffer.getGraphics();

			g.setColor(c);
			g.fillRect(0,0,buffer.getWidth(null),buffer.getHeight(null));
		}
	}

	public TableView() {
		this(null, null);
	}

	/**
	 * controller must be stored before the canvas is built. The TableCanvas constructor reads the
	 * page set and language from it, and creates a CommandHandler that registers on the
	 * controller's display.
	 */
	public TableView(AppletHost controller, Renderer document) {
		this.controller = controller;

		setBackground(controller.getLook().getBackgroundColor());

		margins = new Insets(0, 20, 0, 20);

		GridBagLayout constrainedLayout = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();

		setLayout(constrainedLayout);


		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 1;
		cons.weighty = 1;
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(0, 0, 0, 0);
		// The canvas is added and the view is registered as the controller's session before the
		// scrollbars and the layout exist.
		canvas = new TableCanvas(this);
		constrainedLayout.setConstraints(canvas, cons);
		add(canvas);
		controller.setSession(this);

		// vertical scrollbar
		cons.gridx = 1;
		cons.gridy = 0;
		cons.weightx = 0;
		cons.fill = GridBagConstraints.VERTICAL;
		// Both scrollbars start hidden with an empty range. updateScrollbars fills in the maximum,
		// the visible amount and the block increment later.
		verticalScroll = new Scrollbar(Scrollbar.VERTICAL, 0, 0, 0, 0);
		// This unit increment of 10 is also the step that scrollToRect snaps viewport.y to.
		verticalScroll.setUnitIncrement(10);
		verticalScroll.setVisible(false);
		constrainedLayout.setConstraints(verticalScroll, cons);
		add(verticalScroll);

		// horizontal scrollbar
		cons.gridy = 1;
		cons.gridx = 0;
		cons.weightx = 1;
		cons.weighty = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		horizontalScroll = new Scrollbar(Scrollbar.HORIZONTAL, 0, 0, 0, 0);
		horizontalScroll.setUnitIncrement(10);
		horizontalScroll.setVisible(false);
		constrainedLayout.setConstraints(horizontalScroll, cons);
		add(horizontalScroll);




		// The layout model's class has the same simple name as this class, so it is written fully
		// qualified.
		layout = new com.bratano.event.TableView(document, controller);
		selection = new SelectionHandler();
		// The selection handler and the layout are registered with the controller before
		// initListeners, which attaches listeners to both.
		controller.setHandler(selection);
		controller.setCache(layout);
		this.document = document;

//listeners
		initListeners();


	}
	/**
	 * Once the peer exists, the grandparent is cast to TabPanel. The view therefore has to sit two
	 * levels below a TabPanel, or the cast throws ClassCastException.
	 */
	public void addNotify() {
		
				super.addNotify();
				((TabPanel) getParent().getParent()).checkLicense();
	}
	/**
	 * setInteractive(true) attaches the selection handler to the canvas. At this point clicked is
	 * still false, so setCaretEnabled does not touch the caret, which is still null.
	 */
	protected void initListeners() {
		canvas.addComponentListener(new CanvasResizeListener(this));

		setInteractive(true);


		ScrollListener scroll = new ScrollListener();
		verticalScroll.addAdjustmentListener(scroll);
		horizontalScroll.addAdjustmentListener(scroll);




		// Each resize reported by the layout recomputes the scrollbars.
		layout.addListener(layoutListener);
		commandGuard = new DocumentEditController(controller);
		controller.setDocument(commandGuard);
		// The show-invisibles command is wired here. The table commands are wired in the
		// CommandHandler constructor instead.
		controller.getDisplay().addCommandListener("CmdShownAllChar",
				new ShowAllCharListener());

	}

	/**
	 * Disabling calls caret.hide, so it requires the caret created by the first paint. Enabling
	 * adds the same handler again, so calling it twice attaches it twice.
	 */
	public void setInteractive(boolean interactive) {
		if (interactive) {
			setCaretEnabled(true);
			canvas.addMouseListener(selection);
			canvas.addMouseMotionListener(selection);
			canvas.addKeyListener(selection);
		}
		else
		{
			setCaretEnabled(false);
			caret.hide();
				canvas.removeMouseListener(selection);
				canvas.removeMouseMotionListener(selection);
				canvas.removeKeyListener(selection);
		}
	}

	public Caret getCaret() {
		return caret;
	}

	/**
	 * Only stores the flag and restarts blinking when the page counts as shown. Turning it off
	 * does not stop the caret; setInteractive(false) hides it explicitly.
	 */
	public void setCaretEnabled(boolean enabled) {
		this.enabled = enabled;
		if (isPageShown()) {
			caret.startBlinking();
		}
	}

	/**
	 * The vertical bar is shown only while the laid-out height exceeds the canvas height. Changing
	 * its visibility calls validate, which relayouts the panel and changes the canvas width. When
	 * the bar is hidden the method returns before touching the scroll values.
	 */
	protected void updateScrollbars() {
		Dimension viewportSize = canvas.getSize();
		Dimension displaySize = layout.getSize2();


		if(viewportSize.height>=displaySize.height)
		{
				if(verticalScroll.isVisible()) {
					verticalScroll.setVisible(false);

					validate();
					canvas.requestFocus();
					return;
				}
		}
		else
		{
				if(!verticalScroll.isVisible()) {
					verticalScroll.setVisible(true) ;
					validate();
					canvas.requestFocus();
				}
		}

		// viewport.y is clamped so that the view never runs past the document end. With a display
		// height of 500, a viewport height of 300 and y 350, 350+300 exceeds 500, so y becomes
		// 200.
		if (viewport.height >= displaySize.height) {
			viewport.y = 0;
		} else if (viewport.y + viewport.height > displaySize.height) {
			viewport.y = displaySize.height - viewport.height;
		}

		// The block increment equals the viewport height, so a page step scrolls one full screen.
		// PageUp and PageDown also use it as their jump distance.
		verticalScroll.setValue(viewport.y);
		verticalScroll.setVisibleAmount(viewport.height);
		verticalScroll.setBlockIncrement(viewport.height);
		verticalScroll.setMaximum(displaySize.height);
		// Keeps scrollY equal to the value just set, so ScrollListener skips an event carrying
		// that value.
		scrollY=viewport.y;




	}

	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * isEmpty is the isEmptyAt flag, which processMouseEvent also uses to look up a table at the
	 * same offset. When it is true the table insert commands are disabled; when it is false they
	 * are enabled.
	 */
	public void updateInsertTableCommands(boolean isEmpty) {
		if (isEmpty) {
			commandBus.setCommandDisabled(
					"CmdInsertTableWithDialog", true);
			commandBus.setCommandDisabled("CmdInsertTable", true);
		} else {
			commandBus.setCommandDisabled(
					"CmdInsertTableWithDialog", false);
			commandBus.setCommandDisabled("CmdInsertTable", false);
		}
		updateInsertRowColCommands(isEmpty);
	}
/**
 * Row and column insertion is disabled when the position is not flagged, or when a selected range
 * fails document.isInRange from its start to its end, because getValue plus getMaximum equals
 * getMaxValue. If that test fails, isEmpty must be true, so the else branch always enables both
 * commands.
 */
void updateInsertRowColCommands(boolean isEmpty){
	if (selection.isRunning() &&
			!document.isInRange(selection.getValue(),
			selection.
			getValue() +
			selection.
			getMaximum()) ||
			!isEmpty) {
		commandBus.setCommandDisabled("CmdInsertRow", true);
		commandBus.setCommandDisabled("CmdInsertColumn",
				true);
	} else if (isEmpty) {
		commandBus.setCommandDisabled("CmdInsertRow", false);
		commandBus.setCommandDisabled("CmdInsertColumn",
				false);
	}

}
	/**
	 * Repaints the visible region without a layout pass and copies it to the screen.
	 */
	public void refresh() {
		refresh(viewport, null, false, true, true);
	}

	// Drops the references held by this view.
	public void dispose() {
		controller = null;
		canvas = null;
		verticalScroll = null;
		horizontalScroll = null;
		margins = null;
		layout = null;
		document = null;
		selection = null;
		state = null;
		caret = null;
		buffer = null;
		viewport = null;
		layoutListener = null;


	}

	/**
	 * The toolbar references are fetched lazily and fetched again on every call until both the
	 * status panel and the toolbar are non-null. The loader is fetched on every attempt as well.
	 * The display is cast to EditorToolbar.
	 */
	protected boolean ensureInitialized() {
		if (!ready) {
			frame = controller.getStatus();
			pendingCommand = controller.getLoader();
			commandBus = (EditorToolbar) controller.getDisplay();
			if (frame != null && commandBus != null) {
				ready = true;
			}
		}
		return ready;
	}

	/**
	 * Returns null when given null, and also after dispose has dropped the viewport. Callers
	 * test for null before moving the caret.
	 */
	protected Rectangle toViewRect(Rectangle rect) {
		if (rect == null || viewport == null) {
			return null;
		}

		// With viewport (0,200) and margins.left 20, the document rectangle (10,250,5,14) becomes
		// the view rectangle (30,50,5,14). Width and height are unchanged.
		return new Rectangle(rect.x - viewport.x + margins.left,
				rect.y - viewport.y,
				rect.width, rect.height);
	}

	protected Point toViewPoint(Point point) {
		return new Point(point.x - viewport.x + margins.left, point.y - viewport.y);
	}

	protected Rectangle toDocumentRect(Rectangle viewRect) {
		return new Rectangle(viewport.x + (viewRect.x - margins.left),
				viewport.y + viewRect.y,
				viewRect.width, viewRect.height);
	}

	public void showPage(Element affected) {
		showPageFocused(affected, true);
	}

	/**
	 * inFocus ends up as refresh's repaintLayout argument. With true the affected element is laid
	 * out again; with false only the visible region is repainted and shown.
	 */
	public void showPageFocused(Element affected, boolean inFocus) {
		renderPage(affected, inFocus, true, true);
	}

	public boolean isPageShown() {
		if(clicked && enabled)
			return true;
		return false;
	}

	/**
	 * The three flags map to refresh's repaintLayout, reopenDoc and paintBack. Commands call this
	 * twice. The first call, with (true,false,false), lays out the changed element into the
	 * buffer. The second, with (false,true,true), repaints the region and copies it to the screen.
	 */
	public void renderPage(Element affected,
			boolean needReopen,
			boolean needRepaint,
			boolean needRefresh) {
		refresh(viewport, affected, needReopen, needRepaint, needRefresh);
	}

	/**
	 * anchor is the fixed end of the selection and cursor the moving end, both document offsets.
	 * When they are equal there is no range and the caret sits there. Mouse presses, drags and
	 * keys all change the two ends through this class.
	 */
	protected class SelectionHandler implements ValueModel,
																							MouseListener,
																							MouseMotionListener,
																							KeyListener {
		protected int anchor;
		protected int cursor;

		/**
		 * Remembered caret x that PageUp and PageDown aim for, so repeated page moves keep the
		 * same column. Vertical key moves, presses and moveCursorTo update it.
		 */
		protected int savedX;

		protected Vector listeners;
/**
 * Numpad digits typed while Alt is held. keyReleased turns them into a character when Alt is
 * released.
 */
protected String altCode = "";
		/**
		 * Set when a press hits no offset. The next drag that hits one then restarts the selection
		 * there instead of extending from the old cursor.
		 */
		boolean clickedOutside = false;

		public SelectionHandler() {
			this(0);
		}

		public SelectionHandler(int position) {
			anchor = position;
			cursor = position;
		}

		/**
		 * Returns the selection length regardless of direction. For anchor 12 and cursor 7 it
		 * returns 5.
		 */
		public int getMaximum() {
			if (anchor == cursor) {
				return 0;
			} else if (cursor - anchor < 0) {
				return anchor - cursor;
			} else {
				return cursor - anchor;
			}
		}

		/**
		 * Larger end of the selection. getValue gives the smaller end, and together they are the
		 * bounds passed to setRange.
		 */
		public int getMaxValue() {
			if (anchor > cursor) {
				return anchor;
			} else {
				return cursor;
			}

		}

		public int getValue() {
			if (anchor > cursor) {
				return cursor;
			} else {
				return anchor;
			}
		}

		public void setValue(int position) {
			cursor = position;
			anchor = position;
		}

		public boolean isRunning() {
			if (anchor == cursor) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Without a range the two ends are equal, so the caret always goes to the cursor end. The
		 * event carries the anchor offset.
		 */
		public void reset() {
			int position = isRunning() ? cursor : anchor;
			caret.placeCaret(toViewRect(layout.getLineRect(position)), isPageShown(), false);
			fireSelectionChanged(createSelectionEvent(anchor));
		}

		public void setEnabled(boolean value) {
			setCaretEnabled(value);
		}

		/**
		 * Scrolls until the anchor's line is visible and, when scrolling happened, repaints at the
		 * new position before the caret is placed.
		 */
		public void showAnchor(boolean animate) {
			if (scrollToRect(layout.getLineRect(anchor))) {
				Rectangle oView = new Rectangle(viewport);
				refresh(oView, null, false, true, true);
			}
			reset();
		}

		/**
		 * XOR-draws the highlight for offsets begin up to end into the buffer. Drawing the same
		 * range twice at the same viewport restores the pixels, so callers toggle the old range
		 * off before changing the ends and toggle the new one on afterwards. When end is not
		 * greater than begin, nothing is drawn.
		 */
		public void setRange(int begin, int end) {
			int x = 0;
			int l = 0;
			int[] span = null;
			Graphics g = buffer.getGraphics();

			g.translate(-viewport.x - margins.left, -viewport.y);
			// In XOR mode, pixels in the current colour swap with the alternation colour and other
			// colours change reversibly, which is what makes the toggling work.
			g.setXORMode(Color.white);
			g.setColor(Color.black);
			l = begin;
			if (end > l) {
				span = layout.getSpanOf(l);
				// Each pass fills one whole line, from the x of offset l to the right edge of the
				// character before span[1], then continues from span[1]. Take lines ending at 10
				// and 25, begin 4 and end 15: the first pass fills offsets 4 to 9, l becomes 10,
				// and 15 < 25 ends the loop.
				while (end >= span[1]) {
					Rectangle line = layout.getCharRect(l);
					x = toViewRect(layout.getRectAt(l, document)).x;
					Rectangle r = toViewRect(layout.
							getRectAt(span[1] - 1,
							document));
					g.fillRect(x,
							line.y,
							r.x + r.width - x,
							line.height);
					l = span[1];
					span = layout.getSpanOf(l);
					// The range ended exactly at a line break, so no partial line is left to draw.
					if (l == end) {
						return;
					}
					if (end < span[1]) {
						break;
					}
				}
				// The last line is partly covered: the fill runs from l's x to the x of end, so
				// the character at end is not highlighted.
				if (l < end) {
					Rectangle line = layout.getCharRect(l);
					x = toViewRect(layout.getLineRect(l)).x;
					Rectangle r = toViewRect(layout.getLineRect(end));

					g.fillRect(x,
							line.y,
							r.x - x,
							line.height);
				}
			}
		}

		/**
		 * With reset the given ends are stored first. The range is XOR-drawn either way, so a
		 * caller that passes reset false only toggles the pixels.
		 */
		public void setRangeAnimated(int anchor, int cursor, boolean reset) {
			if (reset) {
				this.anchor = anchor;
				this.cursor = cursor;
			}
			setRange(anchor, cursor);
		}

		public void mouseClicked(MouseEvent e) {
			if (!isPageShown()) {
				return;
			}
			int[] bounds = null;
			// A double click selects the word at the anchor, after skipping forward over a RAW_TAG
			// run. The selection runs from the first to the third value WordBounds returns.
			if (e.getClickCount() == 2) {
 				 // The anchor was already collapsed to the click point by mousePressed, which runs
 				 // before the click event.
 				 int position = selection.getStep();
 				 if(!layout.isEmpty() && document.getStyleType(position) == ElementType.RAW_TAG)
 							position = nextValue(position,true);
 				bounds = WordBounds.findWordBounds(document, position);
				setRangeAnimated(bounds[0], bounds[2], true);
				// The word highlight was drawn into the buffer by setRangeAnimated, so only the
				// screen copy is needed.
				renderPage(null, false, true, true);
				updateCutCopyState();
			}
		}

		/**
		 * The first press marks the view as clicked, which lets isPageShown become true. Nothing
		 * happens until the first paint has created the caret.
		 */
		public void mousePressed(MouseEvent e) {
			if(!clicked)
				clicked = true;
			Rectangle oView = null;
			Point location = null;
			int l = 0;


			if (!isPageShown()) {
				return;
			}
			if (caret != null) {
				caret.hide();
			} else {
				return;
			}

			// An existing highlight is toggled off and shown right away. blit makes sure a
			// selection event fires even if the caret ends up where it was.
			boolean blit = false;
			if (isRunning()) {
				blit = true;
				setRange(getValue(),getMaxValue());
				canvas.paint(canvas.getGraphics());
			}
			location = toDocumentPoint(e.getPoint());
			l = layout.getHitOffset(location,document);
			if (l == -1) {
				// the press landed outside the table content
				clickedOutside = true;
				// The range is dropped by setting the anchor to the cursor. Its highlight was
				// already removed above, and the caret is left where it was.
				anchor=cursor;
			}
			else
			{
				clickedOutside = false;
			if (!layout.isEmpty()) {
				// A position just after a run of RAW_TAG characters is moved back to the start of
				// that run. If that reaches 0, it is moved forward past the run instead. The click
				// point is then moved to the vertical middle of the chosen character, so the caret
				// bounds come from that character.
				if (l!=0 && document.getStyleType(l - 1) == ElementType.RAW_TAG) {
					l = nextValue(l - 1,false);
					if (l==0) {
						l= nextValue(l,true);
					}
					location.setLocation(layout.getRectAt(l, document).x,layout.getRectAt(l, document).y+layout.getRectAt(l,document).height/2);
				}
			}

			// A press always collapses the selection to the hit offset, and a later drag extends
			// from here.
			cursor = l;
			anchor = l;

			oView = new Rectangle(viewport);

			boolean scrolled = false;
			scrolled = scrollToRect(layout.getLineRect(anchor));

			// scrolled also covers the branches of scrollToRect that set only the scrollbar
			// without moving viewport.y.
			if (!oView.equals(viewport) || scrolled) {
				refresh(oView, null, false, true, true);
			}

			Point oCaret = new Point(caret.getPosition());
			// The caret is moved only when the bounds at the click point convert to a view
			// rectangle. toViewRect gives null for a null rectangle.
			if( toViewRect(layout.
					getBoundsAt(location, document))!=null)
			caret.moveCaretBlink(toViewRect(layout.
					getBoundsAt(location, document)), false);

			caret.startBlinking();

			Point newCaret = caret.getPosition();
			savedX = newCaret.x;
			// Listeners hear about the press only when a range was cleared or the caret position
			// changed.
			if (blit || (newCaret.x != oCaret.x || newCaret.y != oCaret.y)) {
				fireSelectionChanged(createSelectionEvent(anchor));
			}

			updateInsertTableCommands(document.isEmptyAt(l));

			}
		}

		/**
		 * When the rectangle starts above the view, viewport.y snaps down to a multiple of the
		 * unit increment; with increment 10 and y 137 it becomes 130. When it ends below the view,
		 * viewport.y is set so that the next multiple of 10 past its bottom is the view's bottom.
		 * Returns true when either branch ran.
		 */
		protected boolean scrollToRect(Rectangle segment) {
			boolean res=false;
			if (segment.y < viewport.y) {
				int snappedY = segment.y/verticalScroll.getUnitIncrement()*verticalScroll.getUnitIncrement();
				// Integer division rounds toward zero, so only rectangles at -10 or higher above
				// zero give a negative snap. Those reset the scrollbar to 0 without moving
				// viewport.y.
				if(snappedY<0)
				{
					verticalScroll.setValue(0);
					scrollY=0;
				}
				else
				{
					viewport.y =snappedY;
					verticalScroll.setValue(viewport.y);
					scrollY = viewport.y;
				}
				res = true;
			}
			else if (segment.y + segment.height > viewport.y + viewport.height)
					{
						// With a bottom at 437, a viewport height of 300 and increment 10:
						// (43+1)*10-300 = 140, so the view covers 140 to 440.
						int op = ((segment.y+segment.height)/verticalScroll.getUnitIncrement()+1)*verticalScroll.getUnitIncrement()-viewport.height;
						if(op<0)
						{
							verticalScroll.setValue(viewport.height);
							scrollY = viewport.height;
						}
						else
						{
							verticalScroll.setValue(viewport.y = op);
							scrollY = viewport.y;
						}
						res = true;
					}
					return res;
		}

		/**
		 * Listeners are called in the order they were added. When none were ever added, nothing is
		 * fired.
		 */
		protected void fireSelectionChanged(ValueEvent e) {
			if (listeners == null) {
				return;
			}
			Enumeration v = listeners.elements();
			while (v.hasMoreElements()) {
				((ValueListener) v.nextElement()).valueChanged(e);
			}
		}

		/**
		 * The selection is extended incrementally. Only the band between the old cursor and the
		 * new hit is XOR-toggled, which adds to or removes from the highlight. With anchor 5 and
		 * cursor 20, a drag back to 14 toggles 14 to 20, leaving 5 to 14 highlighted.
		 */
		public void mouseDragged(MouseEvent e) {
			if (!isPageShown()) {
				return;
			}
			Point location = null;
			int i=0;
			Rectangle oView = null;

			oView = new Rectangle(viewport);

			location = toDocumentPoint(e.getPoint());
			// Dragging above the canvas scrolls up to the pointer's document y, but not below 0.
			// Dragging below it scrolls to one block above the pointer, capped at the maximum
			// minus one block.
			if (e.getPoint().y < 0) {
				viewport.y =Math.max(0,location.y);
			} else if (e.getPoint().y >
					canvas.getSize().height) {
				viewport.y = Math.min(verticalScroll.getMaximum() -
						verticalScroll.getBlockIncrement(),
						location.y -
						verticalScroll.getBlockIncrement());

			}
			if(viewport.y < 0)
				viewport.y = oView.y;
			// A pointer over no content undoes the autoscroll and leaves the selection unchanged.
			i = layout.getHitOffset(location,document);
			if (i == -1) {
				viewport.y = oView.y;
				return;
			}

			 if (!layout.isEmpty()) {
				 if(i!=0 && document.getStyleType(i - 1) == ElementType.RAW_TAG){
						i = nextValue(i - 1,false);
	 				if(i==0) {
	 					i = nextValue(i,true);
	 				}
				 }
 			 }

			// refresh is called without the screen copy here. The band toggle below paints the
			// canvas anyway.
			if (!oView.equals(viewport)) {
				refresh(oView, null, false, true, false);
				updateScrollbars();

			}

			// The selection restarts at the first offset hit after a press outside the content.
			if (clickedOutside) {
				anchor =i;
				cursor =i;
				clickedOutside = false;
			}
			if(cursor>i) {
				setRange(i,cursor);
				canvas.paint(canvas.getGraphics());
			}
			else
			if(i>cursor) {
				setRange(cursor,i);
				canvas.paint(canvas.getGraphics());
			}


			cursor = i;
			// Cut and copy state is only updated once the toolbar references have been fetched.
			if(ensureInitialized())
				updateCutCopyState();
		}

		/**
		 * The release point is first processed as a final drag. The caret is then placed at the
		 * release offset, without changing anchor or cursor, and the row and column commands
		 * follow that offset.
		 */
		public void mouseReleased(MouseEvent e) {
			if (!isPageShown()) {
				return;
			}
			mouseDragged(e);
			Point location = null;
			int l = 0;

			location = toDocumentPoint(e.getPoint());
			l = layout.getHitOffset(location,document);
			if (l == -1) {
				return;
			}

			 if (!layout.isEmpty()) {
				 if(l!=0 && document.getStyleType(l - 1) == ElementType.RAW_TAG) {
		 			l = nextValue(l - 1,false);
		 			if (l==0){
							l=nextValue(l,true);
		 			}
					location.setLocation(layout.getRectAt(l, document).x,layout.getRectAt(l, document).y+layout.getRectAt(l,document).height/2);
				}
			 }
			if( toViewRect(layout.getBoundsAt(location,document))!=null)
				 caret.placeCaret(toViewRect(
					layout.getBoundsAt(location,document)),
					false, false);
			caret.startBlinking();

			updateInsertRowColCommands(document.isEmptyAt(l));

		}


		public void mouseMoved(MouseEvent e) {
			if (!isPageShown()) {
				return;
			}
		}

		public void mouseEntered(MouseEvent e) {}

		public void mouseExited(MouseEvent e) {}

		public void keyTyped(KeyEvent e) {}

		/**
		 * Each key computes a target offset idx, starting from the cursor. The shared code after
		 * the switch then moves the caret and extends or collapses the selection. End without Ctrl
		 * and Ctrl+A handle the selection themselves and return early, as do keys outside the
		 * switch.
		 */
		public void keyPressed(KeyEvent e) {
			if (!isPageShown()) {
				return;
			}

			if (e.isAltDown()) {
				// KeyEvent.VK_NUMPAD0 is 96, so subtracting 96 gives the digit. Holding Alt and
				// typing numpad 0, 2, 3, 3 builds "0233".
				if ( e.getKeyCode() >= KeyEvent.VK_NUMPAD0 &&
						e.getKeyCode() <= KeyEvent.VK_NUMPAD9 ) {
					altCode = altCode.concat(new Integer(e.getKeyCode() - 96).toString());
				}
				return;
			}

			Rectangle oView = new Rectangle(viewport);
			Point caretPos = null;

			int oPos = 0;
			int b = 0;
			int idx = cursor;

			switch (e.getKeyCode()) {
			 case KeyEvent.VK_RIGHT:
				// With a range and no Shift, Right only collapses to the larger end and does not
				// step further.
				if(isRunning() && !e.isShiftDown())
				{
					idx=cursor>anchor?cursor:anchor;
				}
				else
				{

					if(!layout.isEmpty() && document.getStyleType(idx) == ElementType.RAW_TAG)
						idx = nextValue(idx,true);

				// Ctrl jumps to the word end found by WordBounds, or one before it when that end
				// is at or past the document length. A RAW_TAG at the result is then skipped
				// backwards.
				if (e.isControlDown()){

					int[] wordBounds = WordBounds.findWordEnd(document,idx);
					if(wordBounds[1] < document.getLength()){
							idx = wordBounds[1];
					
				} else {
					idx = --wordBounds[1];
				}
				if (document.getStyleType(idx) == ElementType.RAW_TAG)
							idx = nextValue(idx,false);
	 		}
	 		else
	 		{
				idx++;
	 		}

	 			// Right movement is clamped to the last index, length minus 1. When more than one
	 			// element remains, it is moved back before any trailing RAW_TAG run.
	 			if(idx>=document.getLength()-1)
	 			 {
	 					idx = document.getLength()-1;
	 					if (document.getCount()!=1 && !layout.isEmpty()){
	 					  idx=nextValue(idx,false);
	 					}

	 			 }
				}
			break;
			 // With a range and no Shift, Left collapses to the smaller end. Otherwise Ctrl jumps
			 // to the preceding break found by findLineBreak, and plain Left steps back one
			 // offset.
			 case KeyEvent.VK_LEFT:
			if(isRunning() && !e.isShiftDown())
			{

				idx=cursor<anchor?cursor:anchor;
			}
			else
			{
				if(e.isControlDown())
				{
					int[] wordBounds = WordBounds.findLineBreak(document , idx,
					     false);
					idx = wordBounds[0];
				}
				else
				{
					idx--;
				}
				// document.getCharCount is the lowest offset the caret may take; select all and
				// Ctrl+Home start there too. Left never goes below it.
				if(idx<=document.getCharCount()){
					idx = document.getCharCount();
				}
	 			// After snapping back over RAW_TAG, reaching the lowest offset means the run
	 			// starts the document, so the caret moves forward past it instead.
	 			if (!layout.isEmpty()){
					idx = nextValue(idx,false);
					if(idx==document.getCharCount())
					idx=nextValue(idx,true);
				}

			}
			break;
		case KeyEvent.VK_DOWN:
			if(isRunning() && !e.isShiftDown())
			{
				idx=cursor>anchor?cursor:anchor;
			}
			else
			{
				oPos = idx;
				caretPos=toDocumentPoint(caret.getPosition());
				// If the first lookup returns the current cursor, it is repeated from the top y of
				// the cursor's line rectangle.
				idx = layout.getHitIndex(caretPos);
				if(idx == cursor){
					caretPos.y = layout.getLineRect(idx).y;
					idx = layout.getHitIndex(caretPos);
				}
				// No offset under the point leaves the caret where it is.
				if (idx == -1) {

					 return;

				 }
				// An offset at the document length is pulled back by one, so the caret stays on
				// the last position.
				if(idx==document.getLength())
					idx-=1;
					if (!layout.isEmpty()){
						idx = nextValue(idx,false);
						// If snapping back over RAW_TAG returns to the start or the old position,
						// the caret moves forward instead, so Down always makes progress.
						if (idx==document.getCharCount() || idx==oPos)
							idx = nextValue(idx,true);
					}
				}
			break;
		case KeyEvent.VK_UP:
			if(isRunning() && !e.isShiftDown())
			{
				idx=cursor<anchor?cursor:anchor;
			}
			else
			{
				caretPos=toDocumentPoint(caret.getPosition());
				// Up uses locateIndex on the caret point. A result of -1 leaves the caret in
				// place, and the document length is pulled back by one as for Down.
				idx = layout.locateIndex(caretPos);
				if (idx == -1) {
					return;
				 }
	 			if(idx==document.getLength())
	 				idx-=1;
				if (!layout.isEmpty()){
					idx = nextValue(idx,false);
					if (idx==document.getCharCount())
						idx = nextValue(idx,true);
				}
			}
			break;
		case KeyEvent.VK_END:
			if(!e.isControlDown())
			{
				// Without Ctrl, End finds the caret line's span and snaps its end offset over
				// RAW_TAG. It then works out the caret rectangle itself and returns, skipping the
				// shared code below.
				int[] lineSpan = layout.hitTestSpan(toDocumentPoint(caret.getPosition()));
				if (!layout.isEmpty()){
					lineSpan[1] = nextValue(lineSpan[1],false);
					if (lineSpan[1]==document.getCharCount())
						lineSpan[1] = nextValue(lineSpan[1],true);
				}

					Rectangle r;

						// When the line ends with a newline, the caret goes onto the newline's
						// rectangle and the target moves back one, so it stays before the break.
						if (document.getCharAt(lineSpan[1]-1)=='\n') {
									r = new Rectangle(layout.
									getLineRect(lineSpan[1]-1));


									lineSpan[1]--;
							}
				 else
				 {

					// A PLACEHOLDER at the end takes the caret onto its own rectangle. Otherwise
					// the last character's rectangle is moved right by its width and narrowed to
					// 0, putting the caret just after it.
					if (document.getStyleType(lineSpan[1]) == ElementType.PLACEHOLDER){
						r = new Rectangle(layout.
						getLineRect(lineSpan[1]));
						}
					 else

					 {
						r = new Rectangle(layout.
						getLineRect(lineSpan[1]-1));

						r.translate(r.width,0);
						r.width = 0;
					 }
				 }

				savedX = r.x;
				if (lineSpan[1] != cursor) {
					caret.hide();
					caret.placeCaret(toViewRect(r), false, false);
					// Shift toggles the band from the cursor to the line end and moves only the
					// cursor. Without Shift, any highlight is removed and both ends move to the
					// line end.
					if (e.isShiftDown()) {
						setRange(cursor, lineSpan[1]);
						canvas.paint(canvas.getGraphics());
						cursor = lineSpan[1];
					} else {
						if (isRunning()) {
							setRange(getValue(), getMaxValue());
							canvas.paint(canvas.getGraphics());
						}
						cursor = lineSpan[1];
						anchor = lineSpan[1];
					}
					caret.startBlinking();
				} else if (isRunning() && !e.isShiftDown()) {
					setRange(anchor, cursor);
					canvas.paint(canvas.getGraphics());
					cursor = lineSpan[1];
					anchor = lineSpan[1];

				}
				return;
			}
			else if (e.isControlDown()) {
				 // Ctrl+End targets the last index, which is the length minus 1.
				 idx=document.getLength()-1;
			 } else {
				break;
			 }
			break;
		case KeyEvent.VK_HOME:
			if(!e.isControlDown())
			{
				// Home targets the start of the caret line's span; Ctrl+Home targets the lowest
				// offset. Both are snapped over RAW_TAG as Left is.
				idx = layout.hitTestSpan(toDocumentPoint(caret.getPosition()))[0];
			}
			else if (e.isControlDown()) {
				idx=document.getCharCount();
				}

			if (!layout.isEmpty()){
				idx = nextValue(idx,false);
				if(idx==document.getCharCount())
					idx=nextValue(idx,true);
			}

			break;
		case KeyEvent.VK_A:
			if (!e.isControlDown())
				return;

			// Select all first toggles off any old highlight and collapses to the cursor. It then
			// draws the whole range and puts the caret at the start. The anchor is left at the
			// start and the cursor at the last index, which matches the drawn highlight.
			if(isRunning())
			{
				setRange(getValue(),getMaxValue());
				cursor = idx;
				anchor = idx;
			}
			setRange(document.getCharCount(),document.getLength()-1);
			 caret.hide();
			 moveCursorTo(document.getCharCount(), false,false);
			 canvas.paint(canvas.getGraphics());
			 caret.startBlinking();
		cursor=document.getLength()-1;
			return;
		case KeyEvent.VK_PAGE_UP:
			// The span of the cursor's line is taken before idx changes and is used to detect a
			// page step that found nothing further up.
			int[] bounds = layout.getSpanOf(idx);
			caretPos = toDocumentPoint(caret.getPosition());
			caretPos.x=savedX;
			// The target is the remembered column moved up by one block, which is the viewport
			// height. When the result still lies on the cursor's line, the lookup is repeated from
			// that line's top with locateIndex.
			caretPos.y -=verticalScroll.getBlockIncrement();
			idx = layout.findOffset(caretPos,document);
			if (idx == -1)
				idx = cursor;
			if(idx>=bounds[0] && idx<bounds[1])
			{
				caretPos.y = layout.getLineRect(idx).y;
				caretPos.x=savedX;
				idx = layout.locateIndex(caretPos);
				if (idx == -1) {
					idx = cursor;
				 }
			}
			if (!layout.isEmpty()){
				idx = nextValue(idx,false);
				if(idx==document.getCharCount())
					idx = nextValue(idx,true);
			}
			break;
		case KeyEvent.VK_PAGE_DOWN:
			caretPos = toDocumentPoint(caret.getPosition());
			caretPos.x=savedX;
			// Same as PageUp but one block down. When the lookup returns the cursor itself, it is
			// repeated from the cursor line's top with getHitIndex.
			caretPos.y +=verticalScroll.getBlockIncrement();
			idx = layout.findOffset(caretPos,document);
			if (idx == -1)
				idx = cursor;
			if(idx==cursor)
			{
				caretPos.y = layout.getLineRect(idx).y;
				caretPos.x=savedX;
				idx = layout.getHitIndex(caretPos);

				if (idx == -1) {
					idx = cursor;
				 }
			}
			if (!layout.isEmpty()){
				idx = nextValue(idx,false);
				if(idx==document.getCharCount())
					idx = nextValue(idx,true);
			}
			break;

		default:
				return;
		}
		if(idx!=cursor){
			caret.hide();

			// When there is no range yet, setValueAnimated moves both ends, so the anchor is saved
			// and put back to keep the selection's origin. With a range, moveCursorTo moves only
			// the cursor.
			if (e.isShiftDown()) {
				// startPos < endPos
				int endPos = cursor;
				int startPos = (cursor < idx ? cursor : idx);
				int b2 =  (cursor < idx ? idx : cursor);

				if (anchor == cursor) {
					int ca = anchor;
					setValueAnimated(idx, false);
					anchor = ca;
				} else {
					setValueAnimated(idx, false);
				}
				// The cursor is set back to its old value during refresh, so refresh toggles the
				// highlight that was drawn before the scroll.
				if (!oView.equals(viewport)) {
					cursor = endPos;
					refresh(oView, null, false, true, false);

				}
				// Only the band between the old cursor and the new target is toggled. From anchor
				// 10 and cursor 10, Shift+Right draws 10 to 11 and leaves anchor 10, cursor 11.
				setRange(startPos, b2);
				canvas.paint(canvas.getGraphics());
				cursor = idx;
			} else
			if (!selection.isRunning()) {
				setValueAnimated(idx, false);
				if (!oView.equals(viewport)) {
					refresh(oView, null, false, true, true);
				}
			}
		}
		// This is a collapse without Shift. The caret moves and the old ends are restored, so a
		// refresh after scrolling and the final toggle both remove the full old highlight. Only
		// then do both ends move to the target.
		if (selection.isRunning() && !e.isShiftDown()) {
			b = anchor;
			oPos = cursor;
			setValueAnimated(idx, false);
			anchor = b;
			cursor = oPos;
			if (!oView.equals(viewport)) {
				refresh(oView, null, false, true, true);
			}
			setRange((b<oPos?b:oPos), (b<oPos?oPos:b));
			canvas.paint(canvas.getGraphics());
			cursor = idx;
			anchor = idx;
		}
		// Vertical moves remember the column they aimed for, so repeated Up, Down and page keys
		// keep it. Keys that collapse a range leave caretPos null, and savedX is then kept.
		if ((e.getKeyCode() == KeyEvent.VK_UP ||
				e.getKeyCode() == KeyEvent.VK_DOWN ||
				e.getKeyCode() == KeyEvent.VK_PAGE_UP ||
				e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) &&
				caretPos != null) {
			savedX = caretPos.x;



		}
		caret.startBlinking();
	}

		/**
		 * Skips runs of RAW_TAG characters. When revert is true, it moves forward over them,
		 * stopping before the last index. If the first character after the run is PLACEHOLDER, it
		 * returns the starting position unchanged. When revert is false, it moves backward while
		 * the preceding character is RAW_TAG, never going below document.getCharCount().
		 */
		public int nextValue(int idx,boolean revert)
		{	ElementType iType=null;
			int oPos = idx;
			// With RAW_TAG at offsets 5 and 6 and text at 7, moving forward from 5 gives 7. Moving
			// backward from 7 gives 5.
			if(revert)
			{
				while(idx<document.getLength()-1)
				{
					iType=document.getStyleType(idx);
					if(iType==ElementType.RAW_TAG)
						idx++;
					else
					{
						if(iType==ElementType.PLACEHOLDER){
							idx=oPos;
						}
						break;
					}
				}
			}
			else
			{
				while(idx>document.getCharCount() && document.getStyleType(idx-1)==ElementType.RAW_TAG)
					idx--;
			}
			return idx;
		}
		/**
		 * After every key, once the toolbar references exist, the cut, copy and table commands are
		 * refreshed for the anchor offset.
		 */
		public void keyReleased(KeyEvent e) {
			if(ensureInitialized())
			{
				updateCutCopyState();
				updateInsertTableCommands(document.isEmptyAt(selection.getStep()));
			}


			if (e.getKeyCode() == KeyEvent.VK_ALT) {
				// Only codes typed with a leading 0 are used. The value is taken modulo 256, so
				// "0300" gives 44. Codes below 32 and 127 are not inserted. A code too long for an
				// int throws, is caught and is dropped. The buffer is cleared on every Alt
				// release.
				if ( !altCode.equals("") && altCode.charAt(0) == '0' ) {
					try {
						int chNum = new Integer(altCode).intValue() % 256;

						if (chNum >= 32 && chNum != 127 ) {
							controller.getDocument().insertChar(HtmlTokenizer.charFromCode(chNum).charValue());
						}
					} catch (Exception exc) {;}
				}

				altCode = "";
			}

		}

		protected ValueEvent createSelectionEvent(int value) {
			return new ValueEvent(this, value);
		}

		public void addValueListener(ValueListener listener) {
			if (listeners == null) {
				listeners = new Vector();
			}
			listeners.addElement(listener);
		}

		public void removeValueListener(ValueListener listener) {
			if (listeners == null) {
				return;
			}
			listeners.removeElement(listener);
		}

		/**
		 * The anchor is the offset reported as the step and as the caret's logical position for
		 * commands.
		 */
		public int getStep() {
			return anchor;
		}

		public void setStep(int step) {
			setValueAnimated(step, isPageShown());
		}

		/**
		 * Always scrolls the target line into view. The lock flag is passed on only while the page
		 * counts as shown.
		 */
		public void setValueAnimated(int value, boolean locked) {
			moveCursorTo(value, true, locked && isPageShown());
		}

		public int getCursor() {
			return cursor;
		}

		/**
		 * With a range, only the cursor moves and no event is fired. Without one, both ends move
		 * and listeners are told. A value equal to the current end changes nothing, and the caret
		 * goes to the line rectangle of the target offset.
		 */
		public void moveCursorTo(int value, boolean animated, boolean locked) {
			Rectangle rect = null;

			if (isRunning()) {
				if (value != cursor) {
					rect = layout.getLineRect(value);
					if (animated) {
						scrollToRect(rect);
					}

					Rectangle bounds = toViewRect(rect);

					caret.placeCaret(bounds, caret.isActive(), locked && isPageShown());
					cursor = value;
					savedX = rect.x;
				}
			} else if (value != anchor) {
				{
					rect = layout.getLineRect(value);
					if (animated) {
						scrollToRect(rect);
					}

					Rectangle bounds = toViewRect(rect);

					caret.placeCaret(bounds, caret.isActive(), locked);
					cursor = value;
					anchor = value;
					savedX = rect.x;

					fireSelectionChanged(createSelectionEvent(anchor));
				}
			}

		}

	}


	/**
	 * Static nested canvas that reaches the view through an explicit reference. It owns the table
	 * context menu, whose commands go to a CommandHandler of the view.
	 */
	protected static class TableCanvas extends Canvas implements FocusListener {

		TableContextMenu menu;

		final TableView tableView;


		public TableCanvas(TableView tableView) {
			this.tableView=tableView;
			setBackground(tableView.controller.getPageSet().getDefaultColor());
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			addFocusListener(this);
			// Tab goes to the key listeners, which move between table cells
			setFocusTraversalKeysEnabled(false);
			// CommandHandler's constructor registers toolbar listeners, so one is created and
			// registered each time a canvas is built.
			menu = new TableContextMenu(tableView.controller.getLanguage(), tableView.new CommandHandler());
			add(menu);
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			requestFocus();
		}

		/**
		 * Does nothing before the first resize. If the caret exists and the page counts as shown,
		 * the caret is hidden and given a fresh Graphics clipped to the text area before the
		 * buffer is copied. If the caret does not exist yet, it is created here and placed at
		 * offset 0.
		 */
		public void paint(Graphics g) {
			if(!tableView.painted)
		return;
			boolean processFocus = false;
			if (tableView.caret != null && tableView.isPageShown()) {
																processFocus = tableView.caret.isActive();
				if (processFocus) {
					tableView.caret.hide();
				}
				tableView.caret.setVisible(false);
				Graphics g2 = getGraphics();
				g2.setClip(tableView.margins.left, 0, tableView.viewport.width + 2, tableView.viewport.height);
				tableView.caret.setGraphics(g2);
			} else if (tableView.caret == null) {
				Graphics g2 = getGraphics();
				 g2.setClip(tableView.margins.left, 0, tableView.viewport.width + 2, tableView.viewport.height);
				tableView.caret = new BlinkingCaret(g2);
				// Creating the caret also puts the selection at offset 0 and fires a selection
				// event through reset.
				tableView.selection.setValueAnimated(0, false);

				tableView.selection.reset();
				tableView.caret.hide();
				tableView.caret.start();
				processFocus = false;
				tableView.caret.setVisible(false);
			}
			// Only a horizontal shift is applied. Vertical scrolling is already in the buffer,
			// because drawing into it uses viewport.y.
			g.translate( -tableView.viewport.x + tableView.margins.left, 0);
			g.drawImage(tableView.buffer, 0, 0, null);
			// Flushes pending drawing to the screen, so the copy shows before the caret resumes.
			Toolkit.getDefaultToolkit().sync();
			if (processFocus && tableView.caret != null && tableView.isPageShown()) {
				tableView.caret.startBlinking();
			}
		}



		public void processMouseEvent(MouseEvent e) {
			super.processMouseEvent(e);

			// Before the context menu opens, the position is moved forward past a RAW_TAG run. For
			// table positions, the merge directions are worked out. Any exception while checking a
			// direction disables that direction.
			if (e.isPopupTrigger()) {

				int idx = tableView.selection.getCursor();
				if (!tableView.layout.isEmpty()){
					idx = tableView.selection.nextValue(idx,true);
					tableView.selection.setStep(idx);
				}
				boolean isEmpty = tableView.document.isEmptyAt(idx);

				boolean canMergeAbove = true;
				boolean canMergeBelow = true;
				boolean canMergeLeft = true;
				boolean canMergeRight = true;

				// The merge tests run only where isEmptyAt flags the offset, which is treated as a
				// table cell. Everywhere else the menu gets no merge settings.
				if (isEmpty) {
					
					
					Table2 table = tableView.document.getPartAt(idx);

					Table2.Row[] rows =table.getRowsInRange(table.getStart(),table.getEnd());
					int rowIndex = table.getRowIndex(idx);
					int cellIdx = rows[rowIndex].indexOfCellAt(idx);
					Table2.Cell cell = rows[rowIndex].cellAtColumn(idx);

					// The first cell in a row cannot merge left. A neighbour whose getKind is 1 is
					// followed through getOrigin, and the merge is refused when that origin is in
					// another row. The rowspans must also match.
					if (cellIdx == 0) {
						canMergeLeft = false;
					} else {
						try {
							Table2.Cell checkWith = rows[rowIndex].getCell(cellIdx - 1);
							if(checkWith.getKind() == 1) {
								Point origin = checkWith.getOrigin();
								if (origin.y != rowIndex) {
									canMergeLeft = false;
								} else {
									checkWith = rows[origin.y].getCell(origin.x);
								}
							}
							if (checkWith.getRowspan() != cell.getRowspan()) {
								canMergeLeft = false;
							}
						} catch (Exception exc) {
							canMergeLeft = false;
						}
					}
					try {
						// A cell whose last covered column, cellIdx plus colspan minus 1, is the
						// table's last column cannot merge right. With 4 columns, cellIdx 2 and
						// colspan 2 gives 3, so right is disabled. The throw sends this case to
						// the catch.
						if ( cellIdx + cell.getColspan() - 1 == table.getColumnCount() - 1) throw new Exception();
						Table2.Cell checkWith = rows[rowIndex].getCell(cellIdx + cell.getColspan());
						if(checkWith.getKind() == 1 ||
							checkWith.getRowspan() != cell.getRowspan()) {
							canMergeRight = false;
						}
					} catch (Exception exc) {
						canMergeRight = false;
					}

					// The first row cannot merge up. The cell above at the same index is followed
					// through its origin when its getKind is 1, which must be at the same column
					// index, and the colspans must match.
					if(rowIndex == 0) {
						canMergeAbove = false;
					} else {
						try {
							Table2.Cell checkWith = rows[rowIndex - 1].getCell(cellIdx);
							if(checkWith.getKind() == 1) {
								Point origin = checkWith.getOrigin();
								if (origin.x != cellIdx) {
									canMergeAbove = false;
								} else {
									checkWith = rows[origin.y].getCell(origin.x);
								}
							}
							if (checkWith.getColspan() != cell.getColspan()) {
								canMergeAbove = false;
							}
						} catch (Exception exc) {
							canMergeAbove = false;
						}
					}

					try {
						// A cell reaching the last row cannot merge down. Otherwise the cell just
						// below its rowspan must not have getKind 1 and must have the same
						// colspan.
						if ( rowIndex + cell.getRowspan() - 1 == table.getRowCount() - 1) throw new Exception();
						Table2.Cell checkWith = rows[rowIndex + cell.getRowspan()].getCell(cellIdx);
						if(checkWith.getKind() == 1 ||
							checkWith.getColspan() != cell.getColspan()) {
							canMergeBelow = false;
						}
					} catch (Exception exc) {
						canMergeBelow = false;
					}

				}

				// The menu is shown only when updateFor accepts the element at the offset. A
				// selected range is first toggled off and collapsed to its cursor.
				if (menu.updateFor(tableView.document.getItemAt(idx),isEmpty)) {
					if (tableView.selection.isRunning()) {
						tableView.caret.hide();
						tableView.selection.setRange(tableView.selection.getValue(), tableView.selection.getMaxValue());
						tableView.canvas.paint(tableView.canvas.getGraphics());
						tableView.selection.setValue(tableView.selection.cursor);
						tableView.caret.startBlinking();
					}
					if (isEmpty) {
						menu.setMergeEnabled(canMergeAbove, canMergeBelow, canMergeLeft, canMergeRight);
					}

					// Blinking is stopped while the menu is shown and restarted after the show
					// call.
					tableView.caret.stopBlinking(true);
					menu.show(e.getComponent(), e.getX(), e.getY());
					tableView.caret.startBlinking();
				}

				// The popup event is consumed whether or not the menu was shown.
				e.consume();
			}
		}

		public void focusLost(FocusEvent fe) {
			if (tableView.caret != null && tableView.isPageShown()) {
				tableView.caret.hide();
			}
		}

		/**
		 * Skips Canvas's default background clear before painting, since paint covers the area
		 * with the buffer.
		 */
		public void update(Graphics g) {
			paint(g);
		}

		public void focusGained(FocusEvent fe) {
			if (tableView.caret != null && tableView.isPageShown()) {
				tableView.caret.startBlinking();
			}
		}

	}


	protected class LayoutListener implements ResizeListener {

		public void resized(ResizeEvent e) {
			updateScrollbars();
		}

	}


	/**
	 * Sets viewport width and height from the canvas. When they change, it rebuilds the layout
	 * width and the buffer and then repaints. Afterwards the scrollbars, the caret and the
	 * selection are brought up to date and the controller is marked initialized.
	 */
	protected static class CanvasResizeListener extends ComponentAdapter {
		 final TableView tableView;
		public void componentResized(ComponentEvent e) {
			tableView.painted = true;

			// Without Graphics the canvas cannot be drawn yet; painted is set anyway, so the next
			// paint call will proceed.
			if (tableView.canvas.getGraphics() == null) {
				return;
			}

			Rectangle oView = new Rectangle(tableView.viewport);

			tableView.layout.getSize2();
			// The width becomes the canvas width minus both margins, unless the viewport plus
			// margins already equals the canvas width plus the scrollbar width. With canvas 600
			// and margins 20 and 20, it becomes 560.
			if (tableView.viewport.width + tableView.margins.left + tableView.margins.right !=
					tableView.canvas.getSize().width +
					tableView.verticalScroll.getSize().width) {
				tableView.viewport.width = tableView.canvas.getSize().width - (tableView.margins.left +
						tableView.margins.right);
			}
			tableView.viewport.height = tableView.canvas.getSize().height;

			if (!tableView.viewport.equals(oView)) {
				// A buffer that existed before the resize leads to a re-layout of the whole
				// document as one ROOT element. The first resize paints the document with
				// layout.paint instead.
				boolean reopen = (tableView.buffer !=
						null);
				System.gc();
				// The layout receives only the new width, with 0 as height.
				tableView.layout.setSize(new Dimension(tableView.viewport.width,
						0));
				if (tableView.viewport.width + tableView.margins.left + tableView.margins.right !=
						tableView.canvas.getSize().width +
						tableView.verticalScroll.getSize().width) {
					tableView.buffer = tableView.canvas.createImage(
							tableView.canvas.getSize().width -
							(tableView.margins.left + tableView.margins.right),
							tableView.canvas.getSize().height);
				} else {
					tableView.buffer = tableView.canvas.createImage(
							tableView.viewport.width,
							tableView.canvas.getSize().height
							);
				}
				System.gc();
				try {
					if (!reopen) {
						tableView.layout.paint(tableView.buffer.getGraphics(),tableView.document);
					} else {
						tableView.layout.paintElement(
								new Element(tableView.document.getCharCount(),
														tableView.document.getCount(),
														tableView.document.getElements(tableView.document.getCharCount(),
								 tableView.document.getCount()),
								Element.ROOT),
								tableView.buffer.getGraphics(), tableView.document);
					}
				} catch (Exception ex) {
				}
			}

			tableView.updateScrollbars();

			try {
				tableView.showPageFocused(null, false);
			} catch (Exception ex) {}
			// The caret is moved to the anchor's line only when the viewport origin changed.
			if (tableView.caret != null && (tableView.viewport.x != oView.x || tableView.viewport.y != oView.y)) {
				try {
 				tableView.caret.moveCaretBlink(tableView.toViewRect(tableView.layout.
						getLineRect(tableView.selection.getStep())), true);
				} catch (Exception ex) {}
			}


			try {
				tableView.selection.reset();
			} catch (Exception ex) {}


			// The controller object is used as the lock for setting its initialized flag.
			synchronized (tableView.controller) {
				tableView.controller.setInitialized(true);
			}
		}
		public CanvasResizeListener(TableView tableView) {
			super();
			this.tableView=tableView;
		}

	}

	protected class ScrollListener implements AdjustmentListener {

		/**
		 * Events that carry the value already recorded in scrollY are ignored. Only the vertical
		 * bar moves the viewport, but the view is still refreshed for any other new value.
		 */
		public void adjustmentValueChanged(AdjustmentEvent e) {

			if(scrollY==verticalScroll.getValue())
				return;
			else
			{
				scrollY = verticalScroll.getValue();
			}
			Rectangle bounds = null;

			if (caret != null) {
				caret.getPosition();
				// The caret's line rectangle is taken before scrolling: the cursor end when a
				// range exists, otherwise the selection start. After the refresh it is converted
				// with the new viewport.
				bounds = layout.getLineRect((selection.isRunning()?selection.getCursor():selection.getValue()));
			}

			Adjustable a = e.getAdjustable();
			Rectangle oViewport = new Rectangle(viewport);
			if(a == verticalScroll)
			{
				viewport.setLocation(viewport.x, verticalScroll.getValue());
			}
			refresh(oViewport, null, false, true, true);
			if (caret != null) {
				caret.moveCaretBlink(toViewRect(bounds),true);
			}
		}

	}

	protected class ShowAllCharListener implements FiredListener {

		public void eventFired(CommandEvent ce) {

			// The argument "ON" in any letter case shows invisible characters; any other value
			// hides them.
			layout.setShowInvisibles(((String) ce.getArgument()).equalsIgnoreCase("ON"));
			// The element covers the whole document, from the lowest offset to getCount, so every
			// line is laid out again.
			Element element = new Element(document.getCharCount(), document.getCount(),
					document.getElements(
					document.getCharCount(), document.getCount()),
					Element.BLOCK);
			renderPage(element, true, false, false);
			getCaret().stopBlinking(true);
			renderPage(element, false, true, true);
			selection.reset();

		}

	}

	/**
	 * Handles the context menu, whose ActionEvents carry the label text, and the toolbar, whose
	 * CommandEvents carry command names. Each dispatch first records the target offset and element
	 * in cellIndex and cell, and the edit methods use those. Most edits end with the two-stage
	 * renderPage and a caret move.
	 */
	protected class CommandHandler implements ActionListener, FiredListener {


		/**
		 * Copies the cell's attributes into a table for the dialog, together with the custom
		 * colour list. On confirm, the cell's attributes are cleared and every returned key is
		 * copied back except the listed host keys and the colour list.
		 */
		private void editCellProperties(){
			int tableIndex;
			Table2 table;
			Element element;

			tableIndex = cellIndex;
			table = document.getPart(tableIndex);
			
			Hashtable props = new Hashtable();
			
			HashPropertyMap cellProps = table.cellAt(tableIndex);
			Enumeration iter = cellProps.keys();
			while (iter.hasMoreElements()) {
				String item = (String) iter.nextElement();
				props.put(item, cellProps.get(item));
			}
			
			props.put("customcolor", controller.getPages());
			CustomDialogWrapper dialog =controller.getToolbar().createCellPropertiesDialog(props);
			if (dialog != null && dialog.doDialog()) {
				HashPropertyMap.clear(cellProps);
				iter = dialog.getAttributes();
				while (iter.hasMoreElements()) {
					String item = (String) iter.nextElement();
					if (!item.equalsIgnoreCase("frame") &&
							!item.equalsIgnoreCase("applet") &&
							!item.equalsIgnoreCase("langbase") &&
							!item.equalsIgnoreCase("windowsetting") &&
							!item.equalsIgnoreCase("application") &&
							!item.equalsIgnoreCase("customcolor") 
						)
					{
						String newValue = (String)dialog.getAttribute(item);
			
						cellProps.put(item,newValue);
					}
				}
				
				// The whole table is rendered again, since changing one cell's attributes can
				// change the layout of the others.
				element = new Element(table.getStart(),table.getEnd(),
											table.getContents(), 
											Element.ROOT);
									
				renderPage(element, true,false, false);
				getCaret().stopBlinking(true);
				selection.setValueAnimated(tableIndex,  true);
				renderPage(element, false, true, true);
				selection.reset();
			}
			// The colour list is read back from the dialog whether or not it was confirmed.
			controller.setPages((Vector)dialog.getAttribute("customcolor"));
			
		}
	
	
		private void editRowProperties() {
			int tableIndex;
			Table2 table;
			Table2.Row tableRow;
			int rowIndex;
			Element element;

			tableIndex = cellIndex;
			table = document.getPart(tableIndex);
			rowIndex = table.getRowIndex(tableIndex);
			tableRow = table.getRow(rowIndex);
			// The dialog returns a Vector per key: the value at index 0 and a Boolean at index 1.
			// Only entries whose flag is Boolean.TRUE are written to the row.
			Hashtable props = tableRow.getColumnAttributes();
			props.put("dialogmode", new Integer(1));
			props.put("customcolor", controller.getPages());
			
			CustomDialogWrapper dialog = controller.getToolbar().createRowPropertiesDialog(props);
			if (dialog != null && dialog.doDialog()) {
				Enumeration iter = dialog.getAttributes();
				while (iter.hasMoreElements()) {
					String key = (String) iter.nextElement();
					if (!key.equalsIgnoreCase("frame") &&
							!key.equalsIgnoreCase("applet") &&
							!key.equalsIgnoreCase("langbase") &&
							!key.equalsIgnoreCase("windowsetting") &&
							!key.equalsIgnoreCase("application") &&
							!key.equalsIgnoreCase("dialogmode") &&
							!key.equalsIgnoreCase("customcolor") ) {
								Vector entry = (Vector)dialog.getAttribute(key);
								if((Boolean)entry.elementAt(1) == Boolean.TRUE) {
									table.setRowAttribute(rowIndex,key,(String)entry.elementAt(0));
								}
							
					}
				}
				element = new Element(table.getStart(),table.getEnd(),
											table.getContents(), 
											Element.ROOT);
				
									
				renderPage(element, true,false, false);
				getCaret().stopBlinking(true);
				selection.setValueAnimated(tableIndex,  true);
				renderPage(element, false, true, true);
				selection.reset();
			}
			controller.setPages((Vector)dialog.getAttribute("customcolor"));
			
		}
		/**
		 * Replaces the image at cellIndex with one built from the dialog values. The source shown
		 * is the resolved URL when the image is visible and no image root is set, otherwise the
		 * stored source. A width or height of 0 or less is shown as the loaded image's size.
		 */
		private void editImageProperties(){
			Element sel,change;

			int width = 0;
			int height = 0;
			String base = controller.getImageRoot();

			Hashtable props = new Hashtable();
			ImageElement current = (ImageElement)this.cell;
			if(current.isVisible() && base == null) {
				props.put("src",current.getUrl().toString());
			}
			else {
				props.put("src",current.getSrc());
			}
			props.put("edit","true");

			Image img = current.getImage();
			width = current.getWidth();
			height = current.getHeight();
			width = width > 0 ? width : img.getWidth(null);
			height = height > 0 ? height : img.getHeight(null);
			props.put("width",String.valueOf(width));
			props.put("height",String.valueOf(height));
			Enumeration iter = current.keys();
			while (iter.hasMoreElements()) {
				String item = (String) iter.nextElement();
				if (!item.equalsIgnoreCase("src") &&
						!item.equalsIgnoreCase("width") &&
						!item.equalsIgnoreCase("height")) {
					props.put(item, current.get(item));
				}
			}

			CustomDialogWrapper dialog = controller.getToolbar().createImagePropertiesDialog(props);
			if (dialog != null && dialog.doDialog()) {

				try {

					String prop = (String)dialog.getAttribute("width");
					int newWidth = (prop != null && prop.length() != 0) ?
												Integer.parseInt(prop) : -1;
					prop = (String)dialog.getAttribute("height");
					int newHeight = (prop != null && prop.length() != 0) ?
											Integer.parseInt(prop) : -1;
					// An unchanged size keeps the element's own attribute instead of fixing the
					// displayed size. With a width attribute of 0 shown as 120, leaving 120 keeps
					// 0.
					newWidth = newWidth == width? current.getWidth() : newWidth;
					newHeight = newHeight == height? current.getHeight() : newHeight;
					prop = (String)dialog.getAttribute("border");
					int border = (prop != null && prop.length() != 0) ?
											Integer.parseInt(prop) : 0;
					// Every number is parsed before removeRange, so a NumberFormatException leaves
					// the old image in place.
					sel = document.removeRange(this.cellIndex,1);
					renderPage(sel, true, false, false);

					change = document.appendImage(this.cellIndex,
								(String)dialog.getAttribute("src"),
								newWidth, newHeight,
								(String)dialog.getAttribute("alt"),
								border);

					// Extra dialog keys are stored only when an IMAGE element was created. Size,
					// source and the host keys are left out, since the first three were passed to
					// appendImage.
					if (document.getStyleType(this.cellIndex) == ElementType.IMAGE) {
						ImageElement imageElement = (ImageElement)document.getItemAt(this.cellIndex);
						iter = dialog.getAttributes();
						while (iter.hasMoreElements()) {
							String key = (String) iter.nextElement();
							if (!key.equalsIgnoreCase("frame") &&
									!key.equalsIgnoreCase("applet") &&
									!key.equalsIgnoreCase("langbase") &&
									!key.equalsIgnoreCase("windowsetting") &&
									!key.equalsIgnoreCase("application")  &&
									!key.equalsIgnoreCase("edit") &&
									!key.equalsIgnoreCase("src") &&
									!key.equalsIgnoreCase("width") &&
									!key.equalsIgnoreCase("height")
								) {
								imageElement.put(key, (String)dialog.getAttribute(key));
							}
						}
					}

					renderPage(change, true, false, false);
					getCaret().stopBlinking(true);

					renderPage(change, false, true, true);
					selection.reset();

				} catch (NumberFormatException exc) {
				}
			}
		}
		/**
		 * Works like editImageProperties for an ImageElement2, which also carries link data. The
		 * link's name, href, target, attributes and chain neighbours are saved before the image is
		 * replaced.
		 */
		private void editPicture(){
			Element sel,change;

			int width = 0;
			int height = 0;
			String base = controller.getImageRoot();

			Hashtable props = new Hashtable();
			ImageElement2 current = (ImageElement2)this.cell;
			if(current.isVisible() && base == null) {
				props.put("src",current.getUrl().toString());
			}
			else {
				props.put("src",current.getSource());
			}
			props.put("edit","true");

			Image img = current.getImage();
			width = current.getWidth();
			height = current.getHeight();
			width = width > 0 ? width : img.getWidth(null);
			height = height > 0 ? height : img.getHeight(null);
			props.put("width",String.valueOf(width));
			props.put("height",String.valueOf(height));
			Enumeration iter = current.keys();
			while (iter.hasMoreElements()) {
				String item = (String) iter.nextElement();
				if (!item.equalsIgnoreCase("src") &&
						!item.equalsIgnoreCase("width") &&
						!item.equalsIgnoreCase("height")) {
					props.put(item, current.get(item));
				}
			}

			CustomDialogWrapper dialog = controller.getToolbar().createImagePropertiesDialog(props);
			if (dialog != null && dialog.doDialog()) {

				try {

					String prop = (String)dialog.getAttribute("width");
					int newWidth = (prop != null && prop.length() != 0) ?
												Integer.parseInt(prop) : -1;
					prop = (String)dialog.getAttribute("height");
					int newHeight = (prop != null && prop.length() != 0) ?
											Integer.parseInt(prop) : -1;
					newWidth = newWidth == width? current.getWidth() : newWidth;
					newHeight = newHeight == height? current.getHeight() : newHeight;
					prop = (String)dialog.getAttribute("border");
					int border = (prop != null && prop.length() != 0) ?
											Integer.parseInt(prop) : 0;
					// remember the anchor chain so it can be restored around the new image
					Anchor previous = current.getPrevious();
					Anchor next = current.getNext();
					String name = current.getName();
					String href = current.getHref();
					String target = current.getTarget();
					PropertyMap anchorAttributes = current.getAttributes();
					sel = document.removeRange(cellIndex,1);
					renderPage(sel, true, false, false);

					change = document.appendImage(cellIndex,
								(String)dialog.getAttribute("src"),
								newWidth, newHeight,
								(String)dialog.getAttribute("alt"),
								border);

					if (document.getStyleType(cellIndex) == ElementType.IMAGE) {
						ImageElement imageElement = (ImageElement)document.getItemAt(cellIndex);
						iter = dialog.getAttributes();
						while (iter.hasMoreElements()) {
							String key = (String) iter.nextElement();
							if (!key.equalsIgnoreCase("frame") &&
									!key.equalsIgnoreCase("applet") &&
									!key.equalsIgnoreCase("langbase") &&
									!key.equalsIgnoreCase("windowsetting") &&
									!key.equalsIgnoreCase("application")  &&
									!key.equalsIgnoreCase("edit") &&
									!key.equalsIgnoreCase("src") &&
									!key.equalsIgnoreCase("width") &&
									!key.equalsIgnoreCase("height")
								) {
								imageElement.put(key, (String)dialog.getAttribute(key));
							}
						}
					}

					// The link is only rebuilt when the old image had a non-empty href or name.
					// The new element is then spliced into the same previous and next chain, in
					// both directions.
					if (href != null && href.length() != 0 || name != null && name.length() != 0) {
						document.appendLink(cellIndex, 1, href, target);
						Anchor restored = (ImageElement2)document.getItemAt(cellIndex);
						restored.setAttributes(anchorAttributes);
						restored.setPrevious(previous);
						if (previous != null) {
							previous.setNext(restored);
						}
						restored.setNext(next);
						if (next != null) {
							next.setPrevious(restored);
						}
					}

					renderPage(change, true, false, false);
					getCaret().stopBlinking(true);

					renderPage(change, false, true, true);
					selection.reset();

				} catch (NumberFormatException exc) {
				}
			}
		}


		/**
		 * The cell position is given as (column, row). After the merge, the caret goes to the
		 * offset returned by getStartColumn for the merged cell. Any failure is printed and the
		 * document is left as it is.
		 */
		void mergeCells(Element direction) {
			Table2 table;
			Element element;

			try {
				table = document.getPart(cellIndex);
				table.getStart();
				Point cellPos = new Point(table.getColumnIndex(cellIndex),
				  table.getRowIndex(cellIndex));
				element = table.insertCellsAt(cellPos, direction);
				renderPage(element, true,false, false);
				getCaret().stopBlinking(true);
				selection.setValueAnimated(table.cellAt(element.getStart()).getStartColumn(), true);
				renderPage(element, false, true, true);
				selection.reset();
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
		private void deleteRow() {
			int tableIndex;
			Element element;

			try {
				// The caret target is the containing row's startColumn, read before deletion,
				// since the row is gone afterwards.
				tableIndex = document.getPart(cellIndex)
					.rowContaining(cellIndex)
					.startColumn();
				element = document.deleteRow(cellIndex);
				renderPage(element, true, false, false);
				getCaret().stopBlinking(true);
				selection.setValueAnimated(tableIndex , true);
				renderPage(element, false, true, true);
				selection.reset();
				updateInsertTableCommands(document.
				isEmptyAt(cellIndex));
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}

		private void deleteColumn() {
			int tableIndex;
			Element element;

			try {

				// The table's start offset is read before the column is deleted and is used as the
				// caret target afterwards.
				tableIndex = document.getPart(cellIndex).
				getStart();
				element = document.deleteColumn(cellIndex);
				renderPage(element, true,false, false);
				document.getPart(tableIndex);
				getCaret().stopBlinking(true);
				selection.setValueAnimated(tableIndex, true);
				renderPage(element, false, true, true);
				selection.reset();
				updateInsertTableCommands(document.
				isEmptyAt(cellIndex));

			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}

		/**
		 * Toggles off the highlight and collapses to the selection's smaller end. Toolbar row and
		 * column inserts call it first, so no highlight is left over from the old layout.
		 */
		private void collapseSelection() {
			if(selection.isRunning()) {
				selection.setRange(selection.getValue(),selection.getMaxValue());
				selection.setValue(selection.getValue());
			}
		}

		private void insertRow() {
			Element element;
			int curcell;
			// The labelled block lets a cancelled or missing dialog skip the insert. insertRow is
			// false only when the dialog's insertrowcol value is 2.
			principalchange:
					{
						Hashtable attrs = new Hashtable();
						attrs.put("dialogmode", new Integer(1));
						CustomDialogWrapper dialog = controller.getToolbar().createInsertRowColumnDialog(attrs);
						if (dialog == null || !dialog.doDialog()) {
							break principalchange;
						}
						boolean insertRow = ((Integer) dialog.getAttribute(
								"insertrowcol")).intValue() !=
								2;

						try {
							// The caret target is read from the row before the insert changes the
							// table.
							curcell = document.getPart(cellIndex)
									.rowContaining(cellIndex)
									.startColumn();
							element = document.insertRow(cellIndex, insertRow);
							renderPage(element, true, false, false);
							getCaret().stopBlinking(true);
							selection.setValueAnimated(curcell, true);
							renderPage(element, false, true, true);
							selection.reset();
						}
						catch (Exception exc) {
							exc.printStackTrace();
						}
					}
		}

		private void insertColumn() {
			Element element;
			Table2 table;
			principalchange: {
				Hashtable attrs = new Hashtable();
				attrs.put("dialogmode", new Integer(2));
				CustomDialogWrapper dialog = controller.getToolbar().createInsertRowColumnDialog(attrs);
				if (dialog == null || !dialog.doDialog()) {
					break principalchange;
				}
				boolean insertRow = ((Integer) dialog.getAttribute("insertrowcol")).
				intValue() != 2;

				try {
					// The inserted element is rendered first, then the whole table is rendered
					// again and the caret goes to the table start.
					element = document.insertColumn(cellIndex, insertRow);
					renderPage(element, true,false, false);
					table = document.getPart(cellIndex);
					element = new Element(table.getStart(),table.getEnd(),
												table.getContents(), Element.ROOT);
								
					renderPage(element, true,false, false);
					getCaret().stopBlinking(true);
					selection.setValueAnimated(table.getStart(), true);
					renderPage(element, false, true, true);
					selection.reset();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}

		private void editColumnProperties() {
			int tableIndex;
			Table2 table;
			int columnIndex;
			Element element;
			tableIndex = cellIndex;
			table = document.getPart(tableIndex);
			columnIndex = table.getColumnIndex(tableIndex);
			// Same flow as editRowProperties, with column attributes read by getCellAttributes and
			// written by setColumnAttribute. Again, only entries flagged Boolean.TRUE are applied.
			Hashtable props = table.getCellAttributes(columnIndex);
			props.put("dialogmode", new Integer(2));
			props.put("customcolor", controller.getPages());
			
			CustomDialogWrapper dialog = controller.getToolbar().createColumnPropertiesDialog(props);
			if (dialog != null && dialog.doDialog()) {
				Enumeration iter = dialog.getAttributes();
				while (iter.hasMoreElements()) {
					String key = (String) iter.nextElement();
					if (!key.equalsIgnoreCase("frame") &&
							!key.equalsIgnoreCase("applet") &&
							!key.equalsIgnoreCase("langbase") &&
							!key.equalsIgnoreCase("windowsetting") &&
							!key.equalsIgnoreCase("application") &&
							!key.equalsIgnoreCase("dialogmode") &&
							!key.equalsIgnoreCase("customcolor") ) {
								Vector entry = (Vector)dialog.getAttribute(key);
								if((Boolean)entry.elementAt(1) == Boolean.TRUE) {
									table.setColumnAttribute(columnIndex,key,(String)entry.elementAt(0));
								}
							
					}
				}
				element = new Element(table.getStart(),table.getEnd(), 
													table.getContents(), Element.ROOT);
				renderPage(element, true, false, false);
				getCaret().stopBlinking(true);
				selection.setValueAnimated(tableIndex,  true);
				renderPage(element, false, true, true);
				selection.reset();
			}
			controller.setPages((Vector)dialog.getAttribute("customcolor"));	
		}

		private void editTableProperties()
					{
			int tableIndex;
			Table2 table;
			Element element;
			tableIndex = cellIndex;
			table = document.getPart(tableIndex);
			
			Hashtable props = new Hashtable();
			
			Enumeration iter = table.keys();
			while (iter.hasMoreElements()) {
				String item = (String) iter.nextElement();
				props.put(item, table.get(item));
			}
			// valign is sent as a pair: the first cell's valign and the value the table inherits.
			// On confirm it is applied to the cells with setCellAttribute, only when its flag is
			// Boolean.TRUE, and is never stored as a table attribute.
			Vector vaInfo = new Vector();
			vaInfo.addElement(table.getFirstRow().firstCell().get("valign"));
			vaInfo.addElement(table.getInheritedAttribute("valign"));
			props.put("valign", vaInfo) ;
			
			CustomDialogWrapper dialog = controller.getToolbar().createTablePropertiesDialog(props);
			if (dialog != null && dialog.doDialog()) {
				// The table's own attributes are replaced entirely by the dialog's keys, minus the
				// host keys and valign.
				HashPropertyMap.clear(table);
				iter = dialog.getAttributes();
				while (iter.hasMoreElements()) {
					String item = (String) iter.nextElement();
					if (!item.equalsIgnoreCase("frame") &&
							!item.equalsIgnoreCase("applet") &&
							!item.equalsIgnoreCase("langbase") &&
							!item.equalsIgnoreCase("windowsetting") &&
							!item.equalsIgnoreCase("application") &&
							!item.equalsIgnoreCase("valign")) {
										table.put(item,
										(String)dialog.getAttribute(item));
					}
				}
				if(dialog.getAttribute("valign") != null) {
					Vector entry = (Vector)dialog.getAttribute("valign");
					if(entry.elementAt(1) == Boolean.TRUE) {
						table.setCellAttribute("valign",(String)entry.elementAt(0));
					}
				}
				element = new Element(table.getStart(),table.getEnd(), 
													table.getContents(), Element.ROOT);
				renderPage(element, true, false, false);
				getCaret().stopBlinking(true);
				selection.setValueAnimated(tableIndex,  true);
				renderPage(element, false, true, true);
				selection.reset();
			}

		}
		/**
		 * Only the stored tag text is replaced. No render follows here.
		 */
		private void editCodeBlock(){
			UnsupportedImageElement unsupported = (UnsupportedImageElement)this.cell;

			Hashtable props = new Hashtable();
			props.put("code", unsupported.getTagText());

			CustomDialogWrapper dialog = controller.getToolbar().createCodeBlockDialog(props);
			if (dialog != null && dialog.doDialog()) {
				unsupported.setTagText((String)dialog.getAttribute("code"));
			}
		}
		private void editBookmark(){
			Element change;

			Hashtable props = new Hashtable();
			Anchor  current=(Anchor)this.cell;
			String url = current.getName();
			String href = current.getHref();
			PropertyMap attributes = current.getAttributes();
			Enumeration iter = attributes.keys();
			while (iter.hasMoreElements()) {
				String item = (String) iter.nextElement();
				props.put(item, attributes.get(item));
			}
			props.put("edit", "true");
			CustomDialogWrapper dialog = controller.getToolbar().createEditBookmarkDialog(props);
			if (dialog != null && dialog.doDialog()) {
				String prop = (String)dialog.getAttribute("name");
				// The attributes are rewritten when the name is unchanged, the new name is
				// non-empty, or the anchor has an href. Otherwise the anchor's whole chain is
				// passed to adjustRange.
				if((url != null && url.equals(prop)) || (prop != null &&
						prop.length() != 0) || (href != null && href.length() != 0)) {
					HashPropertyMap.clear(attributes);
					iter = dialog.getAttributes();
					while (iter.hasMoreElements()) {
						String key = (String) iter.nextElement();
						if (!key.equalsIgnoreCase("frame") &&
								!key.equalsIgnoreCase("applet") &&
								!key.equalsIgnoreCase("langbase") &&
								!key.equalsIgnoreCase("windowsetting") &&
								!key.equalsIgnoreCase("application") &&
								!key.equalsIgnoreCase("edit")) {
							current.setAttribute(key, (String)dialog.getAttribute(key));
						}
					}
				} else {
					int idx = cellIndex;
					int b  = cellIndex;
					Anchor mark = current;
					// The chain is walked both ways from cellIndex to find its extent. With two
					// previous links and one next at 40, the range starts at 38 and is 4 long.
					while((mark = mark.getPrevious()) != null) {
						idx--;
					}
					Anchor node = (Anchor)this.cell;
					while((node = node.getNext()) != null) {
						b++;
					}

					change = document.adjustRange(idx,b - idx + 1);
					renderPage(change, true, false, false);
					getCaret().stopBlinking(true);

					renderPage(change, false, true, true);
					selection.reset();
				}
			}
		}

		private void editHyperlink() {
			Element change;

			Hashtable props = new Hashtable();
			Anchor  current=(Anchor)this.cell;
			String url = current.getHref();
			PropertyMap attributes = current.getAttributes();
			Enumeration iter = attributes.keys();
			while (iter.hasMoreElements()) {
				String item = (String) iter.nextElement();
				props.put(item, attributes.get(item));
			}
			props.put("edit", "true");
			CustomDialogWrapper dialog = controller.getToolbar().createEditHyperlinkDialog(props);
			if (dialog != null && dialog.doDialog()) {
				String prop = (String)dialog.getAttribute("href");
				// A non-empty href replaces the link's attributes. If the element had no href
				// before, only a screen refresh follows.
				if((prop != null && prop.length() != 0)) {
					HashPropertyMap.clear(attributes);
					iter = dialog.getAttributes();
					while (iter.hasMoreElements()) {
						String key = (String) iter.nextElement();
						if (!key.equalsIgnoreCase("frame") &&
								!key.equalsIgnoreCase("applet") &&
								!key.equalsIgnoreCase("langbase") &&
								!key.equalsIgnoreCase("windowsetting") &&
								!key.equalsIgnoreCase("application") &&
								!key.equalsIgnoreCase("edit")) {
							current.setAttribute(key, (String)dialog.getAttribute(key));
						}
					}
					if(url == null)
					{
						renderPage(null, false, true, true);
					}

				} else {

					// An empty href on an element that had none leaves everything unchanged. An
					// empty href on a real link passes the whole chain to adjustRange, as
					// editBookmark does.
					if(url == null ) {
						return;
					}

					int idx = cellIndex;
					int b  = cellIndex;
					Anchor mark = (Anchor)document.getItemAt(cellIndex);
					while((mark = mark.getPrevious()) != null) {
						idx--;
					}
					Anchor node = (Anchor)document.getItemAt(cellIndex);
					while((node = node.getNext()) != null) {
						b++;
					}

					change = document.adjustRange(idx,b - idx + 1);
					renderPage(change, true, false, false);
					getCaret().stopBlinking(true);

					renderPage(change, false, true, true);
					selection.reset();



				}
			}
		}
		/**
		 * splitType "col" splits into columns and any other value into rows. A count of 1 or less
		 * does nothing.
		 */
		private void splitCells(){
			CustomDialogWrapper dialog = controller.getToolbar().createSplitCellsDialog();
			int dir = 1;
			if (dialog != null && dialog.doDialog()) {
				String prop= (String)dialog.getAttribute("splitType");
				if (prop.equalsIgnoreCase("col")) dir=0;
				prop = (String)dialog.getAttribute("splitNr");
				int len = Integer.parseInt(prop);
				if (len<=1) return;
				Table2 table = document.getPart(cellIndex);
				int rowIndex = table.getRowIndex(cellIndex);
				int cellCounter =  table.getRow(rowIndex).indexOfCellAt(cellIndex);
				Element element = null;
				if (dir!=0) element = table.splitCell(new Point(cellCounter,rowIndex),len);
				else {
					// For a column split, the table's width attribute is resolved with
					// parseDimension against the layout width, and the result is capped at the
					// layout width.
					int x = LayoutUtil.parseDimension(table.getWidthAttribute(),layout.getSize2().width);
					if (x>layout.getSize2().width) x=layout.getSize2().width;
					element = table.splitCellByWidth(new Point(cellCounter,rowIndex),len,x);
				}
				renderPage(element, true, false, false);
				getCaret().stopBlinking(true);
				selection.setValueAnimated(cellIndex, true);
				renderPage(element, false, true, true);
				selection.reset();
			}
		}


		/**
		 * Registers for five toolbar commands. The context menu labels come from the language
		 * bundle, and actionPerformed matches events against that text.
		 */
		public CommandHandler() {
			JwLangBase lang;
			Display display = controller.getDisplay();

			display.addCommandListener("CmdInsertRow", this);
			display.addCommandListener("CmdInsertColumn", this);
			display.addCommandListener("CmdHref", this);
			display.addCommandListener("CmdInsertPicture", this);
			display.addCommandListener("CmdBookmark", this);

			lang = controller.getLanguage();
			insertRowLabel = lang.getString("IR");
			insertColumnLabel = lang.getString("IC");
			deleteRowLabel = lang.getString("DELETE_ROW");
			deleteColumnLabel = lang.getString("DELETE_COLUMN");
			deleteTableLabel = lang.getString("DELETE_TABLE");
			cellPropertiesLabel= lang.getString("CPR");
			rowPropertiesLabel = lang.getString("ROW_PROPERTIES");
			columnPropertiesLabel = lang.getString("COLUMN_PROPERTIES");
			tablePropertiesLabel = lang.getString("TABLE_PROPERTIES");
			hyperlinkLabel = lang.getString("HYP");
			imageLabel = lang.getString("IMP");
			codeBlockLabel = lang.getString("UKP");
			bookmarkLabel = lang.getString("BMP");
			mergeAboveLabel = lang.getString("MRG_ABV");
			mergeLeftLabel = lang.getString("MRG_LFT");
			mergeRightLabel = lang.getString("MRG_RGHT");
			mergeBelowLabel = lang.getString("MRG_BLW");
			splitLabel = lang.getString("SPLT");
		}

		/**
		 * isVerbose on the controller serves as a busy flag, so a second command arriving while
		 * one runs, for instance during its dialog, returns at once. Key listening stays off for
		 * the command's duration. Exceptions are caught inside, so both are always restored.
		 */
		public void actionPerformed(ActionEvent ae) {
			if (controller.isVerbose()) {
				return;
			}
			controller.setVerbose(true);
			commandGuard.setKeyListening(false);
						try {
							String action = ae.getActionCommand();
							// Menu commands act on the anchor offset. Toolbar commands use the
							// selection's smaller end instead.
							cellIndex = selection.getStep();
							cell = document.getItemAt(cellIndex);

							if (action.equals(insertRowLabel)) {
								insertRow();
								 }
							else if (action.equals(insertColumnLabel)) {
								insertColumn();
								}
							else if (action.equals(deleteRowLabel)) {
								deleteRow();
							}
							else if (action.equals(deleteColumnLabel)) {
								deleteColumn();
							}
							else if (action.equals(deleteTableLabel)) {
								deleteTable();
							}
							else if (action.equals(cellPropertiesLabel)) {
								editCellProperties();
						 }
							else if (action.equals(rowPropertiesLabel)) {
								editRowProperties();
							}
							else if (action.equals(columnPropertiesLabel)) {
								editColumnProperties();
							}
							else if (action.equals(tablePropertiesLabel)) {
								editTableProperties();
							}
							else if (action.equals(hyperlinkLabel)) {
								editHyperlink();
							}
							else if (action.equals(imageLabel)) {
								// The image label opens the ImageElement editor for IMAGE elements
								// and the ImageElement2 editor for any other type.
								if(this.cell.getType() == ElementType.IMAGE) {
									editImageProperties();
								}
								else {
									editPicture();
								}
							}
							else if (action.equals(codeBlockLabel)) {
								editCodeBlock();
							}
							 else if (action.equals(bookmarkLabel)) {
															editBookmark();
							 }
							else if (action.equals(mergeAboveLabel)) {
								mergeCells(Table.MERGED_UP);
							}
							else if (action.equals(mergeLeftLabel)) {
								mergeCells(Table.MERGED_LEFT);
							}
							else if (action.equals(mergeRightLabel)) {
								mergeCells(Table.MERGED_RIGHT);
							}
							else if (action.equals(mergeBelowLabel)) {
								mergeCells(Table.MERGED_DOWN);
							}
							else if (action.equals(splitLabel)) {
								splitCells();
							}
						}
						catch (Exception exc) {
							exc.printStackTrace();
						}
			commandGuard.setKeyListening(true);
			controller.setVerbose(false);
		}

		public void eventFired(CommandEvent ce) {
			if (controller.isVerbose()) {
				return;
			}
			controller.setVerbose(true);
			commandGuard.setKeyListening(false);
				try {
					((ImageButton)ce.
							getSource()).
							mouseExited(null);
					String action = ce.getCommand();
					cellIndex = selection.getValue();
					cell = document.getItemAt(cellIndex);
					ElementType type = cell.getType();
					if (action.equals("CmdInsertRow")) {
						collapseSelection();
						insertRow();
					}
					else if (action.equals("CmdInsertColumn")) {
						collapseSelection();
						insertColumn();
					}
					else
					 {
					 // The link and bookmark dialogs open here only for positions that already
					 // have text or are ANCHOR or LINKED_IMAGE. The event is then consumed, so no other
					 // listener also handles it.
					 if(action.equals("CmdHref")) {
								// The text at the offset, from the controller's page set, or an
								// ANCHOR or LINKED_IMAGE type, decides whether the hyperlink
								// dialog opens.
								String url = controller.getPageSet().getTextAt(cellIndex);
								if ((url != null && !url.equals("")) || type == ElementType.ANCHOR || type == ElementType.LINKED_IMAGE) {
										editHyperlink();
										ce.consume();
								}
						}
					else if(action.equals("CmdInsertPicture") && (type == ElementType.IMAGE || type == ElementType.LINKED_IMAGE)){
						if (type == ElementType.IMAGE) editImageProperties();
						else editPicture();
					}
					 else if (action.equals("CmdBookmark")) {
								String namechek = document.getTitleAt(cellIndex);
								if ((namechek != null && !namechek.equals("")) || type == ElementType.ANCHOR || type == ElementType.LINKED_IMAGE) {
										editBookmark();
										ce.consume();
								}
							}
					}

				}
				catch (Exception exc) {
					exc.printStackTrace();
				}
			commandGuard.setKeyListening(true);
			controller.setVerbose(false);
		}

		private void deleteTable() {
			int tableIndex;
			Element element;

			try {
				
				
				// The table's start is read before deletion. The caret then goes there and the
				// insert commands follow that offset.
				tableIndex = document.getPart(cellIndex).getStart();
				element = document.deleteTable(cellIndex);
				renderPage(element, true, false, false);
				getCaret().stopBlinking(true);
				selection.setValueAnimated(tableIndex,  true);
				renderPage(element, false, true, true);
				selection.reset();
				updateInsertTableCommands(document.isEmptyAt(tableIndex));
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
		String bookmarkLabel;
		String insertRowLabel;
		String insertColumnLabel;
		String deleteRowLabel;
		String deleteColumnLabel;
		String deleteTableLabel;
		String rowPropertiesLabel;
		String cellPropertiesLabel;
		String columnPropertiesLabel;
		String tablePropertiesLabel;
		String hyperlinkLabel;
		String imageLabel;
		String codeBlockLabel;
		String spareLabel;
		String mergeAboveLabel;
		String mergeLeftLabel;
		String mergeRightLabel;
		String mergeBelowLabel;
		String splitLabel;

		/**
		 * Set at the start of each dispatch. The edit methods read these rather than the live
		 * selection.
		 */
		TypedElement cell;
		int cellIndex;
	}
}
