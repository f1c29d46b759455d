/*
 * Pairs a single-line date text field with a flat toolbar button that opens a calendar popup, and
 * reports the entered date to listeners as a Timestamp selection. Text from the field arrives
 * through the text control's selection-changed listener and is parsed by the shared Daystamp. Only
 * a parse that succeeds with a non-null timestamp is forwarded, and empty text is forwarded as an
 * empty selection. Timestamps coming in through setSelection or from the popup take the opposite
 * path: the same Daystamp formats them into text that is pushed into the field.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.Daystamp;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A text control with a button that pops up a date picker dialog.
 * 
 */
public class DatePickerControl extends AbstractSelectionProvider {
    
    /**
     * Checks typed text against the date format for one style. Empty text passes, and so does text
     * that fails only at its very end, so a half-typed date is not flagged. Any other failure
     * returns one error status whose message shows an example date in that format.
     */
    private static class DateValidator implements IValidator {
       
        private DateFormat fDateFormat; 
        /**
         * Built once in the constructor, so the example in the message is the date at construction
         * time, and the same status object is returned for every failure.
         */
        private IStatus fErrorStatus;
        
        public DateValidator(int format) {
            fDateFormat = DateFormat.getDateInstance(format);
            
            String example = NLS.bind(Messages.DatePickerControl_EXAMPLE_FORMAT, 
                    fDateFormat.format(new Date()));
            
            fErrorStatus = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", example); //$NON-NLS-1$
        }
        
        public IStatus validate(Object object) {
            // The trimmed text is used for the empty check and for the end-of-input offset
            // comparison below, while parsing is done on the untrimmed string.
            String text = object.toString().trim();
            if (text.length() == 0) {
                return Status.OK_STATUS; // allow empty
            }
            
            try {
                fDateFormat.parse(object.toString());
            } catch (ParseException e) {
                // A failure offset equal to the text length means the input ran out before the
                // pattern was satisfied. For example, a 4-character entry that fails at offset 4
                // is accepted as a date in progress.
                if (e.getErrorOffset() == text.length()) {
                    return Status.OK_STATUS; // don't complain about an incomplete date in progress
                }
                return fErrorStatus;
            }
            
            return Status.OK_STATUS;
        }
        
    }

    private TextControl fTextControl;
    private ToolBar fToolBar;
    private ToolItem fButton;
    /**
     * Converts in both directions between Timestamp and text. setTextSelection writes a timestamp
     * into it and handleSelectionChanged parses text into it, so it holds whichever value was
     * formatted or parsed last.
     */
    private Daystamp fDaystamp;

    /**
     * Create the control
     * 
     * @param parent the parent control
     * @param formatStyle one of the date format style constants in the DateFormat class
     */
    public DatePickerControl(Composite parent, int formatStyle) {
        // The layout is applied to the caller's composite, and both widgets are added to it
        // directly: the text takes column one and grabs extra width, and the toolbar sits at the
        // end of column two.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
        
        fDaystamp = new Daystamp(formatStyle);
        
        fTextControl = new TextControl(parent, SWT.BORDER | SWT.SINGLE);
        fTextControl.useMultiSelection(false);
        // The validator uses the same formatStyle that the Daystamp was built with, and its result
        // is applied with the VERIFY_WARN option.
        fTextControl.setValidator(new DateValidator(formatStyle), TextControl.Options.VERIFY_WARN);
        // fSelectionChangeListener is declared further down but is set by a field initializer, and
        // those run before this constructor body, so it is already non-null here.
        fTextControl.addSelectionChangedListener(fSelectionChangeListener);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fTextControl.getTextContainer());
        
        fToolBar = new ToolBar(parent, SWT.FLAT);
        fToolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        
        // The resource manager is owned by the toolbar, so the button image it creates is released
        // when the toolbar is disposed.
        ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fToolBar);
        Image image = JazzResources.getImageWithDefault(resourceManager, ImagePool.DATE);
        
        fButton = new ToolItem(fToolBar, SWT.PUSH);
        fButton.setToolTipText(Messages.DatePickerControl_PICK_DATE_TOOLTIP);
        fButton.setImage(image); 
        fButton.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleButtonSelected();
            }
            
        });
    }
    
    @Override
    public void setSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            if (structuredSelection.getFirstElement() instanceof Timestamp) {
                Timestamp timestamp = (Timestamp) structuredSelection.getFirstElement();
                setTextSelection(timestamp);
            }
        }
    }

    /**
     * Opens the picker just below the button. The button's bounds are relative to the toolbar, so
     * a button at (0,0) with height 22 gives (0,22), which toDisplay then turns into screen
     * coordinates. If the picker returns no date, the text is left as it was.
     */
    protected void handleButtonSelected() {
        Rectangle bounds = fButton.getBounds();
        Point location = new Point(bounds.x, bounds.y + bounds.height); // preferred location
        
        location = fToolBar.toDisplay(location);
        
        DatePicker datePicker = new DatePicker(fToolBar.getShell());
        datePicker.setLocation(location.x, location.y);
        datePicker.open();
        
        Date selected = datePicker.getDateObject();
        if (selected != null) {
            setTextSelection(new Timestamp(selected.getTime()));
        }
    }
    
    /**
     * Formats the timestamp through the shared Daystamp and puts the resulting string into the
     * text control as its selection.
     */
    private void setTextSelection(Timestamp timestamp) {
        fDaystamp.setTimestamp(timestamp);
        String formatted = fDaystamp.getText();
        fTextControl.setSelection(new StructuredSelection(formatted));
    }

    private ISelectionChangedListener fSelectionChangeListener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            handleSelectionChanged(event);
        }
    };
    
    /**
     * Selections that are not structured are ignored. An empty selection is forwarded as EMPTY.
     * Otherwise the first element's string is parsed, and a parse error or a null timestamp sends
     * nothing, so listeners keep the last valid date while the user is typing.
     */
    private void handleSelectionChanged(SelectionChangedEvent event) {
        if (event.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
            if (structuredSelection.isEmpty()) {
                notifySelectionChanged(StructuredSelection.EMPTY);
            } else {
                ParseException exception = fDaystamp.setText(structuredSelection.getFirstElement().toString());
                if (exception == null && fDaystamp.getTimestamp() != null) {
                    notifySelectionChanged(new StructuredSelection(fDaystamp.getTimestamp()));
                }
            }
        }
    }

    /**
     * Adapt all controls to the given toolkit.
     * The innermost control (the one with the border) must be adapted first,
     * followed by the outer controls.
     * 
     * @param toolkit
     */
    public void adapt(FormToolkit toolkit) {
        // The text control is adapted with focus tracking on and keyboard tracking off.
        toolkit.adapt(fTextControl.getTextControl(), true, false);
        toolkit.adapt(fToolBar);
    }
    
    /**
     * Focus goes to the picker button's toolbar, not to the text field.
     */
    public void setFocus() {
        if (fToolBar != null) {
            fToolBar.setFocus();
        }
    }

}
