package com.ibm.team.workitem.ide.ui.internal.aspecteditor;
public class DecoratedTable {
}
