/*
 * Shows one timestamp attribute of a work item in an editor form, either as read-only text or as
 * an editable text field with a calendar button and a clear button. In read-only mode the date
 * text can be followed by a hyperlink to the value of a second, "contributor" attribute.
 * createContent builds one of the two widget sets, and setInput binds the part to a resolved
 * working copy, registers the presentation updaters and fills the widgets through
 * handleDateChanged. Keystrokes go through handleDateTextChanged, which handles the status, the
 * clear button and the dirty flag. Focus loss, a picker choice or a clear goes through
 * updateAttribute, which parses the text and writes the Timestamp back to the work item.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.util.Daystamp;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TimestampAttributePart extends AttributePart {

    /**
     * Text shown for an absent value; validation, the clear button and updateAttribute all treat
     * it like empty input.
     */
    private static final String NONE = Messages.TimestampAttributePart_NONE;
    
    /**
     * Value of the "timestampMode" presentation property that selects date-only mode; any other
     * value, or none at all, means date-time mode (see getMode).
     */
    private static final String DATE_MODE = "datemode"; //$NON-NLS-1$
    
    private RequiredPropertyLabel fAttributeName;
    private DecoratedFormsText fAttributeContent;
    private Text fReadOnlyContent;
    /**
     * Used for parsing and formatting in date-time mode, for the read-only tooltip, and to seed
     * the date picker in either mode.
     */
    private DateFormat fDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    private DateFormat fDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * Shared text-to-Timestamp converter; its date/time mode is set once in createContent, and
     * each setText or setStoredTimestamp overwrites its state, so a setText must be read back with
     * getTimestamp before anything else uses it.
     */
    private Daystamp fDaystamp = new Daystamp(DateFormat.MEDIUM); // defaulting to medium
    /**
     * Cached contributor attribute, looked up again by getContributorAttribute when the work
     * item's project area no longer matches it.
     */
    private IAttribute fContributorAttribute;
    /**
     * The hyperlink and fNoContributorLabel share one row and exist only in read-only mode with a
     * contributor; setContributor gives one of them zero width so only the other shows.
     */
    private StandardControlLabelProvider fROLabeledHyperlink;
    private Label fNoContributorLabel;
    /**
     * Holds either the read-only row or the editable text and toolbar; the updaters check it
     * before touching any widget.
     */
    private Composite fContainer;
    /**
     * Accepted years run from MIN_YEAR inclusive to MAX_YEAR exclusive, so from 1900 to 9999.
     */
    private final static  int MIN_YEAR = 1900;
    private final static int MAX_YEAR = 10000;

    
    
    /**
     * Update listeners linked to visual elements
     */

    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
        // Model-to-widget refresh when the bound attribute changes; skipped once the widgets are
        // disposed.
        public void attributeChanged(WorkItemChangeEvent event) {
            if (fContainer == null || fContainer.isDisposed())
                return;

            handleDateChanged();
        }
        
        public void setVisible(boolean visible) {
            // Only controls that exist and are not disposed are toggled and passed on, so the form
            // relayouts just those.
            List<Control> changedControls = new ArrayList<Control>();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
                changedControls.add(fAttributeName.getLayoutControl());
            }
            if (fContainer != null && !fContainer.isDisposed()) {
                TeamFormUtil.setVisible(fContainer, visible);
                changedControls.add(fContainer);
            }
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
        }

        // Only the label shows the required marker; with the label hidden this does nothing.
        public void setRequired(boolean required) {
            if (fAttributeName != null && !fAttributeName.isDisposed())
                fAttributeName.setRequired(required);
        }
        
        public void setReadOnly(boolean readOnly) {
            updateReadOnly(readOnly);
        }
        
        // Only the editable field can show a status; in read-only mode fAttributeContent is null
        // and the status is dropped.
        public void setStatus(IStatus status) {
            if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed())
                fAttributeContent.setStatus(status);
        }
        
    };
    
    /**
     * Registered only in read-only mode, against the contributor attribute's descriptor, so
     * changes to that attribute refresh the hyperlink.
     */
    private IPresentationUpdater fContributorUpdater = new AbstractPresentationUpdater() {
        public void attributeChanged(WorkItemChangeEvent event) {
            setContributor();
        }
    };
    /**
     * Both tool items exist only in editable mode and stay null otherwise.
     */
    private ToolItem fCalendarButton;
    private ToolItem fClearButton;
    
    /**
     * Updates the readOnly state in the IInputPart for both the "readonly" representation 
     * as well as the date picker.
     */
    protected void doUpdateReadOnly(boolean readOnly) {
        // In read-only mode the text field and both buttons were never created, so each guard
        // skips.
        if (fAttributeContent != null) {
            Control control = fAttributeContent.getLayoutControl();            
            if (!control.isDisposed()) {
                // Date can not be entered in read only mode so the text field has to be disabled
                control.setEnabled(!readOnly);
            }
        }
        if (fCalendarButton != null && !fCalendarButton.isDisposed()) {
            fCalendarButton.setEnabled(!readOnly);
        }    
        if (fClearButton != null && !fClearButton.isDisposed()) {
            // The clear button stays disabled while the field shows NONE, matching the rule in
            // handleDateTextChanged.
            fClearButton.setEnabled(!readOnly && !fAttributeContent.getText().getText().equals(NONE));
        }           
    }
    
    public void createContent(ITeamFormLayout formLayout) {
        // The Daystamp's date-only or date-time mode is fixed here from the presentation, once per
        // created part.
        fDaystamp.setDateTimeMode(getMode().equals(DatePicker.ViewModes.DATETIME) ? Daystamp.DateTimeModes.DATETIME : Daystamp.DateTimeModes.DATE);
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = formLayout.getContainer();
        // With the label hidden fAttributeName stays null, and every later use checks for that.
        if (isLabelVisible()) {
            fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }
        
        fContainer = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
        // Read-only layout: a two-column container holding a four-column row of date text,
        // separator, contributor link and "none" label.
        if (isReadOnly()) {
            TeamFormLayouts.setLayoutData(fContainer, SINGLE_LINE_GROW_READONLY_TEXT);
            Util.addWidthHint(fContainer);
            formLayout.add(fContainer, "content"); //$NON-NLS-1$
            fContainer.setLayout(new GridLayout(2, false));
            ((GridLayout) fContainer.getLayout()).marginWidth = 0;
            ((GridLayout) fContainer.getLayout()).marginHeight = 0;
            
            Composite content = toolkit.createComposite(fContainer, SWT.NONE, getBackgroundStyle());
            GridLayout layout = new GridLayout(4, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            layout.horizontalSpacing = 0;
            content.setLayout(layout);
            content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            fReadOnlyContent = toolkit.createReadOnlyText(content, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
            initAccessible(fReadOnlyContent);
            GridData data; 
            
            // Without a contributor the date text spans all four columns and grows; with one it
            // keeps its natural width so the separator and link follow it.
            if (showContributor()) {
                data = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
            } else {
                data = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);  
            }
            fReadOnlyContent.setLayoutData(data);
                       
            if (showContributor()) {
                Label l = toolkit.createLabel(content, Messages.TimestampAttributePart_DATE_CONTRIBUTOR_SEPARATOR, SWT.NONE, getBackgroundStyle());
                l.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false));
                        
                fROLabeledHyperlink = toolkit.createDecoratedHyperlink(this, content, null, getBackgroundStyle());
                fROLabeledHyperlink.setLabelProvider(new StandardLabelProvider(new LabelProvider(), new ElementRemovedNotifierImpl()));
                data = new GridData(SWT.LEFT, SWT.FILL, false, false);
                data.horizontalIndent = 3;
                // A zero width hint collapses the link until setContributor has a value to show.
                data.widthHint = 0;
                fROLabeledHyperlink.getControl().setLayoutData(data); 
    
                fNoContributorLabel = toolkit.createLabel(content, Messages.TimestampAttributePart_NONE, SWT.NONE, getBackgroundStyle());
                data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
                data.horizontalIndent = 1;
                fNoContributorLabel.setLayoutData(data);
            }
           
        } else {
            // Editable layout: an inner team-form layout places the text field, the calendar
            // button and the clear button.
            ITeamFormLayout innerLayout = TeamFormLayouts.createLayout(fContainer, ITeamFormConfiguration.EMPTY_CONFIGURATION);
            fAttributeContent = new DecoratedFormsText(fContainer, getSite(), SWT.NONE, SWT.NONE, getBackgroundStyle());
            initAccessible(fAttributeContent.getText());
            ITeamFormData layoutData = TeamFormLayouts.getLayoutData(fAttributeContent.getLayoutControl()).maxVertOffset(ITeamFormData.BUTTON);
            TeamFormLayouts.setLayoutData(fContainer, layoutData );
            Util.addNarrowWidthHint(fContainer);
            formLayout.add(fContainer, "content"); //$NON-NLS-1$
            innerLayout.add(fAttributeContent.getLayoutControl(), "text"); //$NON-NLS-1$
            // Each keystroke only revalidates and updates the status; the value is written to the
            // work item on focus loss.
            fAttributeContent.getText().addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    handleDateTextChanged();
                }
            });
            fAttributeContent.getText().addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                   updateAttribute();
                }
            });
    
            // Tied to the text widget, so the button images are released when that widget is
            // disposed.
            ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fAttributeContent.getText());
    
            // A single toolbar carries both tool items; it is added to the inner layout under both
            // the "button" and "clearButton" keys.
            final ToolBar toolBar = new ToolBar(fContainer, SWT.FLAT);
            initAccessible(toolBar, Messages.TimestampAttributePart_PICK_DATE);
            innerLayout.add(toolBar, "button", ITeamFormData.BUTTON); //$NON-NLS-1$
            toolkit.adapt(toolBar, getBackgroundStyle());
            
            fCalendarButton = new ToolItem(toolBar, SWT.PUSH);
            fCalendarButton.setToolTipText(Messages.TimestampAttributePart_PICK_DATE); 
            Image image = JazzResources.getImageWithDefault(resourceManager, ImagePool.DATE);
            fCalendarButton.setImage(image);
            
            fCalendarButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // The button is disabled while the picker is in use and enabled again at the
                    // end of the handler.
                    fCalendarButton.setEnabled(false);
                    Rectangle rect = fCalendarButton.getBounds();
                    // The popup is anchored just below the calendar button, converted to display
                    // coordinates.
                    Point pt = new Point(rect.x, rect.y + rect.height);
                    pt = toolBar.toDisplay(pt);
                    
                    Shell shell = fContainer.getShell();
                    DatePicker picker = new DatePicker(shell, 2, getMode()); 
                    Point loc = new Point(pt.x, pt.y);
                    
                    // Keeps the popup inside the shell and the monitor, using a platform-specific
                    // popup size. With a shell at x=0 and width 800 on a 1920 monitor, maxX=797;
                    // on a non-gtk platform sizeX=200, so an anchor at x=700 moves to 597. If the
                    // popup is also pushed up, it shifts 32 to the right unless that overflows, in
                    // which case it goes left of the anchor at 700-200=500.
                    if (shell != null) {
                        Rectangle sB = shell.getBounds();
                        Rectangle dB = shell.getMonitor().getBounds();
                        int maxX = Math.min(sB.x+sB.width, dB.x+dB.width) - 3;
                        int maxY = Math.min(sB.y+sB.height, dB.y+dB.height) - 3;
                        int sizeX = "gtk".equals(SWT.getPlatform()) ? 312 : 200; //$NON-NLS-1$
                        int sizeY = "gtk".equals(SWT.getPlatform()) ? 230 : "carbon".equals(SWT.getPlatform()) ? 150 : 200; //$NON-NLS-1$ //$NON-NLS-2$
                        if (pt.x > maxX - sizeX) loc.x = maxX - sizeX;
                        if (pt.y > maxY - sizeY) {
                            loc.y = maxY - sizeY;
                            if (loc.x + 32 > maxX - sizeX) loc.x = pt.x - sizeX;
                            else loc.x += 32;
                        }
                    }
                    picker.setLocation(loc.x, loc.y);
                    
                    // The current text seeds the picker only if it parses with the date-time
                    // format; empty text, NONE or any other failure opens the picker with no
                    // preset date.
                    Date date;
                    try {
                        date = fDateTimeFormat.parse(fAttributeContent.getText().getText());
                        picker.setDate(date);
                    } catch (ParseException e1) {
                        // do nothing
                    }
                    picker.open();
                    // A null result means no date was chosen, and the text is left unchanged.
                    date = picker.getDateObject();
                    if (date != null) {
                        if (getMode().equals(DatePicker.ViewModes.DATETIME)) {
                            fAttributeContent.getText().setText(fDateTimeFormat.format(date));
                        } else {
                            fAttributeContent.getText().setText(fDateFormat.format(date));
                        }
                        // The value is committed at once instead of waiting for a later focus
                        // loss.
                        fAttributeContent.getText().setFocus();                   
                        updateAttribute();
                        
                    }
                    fCalendarButton.setEnabled(true);
                }
            });
            
           
            innerLayout.add(toolBar, "clearButton", ITeamFormData.BUTTON); //$NON-NLS-1$
            fClearButton = new ToolItem(toolBar, SWT.PUSH);
            fClearButton.setToolTipText(Messages.TimestampAttributePart_CLEAR_DATE); 
            Image clearImage = JazzResources.getImageWithDefault(resourceManager, ImagePool.REMOVE);
            fClearButton.setImage(clearImage);
            
            fClearButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (fAttributeContent.getText().getText().equals(NONE)) {
                        // Nothing to clear
                        return;
                    }
                    // Empty text skips the format check in updateAttribute and is handed straight
                    // to the Daystamp.
                    fAttributeContent.getText().setText(""); //$NON-NLS-1$
                    updateAttribute();
                }
            });
                
        }
    }
    
    /**
     * Update the working copy attribute with the content of the field
     */
    protected void updateAttribute() {
        // There is no working copy before setInput binds one or after dispose.
        if (fWorkingCopy == null)
            return;

        try {
            // NONE and empty text skip the format check. Any other text must parse with the
            // current mode's format; on a ParseException the field shows an error status and the
            // work item is left unchanged.
            if (!fAttributeContent.getText().getText().trim().equals(NONE)
                    && !fAttributeContent.getText().getText().isEmpty()) {
                // Date needs to be valid or empty or "None"
                if (getMode().equals(DatePicker.ViewModes.DATETIME)) {
                    fDateTimeFormat.parse(fAttributeContent.getText().getText().trim());
                } else {
                    fDateFormat.parse(fAttributeContent.getText().getText().trim());
                }
            }
            // The format check above only validates; the stored value itself comes from the
            // Daystamp's reading of the trimmed text.
            fDaystamp.setText(fAttributeContent.getText().getText().trim());
            Timestamp value = fDaystamp.getTimestamp();
            // A timestamp outside the accepted year range gets an error status and is not written;
            // a null value skips the range check.
            if (!isValidYear(value) && value != null) {
                fAttributeContent.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                        Messages.LongAttributePart_VALUE_NOT_VALID));
            } else {
                WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy
                        .getAdapter(IWorkItemUIWorkingCopy.class);
                ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
                // The value is written only when equal() reports a change, so an unchanged value
                // leaves the work item untouched.
                if (fWorkingCopy != null && !equal(workItem.getValue(getAttribute()), value)) {
                    fWorkingCopy.getWorkItem().setValue(getAttribute(), value);
                }
                // Refreshes the status, the clear button and the dirty flag against the value just
                // stored.
                handleDateTextChanged();
            }
        } catch (ParseException e) {
            fAttributeContent.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                    Messages.LongAttributePart_VALUE_NOT_VALID));
           
        }
    }
    
    /**
     * Relayouts the read-only row so new width hints and text take effect; a plain date without a
     * contributor needs no relayout.
     */
    private void layoutDateAndContributor() {
        if (!showContributor())
            return; // OK if no contributor

        Composite parent = fReadOnlyContent.getParent();
        parent.layout();
    }

    private void handleDateTextChanged() {
        // fClearButton exists only in editable mode, and this method is reached only from the
        // editable field's listeners and from updateAttribute.
        fClearButton.setEnabled(!fAttributeContent.getText().getText().isEmpty() && !fAttributeContent.getText().getText().equals(NONE));
        // While the working copy is still clean, the text is compared with the stored value
        // formatted by the Daystamp; any difference marks the copy dirty before the edit is
        // committed.
        if (fWorkingCopy != null && !fWorkingCopy.isDirty()) {
            WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
            ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();            
            fDaystamp.setStoredTimestamp((Timestamp)workItem.getValue(getAttribute()));
            String string = fDaystamp.getText();
            if (!fAttributeContent.getText().getText().equals(string)) {
                ((WorkItemWorkingCopyImpl) fWorkingCopy).setDirty(true);
            }
        }
        
        if (!isReadOnly() && fAttributeContent != null && !fAttributeContent.getText().isDisposed()) {
            // A fresh Daystamp is used for validation so the shared fDaystamp keeps its state.
            Daystamp stamp =  new Daystamp(DateFormat.MEDIUM);
            String string = fAttributeContent.getText().getText().trim();
            stamp.setText(string);
            // In date-time mode, non-empty text other than NONE that fails to parse gets a warning
            // and the checks stop here.
            if (getMode().equals(DatePicker.ViewModes.DATETIME) && !NONE.equals(string) && !"".equals(string)) { //$NON-NLS-1$
                try {
                    fDateTimeFormat.parse(fAttributeContent.getText().getText().trim());
                } catch (ParseException e) {
                    fAttributeContent.setStatus(new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                            Messages.LongAttributePart_VALUE_NOT_VALID));
                    return;
                }
            }
            // Warns when real text yields no timestamp or an out-of-range year. isValidYear(null)
            // checks the current year, so NONE or empty text passes.
            if ((stamp.getTimestamp() == null && !NONE.equals(string) && !"".equals(string)) || !isValidYear(stamp.getTimestamp())) { //$NON-NLS-1$
                    fAttributeContent.setStatus(new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                            Messages.LongAttributePart_VALUE_NOT_VALID));
            } else {
                fAttributeContent.setStatus(Status.OK_STATUS);
            }
        }
    }

    /**
     * Model-to-widget path: copies the stored value into whichever widget this mode created.
     */
    private void handleDateChanged() {
        if (fWorkingCopy == null)
            return;

        WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy
                .getAdapter(IWorkItemUIWorkingCopy.class);
        ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();

        // In read-only mode the tooltip and row relayout are refreshed only when the displayed
        // text actually changes and a contributor is shown.
        if (isReadOnly()) {
            String string = getReadOnlyDateString((Timestamp) workItem.getValue(getAttribute()));
            if (!fReadOnlyContent.getText().equals(string)) {
                fReadOnlyContent.setText(string);
                if (showContributor()) {
                    fReadOnlyContent.setToolTipText(getFullDateTime((Timestamp) workItem.getValue(getAttribute())));
                    layoutDateAndContributor();
                }
            }
        } else {
            // The text is set only when it differs, because setText fires the modify listener and
            // with it handleDateTextChanged.
            fDaystamp.setStoredTimestamp((Timestamp)workItem.getValue(getAttribute()));
            String string = fDaystamp.getText();
            if (!fAttributeContent.getText().getText().equals(string)) {
                fAttributeContent.getText().setText(string);
            }
        }
    }

    /**
     * Always formats with the date-time format, even in date mode, for use as a tooltip; null
     * becomes NONE.
     */
    private String getFullDateTime(Date date) {
        if (date == null)
            return NONE;

        return fDateTimeFormat.format(date);
    }

    /**
     * Null becomes NONE; otherwise the text is formatted with the format that matches getMode.
     */
    private String getReadOnlyDateString(Date date) {
        if (date == null)
            return NONE;

        if (getMode().equals(DatePicker.ViewModes.DATETIME)) {
            return fDateTimeFormat.format(date);
        }

        return fDateFormat.format(date);
    }

    /**
     * Null-safe equality: two nulls are equal, and a null on either side against a non-null is
     * unequal.
     */
    private boolean equal(Object left, Object right) {
        if (left == right)
            return true;

        if (left == null)
            return false;

        return left.equals(right);
    }
    
    /**
     * Returns the cached attribute unless it is unset or belongs to another project area than the
     * current work item. In that case it is looked up again from the "contributorAttributeId"
     * property, and null is returned if that property is absent.
     */
    private IAttribute getContributorAttribute() {
        WorkItemWorkingCopy copy = fWorkingCopy;
        if (copy != null && (fContributorAttribute == null
                || !copy.getWorkItem().getProjectArea().sameItemId(fContributorAttribute.getProjectArea()))) {
            WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) copy
                    .getAdapter(IWorkItemUIWorkingCopy.class);
            
            // The property holds an attribute id, which is mapped through getPropertyIdentifier
            // and looked up on the resolved work item.
            if (getPresentation().getProperties() != null && getPresentation().getProperties().get("contributorAttributeId") != null) { //$NON-NLS-1$
                fContributorAttribute = uiCopy.getResolvedWorkItem().findAttribute(
                        WorkItemAttributes.getPropertyIdentifier((String) getPresentation().getProperties().get("contributorAttributeId"))); //$NON-NLS-1$
                return fContributorAttribute;
            }
            return null;
        }
        return fContributorAttribute;
    }


    /**
     * True whenever the presentation names a contributor attribute, whether or not that attribute
     * resolves.
     */
    private boolean showContributor() {
        if (getPresentation() != null && getPresentation().getProperties() != null) {
            String contributor = (String) getPresentation().getProperties().get(
                    "contributorAttributeId"); //$NON-NLS-1$
            if (contributor != null) {
                return true;
            }
        }
        return false;
        
    }
    
    private void setContributor() {
        Object value = null;
        // value stays null when there is no working copy, the attribute does not resolve, or the
        // work item lacks it, and in that case the "none" label is shown.
        if (fWorkingCopy != null && getContributorAttribute() != null
                && fWorkingCopy.getWorkItem().hasAttribute(getContributorAttribute())) {
            WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy
                    .getAdapter(IWorkItemUIWorkingCopy.class);
            ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
            value = workItem.getValue(getContributorAttribute());
        }
        Control linkControl = fROLabeledHyperlink.getControl();
        GridData linkData = (GridData) (linkControl.getLayoutData());
        GridData labelData = (GridData) (fNoContributorLabel.getLayoutData());
        // Swaps the width hints so that exactly one of the link and the "none" label takes space
        // in the row.
        if (value != null) {
            // A width hint of SWT.DEFAULT restores the control's natural width.
            linkData.widthHint = SWT.DEFAULT;
            labelData.widthHint = 0;
        } else {
            linkData.widthHint = 0;
            labelData.widthHint = SWT.DEFAULT;
        }
        fROLabeledHyperlink.setElement(value);
        layoutDateAndContributor();
    }
    
    public void setFocus() {
        if (!isReadOnly() && fAttributeContent != null && !fAttributeContent.getText().isDisposed()) {
            fAttributeContent.getText().setFocus();
        }
    }
    
    public void setInput(Object input) {
        // Listeners are removed first so that binding again does not register the updaters twice;
        // invalid or unresolved input leaves the part unbound with no listeners.
        removeListeners();
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            addListeners();
            
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[0]));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }

            // The contributor widgets exist only in read-only mode, so only that mode fills them.
            if (isReadOnly() && showContributor()) {
                setContributor();
            }
            handleDateChanged();
        } else {
            fWorkingCopy = null;
        }
    }
    
    private void addListeners() {
        // fPresentationUpdater is always registered. The contributor updater is registered only in
        // read-only mode with a resolvable contributor, under a descriptor keyed by that
        // attribute's property identifier.
        PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
        if (mgr != null) {
            mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
            if (isReadOnly() && showContributor() && getContributorAttribute() != null) {
                mgr.addPresentationUpdater(fContributorUpdater, new PresentationDescriptor(null, null, null, 
                	WorkItemAttributes.getPropertyIdentifier(getContributorAttribute().getIdentifier()), new HashMap<String, String>()));
            }
        }
    }
    
    private void removeListeners() {
        // Also called from setInput and dispose; the site check guards the case where no site is
        // set.
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
                if (showContributor()) {
                    mgr.removePresentationUpdater(fContributorUpdater);
                }
            }
        }
    }

    public void dispose() {
        // Updaters are detached before the base class disposes the part.
        removeListeners();
        
        fWorkingCopy = null;
        super.dispose();
    }
    
    public IAttribute getAttribute() {
        // The attribute is resolved against the currently bound working copy.
        return getAttribute(fWorkingCopy);
    }
    
    protected DatePicker.ViewModes getMode() {
        // For example, "datemode" gives DATE, and any other value or a missing key gives DATETIME.
        return DATE_MODE.equals(getPresentation().getProperties().get("timestampMode")) ? DatePicker.ViewModes.DATE //$NON-NLS-1$
                : DatePicker.ViewModes.DATETIME;
    }

    /**
     * A null stamp checks the current date's year. For example, 1899 fails because 1899-1900 is
     * negative, 9999 passes, and 10000 fails the < 10000 test; the year is read in the default
     * calendar and time zone.
     */
    protected boolean isValidYear(Timestamp stamp) {
          Calendar calendar = Calendar.getInstance();
          if (stamp!=null) {
              calendar.setTime(stamp); 
          }
          // Available years: 1900 to 9999
          if (((calendar.get(Calendar.YEAR) - MIN_YEAR) >= 0) &&
             (calendar.get(Calendar.YEAR) < MAX_YEAR) ) {
              return true;
          }
          return false;
    }
}
