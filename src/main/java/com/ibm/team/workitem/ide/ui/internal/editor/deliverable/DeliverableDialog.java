/*
 * A modal JFace dialog that edits a release's name, HTML description, creation date and
 * members-only flag. Callers seed it through the setters before open(), and createDialogArea
 * builds widgets from those fields. Modify listeners copy each edit back into the fields and rerun
 * validation, so the getters return the edited values once the dialog closes. OK is enabled only
 * while the trimmed name is non-empty and not among the unavailable names, and the date text is
 * empty, the NONE label, or a parsable medium-style date. close() disposes the description viewer
 * support.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.deliverable;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.collaboration.ui.text.CollaborationPresenceTextDecorator;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.DatePicker;
import com.ibm.team.ui.editor.TeamFormPartSite;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.DocumentModel;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DeliverableDialog extends Dialog {

  /**
   * Titles offered to callers for the constructor's title argument, which configureShell puts on
   * the shell.
   */
  public static final String ADD_DELIVERABLE_TITLE= Messages.DeliverableDialog_ADD_RELEASE;
  public static final String EDIT_DELIVERABLE_TITLE= Messages.DeliverableDialog_EDIT_RELEASE;

  /**
   * One style is used for formatting and parsing, so text produced by setCreationDate or the date
   * picker parses back in internalGetCreationDate.
   */
  private static final int DATE_FORMAT = DateFormat.MEDIUM;
  /**
   * Label text that internalGetCreationDate treats the same as an empty date.
   */
  private static final String NONE = Messages.DeliverableDialog_NONE;

  private String fTitle;
  private String fName= ""; //$NON-NLS-1$
  /**
   * Backing document for the description viewer; getDescription reads its HTML directly, so no
   * listener is needed to capture description edits.
   */
  private DocumentModel fDescriptionModel= new DocumentModel();
  private boolean fAllowReleaseDateEdit= true;
  /**
   * Holds the raw date text rather than a Timestamp; it is parsed only on demand, so invalid text
   * can sit here while OK stays disabled.
   */
  private String fCreationDate= ""; //$NON-NLS-1$
  private boolean fFiltered= false;
  private DecoratedText fNameText;
  private StyledTextViewerSupport fDescriptionSupport;
  private DecoratedText fCreationDateText;
  /**
   * Names that count as taken; must not be null, since getNameStatus calls contains on it. It
   * defaults to an empty list, so no name clashes unless setUnavailable is called.
   */
  private List<String> fUnavailable= Collections.emptyList();

  public DeliverableDialog(Shell parentShell, String title) {
    super(parentShell);
    fTitle= title;
  }

  public String getName() {
    return fName;
  }

  public void setName(String name) {
    fName= name;
  }

  /**
   * Returns null both for an empty or NONE date and for text that fails to parse. OK is disabled
   * while the text fails to parse, so after OK a null means no date.
   */
  public Timestamp getCreationDate() {
    try {
      return internalGetCreationDate();
    } catch (ParseException x) {
      return null;
    }
  }

  /**
   * A null timestamp becomes empty text, which internalGetCreationDate reads back as null.
   */
  public void setCreationDate(Timestamp creationDate) {
    fCreationDate= creationDate != null ? DateFormat.getDateInstance(DATE_FORMAT).format(creationDate) : ""; //$NON-NLS-1$
  }
  
  public XMLString getDescription() {
    return fDescriptionModel.getDocument().getHTML();
  }
  
  public void setDescription(XMLString description) {
    fDescriptionModel.getDocument().setHTML(description);
  }
  
  public boolean isFiltered() {
    return fFiltered;
  }
  
  public void setFiltered(boolean filtered) {
    fFiltered= filtered;
  }

  /**
   * Must be called before open(); only getNameStatus reads it, as each edit is validated.
   */
  public void setUnavailable(List<String> unavailable) {
    fUnavailable= unavailable;
  }

  /**
   * Read only while createDialogArea builds the widgets, so it must be set before open(). False
   * disables both the date text and the calendar button.
   */
  public void setAllowReleaseDateEdit(boolean allowReleaseDateEdit) {
    fAllowReleaseDateEdit= allowReleaseDateEdit;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(fTitle);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);

    Composite composite= new Composite(container, SWT.NONE);
    GridData data= new GridData(SWT.FILL, SWT.FILL, true, true);
    // About 300 dialog units sets the dialog's preferred width.
    data.widthHint= convertHorizontalDLUsToPixels(300);
    composite.setLayoutData(data);
    GridLayout layout= new GridLayout(2, false);
    layout.marginWidth= 0;
    layout.marginHeight= 0;
    layout.horizontalSpacing= 9;
    composite.setLayout(layout);
    
    Label label= new Label(composite, SWT.NONE);
    label.setText(Messages.DeliverableDialog_NAME);
    label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    fNameText= new DecoratedText(composite, SWT.BORDER | SWT.SINGLE);
    data= new GridData(SWT.FILL,SWT.CENTER,true,false);
    fNameText.getLayoutControl().setLayoutData(data);
    fNameText.getText().setFocus();
    // The listener is added before the field is seeded, so seeding can already update fName.
    // validateInput returns early then, because the OK button is created only after the dialog
    // area.
    fNameText.getText().addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        // The name is stored trimmed, so " 2.0 " is checked and returned as "2.0".
        fName= ((String) fNameText.getValue()).trim();
        validateInput();
      }
    });
    fNameText.setValue(fName);
    // Selects the whole seeded name so typing replaces it.
    fNameText.setSelection(new TextSelection(0, fName.length()));
    
    label= new Label(composite, SWT.NONE);
    label.setText(Messages.DeliverableDialog_DESCRIPTION);
    label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    
    fDescriptionSupport = new StyledTextViewerSupport();
    // Index 0 puts the presence decorator ahead of any decorators already in the list.
    fDescriptionSupport.getTextViewerDecorators().add(0, new CollaborationPresenceTextDecorator());
    fDescriptionSupport.setMargin(new Point(1,1)); 
    fDescriptionSupport.init(new TeamFormPartSite(null));
    fDescriptionSupport.setStyle(SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
    fDescriptionSupport.createContent(composite);

    SourceViewer sourceViewer = fDescriptionSupport.getSourceViewer();
    Control control = sourceViewer.getControl();
    data= new GridData(SWT.FILL, SWT.FILL, true, true);
    data.widthHint= 64;
    // Preferred height of five text lines; the small width hint lets the grid's fill stretch the
    // viewer instead of its content.
    data.heightHint= fDescriptionSupport.getSourceViewer().getTextWidget().getLineHeight() * 5;
    control.setLayoutData(data);
    
    fDescriptionSupport.getSourceViewer().setDocument(fDescriptionModel.getDocument(), fDescriptionModel.getAnnotationModel());
    fDescriptionSupport.updateContext();
    
    label= new Label(composite, SWT.NONE);
    label.setText(Messages.DeliverableDialog_CREATION_DATE);
    label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    Composite creationContainer= new Composite(composite, SWT.NONE);
    creationContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    layout= new GridLayout(2, false);
    layout.marginWidth= 0;
    layout.marginHeight= 0;
    creationContainer.setLayout(layout);
    fCreationDateText= new DecoratedText(creationContainer, SWT.BORDER | SWT.SINGLE);
    data= new GridData(SWT.FILL,SWT.CENTER,true,false);
    fCreationDateText.getLayoutControl().setLayoutData(data);
    fCreationDateText.getText().addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        // Stored untrimmed; trimming happens only when the text is parsed.
        fCreationDate= (String) fCreationDateText.getValue();
        validateInput();
      }
    });
    fCreationDateText.setValue(fCreationDate);
    fCreationDateText.getText().setEnabled(fAllowReleaseDateEdit);

    final ToolBar toolBar= new ToolBar(creationContainer, SWT.FLAT);
    toolBar.setLayoutData(new GridData(SWT.CENTER | SWT.PUSH, SWT.CENTER, false, false));
    final ToolItem calendarButton= new ToolItem(toolBar, SWT.PUSH);
    calendarButton.setToolTipText(Messages.DeliverableDialog_PICK_DATE);
    // Tying the resource manager to the toolbar frees the image when the toolbar is disposed.
    ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), toolBar);
    Image image = JazzResources.getImageWithDefault(resourceManager, ImagePool.DATE);
    calendarButton.setImage(image);
    calendarButton.setEnabled(fAllowReleaseDateEdit);
    calendarButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Disabling the button blocks a second picker while one is open; the last line restores it
        // to the edit permission rather than to true.
        calendarButton.setEnabled(false);
        Rectangle rect= calendarButton.getBounds();
        // Converts the button's bottom-left corner to display coordinates so the picker opens just
        // below it.
        Point pt= toolBar.toDisplay(new Point(rect.x, rect.y + rect.height));
        DatePicker picker= new DatePicker(getShell(), SWT.MULTI);
        picker.setLocation(pt.x, pt.y);
        try {
          // Preselects the date currently typed; unparsable text leaves the picker at its default.
          picker.setDate(DateFormat.getDateInstance(DATE_FORMAT).parse(fCreationDateText.getText().getText()));
        } catch (ParseException x) {
          //ignore
        }
        picker.open();
        Date date= picker.getDateObject();
        if (date != null) {
          // Setting the text fires the modify listener, which updates fCreationDate and
          // revalidates.
          fCreationDateText.getText().setText(DateFormat.getDateInstance(DATE_FORMAT).format(date));
          fCreationDateText.getText().setFocus();
        }
        calendarButton.setEnabled(fAllowReleaseDateEdit);
      }
    });
    
    final Button filtered= new Button(composite, SWT.CHECK | SWT.FLAT);
    filtered.setText(Messages.DeliverableDialog_ONLY_SHOW_TO_MEMBERS);
    filtered.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
    filtered.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // The checkbox writes straight to the field, so isFiltered reflects it without validation.
        fFiltered= filtered.getSelection();
      }
    });
    filtered.setSelection(fFiltered);
    
    applyDialogFont(container);

    return container;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Validation triggered while the dialog area was built found no OK button. Running it here
    // sets OK's initial state, for example disabled when the seeded name is empty.
    super.createButtonsForButtonBar(parent);
    // validate after buttons have been created
    validateInput();
  }
  
    /**
     * Shows each field's status on its text widget and enables OK unless either status is ERROR or
     * CANCEL. Lower severities, such as warnings, still allow OK.
     */
    private void validateInput() {
      Button okButton= getButton(OK);
      if (okButton == null) return;
      IStatus nameStatus= getNameStatus();
      if (getButtonBar() != null)
        fNameText.setStatus(nameStatus);
      IStatus creationDateStatus= getCreationDateStatus();
      if (getButtonBar() != null)
        fCreationDateText.setStatus(creationDateStatus);
      boolean enabled= nameStatus.getSeverity() != IStatus.ERROR && nameStatus.getSeverity() != IStatus.CANCEL;
      enabled&= creationDateStatus.getSeverity() != IStatus.ERROR && creationDateStatus.getSeverity() != IStatus.CANCEL;
      okButton.setEnabled(enabled);
    }
  
    /**
     * Names are compared exactly and case-sensitively after trimming. For example, with
     * unavailable ["1.0", "2.0"], typing "2.0" gives NAME_EXISTS and OK is disabled, while "2.0.1"
     * passes.
     */
    private IStatus getNameStatus() {
      if (fName.length() == 0)
        return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.DeliverableDialog_EMPTY_NAME); //$NON-NLS-1$
      if (fUnavailable.contains(fName))
        return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.DeliverableDialog_NAME_EXISTS); //$NON-NLS-1$
      return Status.OK_STATUS;
    }
    
    /**
     * Parses only to validate; the parse exception's localized message becomes the error text
     * shown on the date field.
     */
    private IStatus getCreationDateStatus() {
      try {
        internalGetCreationDate();
        return Status.OK_STATUS;
      } catch (ParseException x) {
        return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", x.getLocalizedMessage()); //$NON-NLS-1$
      }
    }

    /**
     * Examples: "" or "  " returns null; the NONE label returns null; other text is parsed with
     * the medium style in the default locale and converted to a Timestamp at that date's
     * millisecond value.
     */
    private Timestamp internalGetCreationDate() throws ParseException {
      String text= fCreationDate.trim();
      if (text.length() == 0 || NONE.equals(text))
        return null;
      DateFormat dateFormat= DateFormat.getDateInstance(DATE_FORMAT);
      return new Timestamp(dateFormat.parse(text).getTime());
    }

    @Override
    public boolean close() {
      // The viewer support is disposed only when the superclass actually closed the dialog. The
      // field is then cleared so a second close does not dispose it again.
      boolean close= super.close();
      if (close && fDescriptionSupport != null) {
        fDescriptionSupport.dispose();
        fDescriptionSupport= null;
      }
      return close;
    }

}
