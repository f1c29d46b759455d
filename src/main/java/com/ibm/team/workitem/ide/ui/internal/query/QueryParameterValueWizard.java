package com.ibm.team.workitem.ide.ui.internal.query;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormColors;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.expression.variables.ParameterVariableContext;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.query.QueryCommon;
import com.ibm.team.workitem.common.internal.query.presentations.QueryEditorPresentation;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryType;
import com.ibm.team.workitem.common.query.QueryTypeRegistry;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.IAttributeLabelProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class QueryParameterValueWizard extends Wizard {
	
	private static final String CONDITION_VALUE_ANY = Messages.QueryParameterValueWizard_PARAMETER_VALUE_ANY;
	
	private final IQueryDescriptor fQuery;
	
	private QueryEditorPresentation fPresentation;
	private QueryEditorToolkit fToolkit;
	
	private ParameterVariableContext fParameterValues;
	

	/**
	 * Constructs and initializes a query parameter value wizard for
	 * the given query.
	 * 
	 * @param query The query for which to get parameter values.
	 */
	public QueryParameterValueWizard(IQueryDescriptor query) {
		fQuery = query;
		// A null or empty query name falls back to the unnamed label, so the title never shows an
		// empty slot.
		String name = (query.getName() == null || query.getName().length() <= 0) ? 
					  Messages.QueryParameterValueWizard_UNNAMED_QUERY : query.getName();
		setWindowTitle(NLS.bind(Messages.QueryParameterValueWizard_TITLE, name));
		setNeedsProgressMonitor(false); 
	}

	/**
	 * Adds the following pages to the wizard.
	 * <ul>
	 * <li>One condition page per query parameter</li>
	 * <li>A summary page showing selected parameter values</li>
	 * </ul>
	 */
	@Override
	public void addPages() {
		// The toolkit needs the shell's display, so pages can only be added once the shell exists.
		fToolkit = new QueryEditorToolkit(new TeamFormColors(getShell().getDisplay()));
		
		Collection<VariableAttributeExpression> values = fQuery.getParameterVariables().values();
		for (VariableAttributeExpression cur : values) {
			// One condition page is added per parameter variable, in the order the parameter map
			// returns them.
			super.addPage(new QueryParameterConditionPage(cur, fQuery.getProjectArea(), fToolkit));
		}

		// The summary page is always added last, after every condition page.
		super.addPage(new QueryParameterSummaryPage());
	}
	 
	/**
	 * Starts loading the condition controls of the condition pages
	 * unless the presentation has already been loaded.
	 */
	@Override
	public void createPageControls(Composite pageContainer) {
		// The presentation is loaded at most once, and only when loading has not already finished.
		if (fPresentation == null) {
			initializeWizard();
		}
		super.createPageControls(pageContainer);
	}
	
	/**
	 * Finish is always allowed.
	 */
	@Override
	public boolean canFinish() {
		// Finish is allowed even on pages the user never visited; an untouched condition reports
		// the "any" label in the summary.
		return true;
	}
	
	/**
	 * Creates and saves the query parameter values into a parameter
	 * variable context.
	 */
	@Override
	public boolean performFinish() {
		// A new context is built on every finish, so values from an earlier run of the wizard are
		// not carried over.
		fParameterValues = new ParameterVariableContext();
		for (VariableAttributeExpression cur : fQuery.getParameterVariables().values()) {
			IAttributeVariable<?> curVar = cur.getVariable();
			// Each condition page is looked up by the parameter variable's name, so a page's name
			// must equal its variable's name or this cast fails on null.
			final QueryParameterConditionPage curPage = (QueryParameterConditionPage) getPage(curVar.getName());
			fParameterValues.addVariableValue(curVar.getName(), curPage.getCondition().createExpression());
		}
		
		return true;
	}
	
	/**
	 * Returns the result of this wizard, a ParameterVariableContext
	 * object containing the parameter values.
	 * 
	 * @return The parameter values.
	 */
	public ParameterVariableContext getParameterValues() {
		return fParameterValues;
	}
	
	/**
	 * Gets the selected parameter values as a Map of edtiable 
	 * attribute expression mapped to a collection of their labels.
	 * The value labels are computed from the expression, NOT 
	 * from the parameter value context on this wizard - this
	 * method should only be used to generate a readable summary.
	 * 
	 * @return A Map containing the parameter values.
	 */
	public Map<EditableAttributeExpression, Collection<String>> getSelectedConditionValues() {
		Map<EditableAttributeExpression, Collection<String>> result = new HashMap<EditableAttributeExpression, Collection<String>>();
		for (VariableAttributeExpression cur : fQuery.getParameterVariables().values()) {
			IAttributeVariable<?> curVar = cur.getVariable();
			final QueryParameterConditionPage curPage = (QueryParameterConditionPage) getPage(curVar.getName());
			EditableAttributeExpression curCondition = curPage.getCondition();
			// The conditions are map keys, so two pages returning an equal condition would leave
			// only one entry.
			result.put(curCondition, createValueLables(curCondition));
		}
		return result;
	}
	
	/**
	 * Creates the display labels of the values of the given condition,
	 * or the "any" label if the condition has no values.
	 */
	private Collection<String> createValueLables(EditableAttributeExpression expr) {
		// A null condition, null values or empty values all produce the single "any" label.
		if (expr == null || expr.getValues() == null || expr.getValues().isEmpty()) {
			return Collections.singleton(CONDITION_VALUE_ANY);
		}
		IAttributeLabelProvider labelProvider = null;
		labelProvider = AttributeLabelProviderFactory.createLabelProvider(expr.getAttribute());
		// The labels go into a set, so values with the same label appear only once in the summary.
		Collection<String> result = new HashSet<String>();
		for (Object cur : expr.getValues()) {
			// Variable values show their display name rather than going through the attribute
			// label provider.
			if (cur instanceof IAttributeVariable) {
				result.add(((IAttributeVariable<?>) cur).getDisplayName());
			} else {
				result.add(labelProvider.getText(cur));
			}
		}
		return result;
	}
	
	/**
	 * Initializes the wizard for execution.
	 */
	private void initializeWizard() {
        // Loading runs in the background, and the condition controls are then built in the UI
        // thread from the loaded presentation.
        final UIUpdaterJob initializer = new UIUpdaterJob("") { //$NON-NLS-1$
            
            public IStatus runInBackground(final IProgressMonitor monitor) {
                try {
                	SubMonitor progress = SubMonitor.convert(monitor);
                	try {
                		progress.beginTask(Messages.QueryParameterValueWizard_INFO_LOAD_CONDITION_CONTROLS, 100);
						fPresentation = findPresentation(fQuery, progress.newChild(50));
					} catch (TeamRepositoryException e) {
						// A repository failure is wrapped so that the outer handler reports it as
						// an error.
						throw new InvocationTargetException(e, e.getLocalizedMessage());
					} finally {
						monitor.done();
					}
                } catch (Exception ex) {
                    if (ex instanceof InterruptedException) {
                        throw new OperationCanceledException(ex.getLocalizedMessage());
                    }
                    // A wrapped IllegalStateException is shown only as a warning; any other
                    // failure is shown as an error.
                    if (ex.getCause() instanceof IllegalStateException) {
                    	reportMessage(ex, false);
                    } else {
                    	reportMessage(ex, true);
                    }
                }
                // OK is returned even after a failure, so runInUI still runs, possibly with a null
                // presentation, and then builds no condition controls.
                return Status.OK_STATUS;
            }

            public IStatus runInUI(final IProgressMonitor monitor) {
            	if (fPresentation == null) {
            		return Status.OK_STATUS;
            	}
            	for (IWizardPage cur : getPages()) {
					if (cur instanceof QueryParameterConditionPage) {
						((QueryParameterConditionPage) cur).createConditionControlContent(fPresentation);
					}
				}
                return Status.OK_STATUS;
            }
        };
        initializer.schedule();		
	}	
	/**
	 * Sets the given exception as a message on the current page.
	 * If <code>isError</code> is <code>true</code>, the message
	 * is posted as an error message, otherwise it is only 
	 * posted as a warning.
	 * 
	 * @param ex The exception.
	 * @param isError Whether this is an error.
	 */
	private void reportMessage(final Exception ex, final boolean isError) {
		// Called from the loading job: the page and its dialog are changed in the UI thread.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				// If there is no current page, the message is dropped.
				WizardPage curPage = (WizardPage) getContainer().getCurrentPage();
				if (curPage != null) {
					if (isError) {
						curPage.setErrorMessage(ex.getLocalizedMessage());
					} else {
						curPage.setMessage(ex.getLocalizedMessage(), WizardPage.WARNING);
					}
					// In both the warning and the error case the page is marked incomplete.
					curPage.setPageComplete(false);
				}
			}
		});
	}
	
	private QueryEditorPresentation findPresentation(IQueryDescriptor queryDescriptor, IProgressMonitor monitor) throws TeamRepositoryException {
		IQueryType queryType = getQueryType(queryDescriptor); 
		IQueryClient queryClient = (IQueryClient) ClientUtils.getClientLibrary(queryDescriptor, IQueryClient.class);
		return ((QueryCommon) queryClient).findConfiguration(queryDescriptor.getProjectArea(), queryType, monitor);
	}
	
	private IQueryType getQueryType(IQueryDescriptor queryDescriptor) throws TeamRepositoryException {
		IQueryType queryType = QueryTypeRegistry.getQueryType(queryDescriptor.getQueryType());
		// A query type missing from the registry is turned into a repository exception that names
		// the type.
		if (queryType == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.QueryParameterValueWizard_UNKNOWN_QUERY_TYPE, queryDescriptor.getQueryType()));
		}
		return queryType;
	}
}
