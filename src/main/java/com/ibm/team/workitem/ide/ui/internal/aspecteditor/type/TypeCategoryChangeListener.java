package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;
public interface TypeCategoryChangeListener {
}
