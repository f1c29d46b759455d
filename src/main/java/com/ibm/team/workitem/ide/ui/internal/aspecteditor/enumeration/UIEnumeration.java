package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
public class UIEnumeration extends ModeledElement {
	public String getIdentifier() { return null; }
	public static class UILiteral {}
	public static class EnumerationChangeEvent {}
	public interface EnumerationChangeListener {}
}
