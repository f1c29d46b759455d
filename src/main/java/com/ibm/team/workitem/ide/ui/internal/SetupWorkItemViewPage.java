/*
 * Shows a short notice that the view has no project area connection, plus a link that runs the
 * platform action for connecting project areas. init must run before createControl, because the
 * link's listener runs the action that init creates. setFocus and getControl only work after
 * createControl has set the link and fControl.
 */
package com.ibm.team.workitem.ide.ui.internal;

import com.ibm.team.process.ide.ui.ConnectProjectAreasAction;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;

public class SetupWorkItemViewPage extends Page {

	private Control fControl;
	private Link fConnectToProjectAreaLink;
	private ConnectProjectAreasAction fConnectToProjectAreaAction;
	
	public SetupWorkItemViewPage() {
	}
	
	@Override
	public void init(IPageSite pageSite) {
		super.init(pageSite);
		// Created once per page and reused on every click, so clicking the link must come after
		// init.
		fConnectToProjectAreaAction = new ConnectProjectAreasAction();
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite viewerArea= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		viewerArea.setLayout(layout);
		// Gives the page the list background colour; the label and the link copy it so that they
		// blend into the page.
		viewerArea.setBackground(viewerArea.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		Label noInfo = new Label(viewerArea, SWT.LEFT | SWT.TOP | SWT.WRAP);
		noInfo.setText(Messages.SetupWorkItemViewPage_NOT_CONNECTED_TO_PROJECT_AREA);
		noInfo.setBackground(viewerArea.getBackground());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(noInfo);
		
		fConnectToProjectAreaLink = new Link(viewerArea, SWT.NONE);
		// Putting the whole message inside one anchor makes all of its text the clickable part of
		// the link.
		fConnectToProjectAreaLink.setText(NLS.bind("<a>{0}</a>", Messages.SetupWorkItemViewPage_CONNECT_TO_PA)); //$NON-NLS-1$
		fConnectToProjectAreaLink.setBackground(viewerArea.getBackground());
		fConnectToProjectAreaLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fConnectToProjectAreaAction.run();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fConnectToProjectAreaLink);
		
		fControl= viewerArea;
	}
	
	@Override
	public Control getControl() {
		return fControl;
	}
	
	@Override
	public void setFocus() {
		// Sends focus to the link so it can be used from the keyboard; this needs createControl to
		// have run first.
		fConnectToProjectAreaLink.setFocus();
	}

}
