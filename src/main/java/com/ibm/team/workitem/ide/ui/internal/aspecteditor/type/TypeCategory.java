package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
public class TypeCategory extends ModeledElement {
	public String getIdentifier() { return null; }
	public class Type {}
	public static class CustomAttribute {}
	public static class LinkTargetBinding {}
	public static class TypeCategoryChangeEvent {}
}
