/*
 * Shows one centered, wrapping message in place of a real value provider editor; it ignores its
 * input and holds nothing to release.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FallbackValueProviderAspectlet extends ValueProviderAspectlet {
	private String fMessage;

	public FallbackValueProviderAspectlet(String message) {
		fMessage = message;
	}
	
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		// Replaces the parent's layout with a one-column grid, so the label can grab all the space
		// and stay centered both ways.
		parent.setLayout(new GridLayout(1, false));

		Label label= toolkit.createLabel(parent, fMessage, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
	}

	/**
	 * There is nothing to bind, because the only content is the fixed message.
	 */
	@Override
	public void setInput(Configuration configuration, IProcessItem processItem) {
	}

	@Override
	public void dispose() {
	}
}
