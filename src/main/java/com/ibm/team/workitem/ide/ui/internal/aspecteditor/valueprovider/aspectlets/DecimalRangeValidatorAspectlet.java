/*
 * Decimal variant of the number-range validator aspectlet: the min and max fields accept formatted
 * decimal input and are compared as BigDecimal.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.rcp.ui.internal.util.FormattedNumberVerifyListener;

import java.math.BigDecimal;

import org.eclipse.swt.events.VerifyListener;

/**
 * Aspectlet for decimal validator.
 */
public class DecimalRangeValidatorAspectlet extends NumberRangeValidatorAspectlet {

	/**
	 * @see com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.NumberRangeValidatorAspectlet#getVerifyListener()
	 */
	@Override
	protected VerifyListener getVerifyListener() {
		// The verify listener filters typed text against the decimal format built here.
		return new FormattedNumberVerifyListener(LocalizationContext.createDecimalFormat(null));
	}
	
	/**
	 * @see com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.NumberRangeValidatorAspectlet#validateInput()
	 */
	@Override
	protected boolean validateInput() {

		String minText = fMinimumField.getText();
		String maxText = fMaximumField.getText();

		// new BigDecimal throws NumberFormatException for empty text or text with characters such
		// as grouping separators.
		BigDecimal min = new BigDecimal(minText);
		BigDecimal max = new BigDecimal(maxText);

		// True only when max is strictly below min, e.g. min 5, max 2; 2.0 and 2.00 compare as 0
		// and give false.
		if (max.compareTo(min) == -1) {
			return true;
		}
		return false;
	}

}
