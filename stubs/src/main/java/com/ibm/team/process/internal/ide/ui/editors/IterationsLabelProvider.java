// Stand-in for the team platform's iterations label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors;

public class IterationsLabelProvider extends org.eclipse.jface.viewers.LabelProvider {

    // Stand-in: labels development lines and iterations (of the provider's iteration structure) by their labels.
    public IterationsLabelProvider(IIterationStructureWorkingCopyProvider provider) {
    }

    @Override
    public String getText(Object element) {
        if (element instanceof com.ibm.team.process.common.IIteration)
            return ((com.ibm.team.process.common.IIteration) element).getLabel();
        if (element instanceof com.ibm.team.process.common.IDevelopmentLine)
            return ((com.ibm.team.process.common.IDevelopmentLine) element).getLabel();
        return super.getText(element);
    }
}
