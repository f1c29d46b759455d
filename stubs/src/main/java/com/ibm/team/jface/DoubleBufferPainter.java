// Stand-in for the team platform's double buffer painter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface;

public class DoubleBufferPainter {
}
