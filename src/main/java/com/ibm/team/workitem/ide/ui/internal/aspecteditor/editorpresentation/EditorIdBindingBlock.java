/*
 * Builds the per-type editor binding form, with one labelled read-only combo and one edit button
 * for each binding target the type aspect editor reports. The rows are stacked vertically with a
 * FormLayout. createContent must run first, because it fills the target-to-combo map; setInput
 * then picks the work item type and refreshes every combo's entries and selection from the
 * editor's existing bindings. Changing a combo writes the chosen id into the matching binding and
 * marks the page dirty. The edit button switches to the editor presentations aspect and selects
 * the editor, tab or section that is currently chosen. dispose releases the images created for
 * labels and tool items.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.ide.ui.IProcessConfigurationPage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.BindingTarget;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.services.IDisposable;

public class EditorIdBindingBlock implements IDisposable {

	/**
	 * Owns the images used by the combo label provider and the edit tool items. They are released
	 * in dispose.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	
	private final FormToolkit fToolkit;
	private final IDirtyStateTracker fTracker;
	private final TypeAspectEditor fEditor;
	
	/**
	 * The sole entry shown when a target has no candidate ids; the combo is then disabled.
	 */
	private static String NO_ELEMENTS = Messages.EditorIdBindingAspectEditor_NO_ELEMENTS;
	/**
	 * Display label for the default editor. The edit handler maps it back to the default editor
	 * id, and the selection listener stores it as a null editor id.
	 */
	private static final String NONE = NLS.bind(Messages.DEFAULT, "com.ibm.team.workitem.editor.default", new Object[] { });
	
	/**
	 * Filled by createContent and read by updateComboValues, which skips any target that has no
	 * combo here.
	 */
	private Map<BindingTarget, DecoratedCombo> fCombos = new HashMap<BindingTarget, DecoratedCombo>();
	/**
	 * The type whose bindings are shown. It is null when setInput receives anything else, which
	 * disables all combos and edit buttons.
	 */
	private EditorIdBinding.ReadOnlyType fType;
	
	public EditorIdBindingBlock(FormToolkit toolkit, IDirtyStateTracker tracker, TypeAspectEditor editor) {
		fToolkit = toolkit;
		fTracker = tracker;
		fEditor = editor;
	}
	
	public void createContent(Composite parent) {
		Composite clientArea = fToolkit.createComposite(parent);
		GridDataFactory.fillDefaults().span(2, 1).grab(false, true).applyTo(clientArea);
		FormLayout formLayout = new FormLayout();
		clientArea.setLayout(formLayout);
		
		// Last row composite, so that each new row can be attached beneath it.
		Control previous = null;
		
		for (final BindingTarget t : fEditor.getTargets()) {
			Composite comp = fToolkit.createComposite(clientArea);
			// This GridData is replaced by the FormData set at the end of the loop, because
			// clientArea uses a FormLayout.
			comp.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
			GridLayout gLayout = new GridLayout();
			gLayout.verticalSpacing = 0;
			gLayout.marginWidth = 0;
			comp.setLayout(gLayout);
			
			Label l = fToolkit.createLabel(comp, t.getDisplayName(), SWT.WRAP);
			if (t.getToolTipText() != null) {
				l.setToolTipText(t.getToolTipText());
			}
			Composite comboComp = fToolkit.createComposite(comp, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(comboComp);
			GridLayout cmbLayout = new GridLayout();
			cmbLayout.numColumns = 2;
			cmbLayout.marginWidth = 0;
			comboComp.setLayout(cmbLayout);
			final DecoratedCombo decoratedCombo = new DecoratedCombo(comboComp, SWT.READ_ONLY, 1);
			fToolkit.adapt(decoratedCombo.getCombo(), true, false);
			
			GridDataFactory.fillDefaults().grab(true, false).applyTo(decoratedCombo.getLayoutControl());
			GridDataFactory.fillDefaults().grab(true, false).applyTo(decoratedCombo.getCombo());
			
			// The text is the id string itself. The icon depends only on the target's element
			// type, so every entry in one combo shares the same icon.
			decoratedCombo.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return (String) element;
				}

				@Override
				public Image getImage(Object element) {
					if ("tab".equals(t.getElementType())) {
						return JazzResources.getImage(fResourceManager, ImagePool.TAB, null);
					}
					if ("section".equals(t.getElementType())) {
						return JazzResources.getImage(fResourceManager, ImagePool.SECTION, null);
					}
					if ("editor".equals(t.getElementType())) {
						return JazzResources.getImage(fResourceManager, ImagePool.EDITOR, null);
					}
					return null;
				}
			});
			
			ToolBar toolBar = new ToolBar(comboComp, SWT.FLAT);
			fToolkit.adapt(toolBar);
			final ToolItem editItem = new ToolItem(toolBar, SWT.PUSH);
			editItem.setImage(JazzResources.getImageWithDefault(fResourceManager, com.ibm.team.workitem.rcp.ui.internal.ImagePool.EDIT_QUERY_ACTION_ICON));
			editItem.setToolTipText(com.ibm.team.workitem.ide.ui.internal.aspecteditor.Messages.ButtonAndContextMenu_EDIT);
			editItem.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Navigation assumes the active page is a process configuration page. It first
					// reveals the presentations aspect through the fixed path, and only then reads
					// the current aspect editor as the presentation editor.
					final IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
					if (editor instanceof FormEditor) {
						FormEditor pEditor = (FormEditor)editor;
						IProcessConfigurationPage pPage = (IProcessConfigurationPage)pEditor.getActivePageInstance();
						List<Object> selection = constructEditorPresentationAspectPath();
						pPage.selectAndRevealAspect(selection);
						EditorPresentationAspectEditor presEditor = (EditorPresentationAspectEditor)pPage.getCurrentAspectEditor();
						
						String selectedItem = (String)((StructuredSelection)decoratedCombo.getSelection()).getFirstElement();
						EditorPresentation presentation = null;
						List<Object> treePath = new ArrayList<Object>();
						// For an editor target, the default editor label is translated back to the
						// default editor id. The tree path stays empty, so only the combo input
						// changes.
						if ("editor".equals(t.getElementType())) {
							if (selectedItem.equals(NONE)) {
								selectedItem = "com.ibm.team.workitem.editor.default";
							}
							presentation = new EditorPresentation(selectedItem);
						} else if ("tab".equals(t.getElementType())) {
							if (!selectedItem.equals(NONE)) {
								Set<String> editors =  presEditor.getEditorDependencyCache().get(selectedItem);
								if (editors.size() > 0) {
									presentation = new EditorPresentation(editors.iterator().next());
									List<AbstractPresentationDescriptor> descs = presEditor.getPresentationsMap().get(
											presentation.getIdentifier());
									for(AbstractPresentationDescriptor desc : descs) {
										if (desc instanceof TabDescriptor && selectedItem.equals(desc.getElementId())) {
											treePath.add(desc);
											break;
										}
									}
								} else {
									String msg = NLS.bind(Messages.EditorIdBindingBlock_NO_EDITOR_FOR_TAB, selectedItem, new Object[] {});
									ErrorDialog.openError(null, Messages.EditorIdBindingBlock_NO_EDITOR_DIALOG_TITLE,
											msg, new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", msg));
								}
							}
						} else if ("section".equals(t.getElementType())) {
							if (!selectedItem.equals(NONE)) {
								Set<TabDescriptor> tabs = presEditor.getSectionDependencyCache().get(selectedItem);
								TabDescriptor tabDescriptor = tabs != null && !tabs.isEmpty() ? tabs.iterator().next() : null;
								Set<String> tabEditors = tabDescriptor != null ? (Set<String>) presEditor.getEditorDependencyCache().get(tabDescriptor.getElementId()) : null;
								if (tabEditors != null && tabEditors.size() > 0) {
									presentation = new EditorPresentation(tabEditors.iterator().next());
									for(TabDescriptor tab : tabs) {
										treePath.add(tab);
										List<AbstractPresentationDescriptor> descs = presEditor.getPresentationsMap().get(
												tab.getElementId());
										for(AbstractPresentationDescriptor desc : descs) {
											if (desc instanceof SectionDescriptor && selectedItem.equals(desc.getElementId())) {
												treePath.add(desc);
												break;
											}
										}
										break;
									}
								} else {
									String msg = NLS.bind(Messages.EditorIdBindingBlock_NO_EDITOR_FOR_SECTION, selectedItem, new Object[] {});
									ErrorDialog.openError(null, Messages.EditorIdBindingBlock_NO_EDITOR_DIALOG_TITLE, msg, new Status(
											IStatus.WARNING, "com.ibm.team.workitem.ide.ui", msg));
								}
							}
						}
						
						// The combo input is set only when an editor was resolved. The tree
						// selection is skipped when no descriptor was found.
						if (presentation != null) {
							presEditor.setComboInput(presentation);
							if (treePath.size() > 0) {
								TreeSelection tselection = new TreeSelection(new TreePath(treePath.toArray()));
								presEditor.selectInTree(tselection);
							}
						}
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// Default selection, such as pressing Enter, behaves like a click.
					widgetSelected(e);
				}
			});
			
			decoratedCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					// Both placeholder labels are stored as a null editor id. The edit button
					// stays enabled for the default editor label but is disabled for the
					// no-element label, since there is nothing to reveal.
					String value = (String) decoratedCombo.getValue();
					if (Messages.EditorIdBindingAspectEditor_NONE_ELEMENT.equals(value) ||
						NONE.equals(value)) {
						editItem.setEnabled(NONE.equals(value) && fType != null);
						value = null;
					} else {
						editItem.setEnabled(fType != null);
					}
					// The binding is only written, and the page only marked dirty, when the id
					// actually differs, so re-selecting the same value leaves the page clean.
					final EditorIdBinding binding = findBinding(t, fType);
					if (binding != null && !AspectEditorUtil.equals(value, binding.getEditorId())) {
						binding.setEditorId(value);
						setDirty();
					}
				}
				
			});
			
			FormData frmData = new FormData();
			
			// The first row sits seven pixels below the top edge. Each later row attaches to the
			// bottom of the row above it.
			if (previous == null) {
				frmData.top = new FormAttachment(0, 7);
			} else {
				frmData.top = new FormAttachment(previous);
			}
			
			previous = comp;
			// Rows stretch from the left edge (0%) to the right edge (100%) of the client area.
			frmData.left = new FormAttachment(0);
			frmData.right = new FormAttachment(100);
			comp.setLayoutData(frmData);
			
			fCombos.put(t, decoratedCombo);
		}
	}
	
	/**
	 * Any input that is not a ReadOnlyType clears the type, which disables every combo on refresh.
	 */
	public void setInput(Object input) {
		if (input instanceof EditorIdBinding.ReadOnlyType) {
			fType = (EditorIdBinding.ReadOnlyType) input;
		} else {
			fType = null;
		}
		updateComboValues();
	}
	
	/**
	 * Element types other than tab, editor or section get no candidates, so their combo shows only
	 * the no-elements entry.
	 */
	private List<String> findValues(BindingTarget target) {
		if ("tab".equals(target.getElementType())) {
			return fEditor.getTabIds();
		} else if ("editor".equals(target.getElementType())) {
			return fEditor.getEditorIds();
		} else if ("section".equals(target.getElementType())) {
			return fEditor.getSectionIds();
		}
		
		return Collections.emptyList();
	}
	
	private void updateComboValues() {
		for(BindingTarget t : fEditor.getTargets()) {
			DecoratedCombo combo = fCombos.get(t);
			if (combo == null) {
				continue;
			}
			// A copy, so that inserting placeholders does not change the editor's own list.
			// Example: tab ids [a, b] become [none element, a, b], while an empty list becomes
			// [NO_ELEMENTS].
			List<String> values = new ArrayList<String>(findValues(t));
			if (values.isEmpty()) {
				values.add(NO_ELEMENTS);
				combo.getCombo().setEnabled(false);
			} else {
				values.add(0, "editor".equals(t.getElementType()) ? NONE : Messages.EditorIdBindingAspectEditor_NONE_ELEMENT);
				combo.getCombo().setEnabled(true);
			}
			EditorIdBinding current = findBinding(t, fType);
			// Starts at the placeholder and switches to the entry equal to the binding's editor
			// id. An id that is not in the list leaves the placeholder selected.
			String value = "editor".equals(t.getElementType()) ? NONE : Messages.EditorIdBindingAspectEditor_NONE_ELEMENT;
			if (current != null) { 
				for(String v : values) {
					if (current.getEditorId() != null && current.getEditorId().equals(v)) {
						value = v;
					}
				}
			}
			// This overrides the enabled state set above: without a type every combo is disabled,
			// and with a type an empty list stays disabled.
			combo.getCombo().setEnabled(fType != null && values.size() > 1);
			combo.getImageControl().setEnabled(fType != null);
			// The entries are set before the value so that the chosen value is one of them.
			combo.setValueSet(values.toArray());
			combo.setValue(value);
		}
	}
	
	private void setDirty() {
		fTracker.setDirty();
	}
	
	/**
	 * Returns the first binding for the target whose type equals the given one, or null when none
	 * matches. This includes a null type, since equals(null) is false by contract.
	 */
	private EditorIdBinding findBinding(BindingTarget target, EditorIdBinding.ReadOnlyType type) {
		List<EditorIdBinding> bindings = findBindings(target);
		for(EditorIdBinding binding : bindings) {
			if (binding.getType().equals(type)) {
				return binding;
			}
		}
		return null;
	}
	
	/**
	 * Matches bindings by comparing their target string with the target's id.
	 */
	private List<EditorIdBinding> findBindings(BindingTarget target) {
		List<EditorIdBinding> values = new ArrayList<EditorIdBinding>();
		for(EditorIdBinding binding : fEditor.getAllEditorIdBindings()) {
			if (AspectEditorUtil.equals(binding.getTarget(), target.getTargetId())) {
				values.add(binding);
			}
		}
		return values;
	}

	@Override
	public void dispose() {
		fResourceManager.dispose();
	}
	
	/**
	 * Fixed chain of aspect ids, from the project configuration down to the editor presentations
	 * aspect, passed to selectAndRevealAspect.
	 */
	private List<Object> constructEditorPresentationAspectPath() {
		ArrayList<Object> path = new ArrayList<Object>();
		path.add("project.configuration");
		path.add("project.data");
		path.add("com.ibm.team.workitem.category");
		path.add("com.ibm.team.workitem.editor.configuration.presentations");
		return path;
	}

}
