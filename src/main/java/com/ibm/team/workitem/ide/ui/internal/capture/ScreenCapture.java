/*
 * Builds and drives a floating control panel for screen captures that sits beside a separate
 * capture window. The panel starts a capture, either at once or after a countdown, lets the user
 * annotate the captured image with pen, shapes, arrows and text in a chosen color, and then copies
 * it to the clipboard, saves it to a chosen file or writes it to a temp file. Each capture or
 * reset tears down both windows with close and rebuilds them through open and create, passing the
 * captured ImageData (or null on reset) and the panel's last location. The panel follows the
 * capture window's moves and resizes until the user drags it elsewhere. The image format and the
 * capture window's settings are written as an XML memento to plugin preferences on every dispose
 * and read back on each create.
 */
package com.ibm.team.workitem.ide.ui.internal.capture;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.progress.UIJob;

/**
 * Owns the panel shell, its widgets and the capture window it controls; fShell and fCaptureWindow
 * are replaced on every reopen, so listeners must read the fields rather than capture the old
 * objects.
 */
@SuppressWarnings("restriction")
public class ScreenCapture {

	/**
	 * Root element name of the memento that saveSettings serializes into the preference string.
	 */
	private static final String MEMENTO_ROOT = "screencapture"; //$NON-NLS-1$
	/**
	 * Preference key under which the whole serialized memento is stored.
	 */
	private static final String PREF_ID = "com.ibm.team.workitem.ide.ui.internal.capture.ScreenCapture"; //$NON-NLS-1$

	/**
	 * Memento key holding the chosen image format, one of the JPG, BMP or PNG constants.
	 */
	private static final String PREF_FORMAT = "FORMAT"; //$NON-NLS-1$
	/**
	 * Pixel gap kept between the panel and the capture window when the panel is placed beside it.
	 */
	private static final int GAP_TO_CAPTURE_WINDOW = 15;

	private ScreenCaptureWindow fCaptureWindow;
	private Shell fShell;
	private LocalResourceManager fResources;
	private Clipboard fClipboard;
	private Button fSave;
	private Button fCopy;
	private Button fUndo;
	private Button fCapture;
	private ToolBarManager fToolBarManager;
	private ToolItem fDrawCircle;
	private ToolItem fDrawRectangle;
	private ToolItem fDrawPen;
	private ToolItem fDrawArrow;
	private ToolItem fDrawText;
	private ToolItem fColorButton;
	/**
	 * Client area of the monitor showing the panel, read in create and used by moveShell to decide
	 * which side of the capture window the panel goes.
	 */
	private Rectangle fMonitorBounds;
	/**
	 * Snapshot of the panel bounds taken right after initializeBounds; moveShell only uses its
	 * width.
	 */
	private Rectangle fShellBounds;
	/**
	 * True once the user has moved the panel by hand, after which updateShellLocation stops
	 * following the capture window. On Cocoa it starts true, so there the panel never follows.
	 */
	protected boolean fShellDetached = ScreenCapture.fgIsCocoa;
	/**
	 * Set only while updateShellLocation moves the panel itself, so the panel's move listener does
	 * not take that move for a user drag.
	 */
	protected boolean fBlockMoveEvent;
	/**
	 * Countdown length in seconds taken from the spinner; zero means capture at once.
	 */
	private int fTimerAmount = 0;
	private Spinner fTimerSpinner;
	/**
	 * Starts as PNG when PNG saving is available, else JPG; create replaces it with the stored
	 * value or the same default.
	 */
	private String fFormat = ScreenCapture.fgHasPNGSupport ? "PNG" : "JPG"; //$NON-NLS-1$ //$NON-NLS-2$
	private Menu fColorMenu;
	private Combo fFormatCombo;
	private StandardLabelProvider fStandardLabelProvider;

	/**
	 * Platform flags read once from the SWT platform name; they choose shell styles, the Mac
	 * button spacing and the Linux unmaximize listeners.
	 */
	private static boolean fgIsLinux = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$
	private static boolean fgIsMac = "carbon".equals(SWT.getPlatform()) || "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$ //$NON-NLS-2$
	private static boolean fgIsCocoa = "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$
	/**
	 * PNG is offered and written only when the running SWT version number is above this fixed
	 * threshold; otherwise PNG requests fall back to JPG.
	 */
	private static boolean fgHasPNGSupport = SWT.getVersion() > 3303;

	private static final String JPG = "JPG"; //$NON-NLS-1$
	private static final String BMP = "BMP"; //$NON-NLS-1$
	private static final String PNG = "PNG"; //$NON-NLS-1$

