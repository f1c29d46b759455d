/*
 * Shows a borderless popup shell holding an SWT calendar and, in DATETIME mode, hour, minute and
 * AM/PM combos, and open() blocks in its own event loop until the picker is closed. Accepting (the
 * OK link, Enter, or a double-click below the calendar's top band) goes through rememberDate,
 * which checks the time text, copies the widget values into the shared Calendar, marks the
 * selection and closes. Cancel, Enter or OK with an invalid time, and the shell losing activation
 * only close it. The expected order is construct, optionally setDate and setLocation, open, then
 * read getDateObject or getDate, which return null unless a value was accepted. Whether hours are
 * 12- or 24-hour, and where the AM/PM combo sits, follow the default locale's short time pattern.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A simple date picker
 * 
 * @see Calendar
 * 
 */
@Deprecated
public class DatePicker {

	// Format styles, identical in function to DateFormat
	public final static int LONG = 1;

	public final static int SHORT = 3;
	
	public enum ViewModes {
		DATE, DATETIME
		}

	/**
	 * Pattern.matches needs the whole text to match, so one digit or two digits up to 59 pass,
	 * e.g. "5" or "05", while "60" or "5 " fail.
	 */
	private static final String MINUTES_VALIDATOR = "[0-9]|[0-5][0-9]"; //$NON-NLS-1$
	/**
	 * Accepts an hour with an optional leading zero, e.g. "7", "07" or "23".
	 */
	private static final String VALIDATOR_24_HOUR = "0?[0-9]|1[0-9]|2[0-4]"; //$NON-NLS-1$
	/**
	 * Accepts the 12-hour hour text, e.g. "9", "09" or "12".
	 */
	private static final String VALIDATOR_12_HOUR = "0?[0-9]|1[0-2]"; //$NON-NLS-1$

	/**
	 * Holds the date shown on open and, after rememberDate, the accepted value that the getters
	 * read.
	 */
	private Calendar fCalendar;

	private Shell fPicker;

	private DateTime fDateTime;

	private Locale fLocale;

	/**
	 * Set only by rememberDate; while false every getter returns null.
	 */
	private boolean fSelected;

	/**
	 * Loop flag for open(); close() sets it and the loop then disposes the shell.
	 */
	private boolean fExit;

	/**
	 * Used both by getDate() and by getTimeSeparator when the time row is built.
	 */
	private int fFormatStyle;

	/**
	 * The three combos exist only in DATETIME mode; in DATE mode they stay null, which is why
	 * every use of them is guarded by the view mode.
	 */
	private Combo fHours;

	private Combo fMinutes;
	
	private Combo fAmPm;

	private ViewModes fViewMode;

	/**
	 * Constructor with locale and format style.
	 * 
	 * @param parentShell
	 *            the parent shell
	 */
	public DatePicker(Shell parentShell, Locale locale, int formatStyle) {
		this.init(parentShell, locale, formatStyle, ViewModes.DATE);
	}

	/**
	 * Constructor with default format style.
	 * 
	 * @param parentShell
	 *            the parent shell
	 */
	public DatePicker(Shell parentShell, Locale locale) {
		this.init(parentShell, locale, DateFormat.DEFAULT, ViewModes.DATE);
	}

	/**
	 * Constructor with default locale, format style and view mode
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param formatStyle
	 *            format style
	 */
	public DatePicker(Shell parentShell, int formatStyle, ViewModes viewMode) {
		this.init(parentShell, null, formatStyle, viewMode);
	}
	
	/**
	 * Constructor with default locale and format style
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param formatStyle
	 *            format style
	 */
	public DatePicker(Shell parentShell, int formatStyle) {
		this.init(parentShell, null, formatStyle, ViewModes.DATE);
	}

	/**
	 * Default constructor, initializes the {@link Locale} to the system default
	 * {@link Locale}.
	 * 
	 * @param parentShell
	 *            the parent shell
	 */
	public DatePicker(Shell parentShell) {
		this.init(parentShell, null, DateFormat.DEFAULT, ViewModes.DATE);
	}

