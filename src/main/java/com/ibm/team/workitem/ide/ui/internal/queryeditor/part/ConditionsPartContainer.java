/*
 * Places each part in a one-column grid that fills the parent. Each part's content fills its cell,
 * grabs space as the part's stretch flags say, and inherits the parent's background. The only part
 * created is the one QueryEditorParts builds for ConditionsPart's PART_ID.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.QueryEditorParts;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ConditionsPartContainer extends TeamFormPartContainer {

    public void createContent(Composite parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        for (TeamFormPart part : getParts()) {
            Control content = createPartContent(parent, part);
            // ConditionsPart returns true for both flags, so its content takes the spare width and
            // height.
            content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, part.stretchHorizontally(), part.stretchVertically()));
            content.setBackground(null); // Inherit from parent
        }
    }

    protected TeamFormPart[] createParts() {
        return new TeamFormPart[] { QueryEditorParts.getInstance().createPart(ConditionsPart.PART_ID) };
    }
}
