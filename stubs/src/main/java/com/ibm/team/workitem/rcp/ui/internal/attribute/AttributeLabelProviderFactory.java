// Stand-in for the team platform's attribute label provider factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

/** Makes the label providers of attribute values. */
public class AttributeLabelProviderFactory {

    public static IAttributeLabelProvider createLabelProvider(IQueryableAttribute attribute) {
        return new IAttributeLabelProvider() {
            @Override
            public String getText(Object value) {
                if (value == null) {
                    return ""; //$NON-NLS-1$
                }
                if (value instanceof Date) {
                    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format((Date) value);
                }
                if (value instanceof Collection<?>) {
                    StringBuilder b = new StringBuilder();
                    for (Object each : (Collection<?>) value) {
                        if (b.length() > 0) {
                            b.append(", "); //$NON-NLS-1$
                        }
                        b.append(getText(each));
                    }
                    return b.toString();
                }
                return String.valueOf(value);
            }
        };
    }
}
