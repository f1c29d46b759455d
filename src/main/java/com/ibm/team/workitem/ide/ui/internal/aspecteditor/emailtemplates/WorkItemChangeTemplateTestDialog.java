/*
 * Tests the work item change template by adding a modifier combo and a change event combo to the
 * inherited work item controls. Both test instances carry the selected change event and modifier,
 * along with the work item, recipient, relation and HTML flag, and use the fixed WORK_ITEM_CHANGE
 * template ID. The list of modifiers persists in dialog settings. saveSettings writes a count plus
 * one id/name pair per entry; restoreSettingsSync reads them back, falls back to the logged-in
 * contributor, and then fills the modifier combo on the display thread. The combos created in
 * createWorkItemControls are read by restoreSettingsSync and by both factory methods.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.emailtemplates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.emailtemplates.EmailTemplate;
import com.ibm.team.workitem.common.internal.emailtemplates.EmailTemplateFactory;
import com.ibm.team.workitem.common.internal.emailtemplates.TemplateTestInstance;
import com.ibm.team.workitem.common.internal.emailtemplates.TemplateTestInstance.ChangeEventType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class WorkItemChangeTemplateTestDialog extends AbstractTemplateTestDialog {

	/**
	 * Display text for each change event type, used by the change type combo's label provider.
	 * Each ChangeEventType shown in the combo needs an entry here, because the label provider
	 * returns the map value with no fallback for enum elements.
	 */
	private static final Map<ChangeEventType, String> CHANGE_EVENT_MESSAGES;
	
	static {
		CHANGE_EVENT_MESSAGES = new HashMap<TemplateTestInstance.ChangeEventType, String>();
		CHANGE_EVENT_MESSAGES.put(ChangeEventType.WORKITEM_CREATION, Messages.TemplateTestDialog_CHANGE_EVENT_WORKITEM_CREATION);
		CHANGE_EVENT_MESSAGES.put(ChangeEventType.WORKITEM_CHANGED, Messages.TemplateTestDialog_CHANGE_EVENT_WORKITEM_CHANGED);
		CHANGE_EVENT_MESSAGES.put(ChangeEventType.WORKITEM_NEW_COMMENTS, Messages.TemplateTestDialog_CHANGE_EVENT_NEW_COMMENTS);
	}
	
	/**
	 * Prefix for the per-modifier setting keys; the entry index is appended, giving keys
	 * TEMPLATE_TEST_DIALOG_MODIFIERS0, TEMPLATE_TEST_DIALOG_MODIFIERS1 and so on.
	 */
	private static final String MODIFIERS_SETTINGS_KEY = "TEMPLATE_TEST_DIALOG_MODIFIERS"; //$NON-NLS-1$
	/**
	 * Number of stored modifier entries. Restore reads this first to know how many indexed keys to
	 * fetch.
	 */
	private static final String MODIFIERS_COUNT_SETTINGS_KEY = "TEMPLATE_TEST_DIALOG_MODIFIERS_COUNT"; //$NON-NLS-1$
	
	private ComboViewer fChangeTypeCombo;
	private ComboViewer fModifierNameCombo;
	
	/**
	 * Modifiers offered in the modifier combo, kept across dialog sessions through saveSettings
	 * and restoreSettingsSync. The list order becomes the index order of the saved keys.
	 */
	private List<CachedContributor> fCachedModifiers;
	
	protected WorkItemChangeTemplateTestDialog(Shell parentShell, ITeamRepository teamRepository, IProjectAreaHandle projectAreaHanlde, 
			String templateSubject, String templateBody, boolean testHTML) {
		super(parentShell, teamRepository, projectAreaHanlde, templateSubject, templateBody, testHTML);
		fCachedModifiers = new LinkedList<CachedContributor>();
	}
	
	@Override
	protected Group createWorkItemControls(Composite composite) {
		// The inherited group is extended rather than replaced, so the modifier and change type
		// rows follow the parent's controls in the same group.
		Group workItemGroup = super.createWorkItemControls(composite);
		
        Label nameLabel = new Label(workItemGroup, SWT.NONE);
        nameLabel.setText(Messages.WorkItemChangeTemplateTestDialog_MODIFIER_LABEL);
        fModifierNameCombo = new ComboViewer(workItemGroup, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fModifierNameCombo.getCombo());
		
        final Label changeTypeLabel = new Label(workItemGroup, SWT.NONE);
        changeTypeLabel.setText(Messages.WorkItemChangeTemplateTestDialog_CHANGE_EVENT_LABEL);
        fChangeTypeCombo = new ComboViewer(workItemGroup, SWT.READ_ONLY);
        fChangeTypeCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ChangeEventType) {
					return CHANGE_EVENT_MESSAGES.get(element);
				}
				// Elements that are not ChangeEventType values fall back to their toString text.
				return element.toString();
			}
        });
        fChangeTypeCombo.add(ChangeEventType.values());
        // WORKITEM_CHANGED is preselected, so getSelectedChangeEvent has a value even if the user
        // never touches the combo.
        fChangeTypeCombo.setSelection(new StructuredSelection(ChangeEventType.WORKITEM_CHANGED));
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fChangeTypeCombo.getCombo());
		
		return workItemGroup;
	}
	
    /**
     * Builds a contributor handle from the id of the first selected cached entry. Only the id
     * string is stored, so the handle is made with UUID.valueOf and a null state id.
     */
    private IContributorHandle getSelectedModifier() {
    	StructuredSelection selection = (StructuredSelection) fModifierNameCombo.getSelection();
    	CachedContributor c = (CachedContributor) selection.getFirstElement();
    	return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(c.fID), null);
    }
	
	protected ChangeEventType getSelectedChangeEvent() {
		StructuredSelection selection = (StructuredSelection) fChangeTypeCombo.getSelection();
		return (ChangeEventType) selection.getFirstElement();
	}

	@Override
	protected TemplateTestInstance createSubjectTestInstance() {
        TemplateTestInstance testInstance = new TemplateTestInstance();
        testInstance.setWorkItem(fSelectedWorkItem);
        // Change tests also carry the change event and the modifier, and they use the fixed
        // WORK_ITEM_CHANGE template ID instead of a caller-supplied one.
        testInstance.setChangeEvent(getSelectedChangeEvent());
        testInstance.setModifier(getSelectedModifier());
        testInstance.setRecipient(getSelectedRecipient());
        testInstance.setRecipientRelation(getSelectedRecipientRelation());
        testInstance.setTemplateID(EmailTemplateFactory.TemplateDescription.WORK_ITEM_CHANGE.getId());
        testInstance.setTemplate(EmailTemplate.normalizeNewLineCharacter(fTemplateSubjectText.getText()));
        testInstance.setHTML(fTestHTML);
        return testInstance;
	}

	@Override
	protected TemplateTestInstance createBodyTestInstance() {
        // Same as the subject instance, except that the template text comes from the body field.
        TemplateTestInstance testInstance = new TemplateTestInstance();
        testInstance.setWorkItem(fSelectedWorkItem);
        testInstance.setChangeEvent(getSelectedChangeEvent());
        testInstance.setModifier(getSelectedModifier());
        testInstance.setRecipient(getSelectedRecipient());
        testInstance.setRecipientRelation(getSelectedRecipientRelation());
        testInstance.setTemplateID(EmailTemplateFactory.TemplateDescription.WORK_ITEM_CHANGE.getId());
        testInstance.setTemplate(EmailTemplate.normalizeNewLineCharacter(fTemplateText.getText()));
        testInstance.setHTML(fTestHTML);
        return testInstance;
	}

    protected void saveSettings() {
    	// The superclass settings are saved first; this method then adds the modifier cache.
    	super.saveSettings();
    	IDialogSettings settings = getDialogSettings();
    	int index = 0;
    	// The count is written before the entries so restore knows how many indexed keys to read.
    	// With two cached modifiers it stores count 2 and two arrays under keys ending in 0 and 1,
    	// each as [id, name].
    	settings.put(MODIFIERS_COUNT_SETTINGS_KEY, fCachedModifiers.size());
    	for(CachedContributor c : fCachedModifiers) {
    		settings.put(MODIFIERS_SETTINGS_KEY + index, new String[] { c.fID, c.fName });
    		index++;
    	}
    }
    
	@Override
	protected void restoreSettingsSync(IProgressMonitor monitor) throws TeamRepositoryException {
		// Two work units: one for restoring modifiers here, one handed to the superclass restore
		// at the end.
		SubMonitor subMon = SubMonitor.convert(monitor, Messages.TemplateTestDialog_MESSAGE_RESTORING_SETTINGS, 2);
        IDialogSettings settings = getDialogSettings();
        
        // Saved modifiers are reused only while hasProjectAreaChanged reports false. Otherwise the
        // cache is left as is, and the fallback below applies if it is empty.
        if (!hasProjectAreaChanged()) {
        	try {
    			// getInt throws NumberFormatException when no count was ever saved, as on first
    			// use; the catch then leaves the list as it was.
    			int count = settings.getInt(MODIFIERS_COUNT_SETTINGS_KEY);
    			for( int i = 0; i < count; i++) {
    				String[] contributor = settings.getArray(MODIFIERS_SETTINGS_KEY + i);
    				// Index 1 holds the name and index 0 the id, the order in which saveSettings
    				// wrote them.
    				fCachedModifiers.add(new CachedContributor(contributor[1], contributor[0]));
    			}
    		} catch (NumberFormatException e) {
    			// ignore
    		}
        }
        
		// With nothing restored the combo would be empty, so the logged-in contributor becomes the
		// only entry.
		if (fCachedModifiers.isEmpty()) {
			fCachedModifiers.add(0, CachedContributor.createFromContributor(fTeamRepository.loggedInContributor()));
		}
		
		// Widgets may only be touched on the display thread. syncExec blocks until the combo is
		// filled, so the progress step below is reported only after that.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				setUpComboViewer(fModifierNameCombo, fCachedModifiers);
			}
		});
		subMon.worked(1);
		
		// The superclass restore runs last and receives the remaining unit of work.
		super.restoreSettingsSync(subMon.newChild(1));
	}
	
}
