/*
 * Lets the user pick, for each work item type, which editor, tab or section id is bound to each
 * binding target, using one read-only combo per target. readElements runs first: it collects the
 * available ids from the presentations configuration, loads the binding targets and existing
 * bindings, and adds an empty binding for any type and target pair that lacks one.
 * createEditorArea builds the combos, and inputChanged records the selected type and refills them
 * from the id lists. A combo selection edits the matching binding in fAllBindings in place, and
 * commit writes that whole list to the memento.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.BindingTarget;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentationManager;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AbstractWorkItemAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EditorIdBindingAspectEditor extends AbstractWorkItemAspectEditor {
    private static final String EDITORPRESENTATIONS = "com.ibm.team.workitem.editor.configuration.presentations";
    /**
     * Lone entry shown when a target has no ids to offer; the combo is then disabled.
     */
    private static String NO_ELEMENTS = Messages.EditorIdBindingAspectEditor_NO_ELEMENTS;
    /**
     * First entry for targets of element type "editor"; choosing it stores a null editor id.
     */
    private static final String NONE = NLS.bind(Messages.DEFAULT, "com.ibm.team.workitem.editor.default");
    private static final IAspectMessageProvider MESSAGE_PROVIDER = new IAspectMessageProvider() {
        public String getChooseMessage() {
            return Messages.EditorIdBindingAspectEditor_CHOOSE_TYPE_TO_EDIT;
        }

        public String getSameIdMessage() {
            return Messages.EditorIdBindingAspectEditor_SAME_ID_EXISTS;
        }

        public String getEnterIdMessage() {
            return Messages.EditorIdBindingAspectEditor_ENTER_ID_;
        }
    };
    /**
     * Work item type being edited, set by inputChanged; bindings are looked up by this type
     * together with a target.
     */
    private EditorIdBinding.ReadOnlyType fType;
    /**
     * One combo per target, filled by createEditorArea; updateComboValues skips any target without
     * an entry here.
     */
    private Map<BindingTarget, DecoratedCombo> fCombos = new HashMap<BindingTarget, DecoratedCombo>();
    /**
     * Owns the tab, section and editor images shown in the combos; released in doDispose.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    private List<BindingTarget> fTargets;
    /**
     * Every binding, including those added with a null id, so each type has one per target; combos
     * edit these objects in place.
     */
    private List<EditorIdBinding> fAllBindings;
    /**
     * Id lists offered per element type; findValues returns these lists themselves, so callers
     * must copy before adding to them.
     */
    private List<String> fEditorIds;
    private List<String> fTabIds;
    private List<String> fSectionIds;

    public EditorIdBindingAspectEditor(String dataId) {
        super(dataId);
        setHelpContextId("com.ibm.team.workitem.ide.ui.editor_id_binding_aspect_editor"); //$NON-NLS-1$
    }

    @Override
    protected void commit(List<? extends ModeledElement> list, IMemento memento) {
        // The element list is ignored; all bindings are written, including untouched ones whose id
        // is still null.
        WorkitemTypeEditorIdBindingManager.writeEditorIdBindings(memento, fAllBindings);
    }

    @Override
    protected void createEditorArea(Composite parent, FormToolkit toolkit) {
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginTop = 10;
        layout.verticalSpacing = 15;
        parent.setLayout(layout);
        // Each target gets its own composite with its display name as a label and the combo below
        // it.
        for (final BindingTarget t : fTargets) {
            Composite comp = toolkit.createComposite(parent);
            layout = new GridLayout();
            layout.marginWidth = 0;
            comp.setLayout(layout);
            Label l = toolkit.createLabel(comp, t.getDisplayName());
            GridData data = new GridData(SWT.LEFT, SWT.FILL, false, false);
            l.setLayoutData(data);
            DecoratedCombo combo = new DecoratedCombo(comp, SWT.READ_ONLY, 1);
            toolkit.adapt(combo.getCombo(), true, false);
            data = new GridData(SWT.LEFT, SWT.FILL, false, false);
            combo.getLayoutControl().setLayoutData(data);
            // Entries are the raw id strings; the image depends only on the target's element type,
            // so all entries of one combo share it.
            combo.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    return (String) element;
                }

                @Override
                public Image getImage(Object element) {
                    if("tab".equals(t.getElementType())) { //$NON-NLS-1$
                        return JazzResources.getImage(fResourceManager, ImagePool.TAB, null);
                    } else if("section".equals(t.getElementType())) { //$NON-NLS-1$
                        return JazzResources.getImage(fResourceManager, ImagePool.SECTION, null);
                    } else if("editor".equals(t.getElementType())) { //$NON-NLS-1$
                        return JazzResources.getImage(fResourceManager, ImagePool.EDITOR, null);
                    }
                    return null;
                }
            });
            combo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    String value = (String) combo.getValue();
                    // Both placeholder labels mean no binding, so they are stored as null; e.g.
                    // choosing NONE when the binding held "x" sets the id to null.
                    if (Messages.EditorIdBindingAspectEditor_NONE_ELEMENT.equals(value) || NONE.equals(value)) {
                        value = null;
                    }
                    EditorIdBinding binding = findBinding(t, fType);
                    // Only a real change marks the editor dirty, so setting the combo's value
                    // during updateComboValues without a change leaves it clean.
                    if (!AspectEditorUtil.equals(value, binding.getEditorId())) {
                        binding.setEditorId(value);
                        setDirty();
                    }
                }
            });
            fCombos.put(t, combo);
        }
    }

    @Override
    protected ModeledElement createNewElement() {
        // Elements are the configured work item types, so none can be added here.
        return null;
    }

    @Override
    protected boolean canAdd() {
        return false;
    }

    @Override
    protected void inputChanged(ModeledElement newInput) {
        // The input must be one of the ReadOnlyType elements returned by readElements.
        fType = (EditorIdBinding.ReadOnlyType) newInput;
        updateComboValues();
    }

    /**
     * Returns the first binding for the target whose type equals the given type, or null when
     * there is none.
     */
    private EditorIdBinding findBinding(BindingTarget target, EditorIdBinding.ReadOnlyType type) {
        List<EditorIdBinding> bindings = findBindings(target);
        for (EditorIdBinding binding : bindings) {
            if (binding.getType().equals(type)) {
                return binding;
            }
        }
        return null;
    }

    /**
     * Linear scan of fAllBindings, matching each binding's target against the target's id.
     */
    private List<EditorIdBinding> findBindings(BindingTarget target) {
        List<EditorIdBinding> values = new ArrayList<EditorIdBinding>();
        for (EditorIdBinding binding : fAllBindings) {
            if (AspectEditorUtil.equals(binding.getTarget(), target.getTargetId())) {
                values.add(binding);
            }
        }
        return values;
    }

    private void updateComboValues() {
        for (BindingTarget t : fTargets) {
            DecoratedCombo combo = fCombos.get(t);
            if (combo == null) {
                continue;
            }
            // Copy, because findValues returns the shared id lists and the placeholder added next
            // must not end up in them.
            List<String> values = new ArrayList<String>(findValues(t));
            if (values.isEmpty()) {
                values.add(NO_ELEMENTS);
                combo.getCombo().setEnabled(false);
            } else {

                // Placeholder goes first, after the ids were sorted in readElements, so it heads
                // the list.
                values.add(0, "editor".equals(t.getElementType()) ? NONE : Messages.EditorIdBindingAspectEditor_NONE_ELEMENT); //$NON-NLS-1$
                combo.getCombo().setEnabled(true);
            }
            EditorIdBinding current = findBinding(t, fType);
            // Default selection is the placeholder; it is replaced only when the bound id is one
            // of the offered values, e.g. id "t1" with values ["None", "t1", "t2"] selects "t1".
            String value = "editor".equals(t.getElementType()) ? NONE : Messages.EditorIdBindingAspectEditor_NONE_ELEMENT; //$NON-NLS-1$
            if (current != null) {
                for (String v : values) {
                    if (current.getEditorId() != null && current.getEditorId().equals(v)) {
                        value = v;
                    }
                }
            }
            combo.setValueSet(values.toArray());
            combo.setValue(value);
        }
    }

    /**
     * Returns the live id list for the target's element type, or an immutable empty list for any
     * other type.
     */
    private List<String> findValues(BindingTarget target) {
        if ("tab".equals(target.getElementType())) { //$NON-NLS-1$
            return fTabIds;
        } else if ("editor".equals(target.getElementType())) { //$NON-NLS-1$
            return fEditorIds;
        } else if ("section".equals(target.getElementType())) { //$NON-NLS-1$
            return fSectionIds;
        }
        return Collections.emptyList();
    }

    private void readExistingPresentationIds() {
        List<String> editorIds = new ArrayList<String>();
        List<String> tabIds = new ArrayList<String>();
        List<String> sectionIds = new ArrayList<String>();
        // When the presentations configuration is absent, all three lists stay empty.
        ModelElement presentationsElement = getSite().getConfigurationData(EDITORPRESENTATIONS);
        if (presentationsElement != null) {
            // Each child contributes by element name; children without an "id" attribute are
            // skipped.
            for (ModelElement element : presentationsElement.getChildElements()) {
                if("editor".equals(element.getName())) { //$NON-NLS-1$
                    String editorId = element.getAttribute("id"); //$NON-NLS-1$
                    if (editorId != null) {
                        editorIds.add(editorId);
                    }
                }
                if("tab".equals(element.getName())) { //$NON-NLS-1$
                    String tabId = element.getAttribute("id"); //$NON-NLS-1$
                    String layout = element.getAttribute("layout"); //$NON-NLS-1$
                    // Tabs with the "internalHeader" layout are not offered as choices.
                    if (tabId != null && !"internalHeader".equals(layout)) { //$NON-NLS-1$
                        tabIds.add(tabId);
                    }
                }
                if("section".equals(element.getName())) { //$NON-NLS-1$
                    String sectionId = element.getAttribute("id"); //$NON-NLS-1$
                    if (sectionId != null) {
                        sectionIds.add(sectionId);
                    }
                }
            }
        }
        // Fresh lists replace any earlier ones, so rereading does not accumulate ids.
        fEditorIds = editorIds;
        fTabIds = tabIds;
        fSectionIds = sectionIds;
    }

    @Override
    protected void doDispose() {
        // Nulling the manager makes a second dispose call do nothing.
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
    }

    @Override
    protected List<? extends ModeledElement> readElements(ModelElement configurationElement) {
        // Must run before the loop below, which appends to the id lists this call creates.
        readExistingPresentationIds();
        fTargets = EditorPresentationManager.getBindingTargets();
        List<EditorIdBinding.ReadOnlyType> types = WorkitemTypeEditorIdBindingManager.readWorkItemTypes(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"));
        List<EditorIdBinding> bindings = WorkitemTypeEditorIdBindingManager.readEditorIdBindings(configurationElement, types);
        for (BindingTarget target : fTargets) {
            // Adds a binding with a null id for each type that has none for this target, so
            // findBinding finds one for each of these types.
            for (EditorIdBinding.ReadOnlyType t : types) {
                boolean found = false;
                for (EditorIdBinding binding : bindings) {
                    if (t.equals(binding.getType()) && AspectEditorUtil.equals(target.getTargetId(), binding.getTarget())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    bindings.add(new EditorIdBinding(target.getTargetId(), t, null));
                }
            }
            // Ids used by existing bindings but not declared in the presentations are appended,
            // without duplicates, so the combo can still select them.
            if ("editor".equals(target.getElementType())) { //$NON-NLS-1$
                for (EditorIdBinding binding : bindings) {
                    if (AspectEditorUtil.equals(target.getTargetId(), binding.getTarget())) {
                        if (binding.getEditorId() != null && !fEditorIds.contains(binding.getEditorId())) {
                            fEditorIds.add(binding.getEditorId());
                        }
                    }
                }
            } else if ("tab".equals(target.getElementType())) { //$NON-NLS-1$
                for (EditorIdBinding binding : bindings) {
                    if (AspectEditorUtil.equals(target.getTargetId(), binding.getTarget())) {
                        if (binding.getEditorId() != null && !fTabIds.contains(binding.getEditorId())) {
                            fTabIds.add(binding.getEditorId());
                        }
                    }
                }
            } else if ("section".equals(target.getElementType())) { //$NON-NLS-1$
                for (EditorIdBinding binding : bindings) {
                    if (AspectEditorUtil.equals(target.getTargetId(), binding.getTarget())) {
                        if (binding.getEditorId() != null && !fSectionIds.contains(binding.getEditorId())) {
                            fSectionIds.add(binding.getEditorId());
                        }
                    }
                }
                
            }
        }
        // Each list is sorted with a locale-aware ICU Collator so the combos show ids in display
        // order.
        Collections.sort(fEditorIds, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return Collator.getInstance().compare(o1, o2);
            }
        });
        Collections.sort(fTabIds, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return Collator.getInstance().compare(o1, o2);
            }
        });
        Collections.sort(fSectionIds, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return Collator.getInstance().compare(o1, o2);
            }
        });
        // Kept for the combos and commit; the types become the editor's elements.
        fAllBindings = bindings;
        return types;
    }

    @Override
    protected IAspectMessageProvider getMessageProvider() {
        return MESSAGE_PROVIDER;
    }
}
