package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A warning row with an icon and a text that can be shown or hidden
 * inside a form.
 */
public class CategoryWarning {
    
    private Label fCatWarningText;
    private Composite fCatWarning;
    /**
     * Kept so the layout data can be rebuilt with the same column span on every show and hide.
     */
    private int fSpanColumns;
    
    /**
     * Create that component in the given parent
     * @param parent the parent composite
     * @param spanColumns the amount of space consumed
     * @param toolkit the form toolkit
     * @param resourceManager the resource manager
     */
    public CategoryWarning(Composite parent, int spanColumns, FormToolkit toolkit, ResourceManager resourceManager) {
        
        fSpanColumns = spanColumns;

        fCatWarning = toolkit.createComposite(parent);
        fCatWarning.setVisible(false);
        // While hidden the row gets a height hint of 0, so it takes no vertical space in the
        // parent's grid even though it still occupies its columns.
        GridDataFactory.fillDefaults().span(fSpanColumns, 1).hint(-1,0).applyTo(fCatWarning);
        
        // Two columns: the warning icon first, then the wrapping message text.
        fCatWarning.setLayout(new GridLayout(2, false));

        final Label icon = toolkit.createLabel(fCatWarning, null);
        icon.setImage(resourceManager.createImage(ImagePool.WARN_ICON));
        
        fCatWarningText = toolkit.createLabel(fCatWarning, null, SWT.WRAP);
    }
    
    /**
     * Concatenate string values of types with the given delimiter.
     * @param parts the type values
     * @param delimiter the delimiter
     * @return the string value of the types
     */
    public static String join(List<TypeCategory.Type> parts, String delimiter) {
        // The delimiter is added before every name except the first, so an empty list gives "" and
        // one type gives just its name, for example "A" and "B" with ", " give "A, B".
        StringBuilder string = new StringBuilder();
        for (TypeCategory.Type type : parts) {
            if (string.length() > 0) {
                string.append(delimiter);
            }
            string.append(type.getName());
        }
        return string.toString();
    }
    
    public void showWarning(String message) {
        // The row is re-laid out only when it is hidden or the text changes; a null message shows
        // the row with the previous text, and a null current text would fail here only if getText
        // returned null.
        if (!fCatWarning.isVisible() || !fCatWarningText.getText().equals(message)) {
            // Replacing the layout data drops the zero height hint, so the row takes its natural
            // height once shown.
            GridDataFactory.fillDefaults().span(fSpanColumns, 1).align(SWT.LEFT, 4).applyTo(fCatWarning);
            if (message != null) {
                fCatWarningText.setText(message);
            }
            fCatWarning.setVisible(true);
            fixLayout();
        }
    }
    
    /**
     * Only the nearest enclosing Form is laid out again, so the size change of the warning row
     * reaches the whole form; if no Form is an ancestor, nothing is laid out.
     */
    private void fixLayout() {
        Composite parent = fCatWarningText.getParent(); 
        while (parent != null) {
            if (parent instanceof Form) {
                parent.layout();
                break;
            }
            parent = parent.getParent();
        }        
    }
    
    public void hideWarning() {
        if (fCatWarning.isVisible()) {
            // Restores the zero height hint before hiding, so the row collapses and does not leave
            // an empty gap.
            GridDataFactory.fillDefaults().span(fSpanColumns, 1).hint(-1,0).applyTo(fCatWarning);
            fCatWarning.setVisible(false);
            fixLayout();
        }
    }

}
