/*
 * Chooses and builds the condition control that the query editor shows for an attribute.
 * getConditionControl first screens out synthetic attributes not listed as queryable. It sends the
 * full-text identifier "all" to its own control and rejects html and string attributes that are
 * neither synthetic nor state extensions. Otherwise a static map from attribute type names to
 * ConditionControl constants decides. Each constant's createControl reads optional descriptor
 * configuration, such as ranges, labels, a regular expression or a validation mode. supports and
 * createConditionControl share that lookup, so a descriptor is supported exactly when a constant
 * is found.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.common.internal.util.ValidationUtils;
import com.ibm.team.workitem.common.query.SyntheticAttributeIdentifiers;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IDefaultQueryEditorControlFactory;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.BooleanConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.DateConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.DecimalConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IValidator;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.MessageConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.NumberConverter;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.NumberValidator;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.SliderConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TextConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TextControl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IStatus;

/**
 * Default Query Editor Control Factory
 */
public class BasicQueryEditorControlFactory implements IDefaultQueryEditorControlFactory {
	
	
	/**
	 * Each constant builds one kind of condition control from a descriptor, and getOptions and
	 * checkRange are helpers shared by the constants.
	 */
	enum ConditionControl {
		
		TEXT_CONTROL {
			@Override
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				TextConditionControl control = new TextConditionControl();
				// A validator is added only when a regular expression is configured and compiles.
				// Otherwise the text control gets no validator.
				if (descriptor.hasConfigurationValue("regularExpression")) { //$NON-NLS-1$
					String regExp = descriptor.getConfigurationValue("regularExpression"); //$NON-NLS-1$
					String message = descriptor.getConfigurationValue("wrongFormatMessage"); //$NON-NLS-1$
					if (checkExpression(regExp)) {
						// The validator warns by default unless the descriptor's mode value is
						// "strict".
						control.setValidator(new RegularExpressionValidator(regExp, message), getOptions(descriptor, TextControl.Options.VERIFY_WARN));
					}
				}
				return control;
			}
			// Returns false for a null expression or one that fails to compile. The syntax error
			// is logged, so a bad configuration yields a control without a validator instead of an
			// exception.
			private boolean checkExpression(String regExp) {
				if (regExp == null)
					return false;
				try {
					Pattern.compile(regExp);
				} catch (PatternSyntaxException e) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.BasicQueryEditorControlFactory_WRORNG_REGEXP_FORMAT, e);
					return false;
				}
				return true;
			}
		},
		INTEGER_CONTROL() {
			@Override
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				String rangeStartString = descriptor.getConfigurationValue("rangeStart"); //$NON-NLS-1$
				String rangeEndString = descriptor.getConfigurationValue("rangeEnd"); //$NON-NLS-1$
				Integer rangeStart = null;
				Integer rangeEnd = null;
				
				// A bound that is missing or does not validate as an integer stays null, which
				// also rules out the slider below.
				if (rangeStartString != null && NumberValidator.INTEGER_VALIDATOR.validate(rangeStartString).isOK()) {
					rangeStart = new Integer(rangeStartString);
				}				
				if (rangeEndString != null && NumberValidator.INTEGER_VALIDATOR.validate(rangeEndString).isOK()) {
					rangeEnd = new Integer(rangeEndString);
				}
				
				// A slider is used only when the presentation asks for one and both bounds exist
				// with start strictly below end. For example, "1" to "10" gives a slider, while
				// "10" to "1" or a missing bound falls back to a text field.
				if ("com.ibm.team.workitem.query.kind.slider".equals(descriptor.getPresentationIdentifier()) && checkRange(rangeStart, rangeEnd)) { //$NON-NLS-1$
					SliderConditionControl<Integer> control = new SliderConditionControl<Integer>(SliderConditionControl.Type.INTEGER, rangeStart, rangeEnd);
					control.setStartLabelText(descriptor.getConfigurationValue("startLabel")); //$NON-NLS-1$
					control.setEndLabelText(descriptor.getConfigurationValue("endLabel")); //$NON-NLS-1$
					return control;
				}
				
				TextConditionControl control = new TextConditionControl();
				// The text fallback validates against the same possibly-null bounds, strictly by
				// default, and converts input to Integer.
				control.setValidator(new NumberValidator.IntegerValidator(rangeStart, rangeEnd), getOptions(descriptor, TextControl.Options.VERIFY_STRICT));
				control.setConverter(NumberConverter.create(Integer.class));
				return control;
			}
		},
		/**
		 * Follows the same flow as INTEGER_CONTROL, but with Long bounds, validator and converter.
		 */
		LONG_CONTROL() {
			@Override
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				String rangeStartString = descriptor.getConfigurationValue("rangeStart"); //$NON-NLS-1$
				String rangeEndString = descriptor.getConfigurationValue("rangeEnd"); //$NON-NLS-1$
				Long rangeStart = null;
				Long rangeEnd = null;
				
				if (rangeStartString != null && NumberValidator.LONG_VALIDATOR.validate(rangeStartString).isOK()) {
					rangeStart = new Long(rangeStartString);
				}				
				if (rangeEndString != null && NumberValidator.LONG_VALIDATOR.validate(rangeEndString).isOK()) {
					rangeEnd = new Long(rangeEndString);
				}
				
				if ("com.ibm.team.workitem.query.kind.slider".equals(descriptor.getPresentationIdentifier()) && checkRange(rangeStart, rangeEnd)) { //$NON-NLS-1$
					SliderConditionControl<Long> control = new SliderConditionControl<Long>(SliderConditionControl.Type.LONG, rangeStart, rangeEnd);
					control.setStartLabelText(descriptor.getConfigurationValue("startLabel")); //$NON-NLS-1$
					control.setEndLabelText(descriptor.getConfigurationValue("endLabel")); //$NON-NLS-1$
					return control;
				}
				
				TextConditionControl control = new TextConditionControl();
				control.setValidator(new NumberValidator.LongValidator(rangeStart, rangeEnd), getOptions(descriptor, TextControl.Options.VERIFY_STRICT));
				control.setConverter(NumberConverter.create(Long.class));
				return control;
			}
		},
		/**
		 * Follows the same flow as INTEGER_CONTROL, but with Float bounds and validator.
		 */
		FLOAT_CONTROL() {
			@Override
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				String rangeStartString = descriptor.getConfigurationValue("rangeStart"); //$NON-NLS-1$
				String rangeEndString = descriptor.getConfigurationValue("rangeEnd"); //$NON-NLS-1$
				Float rangeStart = null;
				Float rangeEnd = null;
				
				if (rangeStartString != null && NumberValidator.FLOAT_VALIDATOR.validate(rangeStartString).isOK()) {
					rangeStart = new Float(rangeStartString);
				}				
				if (rangeEndString != null && NumberValidator.FLOAT_VALIDATOR.validate(rangeEndString).isOK()) {
					rangeEnd = new Float(rangeEndString);
				}
				
				if ("com.ibm.team.workitem.query.kind.slider".equals(descriptor.getPresentationIdentifier()) && checkRange(rangeStart, rangeEnd)) { //$NON-NLS-1$
					SliderConditionControl<Float> control = new SliderConditionControl<Float>(SliderConditionControl.Type.FLOAT, rangeStart, rangeEnd);
					control.setStartLabelText(descriptor.getConfigurationValue("startLabel")); //$NON-NLS-1$
					control.setEndLabelText(descriptor.getConfigurationValue("endLabel")); //$NON-NLS-1$
					return control;
				}
				
				TextConditionControl control = new TextConditionControl();
				control.setValidator(new NumberValidator.FloatValidator(rangeStart, rangeEnd), getOptions(descriptor, TextControl.Options.VERIFY_STRICT));
				// The converter is created for Float.
				control.setConverter(NumberConverter.create(Float.class));
				return control;
			}
		},
		/**
		 * Makes the same slider choice as the other numeric kinds, but the fallback is a
		 * DecimalConditionControl, which receives neither the parsed bounds nor the mode option.
		 */
		DECIMAL_CONTROL() {
			@Override
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				String rangeStartString = descriptor.getConfigurationValue("rangeStart"); //$NON-NLS-1$
				String rangeEndString = descriptor.getConfigurationValue("rangeEnd"); //$NON-NLS-1$
				BigDecimal rangeStart = null;
				BigDecimal rangeEnd = null;
				
				if (rangeStartString != null && NumberValidator.DECIMAL_VALIDATOR.validate(rangeStartString).isOK()) {
					rangeStart = new BigDecimal(rangeStartString);
				}				
				if (rangeEndString != null && NumberValidator.DECIMAL_VALIDATOR.validate(rangeEndString).isOK()) {
					rangeEnd = new BigDecimal(rangeEndString);
				}
				
				if ("com.ibm.team.workitem.query.kind.slider".equals(descriptor.getPresentationIdentifier()) && checkRange(rangeStart, rangeEnd)) { //$NON-NLS-1$
					SliderConditionControl<BigDecimal> control = new SliderConditionControl<BigDecimal>(SliderConditionControl.Type.DECIMAL, rangeStart, rangeEnd);
					control.setStartLabelText(descriptor.getConfigurationValue("startLabel")); //$NON-NLS-1$
					control.setEndLabelText(descriptor.getConfigurationValue("endLabel")); //$NON-NLS-1$
					return control;
				}
				
				return new DecimalConditionControl();
			}
		},
		DATE_CONTROL() {
			@Override
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				DateConditionControl control = new DateConditionControl();
				
				// Future date variables are set only when configured, so otherwise the control
				// keeps its own setting.
				if (descriptor.hasConfigurationValue("futureVariables")) { //$NON-NLS-1$
					control.setAllowFutureVariables(descriptor.getBooleanConfigurationValue("futureVariables")); //$NON-NLS-1$
				}
				return control;
			}
		},
		/**
		 * Large text types get a message control pointing to full-text search instead of an input
		 * field.
		 */
		LARGE_STRING_CONTROL() {
			@Override
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				return new MessageConditionControl(Messages.BasicQueryEditorControlFactory_USE_FULLTEXT_HINT);
			}
		},
		FULLTEXT_CONTROL() {
			@Override
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				TextConditionControl control = new TextConditionControl();
				// Full-text input is checked as a phrase search and only warns on problems. The
				// descriptor's mode is not consulted here.
				control.setValidator(new IValidator() {
					public IStatus validate(Object object) {
						return ValidationUtils.validatePhraseSearch(object.toString());
					}
				}, TextControl.Options.VERIFY_WARN);
				return control;
			}
		},
		BOOLEAN_CONTROL() {
			@Override
			protected IConditionControl createControl(IControlPresentationDescriptor descriptor) {
				// Any presentation identifier other than the checkbox one gets radio buttons.
				boolean checkBoxStyle = "com.ibm.team.workitem.query.kind.checkBox".equals(descriptor.getPresentationIdentifier()); //$NON-NLS-1$
				BooleanConditionControl control = new BooleanConditionControl(checkBoxStyle ? BooleanConditionControl.Flavour.CHECKBOX : BooleanConditionControl.Flavour.RADIO);
				control.setCustomTrueLabel(descriptor.getConfigurationValue("customTrueLabel")); //$NON-NLS-1$
				control.setCustomFalseLabel(descriptor.getConfigurationValue("customFalseLabel")); //$NON-NLS-1$
				return control;
			}
		};
		
		/**
		 * Maps the descriptor's mode value "strict" or "warn" to the matching option. A missing or
		 * other value yields the default passed by the constant.
		 */
		private static TextControl.Options getOptions(IControlPresentationDescriptor descriptor, TextControl.Options defaultOption) {
			String mode = descriptor.getConfigurationValue("mode"); //$NON-NLS-1$
			if ("strict".equals(mode)) { //$NON-NLS-1$
				return TextControl.Options.VERIFY_STRICT;
			} else if ("warn".equals(mode)) { //$NON-NLS-1$
				return TextControl.Options.VERIFY_WARN;
			}
			return defaultOption;
		}

		
		protected abstract IConditionControl createControl(IControlPresentationDescriptor descriptor);
		
		/**
		 * Check whether min and max are valid
		 * @param <T>
		 * @param start indicates the start of the range(it's min)
		 * @param end indicates the end of the range(it's max)
		 * @return true if start < end, else false
		 */
		private static<T>
		boolean checkRange(Comparable<T> start, T end) {
			// Equal bounds also fail, for example 5 and 5, because compareTo must be negative.
			if ((start != null) && (end != null) && (start.compareTo(end) < 0))
				return true;
			else
				return false;
		}
	}
		
	
	
	/**
	 * Keyed by attribute type name. The map is filled once in the static block and afterwards only
	 * read by getConditionControl.
	 */
	private static HashMap<String, ConditionControl> fgTypeControls = new HashMap<String, ConditionControl>();
	
	static {
		fgTypeControls.put("timestamp", ConditionControl.DATE_CONTROL); //$NON-NLS-1$
		
		fgTypeControls.put("smallString", ConditionControl.TEXT_CONTROL); //$NON-NLS-1$
		fgTypeControls.put("mediumString", ConditionControl.TEXT_CONTROL); //$NON-NLS-1$
		fgTypeControls.put("mediumHtml", ConditionControl.TEXT_CONTROL); //$NON-NLS-1$
		
		fgTypeControls.put("integer", ConditionControl.INTEGER_CONTROL); //$NON-NLS-1$
		fgTypeControls.put("long", ConditionControl.LONG_CONTROL); //$NON-NLS-1$
		fgTypeControls.put("float", ConditionControl.FLOAT_CONTROL); //$NON-NLS-1$
		fgTypeControls.put("decimal", ConditionControl.DECIMAL_CONTROL); //$NON-NLS-1$
		
		fgTypeControls.put("boolean", ConditionControl.BOOLEAN_CONTROL); //$NON-NLS-1$

		
		// The html and string entries are reached only for state-extension or synthetic
		// attributes, because getConditionControl returns null for other attributes of those
		// types.
		fgTypeControls.put("html", ConditionControl.LARGE_STRING_CONTROL); //$NON-NLS-1$
		fgTypeControls.put("string", ConditionControl.LARGE_STRING_CONTROL); //$NON-NLS-1$
		fgTypeControls.put("wiki", ConditionControl.LARGE_STRING_CONTROL); //$NON-NLS-1$
	}
	
	
	public boolean supports(IControlPresentationDescriptor descriptor) {
		ConditionControl control = getConditionControl(descriptor.getAttribute());
		if (control != null) {
			return true;
		}
		return false;
	}
	
	private ConditionControl getConditionControl(IQueryableAttribute attribute) {
		// Synthetic attributes qualify only if their identifier is in the queryable synthetic set.
		// This check runs before the "all" check, so it applies there too.
		if (attribute.isSynthetic() && !SyntheticAttributeIdentifiers.QUERYABLE_ATTRIBUTES.contains(attribute.getIdentifier())) {
			return null;
		}
		
		String attributeType = attribute.getAttributeType();

		if ("all".equals(attribute.getIdentifier())) //$NON-NLS-1$
			return ConditionControl.FULLTEXT_CONTROL;
		
		// For example, a regular non-synthetic attribute of type "string" gets no control, while a
		// state-extension attribute of the same type gets the full-text hint control.
		if (!attribute.isStateExtension() && !attribute.isSynthetic() && ("html".equals(attributeType) || "string".equals(attributeType))) { //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		
		// Types absent from the map yield null, which callers treat as unsupported.
		return fgTypeControls.get(attributeType);
	}
	
	public IConditionControl createConditionControl(IControlPresentationDescriptor descriptor) {
		ConditionControl control = getConditionControl(descriptor.getAttribute());
		// Returns null for unsupported attributes. Otherwise a new control is built on each call.
		return (control != null) ? control.createControl(descriptor) : null;
	}
}
