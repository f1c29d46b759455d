// Stand-in for the team platform's relative date variable (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression.variables;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;

public class RelativeDateVariable implements IAttributeVariable<Timestamp> {
    public enum TimeUnit {
        MINUTES_AGO(Calendar.MINUTE, -1), HOURS_AGO(Calendar.HOUR_OF_DAY, -1), DAYS_AGO(Calendar.DAY_OF_MONTH, -1),
        MONTHS_AGO(Calendar.MONTH, -1), YEARS_AGO(Calendar.YEAR, -1),
        MINUTES_FROM_NOW(Calendar.MINUTE, 1), HOURS_FROM_NOW(Calendar.HOUR_OF_DAY, 1), DAYS_FROM_NOW(Calendar.DAY_OF_MONTH, 1),
        MONTHS_FROM_NOW(Calendar.MONTH, 1), YEARS_FROM_NOW(Calendar.YEAR, 1);

        private final int fField;
        private final int fSign;

        TimeUnit(int field, int sign) {
            fField = field;
            fSign = sign;
        }

        public boolean isPast() {
            return fSign < 0;
        }
    }

    // Stand-in: a point in time relative to the moment the query runs, e.g. 3 days ago.
    private final TimeUnit fTimeUnit;
    private final int fTimeSpan;

    public RelativeDateVariable(TimeUnit timeUnit, int timeSpan) {
        fTimeUnit = timeUnit;
        fTimeSpan = timeSpan;
    }

    public TimeUnit getTimeUnit() {
        return fTimeUnit;
    }

    public int getTimeSpan() {
        return fTimeSpan;
    }

    /** The time the variable stands for, counted from now. */
    public Timestamp getValue() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(fTimeUnit.fField, fTimeUnit.fSign * fTimeSpan);
        return new Timestamp(calendar.getTimeInMillis());
    }

    public String getId() {
        return "relativeDate"; //$NON-NLS-1$
    }

    public String getName() {
        return fTimeSpan + " " + fTimeUnit.name().toLowerCase(Locale.ROOT).replace('_', ' '); //$NON-NLS-1$
    }

    public String getDisplayName() {
        return getName();
    }

    public boolean isParameter() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RelativeDateVariable && ((RelativeDateVariable) obj).fTimeUnit == fTimeUnit && ((RelativeDateVariable) obj).fTimeSpan == fTimeSpan;
    }

    @Override
    public int hashCode() {
        return fTimeUnit.hashCode() * 31 + fTimeSpan;
    }
}
