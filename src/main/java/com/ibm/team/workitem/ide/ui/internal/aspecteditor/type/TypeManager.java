package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;
public class TypeManager {
	public interface TypeFactory<T> {}
}
