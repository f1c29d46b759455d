package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import java.util.List;

/**
 * Class that provides a list of type categories of the project as well as an empty type category
 *
 */
public interface ITypeCategoryFactory {

        /**
         * Returns an empty type category
         */
        public TypeCategory createNewTypeCategory(String name);
        
        /**
         * Returns a list of type categories from our project
         */
        public List<TypeCategory> getTypeCategories();
        
}
