// Stand-in for the team platform's e-mail template service: evaluates notification templates (variables ${name}) for a stored work item.
package team.platform.stubs.internal;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IEmailTemplateClient;
import com.ibm.team.workitem.common.internal.emailtemplates.TemplateErrorInfo;
import com.ibm.team.workitem.common.internal.emailtemplates.TemplateEvaluationResult;
import com.ibm.team.workitem.common.internal.emailtemplates.TemplateTestInstance;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A template is text with variables ${name}: workItem.id, workItem.summary, workItem.type,
 * workItem.state, workItem.owner, workItem.creator, recipient.name, recipient.relation and, when the
 * test gives them, modifier.name and changeEvent. An unknown variable and a "${" without "}" are
 * errors (with their line and column); they stay in the output as written. In an HTML template the
 * values are escaped.
 */
public class EmailTemplateClient implements IEmailTemplateClient {

	private final TeamRepository fRepository;

	public EmailTemplateClient(TeamRepository repository) {
		fRepository = repository;
	}

	public TemplateEvaluationResult generateOutputForTemplate(TemplateTestInstance instance, IProgressMonitor monitor) throws TeamRepositoryException {
		return evaluate(instance.getTemplate(), variables(instance), instance.isHTML());
	}

	private Map<String, String> variables(TemplateTestInstance instance) throws TeamRepositoryException {
		Map<String, String> values = new HashMap<String, String>();
		IWorkItem workItem = (IWorkItem) fRepository.store().fetch(instance.getWorkItem());
		values.put("workItem.id", String.valueOf(workItem.getId())); //$NON-NLS-1$
		values.put("workItem.summary", workItem.getHTMLSummary().getPlainText()); //$NON-NLS-1$
		values.put("workItem.type", workItem.getWorkItemType()); //$NON-NLS-1$
		values.put("workItem.state", workItem.getState2() != null ? workItem.getState2().getStringIdentifier() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		values.put("workItem.owner", name(workItem.getOwner())); //$NON-NLS-1$
		values.put("workItem.creator", name(workItem.getCreator())); //$NON-NLS-1$
		values.put("recipient.name", name(instance.getRecipient())); //$NON-NLS-1$
		if (instance.getRecipientRelation() != null)
			values.put("recipient.relation", instance.getRecipientRelation().getIdentifier()); //$NON-NLS-1$
		if (instance.getModifier() != null)
			values.put("modifier.name", name(instance.getModifier())); //$NON-NLS-1$
		if (instance.getChangeEvent() != null)
			values.put("changeEvent", instance.getChangeEvent().name().toLowerCase().replace('_', ' ')); //$NON-NLS-1$
		return values;
	}

	private String name(IItemHandle contributor) throws TeamRepositoryException {
		return contributor == null ? "" : ((IContributor) fRepository.store().fetch(contributor)).getName(); //$NON-NLS-1$
	}

	/** The template with its variables replaced by their values, and the errors found. */
	public static TemplateEvaluationResult evaluate(String template, Map<String, String> values, boolean html) {
		StringBuilder out = new StringBuilder();
		List<TemplateErrorInfo> errors = new ArrayList<TemplateErrorInfo>();
		String text = template == null ? "" : template; //$NON-NLS-1$
		int i = 0;
		while (i < text.length()) {
			int start = text.indexOf("${", i); //$NON-NLS-1$
			if (start < 0) {
				out.append(text, i, text.length());
				break;
			}
			out.append(text, i, start);
			int end = text.indexOf('}', start);
			if (end < 0) {
				errors.add(new TemplateErrorInfo("ParseException", position(text, start), "The variable has no closing '}'.")); //$NON-NLS-1$ //$NON-NLS-2$
				out.append(text, start, text.length());
				break;
			}
			String name = text.substring(start + 2, end).trim();
			String value = values.get(name);
			if (value == null) {
				errors.add(new TemplateErrorInfo("UndefinedVariableException", position(text, start), "The variable '" + name + "' is not defined here.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				out.append(text, start, end + 1);
			} else {
				out.append(html ? escape(value) : value);
			}
			i = end + 1;
		}
		return new TemplateEvaluationResult(out.toString(), errors);
	}

	private static String position(String text, int offset) {
		int line = 1, column = 1;
		for (int i = 0; i < offset; i++) {
			if (text.charAt(i) == '\n') {
				line++;
				column = 1;
			} else {
				column++;
			}
		}
		return "line " + line + ", column " + column; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
