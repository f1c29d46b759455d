/*
 * Validates number text fields. The integer, long and float validators accept blank input, parse
 * the text into their type, and then check optional inclusive bounds. The decimal validator passes
 * every input to DecimalParser. A parse failure becomes an error status with a generic
 * enter-a-number message and the exception attached, and a range failure becomes one naming both
 * bounds.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.DecimalParser;

import java.text.ParseException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Simple validators for number text fields.
 * 
 */
public class NumberValidator {

	/**
	 * These three have null bounds, so they only check that the text parses.
	 */
	public static final IValidator INTEGER_VALIDATOR = new IntegerValidator(null, null);
	public static final IValidator LONG_VALIDATOR = new LongValidator(null, null);
	public static final IValidator FLOAT_VALIDATOR = new FloatValidator(null, null);
	public static final IValidator DECIMAL_VALIDATOR = new DecimalValidator();

	
	/**
	 * Parses with Integer.parseInt, so a value outside the int range fails as a parse error rather
	 * than a range error.
	 */
	public static class IntegerValidator implements IValidator {
		
		/**
		 * Inclusive bounds; a null bound leaves that side unchecked.
		 */
		private Integer fRangeStart;
		private Integer fRangeEnd;
		
		
		public IntegerValidator(Integer rangeStart, Integer rangeEnd) {
			fRangeStart = rangeStart;
			fRangeEnd = rangeEnd;
		}

		public IStatus validate(Object object) {
			String input = object.toString().trim();
			if (input.length() == 0)
				return Status.OK_STATUS;
			try {
				Integer value = Integer.parseInt(object.toString());
				return checkRange(value, fRangeStart, fRangeEnd);
			} catch (NumberFormatException e) {
				return getStatus(input, e);
			}
		}
	}

	public static class LongValidator implements IValidator {
		
		private Long fRangeStart;
		private Long fRangeEnd;
		
		
		public LongValidator(Long rangeStart, Long rangeEnd) {
			fRangeStart = rangeStart;
			fRangeEnd = rangeEnd;
		}

		public IStatus validate(Object object) {
			String input = object.toString().trim();
			if (input.length() == 0)
				return Status.OK_STATUS;
			try {
				Long value = Long.parseLong(object.toString());
				return checkRange(value, fRangeStart, fRangeEnd);
			} catch (NumberFormatException e) {
				return getStatus(input, e);
			}
		}
	}

	public static class FloatValidator implements IValidator {
		
		private Float fRangeStart;
		private Float fRangeEnd;
		
		
		public FloatValidator(Float rangeStart, Float rangeEnd) {
			fRangeStart = rangeStart;
			fRangeEnd = rangeEnd;
		}

		public IStatus validate(Object object) {
			String input = object.toString().trim();
			if (input.length() == 0)
				return Status.OK_STATUS;
			try {
				Float value = Float.parseFloat(input);
				return checkRange(value, fRangeStart, fRangeEnd);
			} catch (NumberFormatException e) {
				return getStatus(input, e);
			}
		}
	}
	
	public static class DecimalValidator implements IValidator {
		
		private final DecimalParser parser = new DecimalParser();
		
		/**
		 * Blank input is not accepted early here, so whether it passes depends on DecimalParser; a
		 * ParseException becomes an error naming the trimmed input.
		 */
		public IStatus validate(Object object) {
			String input = object.toString().trim();
			try {
				parser.parse(input);
			} catch (ParseException e) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind( //$NON-NLS-1$
						Messages.NumberValidator_DECIMAL_VALUE_NOT_VALID,
						input));
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Bounds are inclusive and each null bound is skipped; for example, with bounds 1 and 10 the
	 * value 12 compares greater than 10 and fails, while 10 passes.
	 */
	private static <T extends Number> IStatus checkRange(Comparable<T> value, T start, T end) {
		if ((start != null && value.compareTo(start) < 0) || 
				(end != null && value.compareTo(end) > 0))
			return getRangeStatus(start, end);
		return Status.OK_STATUS;
	}

	private static IStatus getRangeStatus(Number start, Number end) {
		// The message needs both bounds, so a bound that is not set is shown in its string form.
		String message = NLS.bind(
				Messages.NumberValidator_RANGE_MESSAGE_FORMAT,
						String.valueOf(start), String.valueOf(end));
		return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message, null); //$NON-NLS-1$
	}
	
	/**
	 * The input is not used in the message; the exception is attached as the status cause.
	 */
	private static IStatus getStatus(String input, Throwable e) {
		String message = Messages.NumberValidator_ENTER_NUMBER_MESSAGE;
		return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message, e); //$NON-NLS-1$
	}

}