	/**
	 * Name suffix patterns for temp files: getTempFile tries the minute-level one first and the
	 * one with seconds only if that name is taken.
	 */
	private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US); //$NON-NLS-1$

	private static final SimpleDateFormat LONG_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US); //$NON-NLS-1$

	/**
	 * Lays out the panel top to bottom: capture row, drawing tool bar, undo/copy/save row, then
	 * any contributed actions, with separators between them. It must run after fCaptureWindow
	 * exists, because the draw bar reads its current style and color.
	 */
	protected final Control createContents(Composite parent) {

		GridLayout layout= new GridLayout(1, false);
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		layout.marginTop= 5;
		layout.marginBottom= 0;

		// Created once per panel build and disposed in dispose; subclasses reach it through
		// getStandardLabelProvider.
		fStandardLabelProvider= new StandardLabelProvider(new ElementRemovedNotifierImpl());

		Composite container= new Composite(parent, SWT.NONE);
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		createButtons(container);
		Label sep= new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));


		createDrawBar(container);
		sep= new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		createActionBar(container);
		sep= new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		createToolBar(container);

		// Every control updateButtons touches exists by now; reopen calls it again with the real
		// capture state.
		updateButtons(false);
		Dialog.applyDialogFont(container);

		return container;
	}

	/**
	 * Switches the panel between its two modes. Before a capture only the capture toggle and timer
	 * spinner are usable; after a capture the drawing tools, color, format, undo, copy, save and
	 * every contributed action are enabled and the spinner is locked.
	 */
	protected void updateButtons(boolean imageCaptured) {
		fDrawCircle.setEnabled(imageCaptured);
		fDrawRectangle.setEnabled(imageCaptured);
		fDrawArrow.setEnabled(imageCaptured);
		fDrawText.setEnabled(imageCaptured);
		fDrawPen.setEnabled(imageCaptured);
		fColorButton.setEnabled(imageCaptured);
		fFormatCombo.setEnabled(imageCaptured);
		fSave.setEnabled(imageCaptured);
		fCopy.setEnabled(imageCaptured);
		fUndo.setEnabled(imageCaptured);
		fCapture.setToolTipText(imageCaptured ? Messages.ScreenCapture_RESET : Messages.ScreenCapture_CAPTURE);
		// Keeps the toggle pressed while an image is shown, so the next click deselects it and
		// triggers doReset.
		fCapture.setSelection(imageCaptured);
		fTimerSpinner.setEnabled(!imageCaptured);

		// Null when no subclass contributed actions, because createToolBar only stores the manager
		// if it holds items.
		if (fToolBarManager != null) {
			IContributionItem[] items= fToolBarManager.getItems();
			for (int i= 0; i < items.length; i++) {
				IContributionItem item= items[i];
				if (item instanceof ActionContributionItem) {
					ActionContributionItem ai= ((ActionContributionItem)item);
					IAction action= ai.getAction();
					action.setEnabled(imageCaptured);
				}
			}
		}
		// Enter triggers Save in annotate mode and Capture in capture mode; focus moves to the
		// same button.
		fShell.setDefaultButton(imageCaptured ? fSave : fCapture);

		if (imageCaptured) {
			fSave.setFocus();
		} else {
			fCapture.setFocus();
		}

	}

	/**
	 * Builds radio tool items for the five drawing styles and a drop-down color button whose menu
	 * sets the capture window's drawing color. Each item sends its style code to the capture
	 * window when selected.
	 */
	protected ToolBar createDrawBar(Composite parent) {
		Composite container= new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		((GridLayout)container.getLayout()).marginHeight= 0;
		container.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		final ToolBar bar= new ToolBar(container, SWT.FLAT);
		bar.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true, false));

		fDrawPen= new ToolItem(bar, SWT.RADIO | SWT.FLAT);
		fDrawPen.setToolTipText(Messages.ScreenCapture_PENCIL);
		fDrawPen.setImage(JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/pen.gif"))); //$NON-NLS-1$
		fDrawPen.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fCaptureWindow.setDrawingStyle(0);
			}
		});

		fDrawArrow= new ToolItem(bar, SWT.RADIO | SWT.FLAT);
		fDrawArrow.setToolTipText(Messages.ScreenCapture_ARROW);
		fDrawArrow.setImage(JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/arrow_co.gif"))); //$NON-NLS-1$
		fDrawArrow.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fCaptureWindow.setDrawingStyle(3);
			}
		});

		fDrawCircle= new ToolItem(bar, SWT.RADIO | SWT.FLAT);
		fDrawCircle.setToolTipText(Messages.ScreenCapture_ELLIPSE);
		fDrawCircle.setImage(JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/oval.gif"))); //$NON-NLS-1$
		fDrawCircle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fCaptureWindow.setDrawingStyle(1);
			}
		});

		fDrawRectangle= new ToolItem(bar, SWT.RADIO | SWT.FLAT);
		fDrawRectangle.setToolTipText(Messages.ScreenCapture_RECTANGLE);
		fDrawRectangle.setImage(JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/rnd-rectngl.gif"))); //$NON-NLS-1$
		fDrawRectangle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fCaptureWindow.setDrawingStyle(2);
			}
		});

		fDrawText= new ToolItem(bar, SWT.RADIO | SWT.FLAT);
		fDrawText.setToolTipText(Messages.ScreenCapture_TEXT);
		fDrawText.setImage(JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/fieldtext_co.gif"))); //$NON-NLS-1$
		fDrawText.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fCaptureWindow.setDrawingStyle(4);
			}
		});

		// drawing styles: 0 pen, 1 ellipse, 2 rectangle, 3 arrow, 4 text
		switch (fCaptureWindow.getDrawingStyle()) {
			case 3:
				fDrawArrow.setSelection(true);
				break;
			case 1:
				fDrawCircle.setSelection(true);
				break;
			case 2:
				fDrawRectangle.setSelection(true);
				break;
			case 0:
				fDrawPen.setSelection(true);
				break;
			case 4:
				fDrawText.setSelection(true);
				break;
		}

		new ToolItem(bar, SWT.SEPARATOR);

		// The button image is a swatch of the current color; it is replaced on each color pick and
		// disposed with the button together with the menu.
		fColorButton= new ToolItem(bar, SWT.DROP_DOWN);
		fColorButton.setToolTipText(Messages.ScreenCapture_COLOR);
		fColorButton.setImage(createColorImage(fCaptureWindow.getDrawingColor()));
		fColorButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (fColorButton.getImage() != null) {
					fColorButton.getImage().dispose();
				}
				fColorMenu.dispose();
			}
		});

		// Menu of twelve SWT system colors, paired by index with the localized names below, so
		// both arrays must keep the same length and order.
		fColorMenu= new Menu(bar);
		int[] colors= new int[] { SWT.COLOR_BLUE, SWT.COLOR_DARK_BLUE, SWT.COLOR_RED, SWT.COLOR_MAGENTA, SWT.COLOR_DARK_MAGENTA, SWT.COLOR_GREEN, SWT.COLOR_DARK_GREEN, SWT.COLOR_YELLOW, SWT.COLOR_DARK_YELLOW, SWT.COLOR_GRAY, SWT.COLOR_DARK_GRAY, SWT.COLOR_BLACK };
		String[] names= new String[] { Messages.ScreenCapture_BLUE, Messages.ScreenCapture_DARK_BLUE, Messages.ScreenCapture_RED, Messages.ScreenCapture_MAGENTA, Messages.ScreenCapture_DARK_MAGENTA,
				Messages.ScreenCapture_GREEN, Messages.ScreenCapture_DARK_GREEN, Messages.ScreenCapture_YELLOW, Messages.ScreenCapture_DARK_YELLOW, Messages.ScreenCapture_GRAY,
				Messages.ScreenCapture_DARK_GRAY, Messages.ScreenCapture_BLACK };
		for (int i= 0; i < colors.length; i++) {
			// Copied into a final local so each menu item's listener keeps its own color constant.
			final int j= colors[i];
			final MenuItem menuItem= new MenuItem(fColorMenu, SWT.PUSH);
			menuItem.setImage(createColorImage(j));
			menuItem.setText(names[i]);
			// Each menu item owns the swatch image created for it and disposes it when the item
			// goes.
			menuItem.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (menuItem.getImage() != null) {
						menuItem.getImage().dispose();
					}
				}
			});

			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Swaps in a fresh swatch before disposing the old one, so the button never
					// shows a disposed image.
					Image oldImage= fColorButton.getImage();
					fColorButton.setImage(createColorImage(j));
					if (oldImage != null) {
						oldImage.dispose();
					}
					fCaptureWindow.setDrawingColor(j);
				}
			});
		}

		fColorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Pops the menu up just under the button, converting the item's bar-relative
				// bottom-left corner to display coordinates.
				Rectangle rect= fColorButton.getBounds();
				Point pt= new Point(rect.x, rect.y + rect.height);
				pt= bar.toDisplay(pt);
				fColorMenu.setLocation(pt.x, pt.y);
				fColorMenu.setVisible(true);
			}
		});

		return bar;
	}

	/**
	 * Draws a 16x16 swatch for an SWT system color. The 2-bit palette has four entries: index 0
	 * the fill color, 1 the dark gray border, and 2 and 3 filler, with 3 marked transparent.
	 * Filling every byte with 0xff sets all four 2-bit pixels in each byte to index 3, so the
	 * image starts fully transparent. A 10x10 filled square is then painted at (3,3), and the
	 * outline covers (3,3) to (13,13). The caller owns and must dispose the result.
	 */
	private Image createColorImage(int colorValue) {
		Color borderColor= getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		Color color= getShell().getDisplay().getSystemColor(colorValue);
		RGB unused= new RGB(1, 1, 1);
		ImageData data= new ImageData(16, 16, 2, new PaletteData(new RGB[] { color.getRGB(), borderColor.getRGB(), unused, unused }));
		data.transparentPixel= 3;
		Arrays.fill(data.data, (byte)0xff); // make background transparent
		Image image= new Image(getShell().getDisplay(), data);
		GC gc= new GC(image);
		gc.setBackground(color);
		gc.setForeground(borderColor);
		gc.fillRectangle(3, 3, 10, 10);
		gc.drawRectangle(3, 3, 10, 10);
		gc.dispose();
		return image;
	}

	protected void createButtons(Composite parent) {
		Composite captureContainer= new Composite(parent, SWT.NONE);
		captureContainer.setLayout(new GridLayout(3, false));
		captureContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// A toggle: pressing it starts a capture, immediately or through timedCapture when the
		// timer is above zero, and releasing it resets to capture mode.
		fCapture= new Button(captureContainer, SWT.TOGGLE);
		fCapture.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fCapture.setImage(JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/capture_small.gif"))); //$NON-NLS-1$
		fCapture.setToolTipText(Messages.ScreenCapture_CAPTURE);
		fCapture.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fCapture.getSelection()) {
					if (fTimerAmount > 0) {
						timedCapture();
					} else {
						capture(false);
					}
				} else {
					doReset();
				}
			}
		});

		Label timerLabel= new Label(captureContainer, SWT.NONE);
		timerLabel.setText(Messages.ScreenCapture_SET_TIMER);
		timerLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));

		fTimerSpinner= new Spinner(captureContainer, SWT.BORDER);
		fTimerSpinner.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		((GridData)fTimerSpinner.getLayoutData()).horizontalIndent= 5;
		// The delay cannot go below zero; the spinner's own maximum is left unchanged.
		fTimerSpinner.setMinimum(0);
		fTimerSpinner.setSelection(fTimerAmount);
		fTimerSpinner.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fTimerAmount= fTimerSpinner.getSelection();
			}
		});

		// Information marker beside the spinner, shown only while the spinner has focus, carrying
		// the time-delay hint.
		ControlDecoration controlDeco= new ControlDecoration(fTimerSpinner, SWT.CENTER | SWT.LEFT);
		controlDeco.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_INFORMATION").getImage()); //$NON-NLS-1$
		controlDeco.setShowOnlyOnFocus(true);
		controlDeco.setDescriptionText(Messages.ScreenCapture_ENTER_TIME_DELAY);

	}

	/**
	 * Builds three equal columns for undo, copy and save, and below them a row spanning all three
	 * columns with the format label and combo.
	 */
	protected void createActionBar(Composite parent) {
		Composite buttonsContainer= new Composite(parent, SWT.NONE);
		buttonsContainer.setLayout(new GridLayout(3, true));
		if (fgIsMac) {
			((GridLayout)buttonsContainer.getLayout()).horizontalSpacing= 0;
		}
		buttonsContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		fUndo= new Button(buttonsContainer, SWT.PUSH);
		fUndo.setImage(JazzResources.getImageWithDefault(fResources, WorkItemIDEUIPlugin.getImageDescriptor("icons/etool16/reset.gif"))); //$NON-NLS-1$
		fUndo.setToolTipText(Messages.ScreenCapture_UNDO);
		fUndo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fUndo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doUndo();
			}
		});

		fCopy= new Button(buttonsContainer, SWT.PUSH);
		fCopy.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_COPY")); //$NON-NLS-1$
		fCopy.setToolTipText(Messages.ScreenCapture_COPY_TO_CLIPBOARD);
		fCopy.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fCopy.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doCopy();
			}
		});

		fSave= new Button(buttonsContainer, SWT.PUSH);
		fSave.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_ETOOL_SAVE_EDIT")); //$NON-NLS-1$
		fSave.setToolTipText(Messages.ScreenCapture_SAVE);
		fSave.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSave();
			}
		});

		GridLayout formatLayout= new GridLayout(2, false);
		formatLayout.marginHeight= 0;
		formatLayout.marginWidth= 0;

		Composite formatContainer= new Composite(buttonsContainer, SWT.NONE);
		formatContainer.setLayout(formatLayout);
		formatContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		((GridData)formatContainer.getLayoutData()).horizontalSpan= 3;

		Label formatLabel= new Label(formatContainer, SWT.NONE);
		formatLabel.setText(Messages.ScreenCapture_FORMAT);
		formatLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		fFormatCombo= new Combo(formatContainer, SWT.READ_ONLY);
		fFormatCombo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// The format is taken from the combo item text, so the items must equal the JPG, BMP and
		// PNG constants.
		fFormatCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fFormat= fFormatCombo.getItem(fFormatCombo.getSelectionIndex());
			}
		});
		// The item order JPG, BMP, PNG matches the indices 0, 1 and 2 used by the select calls
		// below; PNG is absent without PNG support.
		fFormatCombo.add(JPG);
		fFormatCombo.add(BMP);
		if (fgHasPNGSupport) {
			fFormatCombo.add(PNG);
		}
		if (JPG.equals(fFormat)) {
			fFormatCombo.select(0);
		} else if (BMP.equals(fFormat)) {
			fFormatCombo.select(1);
		} else if (PNG.equals(fFormat) && fgHasPNGSupport) {
			fFormatCombo.select(2);
		}

	}

	/**
	 * Asks createActions for contributed actions and builds the labeled toolbar only when at least
	 * one item was added; otherwise nothing is added to the panel and fToolBarManager stays null.
	 */
	protected void createToolBar(Composite container) {

		ToolBarManager manager= new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		String label= createActions(manager, fResources);
		if (manager.getItems().length > 0) {
			Composite contribContainer= new Composite(container, SWT.NULL);
			contribContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			contribContainer.setLayout(new GridLayout(1, false));
			Label toolBarLabel= new Label(contribContainer, SWT.NONE);
			toolBarLabel.setText(label);
			manager.createControl(contribContainer);
			manager.getControl().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			fToolBarManager= manager;
		}
	}

	/**
	 * Subclasses can override to add their own actions
	 * 
	 * @param toolBarManager
	 * @param resourceManager
	 * @return a label shown above the toolbar. The toolbar is only shown if actions were added.
	 */
	public String createActions(ToolBarManager toolBarManager, ResourceManager resourceManager) {
		// An empty label with no actions keeps the contributed toolbar hidden.
		return ""; //$NON-NLS-1$
	}

	private void doUndo() {
		fCaptureWindow.undo();
	}

	/**
	 * Cancels pending countdown jobs (they report this instance as their family) and rebuilds both
	 * windows without an image at the panel's current location.
	 */
	private void doReset() {
		Job.getJobManager().cancel(this);
		reopen(null, fShell.getLocation(), false);
	}

	/**
	 * Reads the location before hiding the panel and takes the capture while the panel is hidden,
	 * then rebuilds in annotate mode at the same place. forceActive brings the new panel to the
	 * front, which timedCapture asks for.
	 */
	private void capture(boolean forceActive) {
		Point currentLocation= fShell.getLocation();
		fShell.setVisible(false);
		Image image= fCaptureWindow.capture();
		ImageData imageData= image.getImageData();
		reopen(imageData, currentLocation, forceActive);
	}

	/**
	 * close disposes the old shell and capture window, so the new ones from open are fully fresh;
	 * updateButtons then picks the mode from whether an image was passed.
	 */
	private void reopen(ImageData imageData, Point location, boolean forceActive) {
		close();
		open(imageData, location, forceActive);
		updateButtons(imageData != null);
	}

	/**
	 * Schedules one job per second of delay. With fTimerAmount 3, the job for counter 1 runs after
	 * 1 s and shows 2, counter 2 runs after 2 s and shows 1, and counter 3 runs after 3 s,
	 * restores the spinner to 3 and captures. A zero amount schedules nothing.
	 */
	private void timedCapture() {
		fTimerSpinner.setEnabled(false);
		for (int i= fTimerAmount; i > 0; i--) {
			final int counter= i;
			UIJob job= new FoundationUIJob("") { //$NON-NLS-1$
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					// Skips its work when the panel was disposed or doReset cancelled the job
					// family before it ran.
					if (fCapture.isDisposed() || monitor.isCanceled()) {
						return Status.OK_STATUS;
					}
					if (counter == fTimerAmount) {
						fTimerSpinner.setSelection(fTimerAmount);
						capture(true);
					} else {
						fTimerSpinner.setSelection(fTimerAmount - counter);
					}
					return Status.OK_STATUS;
				}

				// Lets doReset cancel every pending countdown job of this instance through the job
				// manager.
				public boolean belongsTo(Object family) {
					return ScreenCapture.this.equals(family);
				}
			};
			// System jobs stay out of the progress views; the delay is in milliseconds, hence
			// counter times 1000.
			job.setSystem(true);
			job.schedule(counter * 1000);
		}
	}

	/**
	 * Saves the cropped capture through a save dialog that proposes capture.<format>. A successful
	 * save resets to capture mode; an IOException shows an error dialog and keeps the image. The
	 * cropped image is disposed in every case, including a cancelled dialog.
	 */
	private void doSave() {
		Image capturedImage= fCaptureWindow.getCapturedImageCropped();
		try {
			FileDialog dialog= new FileDialog(fShell, SWT.SAVE);
			dialog.setOverwrite(true);
			dialog.setFileName("capture." + fFormat.toLowerCase()); //$NON-NLS-1$
			dialog.setFilterExtensions(new String[] { "*." + fFormat.toLowerCase() }); //$NON-NLS-1$
			String file= dialog.open();
			if (file != null) {
				try {
					File f= new File(file);
					saveCaptureToFile(f, capturedImage);
					doReset();
				} catch (IOException e) {
					MessageDialog.openError(fShell, Messages.ScreenCapture_SAVE, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
				}
			}
		} finally {
			capturedImage.dispose();
		}
	}

	private void doCopy() {
		// The clipboard is created on first use and reused until dispose releases it.
		if (fClipboard == null || fClipboard.isDisposed()) {
			fClipboard= new Clipboard(Display.getDefault());
		}
		ImageTransfer imageTransfer= ImageTransfer.getInstance();

		Image capturedImg= fCaptureWindow.getCapturedImageCropped();
		// The clipboard receives the ImageData copy, so the cropped Image can be disposed straight
		// away.
		fClipboard.setContents(new Object[] { capturedImg.getImageData() }, new Transfer[] { imageTransfer });
		capturedImg.dispose();
	}

	/**
	 * Chooses the encoder from the lowercased file name: .bmp gives BMP, .png gives PNG, and .jpg
	 * or any other ending gives JPEG. For example "Shot.PNG" becomes "shot.png" and is written as
	 * PNG, or as JPEG without PNG support. The stream is closed even when encoding throws.
	 */
	private void saveCaptureToFile(File file, Image capturedImage) throws IOException {

		// save the file
		String name= file.getName().toLowerCase();
		int type= SWT.IMAGE_JPEG;
		if (name.endsWith(".bmp")) //$NON-NLS-1$
			type= SWT.IMAGE_BMP;
		else if (name.endsWith(".jpg")) //$NON-NLS-1$
			type= SWT.IMAGE_JPEG;
		else if (name.endsWith(".png")) //$NON-NLS-1$
			type= SWT.IMAGE_PNG;
		if (!fgHasPNGSupport && type == SWT.IMAGE_PNG) {
			type= SWT.IMAGE_JPEG;
		}
		ImageLoader loader= new ImageLoader();
		loader.data= new ImageData[] { capturedImage.getImageData() };
		FileOutputStream os= new FileOutputStream(file);
		try {
			loader.save(os, type);
		} finally {
			os.close();
		}
	}

	/**
	 * Writes the cropped capture into a new temp file in the current format and returns it; the
	 * file is marked for deletion when the JVM exits. The caller gets the file and must not expect
	 * the image to stay open.
	 */
	public File saveToTemp() throws IOException {
		File file= getTempFile();

		Image capturedImage= fCaptureWindow.getCapturedImageCropped();
		try {
			saveCaptureToFile(file, capturedImage);
		} finally {
			capturedImage.dispose();
		}
		return file;
	}

	/**
	 * First creates a randomly named temp file to learn the temp directory and to have a fallback.
	 * It then tries capture-<yyyyMMdd-HHmm>.<ext> and, if that name already exists or cannot be
	 * created, capture-<yyyyMMdd-HHmmss>.<ext>. If both are taken, the random temp file is
	 * returned. Every file created here is marked deleteOnExit.
	 */
	private File getTempFile() throws IOException {

		File tmpFile= File.createTempFile("capture", "." + fFormat.toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
		tmpFile.deleteOnExit();

		String shortDateSuffix= SHORT_DATE_FORMAT.format(new Date());
		File candidate= new File(tmpFile.getParent(), "capture-" + shortDateSuffix + "." + fFormat.toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
		if (!candidate.exists() && candidate.createNewFile()) {
			candidate.deleteOnExit();
			return candidate;
		}

		String longDateSuffix= LONG_DATE_FORMAT.format(new Date());
		candidate= new File(tmpFile.getParent(), "capture-" + longDateSuffix + "." + fFormat.toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
		if (!candidate.exists() && candidate.createNewFile()) {
			candidate.deleteOnExit();
			return candidate;
		}
		return tmpFile;
	}

	protected void open() {
		open(null, null, false);
	}

	/**
	 * Builds the panel and opens it. A captured image together with forceActive brings it to the
	 * front. With no preset location the panel is snapped beside the capture window once it is
	 * open.
	 */
	protected void open(ImageData imageData, Point location, boolean forceActive) {
		create(imageData, location);
		fShell.open();
		if (imageData != null && forceActive) {
			fShell.forceActive();
		}

		if (location == null) {
			updateShellLocation();
		}
	}

	protected final void create() {
		create(null, null);
	}

	/**
	 * The order matters. The capture window must exist before createContents reads its style and
	 * color. The format must be resolved before the format combo selects it. The move listener is
	 * added only after initializeBounds, so the initial placement does not count as a user drag.
	 * The shell is a top-most tool window only when no image is passed.
	 */
	protected final void create(ImageData imageData, Point location) {
		fShell= createShell(imageData == null);
		fMonitorBounds= fShell.getMonitor().getClientArea();
		// Tied to the shell, so every image it creates is freed when the shell is disposed.
		fResources= new LocalResourceManager(JFaceResources.getResources(), fShell);
		// When the capture window rebuilds its own shell, the move and resize listener is attached
		// to the new shell, and the panel position and title are refreshed.
		fCaptureWindow= new ScreenCaptureWindow(fShell) {
			// Notify main capture dialog that it should update its capture dimensions label
			@Override
			protected void recreateHook() {
				hookCaptureWindowListener();
				updateShellLocation();
				updateDimensionLabel();
			};
		};

		IMemento settings= loadSettings();
		if (settings != null) {
			// A memento without the format key yields null here, which the next check replaces
			// with the default.
			fFormat= settings.getString(PREF_FORMAT);
		}
		if (fFormat == null) {
			fFormat= fgHasPNGSupport ? PNG : JPG;
		}
		// A stored PNG choice is downgraded to JPG where PNG cannot be written.
		if (!fgHasPNGSupport && PNG.equals(fFormat)) {
			fFormat= JPG;
		}
		fCaptureWindow.initialize(settings);

		createContents(fShell);

		fCaptureWindow.open(imageData);

		// In capture mode on Linux, activating the capture window unmaximizes the panel.
		if (fgIsLinux && imageData == null) {
			fCaptureWindow.getShell().addListener(SWT.Activate, new Listener() {
				public void handleEvent(Event event) {
					if (fShell != null && !fShell.isDisposed()) {
						// unmaximize
						fShell.setMaximized(false);
					}
				}
			});
		}

		initializeBounds(location);
		fShellBounds= fShell.getBounds();
		updateDimensionLabel();
		hookCaptureWindowListener();

		// Any move not made by updateShellLocation detaches the panel for the rest of this shell's
		// life; a rebuild creates a fresh listener, but the flag keeps its value.
		fShell.addControlListener(new ControlAdapter() {
			public void controlMoved(ControlEvent e) {
				if (!fBlockMoveEvent) {
					fShellDetached= true;
				}
			}
		});

	}

	/**
	 * Keeps the panel beside the capture window and the pixel size in the title current while the
	 * capture window is moved or resized.
	 */
	private void hookCaptureWindowListener() {
		fCaptureWindow.getShell().addControlListener(new ControlAdapter() {
			public void controlMoved(ControlEvent e) {
				updateShellLocation();
			}

			public void controlResized(ControlEvent e) {
				updateShellLocation();
				updateDimensionLabel();
			}
		});
	}

	/**
	 * The block flag brackets only the programmatic move, so the panel's move listener ignores it.
	 */
	private void updateShellLocation() {
		if (!fShellDetached) {
			fBlockMoveEvent= true;
			Rectangle capBounds= fCaptureWindow.getShell().getBounds();
			moveShell(capBounds);
			fBlockMoveEvent= false;
		}
	}

	public Shell getShell() {
		return fShell;
	}

	Shell getCaptureWindowShell() {
		return fCaptureWindow.getShell();
	}

	/**
	 * Places the panel to the left when it would pass the monitor width on the right, or when it
	 * already sits left of the capture window and to the right of the monitor's left edge.
	 * Example: monitor width 1920, capture window at x 1500 with width 300, panel width 200:
	 * 1500+300+200 = 2000 ≥ 1920, so the panel goes to x = 1500−200−15 = 1285, top-aligned with
	 * the capture window.
	 */
	private void moveShell(Rectangle capBounds) {
		boolean placeLeft= false;
		if (capBounds.x + capBounds.width + fShellBounds.width >= fMonitorBounds.width) {
			placeLeft= true;
		} else {
			placeLeft= fShell.getLocation().x < capBounds.x && fShell.getLocation().x > fMonitorBounds.x;
		}
		if (placeLeft) {
			fShell.setLocation(capBounds.x - fShellBounds.width - GAP_TO_CAPTURE_WINDOW, capBounds.y);
		} else {
			fShell.setLocation(capBounds.x + capBounds.width + GAP_TO_CAPTURE_WINDOW, capBounds.y);
		}
	}

	/**
	 * Shows the captured width and height in the panel title, using the shorter message for
	 * tool-style shells, which in this class means capture mode.
	 */
	void updateDimensionLabel() {
		Point captureSize= fCaptureWindow.getCapturedSize();
		if ((fShell.getStyle() & SWT.TOOL) != 0) {
			fShell.setText(NLS.bind(Messages.ScreenCapture_PX_X_PX, captureSize.x, new Object[] { captureSize.y }));
		} else {
			fShell.setText(NLS.bind(Messages.ScreenCapture_CAPTURE_PX_X_PX, captureSize.x, new Object[] { captureSize.y }));
		}
	}

	/**
	 * A preset location, as passed by reopen, wins; otherwise the panel starts just right of the
	 * capture window, top-aligned with it.
	 */
	protected void initializeBounds(Point presetLocation) {
		Point size= getInitialSize();
		fShell.setSize(size);
		if (presetLocation != null) {
			fShell.setLocation(presetLocation);
		} else {
			Rectangle capBounds= fCaptureWindow.getShell().getBounds();
			fShell.setLocation(capBounds.x + capBounds.width + GAP_TO_CAPTURE_WINDOW, capBounds.y);
		}
	}

	protected Point getInitialSize() {
		return fShell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	}

	/**
	 * Creates the shell that the capture controls appear in, kept on top of other windows.
	 * 
	 * @return the shell that the capture controls appear in
	 */
	protected Shell createShell() {
		return createShell(true);
	}

	/**
	 * Builds the panel shell. In capture mode (onTop) it is a tool window, on top except on Linux.
	 * In annotate mode it is a normal window that takes the first workbench window's icons.
	 * Disposing the shell runs dispose, and Escape closes the panel.
	 */
	protected Shell createShell(boolean onTop) {
		GridLayout layout= new GridLayout(1, false);
		layout.marginWidth= 0;
		layout.marginHeight= 0;

		Shell shell= new Shell(Display.getDefault(), getShellStyle(onTop));
		shell.setLayout(layout);
		shell.setText(Messages.ScreenCapture_CAPTURE);

		if (!onTop) {
			IWorkbenchWindow[] windows= PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows != null && windows.length > 0) {
				shell.setImages(windows[0].getShell().getImages());
			}
		}

		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});

		// In annotate mode on Linux, activating the panel unmaximizes the capture window.
		if (!onTop && fgIsLinux) {
			shell.addListener(SWT.Activate, new Listener() {
				public void handleEvent(Event event) {
					Shell captureShell= fCaptureWindow.getShell();
					if (captureShell != null && !captureShell.isDisposed()) {
						// unmaximize
						captureShell.setMaximized(false);
					}
				}
			});
		}

		shell.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					close();
				}
			}
		});
		return shell;
	}

	/**
	 * Releases the capture window, clipboard and label provider and stores settings, then closes
	 * the panel shell.
	 */
	protected void close() {
		dispose();
		fShell.close();

	}

	/**
	 * Settings are saved first, because saving reads from the capture window before it is
	 * disposed.
	 */
	protected void dispose() {
		saveSettings();
		fCaptureWindow.dispose();

		if (fClipboard != null)
			fClipboard.dispose();

		fStandardLabelProvider.dispose();

	}

	protected int getShellStyle() {
		return getShellStyle(true);
	}

	/**
	 * On Linux no ON_TOP flag is used, and the annotate-mode shell adds a minimize button;
	 * elsewhere only the capture-mode shell is on top. Tool style marks capture mode for
	 * updateDimensionLabel.
	 */
	protected int getShellStyle(boolean onTop) {
		if (fgIsLinux) {
			return onTop ? SWT.CLOSE | SWT.TITLE | SWT.TOOL : SWT.MIN | SWT.CLOSE | SWT.TITLE;
		}
		return onTop ? SWT.ON_TOP | SWT.CLOSE | SWT.TITLE | SWT.TOOL : SWT.CLOSE | SWT.TITLE;
	}

	/**
	 * Returns null both when nothing is stored and when the stored text cannot be parsed, so
	 * create falls back to defaults.
	 */
	private IMemento loadSettings() {
		Preferences preference= WorkItemIDEUIPlugin.getDefault().getPluginPreferences();
		String mementoAsString= preference.getString(PREF_ID);
		if (mementoAsString != null && mementoAsString.length() > 0) {
			try {
				return XMLMemento.createReadRoot(new StringReader(mementoAsString));
			} catch (CoreException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Serializes the format and the capture window's settings to XML, stores the text under
	 * PREF_ID and saves the plugin preferences at once.
	 */
	private void saveSettings() {
		XMLMemento memento= XMLMemento.createWriteRoot(MEMENTO_ROOT);
		saveSettings(memento);

		StringWriter writer= new StringWriter();
		try {
			memento.save(writer);

			String prefIdentifier= PREF_ID;
			Preferences preference= WorkItemIDEUIPlugin.getDefault().getPluginPreferences();
			preference.setValue(prefIdentifier, writer.getBuffer().toString());
			WorkItemIDEUIPlugin.getDefault().savePluginPreferences();

		} catch (IOException e) {
		}
	}

	/**
	 * The format is written first; the capture window then adds its own keys to the same memento.
	 */
	private void saveSettings(IMemento memento) {
		memento.putString(PREF_FORMAT, fFormat);
		fCaptureWindow.saveSettings(memento);
	}

	/**
	 * Gives subclasses the label provider built in createContents; it is replaced on each rebuild
	 * and disposed with the panel.
	 */
	protected StandardLabelProvider getStandardLabelProvider() {
		return fStandardLabelProvider;
	}
}
