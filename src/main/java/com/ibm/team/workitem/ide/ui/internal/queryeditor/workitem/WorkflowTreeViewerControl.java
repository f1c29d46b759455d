/*
 * Configures a tree viewer control for picking workflow states or resolutions. The tree and its
 * popup each get their own content and label providers from WorkflowProviders, and an
 * identifier-based comparer matches elements.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TreeViewerControl;

public class WorkflowTreeViewerControl extends TreeViewerControl {

    public WorkflowTreeViewerControl() {
        setContentProvider(WorkflowProviders.createContentProvider());
        setPopupContentProvider(WorkflowProviders.createContentProvider());
        setLabelProvider(WorkflowProviders.createLabelProvider());
        setPopupLabelProvider(WorkflowProviders.createLabelProvider());
        setElementComparer(WorkflowProviders.createElementComparer());
        setWidthHintInChars(60);
        setExpandAll(true);
        setAutoCheckChildren(true);
    }
}
