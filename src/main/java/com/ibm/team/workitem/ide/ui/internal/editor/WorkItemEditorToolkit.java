package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormToolkit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * We want to customize adapting several controls.
 */
public class WorkItemEditorToolkit extends TeamFormToolkit {
    /**
     * When true, dispose does nothing and only doDispose releases the toolkit.
     */
    private boolean fShared = false;

    public WorkItemEditorToolkit(FormColors colors) {
        super(colors);
        // Clearing the hyperlink group colors lets hyperlinks take the colors of their
        // surroundings instead of the group's fixed ones.
        getHyperlinkGroup().setForeground(null);
        getHyperlinkGroup().setActiveForeground(null);
        getHyperlinkGroup().setBackground(null);
        getHyperlinkGroup().setActiveBackground(null);
    }

    /**
     * Creates a label using the form title color and the header font.
     */
    public Label createTitle(Composite parent, String text, int style) {
        Label label = super.createLabel(parent, text, style);
        label.setForeground(getColors().getColor("org.eclipse.ui.forms.TITLE")); //$NON-NLS-1$
        label.setFont(JFaceResources.getHeaderFont());
        return label;
    }

    @Override
    public void adapt(Control control, boolean trackFocus, boolean trackKeyboard) {
        // Composites that come through this overload also get the StyledText and CCombo background
        // reset.
        super.adapt(control, trackFocus, trackKeyboard);
        if (control instanceof Composite) {
            adaptComposite((Composite) control);
        }
    }

    @Override
    public void adapt(Composite composite) {
        super.adapt(composite);
        adaptComposite(composite);
    }

    /**
     * Only StyledText and CCombo lose the background set by the form toolkit; a null background
     * makes them use their default colors.
     */
    private void adaptComposite(Composite composite) {
        if (composite instanceof StyledText) {
            composite.setBackground(null);
        } else if (composite instanceof  CCombo) {
			composite.setBackground(null);
        }
    }

	/**
	 * Creates a non-editable Text control with a background color identical to that of the editor.
	 *
	 * @param parent The parent of this text control
	 * @param value  the initial value for the text control
	 * @param style  the style of the text to be created
	 * @return the Text that has been created with the proper binding, color, whatever.
	 */
	public Text createReadOnlyText(Composite parent, String value, int style) {
		Text t = createText(parent, value, style | SWT.READ_ONLY);
		t.setBackground(getColors().getBackground());
		// The border-drawing key is set to false so paintBordersFor skips this read-only text and
		// it looks like a plain label.
		t.setData("FormWidgetFactory.drawBorder", Boolean.FALSE); //$NON-NLS-1$
		return t;
	}

	/**
	 * Makes the text read only (with the editor's background, without border) or editable again.
	 */
	public void setTextReadOnly(Text text, boolean readOnly) {
		text.setEditable(!readOnly);
		text.setBackground(readOnly ? getColors().getBackground() : null);
		text.setData("FormWidgetFactory.drawBorder", readOnly ? Boolean.FALSE : null); //$NON-NLS-1$
		text.getParent().redraw();
	}

	/**
	 * Creates a bordered Text control with a background color identical to that of the editor.
	 * 
	 * @param parent the parent of the border see {@link #createBorder(Composite)}
	 * @param value the initial value for the text control
	 * @param style the style of the text to be created
	 * @return the Text that has been created with the proper binding, color, whatever.
	 */
	public Text createBorderedText(Composite parent, String value, int style) {
		Composite p = createBorder(parent);
		// The border composite fills the row horizontally and is centered vertically in a
		// GridLayout parent, so the parent must use GridData.
		p.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		Text text = createText(p, value, style);
		text.setBackground(getColors().getBackground());
		return text;
	}

    /**
     * Create a border in which controls may be placed.
     * @param parent The parent container 
     * @return The Composite that has been created as a border.
     */
    public Composite createBorder(Composite parent) {
	    Composite p = createComposite(parent, SWT.NONE);
		p.setLayout(new FillLayout());
	    // The border composite itself is not outlined; the border painter draws around its child
	    // instead, and the FillLayout margins of 2 by 1 pixels leave room for it.
	    p.setData("FormWidgetFactory.drawBorder", Boolean.FALSE); //$NON-NLS-1$
		((FillLayout)p.getLayout()).marginHeight = 2;
		((FillLayout)p.getLayout()).marginWidth = 1;
		paintBordersFor(p);
		return p;
	}

    /**
     * Creates a customized ImageHyperlink that doesn't make so many assumptions about
     * painting and behaviors. 
     * @param parent the control's parent, cannot be <code>null</code>
     * @param style the style bits for the control
     * @return the new ImageHyperlink
     */
    public ImageHyperlink createCustomImageHyperlink(Composite parent, int style) {
    	// Building the widget directly instead of using the toolkit factory skips the default
    	// hyperlink setup, while adapt still applies colors and focus and keyboard tracking.
    	ImageHyperlink link= new ImageHyperlink(parent, style | getOrientation());
    	adapt(link, true, true);
    	return link;
    }
			
