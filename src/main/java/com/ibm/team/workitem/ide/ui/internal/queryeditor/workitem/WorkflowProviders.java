/*
 * Builds the parts a query-editor tree control uses to offer workflow states or resolutions for
 * selection. The input provider loads the project area's work item types and maps their distinct
 * categories to workflow ids. It reads each workflow's states or resolutions, merges entries that
 * share an identifier string, and returns them sorted by name. The content provider hands that
 * list to the viewer as flat elements, and the label provider shows each name with the workflows
 * that share it. The converter maps entries to identifier strings and strings to Identifier
 * objects, and the comparer matches entries by identifier.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IValueConverter;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;

public class WorkflowProviders {

    /**
     * One selectable state or resolution, keyed by its identifier, with a display name, an icon
     * URL and the names of every workflow that contributed it.
     */
    static class UIWorkflowChildItem {
        private Identifier<?> fIdentifier;
        private String fName;
        private URL fIconURL;
        /**
         * Starts with the workflow given to the constructor, and merged duplicates append further
         * names. The getter returns this list itself, so createInput can add to it directly.
         */
        private List<String> fSharedWorkflowName = new ArrayList<String>();

        public UIWorkflowChildItem(Identifier<?> identifier,
                String name, String sharedWorkflowName, URL iconURL) {
            this.fIdentifier = identifier;
            this.fName = name;
            this.fIconURL = iconURL;
            this.fSharedWorkflowName.add(sharedWorkflowName);
        }

        public String getName() {
            return fName;
        }

        public Identifier<?> getIdentifier() {
            return fIdentifier;
        }

        public URL getIconURL() {
            return fIconURL;
        }

        public void addSharedWorkflowName(String name) {
            fSharedWorkflowName.add(name);
        }

        public List<String> getSharedWorkflowName() {
            return fSharedWorkflowName;
        }
    }

    /**
     * fClazz decides whether states or resolutions are read; for any class other than IState or
     * IResolution, createInput returns an empty list.
     */
    static class WorkflowInputProvider implements IInputProvider {
        private final Class<?> fClazz;

        public WorkflowInputProvider(Class<?> clazz) {
            Assert.isNotNull(clazz);
            this.fClazz = clazz;
        }

        /**
         * Collects the distinct type categories, resolves each to a workflow id, then reads every
         * found workflow into a map keyed by identifier string, so each identifier yields one
         * entry.
         */
        public Object createInput(IProjectAreaHandle projectArea, Collection<Object> values, IProgressMonitor monitor) throws TeamRepositoryException {
            IWorkItemClient workItemClient = ((IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class));
            Set<String> typeCategories = new HashSet<String>();
            List<IWorkItemType> workItemTypes = workItemClient.findWorkItemTypes(projectArea, monitor);
            for (IWorkItemType workItemType : workItemTypes) {
                typeCategories.add(workItemType.getCategory());
            }
            List<UIWorkflowChildItem> itemList = new ArrayList<UIWorkflowChildItem>();
            WorkflowManager workflowManager = (WorkflowManager) workItemClient.getWorkflowManager();
            Set<String> workflowIds = new HashSet<String>();
            Map<String, UIWorkflowChildItem> childItemMap = new HashMap<String, UIWorkflowChildItem>();
            for (String typeCategory : typeCategories) {
                // Several categories can share one workflow, so ids go into a set and each
                // workflow is read once; a null id is skipped below.
                String newWorkflowId = workflowManager.getWorkflowIdForCategory(projectArea, typeCategory, false, monitor);
                workflowIds.add(newWorkflowId);
            }

            for (String workflowId : workflowIds) {
                if (null != workflowId) {
                    IWorkflowInfo workflow = workflowManager.getWorkflowInfo(projectArea, workflowId, true, monitor);
                    if (workflow != null && workflow != null) {
                        if (IState.class.equals(fClazz)) {
                            for (Identifier<IState> identifier : workflow.getAllStateIds()) {
                                String identifierValue = identifier.getStringIdentifier();
                                String itemName = workflow.getStateName(identifier);
                                URL itemIconURL = workflow.getStateIconName(identifier);
                                // Merge rule, for example: workflows A and B both define "s1". If
                                // both call it "New", the existing entry just gains B's name. If B
                                // calls it "Open", a new entry replaces it. Its name binds "Open"
                                // and "New" into the modified-state message, it uses B's icon, and
                                // its workflow list is B followed by A.
                                if (childItemMap.containsKey(identifierValue)) {
                                    UIWorkflowChildItem uiworkflowChildItem = childItemMap.get(identifierValue);
                                    if (uiworkflowChildItem.getName().equals(itemName)) {
                                        uiworkflowChildItem.addSharedWorkflowName(workflow.getName());
                                    } else {
                                        UIWorkflowChildItem temp = new UIWorkflowChildItem(identifier, NLS.bind(
                                                Messages.WorkItemProviders_MODIFIED_STATE_LABEL, itemName, uiworkflowChildItem.getName()),
                                                workflow.getName(), itemIconURL);
                                        temp.getSharedWorkflowName().addAll(uiworkflowChildItem.getSharedWorkflowName());
                                        childItemMap.put(identifierValue, temp);
                                    }
                                } else {
                                    childItemMap.put(identifierValue, new UIWorkflowChildItem(identifier, itemName, workflow.getName(), itemIconURL));
                                }
                            }
                        } else if (IResolution.class.equals(fClazz)) {
                            // Same merge as for states, using resolution names and icons with the
                            // same modified-state message.
                            for (Identifier<IResolution> identifier : workflow.getAllResolutionIds()) {
                                String identifierValue = identifier.getStringIdentifier();
                                String itemName = workflow.getResolutionName(identifier);
                                URL itemIconURL = workflow.getResolutionIconName(identifier);
                                if (childItemMap.containsKey(identifierValue)) {
                                    UIWorkflowChildItem uiworkflowChildItem = childItemMap.get(identifierValue);
                                    if (uiworkflowChildItem.getName().equals(itemName)) {
                                        uiworkflowChildItem.addSharedWorkflowName(workflow.getName());
                                    } else {
                                        UIWorkflowChildItem temp = new UIWorkflowChildItem(identifier, NLS.bind(
                                                Messages.WorkItemProviders_MODIFIED_STATE_LABEL, itemName, uiworkflowChildItem.getName()),
                                                workflow.getName(), itemIconURL);
                                        temp.getSharedWorkflowName().addAll(uiworkflowChildItem.getSharedWorkflowName());
                                        childItemMap.put(identifierValue, temp);
                                    }
                                } else {
                                    childItemMap.put(identifierValue, new UIWorkflowChildItem(identifier, itemName, workflow.getName(), itemIconURL));
                                }
                            }
                        }
                    }
                }
            }
            // HashMap iteration order is arbitrary, so the list is sorted before it is returned.
            itemList.addAll(childItemMap.values());
            sort(itemList);
            return itemList;
        }

        private void sort(List<UIWorkflowChildItem> workflowInfos) {
            // The ICU Collator for the default locale gives a locale-aware order rather than plain
            // string order.
            final Collator collator = Collator.getInstance();
            Collections.sort(workflowInfos, new Comparator<UIWorkflowChildItem>() {
                public int compare(UIWorkflowChildItem o1, UIWorkflowChildItem o2) {
                    return collator.compare(o1.getName(), o2.getName());
                }
            });
        }
    }

    /**
     * Treats the input as a flat list: top-level elements come only from getElements and nothing
     * has children.
     */
    private static class WorkflowContentProvider implements ITreeContentProvider {

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public Object[] getChildren(Object parentElement) {
            return new Object[0];
        }

        public Object getParent(Object element) {
            return null;
        }

        public boolean hasChildren(Object element) {
            return false;
        }

        public Object[] getElements(Object inputElement) {
            // Unchecked cast. The input must be the List returned by createInput; any other
            // non-null type throws ClassCastException.
            List<UIWorkflowChildItem> workflowInfos = (List<UIWorkflowChildItem>) inputElement;
            return workflowInfos.toArray();
        }

        public void dispose() {}
    }

    private static class WorkflowLabelProvider extends TypeLabelProvider {

        /**
         * The text combines the entry name with its comma-separated workflow names through the
         * attribute label message. An image is set only when there is an icon URL and it resolves
         * to a descriptor. Elements of other types leave the label unchanged.
         */
        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof UIWorkflowChildItem) {
                UIWorkflowChildItem childItem = (UIWorkflowChildItem) element;
                String modifiedLabel = NLS.bind(Messages.WorkItemProviders_MODIFIED_ATTRIBUTE_LABEL, childItem.getName(),
                        SeparatedStringList.toCommaSeparatedValue(childItem.getSharedWorkflowName()));
                label.setText(modifiedLabel);
                URL url = childItem.getIconURL();
                if (url != null) {
                    ImageDescriptor descriptor = WorkItemUI.getImageDescriptor(url);
                    if (descriptor != null) {
                        label.setImage(getImage(descriptor));
                    }
                }
            }
        }
    }

    /**
     * Translates between viewer entries and stored query values, using fClass to type the
     * Identifiers it creates.
     */
    private static class WorkflowConverter<T> implements IValueConverter {
        private Class<T> fClass;

        public WorkflowConverter(Class<T> clazz) {
            this.fClass = clazz;
        }

        /**
         * An entry becomes its identifier string, for example "s1". Any other value passes through
         * unchanged.
         */
        public Object convertFrom(Object object) {
            if (object instanceof UIWorkflowChildItem) {
                return ((UIWorkflowChildItem) object).getIdentifier().getStringIdentifier();
            }
            return object;
        }

        /**
         * A string becomes an Identifier of the configured class. For instance, a state converter
         * turns "s1" into an Identifier of IState. Non-strings pass through unchanged.
         */
        public Object convertTo(Object object) {
            if (object instanceof String) {
                return Identifier.create(fClass, object.toString());
            }
            return object;
        }
    }

    /**
     * Unwraps entries to their Identifiers before comparing. An entry therefore equals its bare
     * Identifier or any entry with an equal Identifier, whatever its name or workflow list.
     */
    private static class WorkflowElementComparer implements IElementComparer {

        public boolean equals(Object a, Object b) {
            if (a instanceof UIWorkflowChildItem) {
                a = ((UIWorkflowChildItem) a).getIdentifier();
            }
            if (b instanceof UIWorkflowChildItem) {
                b = ((UIWorkflowChildItem) b).getIdentifier();
            }
            return a.equals(b);
        }

        /**
         * Uses the same unwrapping as equals, so elements that compare equal also hash alike.
         */
        public int hashCode(Object element) {
            if (element instanceof UIWorkflowChildItem) {
                element = ((UIWorkflowChildItem) element).getIdentifier();
            }
            return element.hashCode();
        }

    }

    /**
     * Each factory call returns a new instance, so the main viewer and its popup each get their
     * own provider.
     */
    public static ITreeContentProvider createContentProvider() {
        return new WorkflowContentProvider();
    }

    public static ILabelProvider createLabelProvider() {
        return new WorkflowLabelProvider();
    }

    /**
     * Supplies the merged, sorted state entries of the project area's workflows.
     */
    public static IInputProvider createStateInputProvider() {
        return new WorkflowInputProvider(IState.class);
    }

    /**
     * Supplies the merged, sorted resolution entries of the project area's workflows.
     */
    public static IInputProvider createResolutionInputProvider() {
        return new WorkflowInputProvider(IResolution.class);
    }

    /**
     * Pairs with the resolution input provider, converting selected entries to identifier strings
     * and back to resolution Identifiers.
     */
    public static IValueConverter createResolutionConverter() {
        return new WorkflowConverter<IResolution>(IResolution.class);
    }

    /**
     * Pairs with the state input provider, converting selected entries to identifier strings and
     * back to state Identifiers.
     */
    public static IValueConverter createStateConverter() {
        return new WorkflowConverter<IState>(IState.class);
    }

    public static IElementComparer createElementComparer() {
        return new WorkflowElementComparer();
    }
}