	/**
	 * Fields are assigned before createPickerArea because building the widgets reads fViewMode,
	 * fLocale (calendar) and fFormatStyle (time separator).
	 */
	private void init(Shell parentShell, Locale locale, int formatStyle, ViewModes viewMode) {
		this.fViewMode = viewMode;
		this.fLocale = locale;
		this.fPicker = new Shell(parentShell, SWT.NONE);
		this.fPicker.setLayout(new GridLayout(1, false));
		this.fPicker.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
		// Clicking outside the popup deactivates it, which ends open() without selecting anything.
		this.fPicker.addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				close();
			}
		});
		this.fFormatStyle = formatStyle;
		createPickerArea();
		
		Dialog.applyDialogFont(this.fPicker);
	}

	private void createPickerArea() {
		Color white = this.fPicker.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		this.fPicker.setBackground(white);
		Composite area = new Composite(this.fPicker, SWT.NONE);
		area.setBackground(white);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));

		// The calendar must be created first: createTimeOfDay ends with setDate, which writes into
		// fCalendar and fDateTime.
		createCalendar(area, white);
		if (this.fViewMode == ViewModes.DATETIME) {
			createTimeOfDay(area, white);
		}
		createButtonBar(area, white);
	}

	private void createTimeOfDay(Composite parent, Color white) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setBackground(white);
		GridLayout layout = new GridLayout(5, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 10;
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));

		Label label = new Label(area, SWT.NONE);
		label.setText("Time:"); //$NON-NLS-1$
		label.setLayoutData(new GridData());
		label.setBackground(white);
		label.setToolTipText("Choose the time of day, in the local timezone"); //$NON-NLS-1$

		// Pads to two digits, so 5 is shown as "05".
		final NumberFormat intFormat = NumberFormat.getIntegerInstance();
		intFormat.setMinimumIntegerDigits(2);

		KeyListener keyListener = new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Enter in any time combo accepts the value if the time text validates, otherwise
				// the picker closes with nothing selected.
				if (e.character == SWT.LF || e.character == SWT.CR) {
					if (fViewMode== ViewModes.DATETIME) {
						if (timeIsValid()) {
							rememberDate();
						} else {
							close();
						}
					} else {
						rememberDate();
					}
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		};

		this.fHours = new Combo(area, SWT.DROP_DOWN);
		// 24-hour items are "00" to "23", so an item's index equals its hour; 12-hour items are
		// "01" to "12", so index = hour - 1, which setDate relies on.
		if (getUses24HourFormat()) {
			for (int i = 0; i < 24; i++) {
				this.fHours.add(intFormat.format(i));
			}
		} else {
			for (int i = 1; i <= 12; i++) {
				this.fHours.add(intFormat.format(i));
			}
		}
		this.fHours.setBackground(white);
		this.fHours.setLayoutData(new GridData());
		this.fHours.addKeyListener(keyListener);

		Label separator = new Label(area, SWT.NONE);
		separator.setText(getTimeSeparator());
		separator.setBackground(white);
		separator.setLayoutData(new GridData());

		this.fMinutes = new Combo(area, SWT.DROP_DOWN);
		// Offers 00, 15, 30 and 45, but the combo is editable, so any minute text can be typed and
		// is checked later by timeIsValid.
		for (int i = 0; i <= 45; i += 15) {
			this.fMinutes.add(intFormat.format(i));
		}
		this.fMinutes.setBackground(white);
		this.fMinutes.setLayoutData(new GridData());
		this.fMinutes.addKeyListener(keyListener);
		
		this.fAmPm = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.fAmPm.setItems(new String[]{"AM", "PM"}); //$NON-NLS-1$ //$NON-NLS-2$
		this.fAmPm.setBackground(white);
		this.fAmPm.setLayoutData(new GridData());
		this.fAmPm.addKeyListener(keyListener);
		// The AM/PM combo is read-only so its selection index is always 0 (AM) or 1 (PM), the only
		// values rememberDate tests.
		this.fAmPm.setVisible(!getUses24HourFormat());		
		// For locales whose pattern places the AM/PM marker before the hour, the combo is moved
		// ahead of the hours in the grid order.
		if(!getUses24HourFormat() && getAmPmAppearsFirst()){
			this.fAmPm.moveAbove(fHours);
		}
		
		// Fills the time row from the current moment so it never starts empty.
		setDate(new Date());
	}

	private void createButtonBar(Composite area, Color white) {
		Composite okcancel = new Composite(area, SWT.NONE);
		okcancel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		okcancel.setBackground(white);

		GridLayout okcancellayout = new GridLayout(2, false);
		okcancellayout.marginHeight = 0;
		okcancellayout.marginWidth = 0;
		okcancel.setLayout(okcancellayout);

		Link ok;
		Link cancel;

		// On the carbon platform the links are created in the opposite order, so Cancel comes
		// first in the two-column row.
		if (!SWT.getPlatform().equals("carbon")) { //$NON-NLS-1$
			ok = new Link(okcancel, SWT.NONE);
			cancel = new Link(okcancel, SWT.NONE);
		} else {
			cancel = new Link(okcancel, SWT.NONE);
			ok = new Link(okcancel, SWT.NONE);
		}

		ok.setBackground(white);
		ok.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, true));
		ok.setText(NLS.bind("<a>{0}</a>", IDialogConstants.OK_LABEL)); //$NON-NLS-1$
		ok.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same rule as the Enter key in the time combos: an invalid time closes the picker
				// without a selection.
				if (fViewMode== ViewModes.DATETIME) {
					if (timeIsValid()) {
						rememberDate();
					} else {
						close();
					}
				} else {
					rememberDate();
				}
			}
		});

		cancel.setBackground(white);
		cancel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true));
		cancel.setText(NLS.bind("<a>{0}</a>", IDialogConstants.CANCEL_LABEL)); //$NON-NLS-1$
		cancel.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
	}

	/**
	 * Time is valid.
	 * 
	 * @return true, if time is valid.
	 */
	protected boolean timeIsValid() {
		// Needs DATETIME mode, as it reads the hour and minute combos; returns false if either the
		// hour text fails the pattern for the current 12/24-hour mode or the minute text fails
		// MINUTES_VALIDATOR.
		boolean isValid = true;

		if (getUses24HourFormat()) {
			if (!Pattern.matches(VALIDATOR_24_HOUR, this.fHours.getText())) {
				isValid = false;
			}
		} else {
			if (!Pattern.matches(VALIDATOR_12_HOUR, this.fHours.getText())) {
				isValid = false;
			}
		}

		if (!Pattern.matches(MINUTES_VALIDATOR, this.fMinutes.getText())) {
			isValid = false;
		}

		return isValid;
	}

	private void createCalendar(Composite area, Color white) {
		area.setBackground(white);
		this.fDateTime = new DateTime(area, SWT.CALENDAR);
		// A null locale falls back to the default-locale calendar.
		this.fCalendar = this.fLocale != null ? Calendar.getInstance(this.fLocale) : Calendar.getInstance();
		this.fDateTime.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// By default, a DateTime widget of type CALENDAR is
				// double-click-able on GTK and Win32
				if (closeOnDoubleClick(e.x, e.y)) {
					rememberDate();
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		});

		this.fDateTime.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.LF || e.character == SWT.CR) {
					rememberDate();
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
	}

	/**
	 * Returns whether a double-click at (x, y) should accept the date: always on platforms other
	 * than win32 and gtk; on those two, only when y is at least 32 pixels down, so clicks in the
	 * navigation strip are ignored.
	 */
	private boolean closeOnDoubleClick(int x, int y) {
		if (!"win32".equals(SWT.getPlatform()) && !"gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}

		// On Win32 and GTK, don't close when double-clicking in the
		// year/month navigation area at the top of the CALENDAR.
		if (y >= 32) {
			return true;
		}

		return false;
	}

	/**
	 * Set the location from the parent location
	 * 
	 * @param x
	 * @param y
	 */
	public void setLocation(int x, int y) {
		this.fPicker.setLocation(x, y);
	}

	/**
	 * Set the date to initialize the date picker
	 * 
	 * @param date
	 */
	public void setDate(Date date) {
		// The DateTime month is set straight from Calendar.MONTH, as both count months from zero.
		this.fCalendar.setTime(date);
		this.fDateTime.setYear(this.fCalendar.get(Calendar.YEAR));
		this.fDateTime.setMonth(this.fCalendar.get(Calendar.MONTH));
		this.fDateTime.setDay(this.fCalendar.get(Calendar.DAY_OF_MONTH));

		if (this.fViewMode == ViewModes.DATETIME) {
			final NumberFormat intFormat = NumberFormat.getIntegerInstance();
			intFormat.setMinimumIntegerDigits(2);
			
			// In 24-hour mode HOUR_OF_DAY is used as the item index; e.g. 14:07 selects "14" and
			// sets the minute text to "07".
			if(getUses24HourFormat()){
				this.fHours.select(this.fCalendar.get(Calendar.HOUR_OF_DAY));
				this.fMinutes.setText(String.valueOf(intFormat.format(this.fCalendar.get(Calendar.MINUTE))));
			} else{
				// Calendar.HOUR runs 0 to 11, where 0 means 12 on the clock face; e.g. 3 PM gives
				// 3, selecting index 2 ("03") and PM, while midnight gives 0, which becomes 12,
				// selecting index 11 ("12") and AM.
				int hour = this.fCalendar.get(Calendar.HOUR);
				if(hour == 0){
					hour = 12;
				}
						
				this.fHours.select(hour - 1);
				this.fMinutes.setText(String.valueOf(intFormat.format(this.fCalendar.get(Calendar.MINUTE))));
				this.fAmPm.select(this.fCalendar.get(Calendar.AM_PM) == 0 ? 0 : 1);
			}
		}
	}

	/**
	 * Get the date selected from the date picker
	 * 
	 * @return the selected date, may be null
	 */
	public Date getDateObject() {
		// Returns the calendar's current time only once a value has been accepted.
		if (this.fSelected) {
			return this.fCalendar.getTime();
		}

		return null;
	}
	
	/**
	 * get the date selected from the date picker and format it using the format style passed to the constructor.
	 * 
	 * @return the date selected from the date picker, may be null
	 */
	public String getDate() {
		if (this.fSelected) {
			// The format style is the one given to the constructor; with no locale the default
			// locale is used.
			DateFormat df = this.fLocale != null ? DateFormat.getDateInstance(this.fFormatStyle, this.fLocale) : DateFormat.getDateInstance(this.fFormatStyle);
			return df.format(this.fCalendar.getTime());
		}

		return null;
	}

	/**
	 * Get the date selected from the date picker and format it with the given style
	 * 
	 * @param style
	 *            the {@link DatePicker#LONG} or {@link DatePicker#SHORT}
	 *            constant.
	 * @return the date selected from the date picker, may be null
	 */
	public String getDate(int style) {
		if (this.fSelected) {
			// Like getDate(), but the caller chooses the style.
			DateFormat df = this.fLocale != null ? DateFormat.getDateInstance(style, this.fLocale) : DateFormat.getDateInstance(style);
			return df.format(this.fCalendar.getTime());
		}

		return null;
	}

	/**
	 * Checks the time first in DATETIME mode; only then sets fSelected, so a failed check leaves
	 * the getters returning null.
	 */
	private void rememberDate() {
		if (this.fViewMode == ViewModes.DATETIME && !timeIsValid()) {
			close();
			return;
		}
		this.fSelected = true;
		// Clearing first zeroes the fields that set() does not touch, so seconds and milliseconds
		// are zero and a date-only pick is at midnight.
		this.fCalendar.clear();
		if (this.fViewMode == ViewModes.DATETIME) {
			// The combos are editable, so this text is whatever was typed; it has been checked by
			// timeIsValid at the start of this method, so it parses as a number here.
			int hourOfDay = Integer.valueOf(this.fHours.getText().trim());
			
			if (!getUses24HourFormat()){
				hourOfDay = Integer.valueOf(this.fHours.getText().trim());
				// Converts clock hours to hour of day: "03" with PM becomes 15, "12" with PM stays
				// 12, and "12" with AM becomes 0.
				if(this.fAmPm.getSelectionIndex() == 1){// PM
					if(hourOfDay < 12){
						hourOfDay += 12;
					}
				}else{// AM
					if(hourOfDay == 12){
						hourOfDay -= 12;
					}
				}
			}
			// Minutes are parsed from the typed text, which timeIsValid has already checked.
			this.fCalendar.set(fDateTime.getYear(), fDateTime.getMonth(), fDateTime.getDay(), hourOfDay, Integer.valueOf(this.fMinutes.getText()));
 
		} else {
			this.fCalendar.set(fDateTime.getYear(), fDateTime.getMonth(), fDateTime.getDay());
		}
		
		close();
	}

	/**
	 * Open the date picker
	 * 
	 * @see {@link DatePicker#getDate()}
	 */
	public void open() {
		// Packing first sizes the shell to its content before it is shown.
		this.fPicker.pack();
		this.fPicker.open();
		Display display = this.fPicker.getDisplay();
		this.fExit = false;
		// Runs a nested event loop, so open() returns only when close() sets fExit or the shell is
		// disposed.
		while (!this.fPicker.isDisposed() && !this.fExit) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// After the loop the shell is disposed, so fPicker cannot be shown again.
		if (!this.fPicker.isDisposed()) {
			this.fPicker.close();
			this.fPicker.dispose();
		}
	}

	/**
	 * Passes through to the popup shell, e.g. so callers can size or place it.
	 */
	public Point computeSize(int wHint, int hHint) {
		return this.fPicker.computeSize(wHint, hHint);
	}

	/**
	 * Close the date picker
	 */
	public void close() {
		// Only sets the flag; the shell is disposed by open() once its loop sees it.
		this.fExit = true;
	}

	/**
	 * Reads the default locale's short time pattern: no unquoted 'a' (AM/PM marker) means 24-hour;
	 * a format that is not a SimpleDateFormat is also treated as 24-hour.
	 */
	public static boolean getUses24HourFormat() {
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		if (format instanceof SimpleDateFormat) {
			SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
			String pattern = simpleFormat.toPattern();
			if (indexOfUnescaped(pattern, 'a') == -1) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * True only when the pattern has both an unquoted 'a' and an unquoted 'h' and the 'a' comes
	 * first; any other case gives false.
	 */
	private static boolean getAmPmAppearsFirst(){
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		if (format instanceof SimpleDateFormat) {
			SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
			String pattern = simpleFormat.toPattern();
			int aIndex = indexOfUnescaped(pattern, 'a');
			int hIndex = indexOfUnescaped(pattern, 'h');
			if(aIndex == -1 || hIndex == -1){
				return false;
			}
			if (aIndex < hIndex) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns the first index of c whose preceding character is not a single quote, or -1. E.g. in
	 * "h 'at' a" the 'a' at index 3 follows a quote and is skipped, so 7 is returned. Only the
	 * directly preceding character is checked.
	 */
	private static int indexOfUnescaped(String pattern, char c) {
		int i = 0;
		while (true) {
			i = pattern.indexOf(c, i);
			if (i == -1) {
				return -1;
			} else if (i > 0 && pattern.charAt(i - 1) == '\'') {
				i++;
			} else {
				return i;
			}
		}
	}

	/**
	 * Formats the current time with the fFormatStyle time format and takes the character between
	 * an hour digit and two minute digits; e.g. a match "3:45" has length 4, so substring(1, 2)
	 * yields ":". If nothing matches, ":" is kept.
	 */
	public String getTimeSeparator() {
		String separatorText = ":"; //$NON-NLS-1$
		Pattern separatorPattern = Pattern.compile("[0-9][^0-9][0-9][0-9]"); //$NON-NLS-1$
		Matcher matcher = separatorPattern.matcher(DateFormat.getTimeInstance(this.fFormatStyle).format(new Date()));
		if (matcher != null && matcher.find()) {
			separatorText = matcher.group().substring(matcher.group().length() - 3, matcher.group().length() - 2);
			return separatorText;
		}
		return separatorText;
	}

}
