/*
 * Lets the user pick an enumeration in a read-only combo and tick its literals as default values,
 * storing the pick as the "id" of an "enumeration" child and each ticked literal as the "content"
 * of its own "value" child in a Configuration. createContent builds the widgets and fills the
 * combo; setInput must follow it, since it binds the configuration and process item and preselects
 * the saved enumeration in the combo. A combo selection starts a background job that resolves the
 * enumeration and fills fEnumerationIdToLiteral; the UI step then fills the checked list, restores
 * the saved ticks and stores the enumeration id. Ticking literals rewrites the "value" children,
 * and both writers call setDirty only when the stored data really changes.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormToolkit;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.AttributesUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedEnumerationCheckedList;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;

public class DefaultEnumerationListConfigurationAspectlet extends ValueProviderAspectlet {

	/**
	 * Page keys in fValuePageBook; setLoading switches between these two pages.
	 */
	private static final String ENUMERATION_LIST_PAGE = "ENUMERATION_LIST_PAGE"; //$NON-NLS-1$
	private static final String LOADING_PAGE = "LOADING_PAGE"; //$NON-NLS-1$

	/**
	 * Set by setInput; every read and write of saved settings goes through it.
	 */
	private Configuration fConfiguration;
	/**
	 * Used by the background job both as the source of the ITeamRepository (its origin) and, cast,
	 * as the project area handle.
	 */
	private IProcessItem fProcessItem;
	/**
	 * Maps display names (the combo entries) to enumeration type ids; getSavedEnumerationName
	 * searches it in the reverse direction.
	 */
	private Map<String, String> fEnumerationNamesToTypes;
	/**
	 * Literal string id to literal, rebuilt by each background load;
	 * getSavedEnumerationIdentifiers reads it to turn saved "content" strings back into
	 * identifiers.
	 */
	private Map<String, ILiteral> fEnumerationIdToLiteral;

	/**
	 * Owns the images made by the label provider; it is tied to the parent control and is also
	 * released in dispose.
	 */
	private LocalResourceManager fResourceManager;

	private DecoratedEnumerationCheckedList fEnumerationCheckedList;
	private DecoratedCombo fEnumerationCombo;
	/**
	 * Shows no page until an enumeration is chosen, then the loading page or the checked list.
	 */
	private ScrolledPageBook fValuePageBook;

	public void createContent(Composite parent, FormToolkit toolkit) {
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		fEnumerationNamesToTypes = AttributesUtil.readEnumerationNamesToTypes(getConfigurationDataProvider());
		
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		// Spans two columns and two rows of the parent grid and takes all spare space.
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2));
	
		// Enumeration
		Label label = toolkit.createLabel(container, Messages.DefaultEnumerationListConfigurationAspectlet_ENUMERATION_LABEL, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		
		fEnumerationCombo = new DecoratedCombo(container, SWT.READ_ONLY);
		fEnumerationCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fEnumerationCombo.addSelectionChangedListener(new  ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnumerationSelection();
			}
		});
		
		// Value
		label = toolkit.createLabel(container, Messages.DefaultEnumerationListConfigurationAspectlet_ENUMERATION_LIST_LABEL, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		
		fValuePageBook = toolkit.createPageBook(container, SWT.NONE);
		fValuePageBook.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite page = fValuePageBook.createPage(ENUMERATION_LIST_PAGE);
		page.setLayout(new FillLayout());
		// The cast requires the caller to pass a TeamFormToolkit; any other FormToolkit fails here
		// with a ClassCastException.
		fEnumerationCheckedList = new DecoratedEnumerationCheckedList((TeamFormToolkit) toolkit, page, SWT.NONE, 1, fResourceManager);
		fEnumerationCheckedList.setLabelProvider(getLabelProvider());
		// Every change to the ticks is written at once to the configuration.
		fEnumerationCheckedList.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				updateEnumerationListDefaults();
			}
		});
		
		page = fValuePageBook.createPage(LOADING_PAGE);
		page.setLayout(new FillLayout());
		toolkit.createLabel(page, Messages.DefaultEnumerationListConfigurationAspectlet_LOADING_LABEL, SWT.NORMAL);
		
		// Combo entries are the map keys, listed in the map's own iteration order.
		fEnumerationCombo.setValueSet(fEnumerationNamesToTypes.keySet().toArray());
		// Nothing is listed until an enumeration is selected.
		fValuePageBook.showEmptyPage();
	}

	private void updateEnumerationSelection() {
		Object value = fEnumerationCombo.getValue();
		// Turns the chosen display name into the type id that both the repository lookup and the
		// saved "id" use.
		final String typeString = fEnumerationNamesToTypes.get(value);
		
		// Clears the old ticks so literals from the previous enumeration are not shown while the
		// new one loads.
		fEnumerationCheckedList.setValues(new Object[0]);
		// Disables the combo during the load, so no second selection can start another job until
		// this one ends.
		setLoading(true);
		
		UIUpdaterJob updaterJob = new UIUpdaterJob(NLS.bind(Messages.DefaultEnumerationListConfigurationAspectlet_LOADING_JOB_NAME, value)) {
			
			// Carries the resolved enumeration from the background step to the UI step; it stays
			// null if the repository does not hold it.
			private IEnumeration<?> fEnumeration;

			public IStatus runInBackground(IProgressMonitor monitor) {
				ITeamRepository teamRepository = (ITeamRepository)fProcessItem.getOrigin();
				WorkItemCommon workItemCommon = (WorkItemCommon)teamRepository.getClientLibrary(IWorkItemCommon.class);
				try {
					fEnumeration = workItemCommon.internalResolveEnumeration((IProjectAreaHandle)fProcessItem, typeString , monitor);
					
					// A fresh map each load, so literals of an earlier enumeration cannot match
					// saved values.
					fEnumerationIdToLiteral = new HashMap<String, ILiteral>();
					// An enumeration that the repository does not hold yet (added in the editor and
					// not saved) resolves to null: it has no literals to list.
					if (fEnumeration != null) {
						for (Object lit : fEnumeration.getEnumerationLiterals()) {
							fEnumerationIdToLiteral.put(((ILiteral) lit).getIdentifier2().getStringIdentifier(), (ILiteral) lit);
						}
					}
				} catch (TeamRepositoryException e) {
					// On failure the UI step never runs, so the loading page is taken down here and
					// the combo enabled again, for the user to pick again.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (!fEnumerationCombo.getCombo().isDisposed()) {
								setLoading(false);
							}
						}
					});
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.DefaultEnumerationListConfigurationAspectlet_ERROR_WHILE_LOADING_ENUMERATION_LABEL, value), e); //$NON-NLS-1$
				}
				return super.runInBackground(monitor);
			}

			public IStatus runInUI(IProgressMonitor monitor) {
				// The editor may be closed before the job ends; the disposed combo means no widget
				// is touched.
				if (fEnumerationCombo.getCombo().isDisposed()) {
					return super.runInUI(monitor);
				}
				
				setLoading(false);
				
				// A null enumeration gives an empty list rather than a failure.
				fEnumerationCheckedList.setValueSet(fEnumeration == null ? new Object[0] : fEnumeration.getEnumerationLiterals().toArray());
				// Ticks only saved values whose id matches a literal of this enumeration; saved
				// ids with no matching literal are dropped from the ticks.
				fEnumerationCheckedList.setValues(getSavedEnumerationIdentifiers().toArray());
				// Reselecting the already saved enumeration does not dirty the editor, because the
				// string overload compares before it writes.
				setConfigurationValue("enumeration", "id", typeString); //$NON-NLS-1$ //$NON-NLS-2$
				return super.runInUI(monitor);
			}
			
		};
		updaterJob.schedule();
	}
	private void updateEnumerationListDefaults() {
		// The checked list holds Identifier objects, the same type restored from getIdentifier2 in
		// the UI step, so the cast holds for values set there.
		Object[] values = fEnumerationCheckedList.getValue();
		List<String> list = new ArrayList<String>(values.length);
		for (Object value : values) {
			Identifier<?> identifier = (Identifier<?>) value;
			list.add(identifier.getStringIdentifier());
		}
		setConfigurationValue("value", "content", list); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * True disables the combo, hides the list and shows the loading page; false restores all
	 * three.
	 */
	private void setLoading(boolean loading) {
		fEnumerationCombo.getCombo().setEnabled(!loading);
		fEnumerationCheckedList.getDecoratedControl().setVisible(!loading);
		fValuePageBook.showPage(loading ? LOADING_PAGE : ENUMERATION_LIST_PAGE);
	}

	private ILabelProvider getLabelProvider() {
		return new LabelProvider() {
			// Literals and identifiers show their string id and strings show as themselves; any
			// other element shows as an empty label.
			public String getText(Object element) {
				if (element instanceof ILiteral) {
					return ((ILiteral) element).getIdentifier2().getStringIdentifier();
				}
				if (element instanceof String) {
					return (String) element;
				}
				if (element instanceof Identifier<?>) {
					return ((Identifier<?>) element).getStringIdentifier();
				}
				return ""; //$NON-NLS-1$
			}
			// Only a ConfigurationItem with an icon URL gets its own image; all else gets the
			// empty image, resolved through fResourceManager.
			public Image getImage(Object element) {
				ImageDescriptor desc = ImagePool.EMPTY;
				if (element instanceof ConfigurationItem) {
					if (((ConfigurationItem)element).getIconURL() != null) {
						desc = WorkItemUI.getImageDescriptor(((ConfigurationItem)element).getIconURL());
					}
				}
				return JazzResources.getImageWithDefault(fResourceManager, desc);
			}
		};
	}

	public void setInput(Configuration configuration, IProcessItem processItem) {
		fProcessItem = processItem;
		fConfiguration = configuration;
		
		// The stored type id is mapped back to its combo name; null, meaning none saved or no name
		// maps to it, leaves the combo unselected.
		String savedEnumerationId = getSavedEnumerationName();
		if (savedEnumerationId!= null) {
			fEnumerationCombo.setValue(savedEnumerationId);
		}
	}
	
	private String getSavedEnumerationName() {
		String id = getSavedEnumerationId();
		if (id == null) {
			return null;
		}
		Set<Map.Entry<String, String>> entrySet = fEnumerationNamesToTypes.entrySet();
		// Linear scan; if two names share one type id, the first in the map's iteration order
		// wins.
		for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			if (entry.getValue().equals(id)) {
				return entry.getKey();
			}
		}
		return null;
	}
	
	private String getSavedEnumerationId() {
		Configuration child = fConfiguration.getChild("enumeration"); //$NON-NLS-1$
		if (child == null) {
			return null;
		}
		return child.getString("id"); //$NON-NLS-1$
	}
	
	/**
	 * Depends on fEnumerationIdToLiteral from the latest load, so it only gives results after a
	 * background load.
	 */
	private List<Object> getSavedEnumerationIdentifiers() {
		List<IConfiguration> children = fConfiguration.getChildren("value"); //$NON-NLS-1$
		ArrayList<Object> result = new ArrayList<Object>();
		for (IConfiguration child : children) {
			ILiteral literal = fEnumerationIdToLiteral.get(child.getString("content")); //$NON-NLS-1$
			if (literal!= null) {
				result.add(literal.getIdentifier2());
			}
		}
		
		return result;
	}
	/**
	 * cfgValue must be non-null since it is compared first; the child is written and the editor
	 * dirtied only when the value differs.
	 */
	private void setConfigurationValue(String elementName, String id, String cfgValue) {
		Configuration value = fConfiguration.createChild(elementName);
		if (!cfgValue.equals(value.getString(id))) {
			value.setString(id, cfgValue);
			setDirty();
		}
	}
	
	/**
	 * Compares in order, so the same ids in another order count as a change: stored [a, b] against
	 * [a, b] stops with i = 2 and returns, but against [b, a] stops at i = 0 and rewrites.
	 */
	private void setConfigurationValue(String elementName, String id, List<String> cfgValue) {
		List<IConfiguration> value = fConfiguration.getChildren(elementName);
		
		// Lists of different sizes skip the comparison and are always rewritten; two empty lists
		// return early with no change.
		if (value != null && value.size() == cfgValue.size()) {
			int i = 0;
			while (i < value.size() && value.get(i).getString(id).equals(cfgValue.get(i))) {
				i++;
			}
			// nothing changed
			if (i == value.size()) {
				return;
			}
		}
		// Drops every existing child with this name before adding the new ones, so the stored
		// order matches cfgValue.
		fConfiguration.internalGetChildren().removeAll(fConfiguration.getChildren(elementName));
		for (String string : cfgValue) {
			// Each new child is built on the configuration's own element, with the given element
			// name.
			ProcessConfigurationElement element = new ProcessConfigurationElement((AbstractElement)fConfiguration.internalGetElement(), null, elementName, null);
			Configuration item = new Configuration(element);
			item.setString(id, string);
			fConfiguration.addChild(item);
		}
		setDirty();
	}
	
	public void dispose() {
		fResourceManager.dispose();
	}
	
}
