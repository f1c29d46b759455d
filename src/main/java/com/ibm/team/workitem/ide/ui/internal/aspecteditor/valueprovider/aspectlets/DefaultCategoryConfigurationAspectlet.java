/*
 * Edits a process configuration's default category, kept as the "content" string of a "value"
 * child that holds the category's hierarchical path. For a project area, a read-only text and a
 * Select button open the category item picker. A background job resolves the chosen handle to its
 * path and writes it into the configuration, then refreshes the text on the UI thread. For any
 * other process item, setInput replaces those widgets with an editable text whose edits write the
 * typed path straight into the same child. createContent must run before setInput, because
 * setInput uses fCategoryLabel, fButton and fToolkit.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerContext;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerManager;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DefaultCategoryConfigurationAspectlet extends ValueProviderAspectlet {

	/**
	 * Text showing the stored path. setInput may dispose it and assign a new editable text, so
	 * this field can refer to a different widget than the one createContent made.
	 */
	private Text fCategoryLabel;
	private Configuration fConfiguration;
	private IProcessItem fProcessItem;
	/**
	 * Kept from createContent so setInput can build the replacement text with the same toolkit.
	 */
	private FormToolkit fToolkit;
	private final static String NONE_CATEGORY = Messages.DefaultCategoryConfigurationAspectlet_NONE_CATEGORY;
	private Button fButton;
	
	@Override
	public void createContent(Composite parent, final FormToolkit toolkit) {
		fToolkit = toolkit;
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		Label label = toolkit.createLabel(container, Messages.DefaultCategoryConfigurationAspectlet_CATEGORY, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fCategoryLabel = toolkit.createText(container, "", SWT.READ_ONLY); //$NON-NLS-1$
		fCategoryLabel.setData(FormToolkit.KEY_DRAW_BORDER, Boolean.FALSE);		
		fCategoryLabel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		
		fButton = toolkit.createButton(container, Messages.DefaultCategoryConfigurationAspectlet_SELECT, SWT.FLAT);
		fButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));		

		fButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final IItemPicker itemPicker = ItemPickerManager.getItemPicker(ICategory.ITEM_TYPE);
				IItemPickerContext context = ItemPickerContext.builder()
					.shell(fButton.getShell())
					.processItem(fProcessItem)
					.title(Messages.DefaultCategoryConfigurationAspectlet_SELECT_CATEGORY)
					.message(Messages.DefaultCategoryConfigurationAspectlet_SELECT_CATEGORY_MESSAGE)
					.includeArchived(false)
					.build();
				final ICategoryHandle itemResult = (ICategoryHandle) itemPicker.getItemResult(context);
				
				// A null result or a non-OK picker status leaves the configuration and label
				// unchanged.
				if (itemResult != null && itemPicker.getStatus().isOK()) {
					UIUpdaterJob job = new UIUpdaterJob(Messages.DefaultCategoryConfigurationAspectlet_UPDATING_VALUE) {					
						// Carries from the background thread to runInUI whether the stored path
						// changed, so setDirty is only called on the UI thread.
						private boolean fDirty = false;
						
						@Override
						public IStatus runInBackground(IProgressMonitor monitor) {
							String path;
							try {
								// The process item's origin is the repository whose work item
								// client library turns the category handle into its hierarchical
								// path.
								ITeamRepository repo = (ITeamRepository)fProcessItem.getOrigin();
								IWorkItemCommon wis = (IWorkItemCommon) repo.getClientLibrary(IWorkItemCommon.class);							
								path = wis.resolveHierarchicalName(itemResult, monitor);
							} catch (TeamRepositoryException e) {
								// A repository failure returns this error status before the
								// configuration is touched.
								return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.DefaultCategoryConfigurationAspectlet_ERROR_FETCHING_CATEGORY, e); //$NON-NLS-1$
							}

							// A null path leaves the configuration as it was, but the job still
							// reports OK.
							if (path != null) {
								Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
								if (value == null) {
									// A missing "value" child is created under the element behind
									// fConfiguration and added, so later reads find it.
									ProcessConfigurationElement cfg = new ProcessConfigurationElement((AbstractElement)fConfiguration.internalGetElement(), null, "value", null); //$NON-NLS-1$
									value = new Configuration(cfg);
									fConfiguration.addChild(value);
								}
								// Writing back the same path does not mark the editor dirty.
								if (!path.equals(value.getString("content"))) { //$NON-NLS-1$
									value.setString("content", path); //$NON-NLS-1$
									fDirty = true;
								}
							}
							return Status.OK_STATUS;				
						}
						
						@Override
						public IStatus runInUI(IProgressMonitor monitor) {
							if (fDirty) setDirty();
							updateCategoryLabel();
							return Status.OK_STATUS;
						}
					};
					
					job.setUser(true);
					job.schedule();
				}
			}
		});
	}
	
	/**
	 * Shows the stored path. With no child or no content, a project area shows NONE_CATEGORY and
	 * any other item keeps its current text.
	 */
	private void updateCategoryLabel() {
		Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
		
		if (value == null || value.getString("content") == null) { //$NON-NLS-1$
			if (fProcessItem instanceof IProjectAreaHandle) {
				fCategoryLabel.setText(NONE_CATEGORY);
			}
			return;
		}
				
		String path = value.getString("content"); //$NON-NLS-1$
		if (path == null) { return; }
		fCategoryLabel.setText(path);
	}
	
	@Override
	public void dispose() {

	}

	@Override
	public void setInput(Configuration configuration, IProcessItem processItem) {
		fConfiguration = configuration;
		fProcessItem = processItem;

		// Outside a project area the picker is dropped. A bordered editable text spanning two
		// columns takes the cells of the old text and the button.
		if (!(fProcessItem instanceof IProjectAreaHandle)) {
			Composite container = fCategoryLabel.getParent();
			fCategoryLabel.dispose();
			fButton.dispose();
			
			fCategoryLabel = fToolkit.createText(container, "", SWT.BORDER); //$NON-NLS-1$
			fCategoryLabel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));

			fCategoryLabel.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Input is trimmed and blank input is ignored, so clearing the field keeps the
					// stored value; " A/B " is stored as "A/B".
					String path = fCategoryLabel.getText().trim();
					if (path != null && !("".equals(path.trim()))) { //$NON-NLS-1$
						Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
						if (value == null) {
							ProcessConfigurationElement cfg = new ProcessConfigurationElement((AbstractElement) fConfiguration.internalGetElement(), null, "value", null); //$NON-NLS-1$
							value = new Configuration(cfg);
							fConfiguration.addChild(value);
						}
						// When updateCategoryLabel puts the stored path into this text, the modify
						// event finds it equal and does not mark the editor dirty.
						if (!path.equals(value.getString("content"))) { //$NON-NLS-1$
							value.setString("content", path); //$NON-NLS-1$
							setDirty();	
						}
					}
				}
			});
			// Relayout places the new text in the grid after the old widgets were disposed.
			container.layout(true);
		}

		updateCategoryLabel();
	}
}
