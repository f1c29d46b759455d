// Stand-in for the team platform's standard control label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;

/** Shows an element in a control: its text (when text aware) and foreground (when foreground aware) from a label provider. */
public class StandardControlLabelProvider {

    private final Control fControl;
    private ILabelProvider fLabelProvider = new LabelProvider();
    private Object fElement;
    private boolean fTextAware;
    private boolean fForegroundAware;

    public StandardControlLabelProvider(Control control) {
        fControl = control;
    }

    public Control getControl() {
        return fControl;
    }

    public Object getElement() {
        return fElement;
    }

    public void setElement(Object element) {
        fElement = element;
        update();
    }

    public void setTextAware(boolean textAware) {
        fTextAware = textAware;
        update();
    }

    public void setForegroundAware(boolean foregroundAware) {
        fForegroundAware = foregroundAware;
        update();
    }

    private void update() {
        if (fControl == null || fControl.isDisposed()) {
            return;
        }
        if (fTextAware) {
            String text = fElement == null ? "" : fLabelProvider.getText(fElement); //$NON-NLS-1$
            setText(text == null ? "" : text); //$NON-NLS-1$
        }
        if (fForegroundAware) {
            fControl.setForeground(fElement != null && fLabelProvider instanceof IColorProvider ? ((IColorProvider) fLabelProvider).getForeground(fElement) : null);
        }
    }

    private void setText(String text) {
        if (fControl instanceof Hyperlink) {
            ((Hyperlink) fControl).setText(text);
        } else if (fControl instanceof Label) {
            ((Label) fControl).setText(text);
        } else if (fControl instanceof Text) {
            ((Text) fControl).setText(text);
        } else if (fControl instanceof Combo) {
            ((Combo) fControl).setText(text);
        } else if (fControl instanceof CCombo) {
            ((CCombo) fControl).setText(text);
        } else if (fControl instanceof Button) {
            ((Button) fControl).setText(text);
        }
    }

    /** The label provider of the element's text and foreground. */
    public void setLabelProvider(ILabelProvider labelProvider) {
        fLabelProvider = labelProvider;
        update();
    }


    private boolean fImageAware = true;

    /** Whether the control shows the element's image; a control that shows none keeps its own. */
    public void setImageAware(boolean imageAware) {
        fImageAware = imageAware;
        if (fImageAware && fElement != null && fControl instanceof org.eclipse.ui.forms.widgets.ImageHyperlink && !fControl.isDisposed()) {
            ((org.eclipse.ui.forms.widgets.ImageHyperlink) fControl).setImage(fLabelProvider.getImage(fElement));
        }
    }
}
