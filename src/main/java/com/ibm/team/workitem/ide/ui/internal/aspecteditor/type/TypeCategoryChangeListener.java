package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

/**
 * Told about every change of a {@link TypeCategory} it is registered with.
 */
public interface TypeCategoryChangeListener {

	/**
	 * Called synchronously from the changing method, after the change is made.
	 */
	void typeCategoryChanged(TypeCategory.TypeCategoryChangeEvent event);
}
