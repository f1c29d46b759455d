/*
 * Builds the form for a validator configuration that holds a whole-number minimum and maximum,
 * stored as the min and max attributes of a range element. createContent lays out two labeled text
 * fields. updateControls fills them from the configuration and only then attaches listeners that
 * filter typing and mark the editor dirty. sync writes both texts back, and when both bounds are
 * given and the maximum is below the minimum, it first lowers the minimum to the maximum.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.rcp.ui.internal.util.NumberVerifyListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Aspectlet for editing the number range validator configuration
 * 
 */
@SuppressWarnings("restriction")
public class NumberRangeValidatorAspectlet extends AbstractValidatorAspectlet {

	private static final String RANGE = "range"; //$NON-NLS-1$

	private static final String MIN = "min"; //$NON-NLS-1$

	private static final String MAX = "max"; //$NON-NLS-1$

	protected Text fMinimumField;

	protected Text fMaximumField;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.
	 * AbstractValidatorAspectlet#createContent(org.eclipse.swt.widgets.Composite,
	 * org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	public void createContent(Composite parent, final FormToolkit toolkit) {
		Composite container = createDefaultValidationControls(parent, toolkit, SWT.NONE);

		Label minimumLabel = toolkit.createLabel(container, Messages.NumberRangeValidatorAspectlet_MINIMUM, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(minimumLabel);

		fMinimumField = toolkit.createText(container, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fMinimumField);

		Label maximumLabel = toolkit.createLabel(container, Messages.NumberRangeValidatorAspectlet_MAXIMUM,
				SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(maximumLabel);

		fMaximumField = toolkit.createText(container, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fMaximumField);

	}

	/**
	 * Adds a NumberVerifyListener built for Long, which checks each edit before it is applied, and
	 * a modify listener that marks the aspectlet dirty on every text change.
	 */
	private void hook(Text numberText) {
		numberText.addVerifyListener(getVerifyListener());
		numberText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setDirty();
			}
		});
	}

	protected VerifyListener getVerifyListener() {
		return new NumberVerifyListener(Long.class);
	}

	/**
	 * Returns true when the bounds are reversed, so true here means the input needs correcting.
	 * Long.parseLong throws NumberFormatException on empty or non-numeric text, which is why sync
	 * calls this only after both fields pass isSet. For min 10 and max 5 it returns true.
	 */
	protected boolean validateInput() {
		String minText = fMinimumField.getText();
		String maxText = fMaximumField.getText();

		Long min = Long.parseLong(minText);
		Long max = Long.parseLong(maxText);

		if (max < min) {
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.
	 * AbstractValidatorAspectlet#sync()
	 */
	@Override
	public void sync() {
		String minText = fMinimumField.getText();
		String maxText = fMaximumField.getText();

		// Worked case: with min 10 and max 5, both the minimum field and the saved min become 5,
		// giving a single-value range. An empty bound skips the check and is passed on as empty
		// text.
		if (isSet(minText) && isSet(maxText) && validateInput()) {
			minText = maxText;
			fMinimumField.setText(minText);
		}

		setConfigurationAttribute(MIN, minText);
		setConfigurationAttribute(MAX, maxText);
	}

	private boolean isSet(String text) {
		if (text != null && text.length() > 0) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.
	 * AbstractValidatorAspectlet
	 * #updateControls(com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration
	 * )
	 */
	@Override
	protected void updateControls(Configuration configuration) {
		fMinimumField.setText(getConfigurationAttribute(MIN, "")); //$NON-NLS-1$
		fMaximumField.setText(getConfigurationAttribute(MAX, "")); //$NON-NLS-1$

		// Listeners are attached after the fields are filled, so loading the stored values does
		// not fire setDirty.
		hook(fMinimumField);
		hook(fMaximumField);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.
	 * AbstractValidatorAspectlet#getConfigurationElementName()
	 */
	@Override
	protected String getConfigurationElementName() {
		return RANGE;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.internal.ui.projecteditor.aspects.SubControlAspect#dispose()
	 */
	@Override
	public void dispose() {
	}

}
