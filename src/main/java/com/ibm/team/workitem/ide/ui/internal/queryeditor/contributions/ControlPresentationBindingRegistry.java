/*
 * Resolves which control factory builds the condition control for a queryable attribute, using a
 * presentation binding registry created for the workitem IDE UI plug-in id. A lookup first tries
 * an explicit binding for the descriptor's presentation identifier, then walks the default
 * bindings from most to least specific. getInstance creates one shared instance lazily, and stop
 * shuts down the underlying registry.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.common.internal.query.presentations.PresentationBindingRegistries;
import com.ibm.team.workitem.common.internal.query.presentations.QueryEditorPresentation;
import com.ibm.team.workitem.common.query.IQueryType;

/**
 * Register presentation factory plug-ins.
 */
public class ControlPresentationBindingRegistry {
	
	/**
	 * Created on the first getInstance call; the constructor is public, so other instances with
	 * their own registries can also exist.
	 */
	private static ControlPresentationBindingRegistry fgInstance= null;
	
	public static ControlPresentationBindingRegistry getInstance() {
		if (fgInstance == null) {
			fgInstance= new ControlPresentationBindingRegistry();
		}
		return fgInstance;
	}

	private final PresentationBindingRegistries.PresentationBindingRegistry fRegistry;
	
	public ControlPresentationBindingRegistry() {
		fRegistry= PresentationBindingRegistries.createRegistry("com.ibm.team.workitem.ide.ui"); //$NON-NLS-1$
	}

	public void stop() {
		fRegistry.stop();
	}

	public boolean hasBinding(String presentationIdentifier) {
		return fRegistry.hasBinding(presentationIdentifier);
	}
	
	/**
	 * Returns the factory bound to the attribute's presentation identifier,
	 * falling back to a default factory that supports the descriptor.
	 * 
	 * @param attribute a queryable attribute
	 * @param presentation a query editor presentation
	 * @return a query editor control factory 
	 */
	@SuppressWarnings("unchecked")
	public IQueryEditorControlFactory getBinding(IQueryableAttribute attribute, QueryEditorPresentation presentation) {
		IControlPresentationDescriptor descriptor= presentation.getControlPresentationDescriptor(attribute);
		if (descriptor.getPresentationIdentifier() != null) {
			// The registry is untyped, so a bound object must implement IQueryEditorControlFactory
			// or this cast throws. A null result, such as an identifier with no binding, falls
			// through to the defaults.
			IQueryEditorControlFactory factory= (IQueryEditorControlFactory)fRegistry.getBinding(descriptor.getPresentationIdentifier());
			if (factory != null) {
				return factory;
			}
		}
		return getDefaultFactory(presentation.getQueryType(), descriptor);
	}
	
	@SuppressWarnings("unchecked")
	private IDefaultQueryEditorControlFactory getDefaultFactory(IQueryType type, IControlPresentationDescriptor descriptor) {
		// Defaults are tried in order: the one bound to the query type, then the one bound to its
		// item type, then the global default, and each is used only if it supports the descriptor.
		IDefaultQueryEditorControlFactory factory= (IDefaultQueryEditorControlFactory)fRegistry.getDefaultBinding(type);
		if (factory != null && factory.supports(descriptor)) {
			return factory;
		}
		
		factory= (IDefaultQueryEditorControlFactory)fRegistry.getDefaultBinding(type.getQueryItemType());
		if (factory != null && factory.supports(descriptor)) {
			return factory;
		}
		
		factory= (IDefaultQueryEditorControlFactory)fRegistry.getDefaultBinding();
		if (factory != null && factory.supports(descriptor)) {
			return factory;
		}
		
		// Null when no default accepts the descriptor, and getBinding hands that null to its
		// caller.
		return null;
	}

}
