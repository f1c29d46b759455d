/*
 * Wizard page that lists every work item type from the process configuration in one table and
 * makes the user pick one. createControl wraps createBody in a fresh composite. createBody loads
 * the type categories synchronously through the wizard container and hands them to the owning
 * AddCustomAttributeWizard. It then reads them back from the wizard as the table input and
 * preselects the type whose id was passed in, if one matches. Each selection change updates
 * fSelection and calls validate, which controls page completion and a shared-category warning.
 * getNextPage asks the wizard for the attribute page of the selected type's category.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.SimpleTableLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.CategoryWarning;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SelectWorkItemTypePage extends WizardPage {

	/**
	 * Table of types, created in createBody; every later access assumes createBody has run.
	 */
	private TableViewer fViewer = null;
	/**
	 * Type currently selected in the table, or null when nothing is selected. canFlipToNextPage,
	 * validate and getNextPage all rely on it.
	 */
	private Type fSelection        = null;
	/**
	 * Source of the work item type configuration data that createBody reads.
	 */
	private IProcessConfigurationDataProvider fProcessProvider = null;
	/**
	 * Id of the type to select when the page opens; null means no preselection.
	 */
	private final String fPreselectTypeId;
	/**
	 * Set during loading when a type's id equals fPreselectTypeId. If several types share that id
	 * across categories, the last one found in the loop wins.
	 */
	private Type fPreselectedType;

	/**
	 * The page starts incomplete, so the wizard cannot advance or finish until validate sees a
	 * selection. The title image is null.
	 */
	protected SelectWorkItemTypePage(IProcessConfigurationDataProvider processProvider, String preselectTypeId) {
		super("com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.SelectWorkItemTypePage", Messages.SelectWorkItemTypePage_TITLE, null); //$NON-NLS-1$
		setDescription(Messages.SelectWorkItemTypePage_DESCRIPTION);
		setPageComplete(false);
		this.fProcessProvider = processProvider;
		this.fPreselectTypeId = preselectTypeId;
	}

	/**
	 * Builds the label and table and wires the providers and listener. It then loads the data, and
	 * only after that sets the input and the preselection. setInput has to follow the loading run,
	 * because it reads the categories that run stored on the wizard.
	 */
	protected void createBody(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		Label l = new Label(parent, SWT.WRAP);
		l.setText(Messages.SelectWorkItemTypePage_VIEWER_LABEL);
		// The label spans both grid columns, so it sits on its own row above the table.
		GridData lblData = new GridData(SWT.LEFT,
				SWT.CENTER, false, false, 2, 1);
		l.setLayoutData(lblData);

		fViewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL);
		
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.horizontalSpan = 2;
		tableData.verticalSpan = 2;
		
		// Sizes the table by row height: the preferred height is 15 rows and the minimum is 10.
		// For example, with 18-pixel rows that gives a 270-pixel hint and a 180-pixel minimum.
		tableData.heightHint = fViewer.getTable().getItemHeight() * 15;
		tableData.minimumHeight = fViewer.getTable().getItemHeight() * 10;
		fViewer.getTable().setLayoutData(tableData);
		
		// Single-column provider. Only column 0 of a Type element gets text and an image, and
		// every other case returns null.
		fViewer.setLabelProvider(new SimpleTableLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof Type && columnIndex == 0) {
					return ((Type)element).getName();
				}
				return null;
			}
			
			public Image getColumnImage(Object element, int columnIndex) {
				if (element instanceof Type && columnIndex == 0) {
					String iconUrl = ((Type)element).getIcon();
					// Types without an icon URL fall back to the plugin's NO_ICON image. Otherwise
					// the inherited getImage resolves the URL, using the process container and
					// resource manager supplied by the two overrides below.
					return iconUrl == null ? WorkItemIDEUIPlugin.getImage(ImagePool.NO_ICON) : getImage(element, iconUrl);
				}
				return null;
			}

			// Both hooks reach through getWizard and cast it, so this page only works inside an
			// AddCustomAttributeWizard.
			protected IProcessContainerWorkingCopy getProcessContainer() {
				return ((AddCustomAttributeWizard) getWizard()).getProcessProvider().getProcessAspect().getProcessContainerWorkingCopy();
			}

			protected ResourceManager getResourceManager() {
				return ((AddCustomAttributeWizard) getWizard()).getResourceManager();
			}

		});
		
		// Flattens a collection of TypeCategory into a single array of their types, keeping
		// category order and then each category's own order. For example, categories [A: t1, t2]
		// and [B: t3] give [t1, t2, t3]. Any input that is not a Collection yields null.
		fViewer.setContentProvider(new IStructuredContentProvider() {
			
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof Collection) {
					List<Type> allTypes = new ArrayList<Type>();	
					for (TypeCategory cat : ((Collection<TypeCategory>)inputElement)) {
						allTypes.addAll(cat.getTypes());
					}
					return allTypes.toArray(new Type[allTypes.size()]);
				}
				return null;
			}
			
			public void dispose() {}
			
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		});
		
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				// getFirstElement returns null when the selection is emptied, which clears
				// fSelection and makes validate mark the page incomplete.
				fSelection = (Type)((StructuredSelection) event.getSelection()).getFirstElement();
				validate();
			}
		});
		
		try {
			// fork=false runs the loading on the UI thread, and cancelable=false means the
			// progress monitor offers no cancel. The call returns only after the categories are
			// stored on the wizard.
			getContainer().run(false, false, new IRunnableWithProgress() {
				
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					monitor.beginTask(Messages.AddCustomAttributeWizard_LOADING, IProgressMonitor.UNKNOWN);
					
					List<TypeCategory> categories = TypeManager.readTypeCategories(fProcessProvider.getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes")); //$NON-NLS-1$
					
					((AddCustomAttributeWizard) getWizard()).setCategories(categories);
					
					// The loop has no break, so every category and type is scanned even after a
					// match.
					if(fPreselectTypeId != null){				
						for(TypeCategory typeCategory : categories){
							for(Type type :typeCategory.getTypes()){
								if(fPreselectTypeId.equals(type.getId())){
									fPreselectedType = type;
								}
							}					
						}
					}
					
					
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// validate runs once before any selection, which leaves the page incomplete. setSelection
		// on the viewer then fires the selection listener, which fills fSelection and validates
		// again.
		fViewer.setInput(((AddCustomAttributeWizard) getWizard()).getCategories());		
		validate();
		if(fPreselectedType != null){
			fViewer.setSelection(new StructuredSelection(fPreselectedType));
		}
	}

	/**
	 * A selection makes the page complete. If the selected type's category holds more than one
	 * type, a warning lists all of them, because the next page is obtained per category. For
	 * example, a category with types Defect and Task gives the argument "Defect, Task", while a
	 * single-type category clears the message.
	 */
	public void validate(){
		if (fSelection != null) {			
			List<Type> types = fSelection.getCategory().getTypes();
			if (types != null && types.size() > 1) {
				String warnMessage = CategoryWarning.join(types, ", ");//$NON-NLS-1$
				setMessage(NLS.bind(Messages.SelectWorkItemTypePage_ADD_ATTRIBUTE_WARNING, warnMessage), IMessageProvider.WARNING);				
			} else {
				setMessage(null);
			}
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
	}
	
	/**
	 * Overridden so that it does not call getNextPage, which the base WizardPage implementation
	 * does. That avoids asking for the next page while fSelection is still null.
	 */
	public boolean canFlipToNextPage() {
		if (this.fSelection != null) {
			return true;
		}
		return false;
	}
	
	public IWizardPage getNextPage() {
		AddCustomAttributeWizard wiz = (AddCustomAttributeWizard) getWizard();
		// Reached only through the wizard's Next action after canFlipToNextPage allowed it, so
		// fSelection is set at that point.
		return wiz.getAddAttributePage(fSelection.getCategory());
	}

	/**
	 * Final so that every subclass keeps this order. The new composite is registered as the page
	 * control before createBody runs, and createBody then sets that composite's layout itself.
	 */
	public final void createControl(Composite parent) {
		final Composite control = new Composite(parent, SWT.NONE);
		super.setControl(control);
		createBody(control);
	}
	
}
