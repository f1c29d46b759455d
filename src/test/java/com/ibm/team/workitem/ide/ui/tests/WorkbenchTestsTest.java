package com.ibm.team.workitem.ide.ui.tests;

import org.junit.runner.RunWith;

/** Runs the *UITest classes inside the started IDE (see WorkbenchRunner and README, Tests). */
@RunWith(WorkbenchRunner.class)
public class WorkbenchTestsTest {
}
