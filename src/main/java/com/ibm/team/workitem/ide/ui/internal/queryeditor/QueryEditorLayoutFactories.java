/*
 * Lazily created singleton that turns each contribution to the queryEditorLayouts extension point
 * into a proxy and picks the factory for a query descriptor. The proxies are built from the
 * extension registry on the first lookup and kept afterwards. For each lookup, the proxies are
 * tried in registry order. The first one whose enablement expression does not evaluate to FALSE
 * supplies its factory, which is instantiated on first use.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IQueryEditorLayoutFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IPluginContribution;

@SuppressWarnings("restriction")
public class QueryEditorLayoutFactories {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static QueryEditorLayoutFactories fgFactories;
	
	public static final String QUERY_EDITOR_LAYOUT_EXTENSION_POINT = "queryEditorLayouts";

	/**
	 * Null until the first getFactory call, then fixed, so contributions added to the registry
	 * later are not seen.
	 */
	private List<FactoryProxy> fFactoryProxies;

	
	/**
	 * Wraps one configuration element and defers parsing its enablement expression and creating
	 * its factory class until they are needed.
	 */
	private static class FactoryProxy implements IPluginContribution {
		
		private static final String PROPERTY_CLASS = "class";
		private static final String PROPERTY_ID = "id";
		
		private final IConfigurationElement fConfigurationElement;
		private Expression fEnablementExpression;
		private IQueryEditorLayoutFactory fFactory;
		private String fId;

		public FactoryProxy(IConfigurationElement configurationElement) {
			Assert.isNotNull(configurationElement);
			this.fConfigurationElement = configurationElement;
		}
		
		public boolean handles(IQueryDescriptor queryDescriptor) {
			 try {
				// The descriptor becomes the default variable that the enablement expression
				// tests.
				final EvaluationContext context = new EvaluationContext(null, queryDescriptor);
				EvaluationResult evalResult = getExpression().evaluate(context);
				// Any result other than FALSE, including NOT_LOADED, counts as a match.
				if (evalResult != EvaluationResult.FALSE) {
					return true;
				}
			} catch (CoreException e) {
				// A failed evaluation is logged and treated as not handling the descriptor.
				WorkItemIDEUIPlugin.getDefault().log( e.getStatus() );
			}
			return false;
		}
		
		public IQueryEditorLayoutFactory getFactory() {
			// When creation fails, createFactory returns null and nothing is cached, so each later
			// call tries to instantiate the class again.
			if (fFactory == null) {
				fFactory = createFactory();
			}
			return fFactory;
		}
		
		private IQueryEditorLayoutFactory createFactory() {
			try {
				return (IQueryEditorLayoutFactory)fConfigurationElement.createExecutableExtension(PROPERTY_CLASS);
			} catch (CoreException e) {
				WorkItemIDEUIPlugin.getDefault().log( e.getStatus() );
			}
			return null;
		}
		
		private Expression getExpression() throws CoreException {
			if (fEnablementExpression == null) {
				// Only the first enablement child is used; with none, Expression.TRUE makes this
				// proxy match every descriptor.
				final IConfigurationElement[] children = fConfigurationElement.getChildren("enablement");
				if (children.length > 0) {
					fEnablementExpression = ExpressionConverter.getDefault().perform(children[0]);
				} else {
					fEnablementExpression = Expression.TRUE;
				}
			}
			return fEnablementExpression;
		}

		@Override
		public String getLocalId() {
			if (fId == null) {
				// The id attribute is read once and cached.
				fId = fConfigurationElement.getAttribute(PROPERTY_ID);
			}
			return fId;
		}

		@Override
		public String getPluginId() {
			return fConfigurationElement.getContributor().getName();
		}
		
	}
	
	public static QueryEditorLayoutFactories getInstance() {
		if (fgFactories == null) {
			fgFactories = new QueryEditorLayoutFactories();
		}
		return fgFactories;
	}
	
	private QueryEditorLayoutFactories() {
		
		
	}
	
	/**
	 * Returns the first matching proxy's factory, or null when no contribution matches.
	 */
	public IQueryEditorLayoutFactory getFactory(IQueryDescriptor queryDescriptor) {
		for (FactoryProxy proxy : getFactoryProxies()) {
			if (proxy.handles(queryDescriptor)) {
				return proxy.getFactory();
			}
		}
		return null;
	}
	
	private List<FactoryProxy> getFactoryProxies() {
		if (fFactoryProxies == null) {
			fFactoryProxies = createFactoryProxies();
		}
		return fFactoryProxies;
	}
	
	private List<FactoryProxy> createFactoryProxies() {
		List<FactoryProxy> factoryProxies = new ArrayList<FactoryProxy>();
		final IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		// Looks up the extension point under this plug-in's own id, so contributions must target
		// com.ibm.team.workitem.ide.ui.queryEditorLayouts.
		final IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.ibm.team.workitem.ide.ui", QUERY_EDITOR_LAYOUT_EXTENSION_POINT); //$NON-NLS-1$
		final IConfigurationElement[] configurationElements = extensionPoint.getConfigurationElements();
		for (IConfigurationElement configurationElement : configurationElements) {
			factoryProxies.add(new FactoryProxy(configurationElement));
		}
		return factoryProxies;
	}
	
}
