/*
 * Shows a single image hyperlink, right-aligned in a margin-less composite, that reports an info
 * or error message with a matching icon and keeps the detailed status passed along with it.
 * setInfo and setError recolor the shared hyperlink group and then call show, which sets text,
 * icon and tooltip, lays out the parent and makes the link visible. clear hides the link and drops
 * the stored status. setSelectionListener attaches one Runnable to link activation and replaces
 * any earlier one.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class StatusLine {

	private Composite fContainer;
	private HyperlinkGroup fLinkGroup;
	private ImageHyperlink fTextLink;
	private HyperlinkAdapter fListener;
	private IDetailedStatus fDetailedStatus;

	public StatusLine(FormToolkit toolkit, Composite parent) {
		fContainer = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 15;
		fContainer.setLayout(layout);
		fContainer.setBackground(null);
		fLinkGroup = new HyperlinkGroup(toolkit.getColors().getDisplay());
		// The toolkit is cast to WorkItemEditorToolkit, so the constructor needs that subclass;
		// any other FormToolkit throws ClassCastException here.
		fTextLink = ((WorkItemEditorToolkit) toolkit).createCustomImageHyperlink(fContainer, SWT.NONE);
		fTextLink.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		// clear runs before the link joins the group, so a new status line starts hidden, with
		// placeholder text and a null detailed status.
		clear();
		fLinkGroup.add(fTextLink);
		fLinkGroup.setBackground(null);
		fLinkGroup.setActiveBackground(null);
	}

	public Control getControl() {
		return fContainer;
	}

	public void setInfo(String info, IDetailedStatus status) {
		// Info resets the group to the default link colors, which undoes the red colors left by an
		// earlier setError.
		fLinkGroup.initializeDefaultForegrounds(Display.getCurrent());
		show(info, ImagePool.SERVER_SAVE_STATUS_INFO);
		// The status is stored after show and replaces any earlier one; callers read it back
		// through getDetailedStatus.
		fDetailedStatus = status;
	}

	public void setError(String error, IDetailedStatus status) {
		fLinkGroup.setActiveForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		fLinkGroup.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
		show(error, ImagePool.SERVER_SAVE_STATUS_ERROR);
		fDetailedStatus = status;
	}

	public void clear() {
		// The guard lets clear run after the link widget is disposed; the status field is reset in
		// either case.
		if (!fTextLink.isDisposed()) {
			fTextLink.setVisible(false);
			// While hidden the link keeps placeholder text and icon, so getText returns "X" after
			// clear.
			fTextLink.setText("X"); //$NON-NLS-1$
			fTextLink.setImage(WorkItemIDEUIPlugin.getImage(ImagePool.STATE_UNKNOWN));
		}
		fDetailedStatus = null;
	}

	public IDetailedStatus getDetailedStatus() {
		return fDetailedStatus;
	}

	public String getText() {
		return fTextLink.getText();
	}

	public void setSelectionListener(final Runnable runnable) {
		// Only the latest listener stays attached; passing null detaches the current one and adds
		// nothing.
		if (fListener != null) {
			fTextLink.removeHyperlinkListener(fListener);
		}
		if (runnable != null) {
			fListener = new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					runnable.run();
				}
			};
			fTextLink.addHyperlinkListener(fListener);
		}
	}

	private void show(String message, ImageDescriptor imageDesc) {
		fTextLink.setText(message);
		fTextLink.setImage(WorkItemIDEUIPlugin.getImage(imageDesc));
		fTextLink.setToolTipText(Messages.StatusLine_SHOW_MORE_DETAILS);
		// The layout runs before the link is shown, so the end-aligned link is sized for the new
		// message.
		fTextLink.getParent().layout();
		fTextLink.setVisible(true);
	}
}
