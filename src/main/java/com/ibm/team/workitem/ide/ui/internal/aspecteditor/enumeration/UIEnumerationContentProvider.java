package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;
public class UIEnumerationContentProvider {
}
