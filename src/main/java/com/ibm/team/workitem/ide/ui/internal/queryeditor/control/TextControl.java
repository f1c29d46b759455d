/*
 * A single text field with optional validation, comma-separated value parsing and content assist,
 * published as a selection provider. Every edit splits the text into trimmed, non-empty values.
 * They are published as a StructuredSelection, or as an empty selection when validation gives a
 * result other than OK or INFO. setValidator picks the validation mode: VERIFY_STRICT vetoes
 * keystrokes that would make any value fail, and VERIFY_WARN accepts the edit and shows a
 * decoration icon. setInput turns input elements into sorted proposal labels, but only when the
 * control was built with content assist.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

public class TextControl extends AbstractSelectionProvider {
	
	/**
	 * Used both to split the text into values and as the content assist auto-activation character.
	 */
	private static final String DEFAULT_SEPARATOR = ","; //$NON-NLS-1$	

	/**
	 * Anything other than these two, including null, installs no validation listener.
	 */
	public static enum Options {
		VERIFY_STRICT,
		VERIFY_WARN
	}
	
	private VerifyListener fStrictVerificationListener = new VerifyListener() {		
		public void verifyText(VerifyEvent e) {
			handleVerification(e);
		}
	};

	private ModifyListener fWarnModifyListener = new ModifyListener() {		
		public void modifyText(ModifyEvent e) {
			handleVerification(e);
		}
	};	
	
	private Text fText;
	private Composite fTextContainer;
	private ControlDecoration fControlDecoration;
	private IValidator fValidator;
	/**
	 * When false, the whole trimmed text is one value; the constructor turns it on.
	 */
	private boolean fMultiSelection;
	
	private final ContentAssistCommandAdapter fContentAssistCommandAdapter;
	private final MultiContentProposalProvider fProposalProvider;
	
	public TextControl(Composite parent, int style) {
		this(parent, style, false);
	}

	public TextControl(Composite parent, int style, boolean supportContentAssist) {
		fTextContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(fTextContainer);
		
		fText = new Text(fTextContainer, style);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fText);

		fControlDecoration = new ControlDecoration(fText, SWT.LEFT | SWT.CENTER);
		fControlDecoration.hide();		
		fControlDecoration.setShowHover(true);

		if(supportContentAssist) {
			fProposalProvider = new MultiContentProposalProvider();
			// Typing a comma opens proposals automatically; the final true asks the adapter to
			// install its content assist cue decoration.
			fContentAssistCommandAdapter = new ContentAssistCommandAdapter(fText, new TextContentAdapter(), fProposalProvider, null, DEFAULT_SEPARATOR.toCharArray(), true);
			// Accepting a proposal replaces the entire text with the proposal content instead of
			// inserting at the caret.
			fContentAssistCommandAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);			
			fContentAssistCommandAdapter.setEnabled(true);			
		} else {
			this.fProposalProvider = null;
			this.fContentAssistCommandAdapter = null;
		}
		
		useMultiSelection(true);
		installListeners();		
	}
	
	public void setWidthHintInChars(int chars) {
		// For zero or negative chars the width stays -1, the same value as SWT.DEFAULT, so no hint
		// is set. The new GridData replaces the grab-horizontal data from the constructor.
		int widthInPixels = -1;
		if(chars > 0)
			widthInPixels = Utils.convertWidthInCharsToPixels(fText, chars);
		fText.setLayoutData(new GridData(widthInPixels, SWT.DEFAULT));
	}
	
	public Text getTextControl() {
		return fText;
	}
	
	public Composite getTextContainer() {
		return fTextContainer;
	}
	
	public void setValidator(IValidator validator, Options options) {
		fValidator = validator;
		// Both listeners are removed first, so repeated calls never stack them. With null options
		// fValidator is still consulted by isInputValid.
		fText.removeVerifyListener(fStrictVerificationListener);
		fText.removeModifyListener(fWarnModifyListener);		
		if(options == Options.VERIFY_STRICT) {
			fText.addVerifyListener(fStrictVerificationListener);
		} else if (options == Options.VERIFY_WARN) {
			fText.addModifyListener(fWarnModifyListener);
		}
	}
	
	public boolean isInputValid() {
		if(fValidator == null)
			return true;
		IStatus status = validate(fText.getText());
		// INFO still counts as valid, while WARNING, ERROR and any other severity make the
		// selection empty.
		if(status.isOK() || IStatus.INFO == status.getSeverity())
			return true;
		return false;
	}
	
	public void useMultiSelection(boolean multi) {
		fMultiSelection = multi;
	}
	
	public void setInput(Object input) {
		if(fContentAssistCommandAdapter == null) {
			return;
		}
		Object[] values = getInputValues(input);
		// An empty or unsupported input keeps the previous proposals.
		if(values.length > 0) {
			fProposalProvider.setProposals(createLabels(values));
			fProposalProvider.setSeparator(fMultiSelection ? DEFAULT_SEPARATOR : null);
		}
	}

	protected void handleVerification(VerifyEvent e) {
		if(fValidator != null) {
			String currentText = fText.getText();			
			// Builds the text as it would be after the edit. For example, "ab,cd" with start 2,
			// end 2 and text "x" gives "ab" + "x" + ",cd" = "abx,cd".
			String newText = new StringBuilder().append(currentText.substring(0, e.start)).append(e.text).append(currentText.substring(e.end)).toString();
			IStatus status = validate(newText);
			// In strict mode any non-OK status, even INFO, vetoes the keystroke through e.doit.
			if(!status.isOK()) {
				e.doit = false;
				// The message appears in the decoration's hover; the decoration icon itself is not
				// changed here.
				fControlDecoration.showHoverText(status.getMessage());
			} else {
				fControlDecoration.hideHover();
			}		
		}
	}
	
	protected void handleVerification(ModifyEvent e) {
		if(fValidator != null) {
			IStatus s = validate(fText.getText());
			showValidationStatus(s);
		}
	}
	
	public void setSelection(ISelection selection) {
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			List<String> currentValues = getCurrentValues();
			// If the two lists hold the same values in any order, the text is left alone, so no
			// modify event or notification fires. For example, text "a, b" with selection [b, a].
			if(currentValues.containsAll(structuredSelection.toList()) && structuredSelection.toList().containsAll(currentValues))
				return;
			StringBuffer buffer = new StringBuffer();
			for(Iterator<Object> i = structuredSelection.toList().iterator(); i.hasNext();) {		
				Object cur = i.next();
				// Elements that are not strings are skipped.
				if(cur instanceof String) {
					buffer.append(cur);
					if(i.hasNext()) {
						// Values are joined with ", ", so [a, b] becomes "a, b", which getValues
						// splits back into the same two values.
						buffer.append(","); //$NON-NLS-1$
						buffer.append(" "); //$NON-NLS-1$
					}				
				}
			}
			fText.setText(buffer.toString());
		}
	}
	
	private void installListeners() {
		// Fires for every text change, including setText calls from setSelection, so programmatic
		// updates notify listeners too.
		fText.addModifyListener(new ModifyListener() {			
			public void modifyText(ModifyEvent e) {
				if(isInputValid()) {
					notifySelectionChanged(new StructuredSelection(getCurrentValues()));							
				} else {
					notifySelectionChanged(StructuredSelection.EMPTY);
				}
			}
		});
	}
	
	private List<String> getCurrentValues() {
		return getValues(fText.getText());
	}
	
	private List<String> getValues(String text) {
		if(!fMultiSelection) {
			String trimmed = text.trim();
			// An all-blank text yields an empty list rather than one empty value.
			return trimmed.length() > 0 ? Collections.singletonList(trimmed) : Collections.<String>emptyList();
		}
		
		ArrayList<String> values = new ArrayList<String>();
		// For example, " a, ,b " splits into " a", " ", "b ", which become [a, b] after trimming
		// and dropping empties.
		for(String curValue : text.split(DEFAULT_SEPARATOR)) {
			String trimmed = curValue.trim();
			if(trimmed.length() > 0) {
				values.add(trimmed);				
			}
		}
		return values;
	}
	
	/**
	 * Callers check first that fValidator is non-null. The first failing value's status is
	 * returned, and empty text returns OK.
	 */
	private IStatus validate(String text) {
		List<String> currentValues = getValues(text);
		for(String curValue : currentValues) {
			IStatus status = fValidator.validate(curValue);
			if(!status.isOK())
				return status;
		}
		return Status.OK_STATUS;
	}

	public void showValidationStatus(IStatus status) {
		if(status.isOK()) {			
			fControlDecoration.hide();
		} else {
			String fieldDecorationId = getDecorationId(status);
			FieldDecoration decoration = FieldDecorationRegistry.getDefault().getFieldDecoration(fieldDecorationId);
			fControlDecoration.setDescriptionText(status.getMessage());		
			// The registry image matches the status severity, so a warning and an error look
			// different.
			fControlDecoration.setImage(decoration.getImage());
			fControlDecoration.show();
		}
	}
	
	private String getDecorationId(IStatus status) {
		// OK, CANCEL and unrecognized severities all fall through to the information decoration.
		switch(status.getSeverity()) {
		case IStatus.OK:
			break;
		case IStatus.INFO:
			return FieldDecorationRegistry.DEC_INFORMATION;
		case IStatus.WARNING:
			return FieldDecorationRegistry.DEC_WARNING;
		case IStatus.ERROR:
			return FieldDecorationRegistry.DEC_ERROR;
		}
		return FieldDecorationRegistry.DEC_INFORMATION;		
	}
	
	private Object[] getInputValues(Object input) {
		// Arrays and collections are accepted; anything else, including null, yields no values.
		if(input instanceof Object[])
			return (Object[]) input;
		else if(input instanceof Collection)
			return ((Collection<?>) input).toArray();
		else
			return new Object[0];
	}
	
	/**
	 * Null elements and empty toString() results are dropped, and the rest are sorted with the
	 * locale collator from CollatorCache.
	 */
	private String[] createLabels(Object[] elements) {
		ArrayList<String> labels = new ArrayList<String>(elements.length);
		for(Object curObject : elements) {
			if(curObject != null) {
				String label = curObject.toString();	
				if(label.length() > 0)
					labels.add(label);
			}
		}
		Collections.sort(labels, CollatorCache.getInstance());			
		return labels.toArray(new String[labels.size()]);		
	}
	
	public void setFocus() {
		if(fText != null) {
			fText.setFocus();
		}
	}
	
}
