// Stand-in for the team platform's date picker (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.calendar;

public class DatePicker {
    public enum ViewModes {
    }
}
