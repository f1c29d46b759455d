package com.ibm.team.workitem.ide.ui.internal.queryeditor.util;

/**
 * Sentinel that stands for null in viewer elements and selections; the converting, comparing and
 * labeling classes map it back to null.
 */
public enum Constants {
	NULL;
}
