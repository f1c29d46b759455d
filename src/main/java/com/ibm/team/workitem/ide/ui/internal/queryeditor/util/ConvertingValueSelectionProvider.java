/*
 * Wraps a selection provider and translates selections between viewer elements and query values.
 * Going from the viewer, the NULL sentinel becomes null and other elements pass through the
 * optional value converter, and results that are null or empty strings are dropped. Going the
 * other way, null becomes NULL and other values pass through the converter. The converter field is
 * read on every conversion, so setting it takes effect on the next conversion. The last selection
 * passed to setSelection is kept unconverted.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.util;

import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IValueConverter;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertingValueSelectionProvider implements ISelectionProvider {
	
	private IValueConverter fValueConverter;
	/**
	 * Starts as an empty selection, so getLastSelection never returns null before the first
	 * setSelection.
	 */
	private ISelection fLastSelection = StructuredSelection.EMPTY;
	
	private final ConvertingSelectionProvider fConvertingSelectionProvider;
	
	public ConvertingValueSelectionProvider(ISelectionProvider selectionProvider){
		
		fConvertingSelectionProvider = new ConvertingSelectionProvider(selectionProvider) {

			protected ISelection convertFrom(ISelection viewerSelection) {
				if (viewerSelection instanceof IStructuredSelection) {
					IStructuredSelection mySelection = (IStructuredSelection) viewerSelection;
					
					ArrayList<Object> converted = new ArrayList<Object>();
					for (Iterator<?> it = mySelection.iterator(); it.hasNext();) {
						Object object = it.next();
						
						// Checked by identity before conversion, so the sentinel is never handed
						// to the converter.
						if(object == Constants.NULL) {
							converted.add(null);
						} else {
							Object value = object;
							if(fValueConverter != null) {
								value = fValueConverter.convertFrom(object);
							}
							// Example: elements [NULL, "a", ""] with no converter give [null,
							// "a"]; the empty string is dropped, but the sentinel's null is kept.
							if(value != null && !"".equals(value)) {
								converted.add(value);
							}
						}
					}
					
					return new StructuredSelection(converted);
				}
				// Selections that are not structured pass through unchanged in both directions.
				return viewerSelection;
			}

			@Override
			public ISelection convertTo(ISelection selection) {
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection mySelection = (IStructuredSelection) selection;
					ArrayList<Object> converted = new ArrayList<Object>();
					for (Iterator<?> it = mySelection.iterator(); it.hasNext();) {
						Object object = it.next();
					
						// Example: [null, "a"] with no converter becomes [NULL, "a"], which
						// convertFrom turns back into [null, "a"].
						if(object == null) {
							converted.add(Constants.NULL);
						} else {
							if(fValueConverter != null) {
								converted.add(fValueConverter.convertTo(object));
							} else {
								converted.add(object);
							}
						}
					}
					
					return new StructuredSelection(converted);
				}
				return selection;
			}
			
		};
		
		
	}
	
	public ISelection getLastSelection(boolean converted){
		if(converted){
			// Converts on every call with the current converter, so the result follows later
			// setValueConverter calls.
			return fConvertingSelectionProvider.convertTo(fLastSelection);
		} else {
			return fLastSelection;
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
			fConvertingSelectionProvider.addSelectionChangedListener(listener);
		
	}
	
	public ISelection getSelection() {
			return fConvertingSelectionProvider.getSelection();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			fConvertingSelectionProvider.removeSelectionChangedListener(listener);
		
	}

	public void setSelection(ISelection selection) {
		// Kept before delegating so getLastSelection returns exactly what the caller passed,
		// without conversion.
		fLastSelection = selection;
			fConvertingSelectionProvider.setSelection(selection);
	}

	
	/**
	 * Sets the {@link IValueConverter} used for conversion between values used in queries
	 * and values used for label providers. Set to <b>null</b> if no value converter is needed.
	 */
	public void setValueConverter(IValueConverter valueConverter) {
		fValueConverter = valueConverter; 
	}

}
