// Stand-in for the work item client's attribute validation: the validators of the process configuration (number range, decimal range, regular expression) bound to the attributes.
package team.platform.stubs.internal;

import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Read from: attributeDefinition elements (id) of the workItemTypes configuration data with a
 * validator child (providerId = the id of a validator configuration), and the validator elements
 * (id, providerId) of the providers configuration data (com.ibm.team.workitem.configuration.providers)
 * with their settings: range (min, max) for com.ibm.team.workitem.common.numberRangeValidator and
 * decimalRangeValidator, regExp (match, casesensitive, multiline) for regularExpressionValidator,
 * each with severity (ERROR, WARNING, INFO) and message. An attribute without a value is valid.
 */
public class Validators {

	/** Puts into the event the status of each changed attribute of its work item that a validator is bound to. */
	public static void validate(WorkItemChangeEvent event, Document specification) {
		IWorkItem workItem = event.getWorkItem();
		Element types = ProcessConfiguration.configurationData(specification, "com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
		Element providers = ProcessConfiguration.configurationData(specification, "com.ibm.team.workitem.configuration.providers"); //$NON-NLS-1$
		for (Element definition : ProcessConfiguration.children(types, "attributeDefinition")) { //$NON-NLS-1$
			String attributeId = definition.getAttribute("id"); //$NON-NLS-1$
			if (!event.affects(attributeId))
				continue;
			for (Element binding : ProcessConfiguration.children(definition, "validator")) //$NON-NLS-1$
				for (Element group : ProcessConfiguration.children(providers, "validators")) //$NON-NLS-1$
					for (Element validator : ProcessConfiguration.children(group, "validator")) //$NON-NLS-1$
						if (validator.getAttribute("id").equals(binding.getAttribute("providerId"))) //$NON-NLS-1$ //$NON-NLS-2$
							event.setValidationStatus(attributeId, validate(validator, ((com.ibm.team.repository.common.model.Auditable) workItem).getProperty(attributeId)));
		}
	}

	private static IStatus validate(Element validator, Object value) {
		String provider = validator.getAttribute("providerId"); //$NON-NLS-1$
		for (Element setting : ProcessConfiguration.children(validator, null)) {
			boolean valid;
			if (value == null || value.toString().isEmpty()) {
				valid = true;
			} else if ("range".equals(setting.getNodeName()) && provider.endsWith("RangeValidator")) { //$NON-NLS-1$ //$NON-NLS-2$
				BigDecimal number = new BigDecimal(value.toString());
				valid = (setting.getAttribute("min").isEmpty() || number.compareTo(new BigDecimal(setting.getAttribute("min"))) >= 0) //$NON-NLS-1$ //$NON-NLS-2$
						&& (setting.getAttribute("max").isEmpty() || number.compareTo(new BigDecimal(setting.getAttribute("max"))) <= 0); //$NON-NLS-1$ //$NON-NLS-2$
			} else if ("regExp".equals(setting.getNodeName()) && provider.equals("com.ibm.team.workitem.common.regularExpressionValidator")) { //$NON-NLS-1$ //$NON-NLS-2$
				int flags = ("false".equals(setting.getAttribute("casesensitive")) ? Pattern.CASE_INSENSITIVE : 0) //$NON-NLS-1$ //$NON-NLS-2$
						| (Boolean.parseBoolean(setting.getAttribute("multiline")) ? Pattern.MULTILINE : 0); //$NON-NLS-1$
				valid = Pattern.compile(setting.getAttribute("match"), flags).matcher(value.toString()).matches(); //$NON-NLS-1$
			} else {
				continue;
			}
			if (!valid) {
				String severity = setting.getAttribute("severity"); //$NON-NLS-1$
				return new Status("WARNING".equals(severity) ? IStatus.WARNING : "INFO".equals(severity) ? IStatus.INFO : IStatus.ERROR, //$NON-NLS-1$ //$NON-NLS-2$
						"com.ibm.team.workitem.common", setting.getAttribute("message")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return Status.OK_STATUS;
	}
}
