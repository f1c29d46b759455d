package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class reads and writes the editorIdBinding element in the editor presentation.
 */
public class WorkitemTypeEditorIdBindingManager {
    
    /**
     * The element in the editor presentation
     */
    public static final String EDITOR_ID_BINDING = "com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding"; //$NON-NLS-1$
    
    /**
     * Reads the models editor id bindings.
     * @param configurationElement the editor presentation configuration element
     * @param existingTypes a list to additionally add new types (which are read from editor id bindings) to
     * @return the list of read editor id bindings
     */
    public static List<EditorIdBinding> readEditorIdBindings(ModelElement configurationElement, List<EditorIdBinding.ReadOnlyType> existingTypes) {
        List<EditorIdBinding> bindings = new ArrayList<EditorIdBinding>();
        if (configurationElement != null) {
            ModelElement[] children = configurationElement.getChildElements();
            for (int i = 0; i < children.length; i++) {
                ModelElement element = children[i];
                // Only children with this element name are read; all other children are skipped
                // without error.
                if ("workitemTypeEditorIdBinding".equals(element.getName())) { //$NON-NLS-1$
                    String type = element.getAttribute("workitemType"); //$NON-NLS-1$
                    String editorId = element.getAttribute("editorId"); //$NON-NLS-1$
                    String target = element.getAttribute("target"); //$NON-NLS-1$
                    // A binding without a work item type or an editor id is dropped. A missing
                    // target is kept as null.
                    if (type != null && editorId != null) {
                        // find a workitem type
                        EditorIdBinding.ReadOnlyType typ = null;
                        // Types are matched by id; the first match is reused, so a type appears
                        // only once in the list.
                        for(EditorIdBinding.ReadOnlyType t : existingTypes) {
                            if (t.getId().equals(type)) {
                                typ = t;
                                break;
                            }
                        }
                        // create one if not found
                        if (typ == null) {
                            // An id the type list does not know yet gets a placeholder type with
                            // no name, added to the caller's list so later bindings with the same
                            // id share it.
                            typ = new EditorIdBinding.ReadOnlyType(type, null);
                            existingTypes.add(typ);
                        }
                        bindings.add(new EditorIdBinding(target, typ, editorId));
                    }
                }
            }
        }
        return bindings;
    }
    
    /**
     * Writes the given editor id bindings as model elements to the given memento.
     * @param memento The model configuration
     * @param editorIdBindings The list of editor id bindings.
     */
    public static void writeEditorIdBindings(IMemento memento, List<EditorIdBinding> editorIdBindings) {
        // Mirrors the read rules: a binding with no type or no editor id is not written.
        for (EditorIdBinding binding : editorIdBindings) {
            if (binding.getType() != null && binding.getEditorId() != null) {
            	IMemento b = memento.createChild("workitemTypeEditorIdBinding"); //$NON-NLS-1$
            	b.putString("workitemType", binding.getType().getId()); //$NON-NLS-1$
            	b.putString("editorId", binding.getEditorId()); //$NON-NLS-1$
                String target = binding.getTarget();
                // A blank target such as "  " is left out, so it reads back as null; a non-blank
                // target is written untrimmed.
                if (target != null && !"".equals(target.trim()) ) { //$NON-NLS-1$
                	b.putString("target", target); //$NON-NLS-1$
                }
            }
        }
    }
    
    /**
     * Returns all model elements in an the workitem types element.
     * @param typesElement The concrete process element
     * @return the list of types found in the model. 
     */
    public static List<EditorIdBinding.ReadOnlyType> readWorkItemTypes(ModelElement typesElement) {
        List<EditorIdBinding.ReadOnlyType> types = new ArrayList<EditorIdBinding.ReadOnlyType>();
        // read the workitem type elements
        TypeManager.TypeFactory<EditorIdBinding.ReadOnlyType> typeFactory = new TypeManager.TypeFactory<EditorIdBinding.ReadOnlyType>() {
           @Override
           public EditorIdBinding.ReadOnlyType newType(String id, String name,
                    String iconUrl, String dimmedIconUrl, List<String> aliases) {
                // A type element without an id makes the factory return null, and the null check
                // below then skips that element.
                if (id == null) {
                    return null;
                }
                return new EditorIdBinding.ReadOnlyType(id, name, iconUrl, aliases);}
        };

        if (typesElement != null) {
            ModelElement[] workItemTypes = typesElement.getChildElements();
            for (int i = 0; i < workItemTypes.length; i++) {
                ModelElement wf = workItemTypes[i];
                // Only children named "type" are read; a null typesElement yields an empty list.
                if (wf.getName().equals("type")) { //$NON-NLS-1$
                    EditorIdBinding.ReadOnlyType type = TypeManager.readTypeElement(wf, typeFactory);
                    if (type != null) {
                        types.add(type);
                    }
                }
            }
        }
        return types;
    }

}
