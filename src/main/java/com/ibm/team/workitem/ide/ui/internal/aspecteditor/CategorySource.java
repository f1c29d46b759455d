/*
 * Supplies the complete list of type categories to any code holding a source.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;

import java.util.List;

public interface CategorySource {
	List<TypeCategory> getAllCategories();
}
