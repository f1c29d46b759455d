/*
 * Converts Identifier values to their string identifiers, and strings back to Identifiers of the
 * class given to create; every other value passes through unchanged.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IValueConverter;

public class IdentifierConverter<T> implements IValueConverter {

    public static <T> IdentifierConverter<T> create(Class<T> clazz) {
        return new IdentifierConverter<T>(clazz);
    }
    
    private IdentifierConverter(Class<T> clazz) {
        fClass = clazz;
    }

    private Class<T> fClass;

    public Object convertFrom(Object object) {
        if (object instanceof Identifier<?>) {
            return ((Identifier<?>)object).getStringIdentifier();
        } else {
            return object;
        }
    }

    /**
     * A String becomes an Identifier of fClass, so converting the result back with convertFrom
     * returns the same string.
     */
    public Object convertTo(Object object) {
        if (object instanceof String) {
            // directly create Identifier for current Identifier class
            return Identifier.create(fClass, object.toString());
        } else {
            return object;
        }
    }
    
}
