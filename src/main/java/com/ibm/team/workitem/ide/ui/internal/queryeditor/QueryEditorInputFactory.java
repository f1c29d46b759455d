/*
 * Adapter factory that turns a query descriptor handle into an IEditorInput by wrapping it in a
 * QueryEditorInputFuture. Any other object or adapter type yields null, and IEditorInput is the
 * only advertised adapter.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IEditorInput;

/**
 * Adapter factory for the query editor input.
 */
public class QueryEditorInputFactory implements IAdapterFactory
{
	
	private static final Class[] ADAPTERS = new Class[] { IEditorInput.class };
	
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		if ((adaptableObject instanceof IQueryDescriptorHandle) &&
			IEditorInput.class.equals(adapterType))
		{
			return new QueryEditorInputFuture((IQueryDescriptorHandle) adaptableObject);
		}
		return null;
	}
	
	public Class[] getAdapterList()
	{
		return ADAPTERS;
	}
	
}