	/**
	 * Creates a Hyperlink created with the specified style and text
	 * 
	 * Using this method instead of the createHyperlink call allows
	 * subclasses to create their own version of Hyperlink if necessary to
	 * handle selection differently
	 * @param parent The parent control of the new Hyperlink
	 * @param text The text to be used by the new Hyperlink
	 * @param style The style bits to be applied to the new Hyperlink
	 * @return The new Hyperlink, constructed with the bits specified
	 */
	public Hyperlink createCustomHyperlink(Composite parent, String text, int style) {
		Hyperlink displayLink= new Hyperlink(parent, style | getOrientation());
		// A null text leaves the hyperlink with its default empty text.
		if (text != null) displayLink.setText(text);
		adapt(displayLink, true, true);
		return displayLink;
	}



	/**
	 * Creates a hyperlink whose text and foreground are driven by a label provider.
	 * Activating the hyperlink opens the link for the provider's element in a job;
	 * the hyperlink also gets a tooltip and a context menu.
	 * @param part The hosting part - used to get the site for the context menu.
	 * @param parent The parent of the hyperlink
	 * @return a new StandardControlLabelProvider that knows how to deal with the elements passed
	 * into the object.
	 */
	public StandardControlLabelProvider createDecoratedHyperlink(final TeamFormPart part, Composite parent, int backgroundStyle) {
		return createDecoratedHyperlink(part, parent, null, backgroundStyle);
	}

	public StandardControlLabelProvider createDecoratedHyperlink(final TeamFormPart part, Composite parent, final ContextProvider context, int backgroundStyle) {
		// The text starts empty; the label provider fills in the text and foreground once an
		// element is set.
		final Hyperlink hyperlink = createHyperlink(parent, "", SWT.NONE); //$NON-NLS-1$
		adapt(hyperlink, backgroundStyle);
    	final StandardControlLabelProvider hyperlinkLabelProvider = new StandardControlLabelProvider(hyperlink);
    	hyperlinkLabelProvider.setForegroundAware(true);
    	hyperlinkLabelProvider.setTextAware(true);
    	hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// widget text must be read on the UI thread, before the job runs
				final String linkText = hyperlink.getText();
				// Resolving and opening the link runs in a user job so the UI thread is not
				// blocked; the job cancels if no element is set or no link can be made for it.
				Job job = new FoundationJob(Messages.WorkItemEditorToolkit_OPEN_LINK) {
					protected IStatus runProtected(IProgressMonitor progressMonitor) {
						// The element is read when the job runs, not at click time, so it may
						// differ if the provider changed in between.
						Object element = hyperlinkLabelProvider.getElement();
						if (element == null) {
							return Status.CANCEL_STATUS;
						}
						URIReference reference = Hyperlinks.createHyperlink(element);
						if (reference == null) {
							return Status.CANCEL_STATUS;
						}
						Hyperlinks.openHyperlink(reference.getURI(), context, linkText);
						return Status.OK_STATUS;
					}
				};
				job.setUser(true);
				job.schedule();
			}
    	});
		new TooltipSupport(hyperlink, true, false) {
			@Override
			protected Object mapElement(int posX, int posY) {
				return hyperlinkLabelProvider.getElement();
			}
		};
		// The context menu's selection follows the current element; with no element it is empty.
		ISelectionProvider selectionProvider = new SelectionProvider() {
			@Override
			public ISelection getSelection() {
				Object data = hyperlinkLabelProvider.getElement();
				return data == null ? StructuredSelection.EMPTY : new StructuredSelection(data);
			}
		};
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is rebuilt each time it is shown, so the standard groups are added again on
		// each showing.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
				ContextMenuHelper.addNewSubmenu(manager, false);
			}
		});
		// Registering with the part's id lets contributions aimed at that part add to this menu.
		part.getSite().registerContextMenu(part.getId(), menuMgr, selectionProvider);
		Menu menu = menuMgr.createContextMenu(hyperlink);
		hyperlink.setMenu(menu);
    	return hyperlinkLabelProvider;
    }

     
	/**
	 * Adapts the control of a decorated control (and the control carrying the decoration) to the
	 * form with the background style.
	 */
	public void adapt(DecoratedControl control, boolean trackFocus, boolean trackKeyboard, int backgroundStyle) {
		adapt(control.getLayoutControl(), trackFocus, trackKeyboard, backgroundStyle);
		if (control.getDecoratedControl() != control.getLayoutControl()) {
			adapt(control.getDecoratedControl(), trackFocus, trackKeyboard, backgroundStyle);
		}
	}

     /**
      * Always returns <code>null</code>.
      */
     public Font getFont() {
		// Overrides the toolkit font so that no special font is forced on controls.
		return null;
	}

	/**
	 * Marks this toolkit as shared - this means it should not be disposed until explitly forced to be so by
	 * the calling code.
	 */
	public void markShared() {
		fShared = true;
	}
	
	/**
	 * Actually disposes the toolkit when not shared or when <code>doDispose()</code> is executed.
	 * 
	 * @see org.eclipse.ui.forms.widgets.FormToolkit#dispose()
	 */
	@Override
	public void dispose() {
		// A shared toolkit survives dispose calls from the editors that use it; the owner must
		// call doDispose.
		if (!fShared) {
			super.dispose();
		}
	}

	/**
	 * Actually disposes the toolkit, used when the intention is to really dispose. 
	 */
	public void doDispose() {
		super.dispose();
	}
}
