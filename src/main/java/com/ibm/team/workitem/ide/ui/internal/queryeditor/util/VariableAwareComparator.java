package com.ibm.team.workitem.ide.ui.internal.queryeditor.util;

import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;

import java.util.Comparator;

/**
 * Comparator that handles variables with delegating to the comparator passed in the constructor.
 * Variables are sorted lexicographically by their displayName independently of the delegate's comparator.
 * Variables are always preceding others. Null handling is delegated to the Comparator instance passed to
 * the constructor. 
 */
public class VariableAwareComparator<T> implements Comparator<T> {
	private Comparator<T> fComparator;

	public VariableAwareComparator(Comparator<T> comparator) {
		fComparator = comparator;
	}
	
	public int compare(T o1, T o2) {
		IAttributeVariable var1 = null;
		IAttributeVariable var2 = null;
		if (o1 instanceof IAttributeVariable) {
			var1 = (IAttributeVariable)o1;
		}
		if (o2 instanceof IAttributeVariable) {
			var2 = (IAttributeVariable)o2;
		}

		if (var1 != null && var2 != null) {
			// Two variables compare by locale-aware display name only, ignoring the delegate.
			return CollatorCache.getInstance().compare(var1.getDisplayName(), var2.getDisplayName());
		}
		if (var1 != null) {
			return -1;
		}
		if (var2 != null) {
			return 1;
		}

		// The NULL marker is turned back into null so the delegate's own null handling applies.
		if( Constants.NULL == o1 ) 
			o1 = null;
		if( Constants.NULL == o2 ) 
			o2 = null;
		return fComparator.compare(o1, o2);
	}



}
