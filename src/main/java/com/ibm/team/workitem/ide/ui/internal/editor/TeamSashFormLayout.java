/*
 * Lays out the children of a TeamSashForm in a row or a column, with one Sash between each
 * adjacent pair, sizing them from the weights held in their TeamSashFormData. computeSize gives
 * every child a TeamSashFormData if it lacks one, and layout depends on this because it casts the
 * layout data without checking. layout first makes the sash array match the child count, then
 * splits the free space by weight, with weight -1 meaning the child keeps its natural size. It
 * then moves pixels between children so that weighted children reach their preferred size where
 * slack allows, and finally sets the bounds. flushCache clears the minimum height that layout
 * records for expanded ExpandableComposites.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

class TeamSashFormLayout extends Layout {

	/**
	 * Sums child sizes along the orientation and takes the largest size across it, then adds the
	 * sash gaps. A given hint replaces the computed value on its axis.
	 */
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		TeamSashForm sashForm = (TeamSashForm) composite;
		Control[] controls = sashForm.getControls(true);
		int width = 0;
		int height = 0;
		// With no children the size is the hints, and 0 on any axis left at SWT.DEFAULT.
		if (controls.length == 0) {
			if (wHint != SWT.DEFAULT)
				width = wHint;
			if (hHint != SWT.DEFAULT)
				height = hHint;
			return new Point(width, height);
		}
		boolean vertical = (sashForm.getOrientation() == SWT.VERTICAL);
		for (int i = 0; i < controls.length; i++) {
			if (vertical) {
				// In a vertical form the width hint is passed down so that children can wrap to it
				// before their heights are added.
				Point size = controls[i].computeSize(wHint, SWT.DEFAULT, flushCache);
				height += size.y;
				width = Math.max(width, size.x);
			} else { //HORIZONTAL
				Point size = controls[i].computeSize(SWT.DEFAULT, hHint, flushCache);
				width += size.x;
				height = Math.max(height, size.y);
			}
			// Ensures every child has TeamSashFormData, because layout casts to it without a
			// check.
			if (controls[i].getLayoutData() == null || !(controls[i].getLayoutData() instanceof TeamSashFormData))
				controls[i].setLayoutData(new TeamSashFormData());
		}
		int sashwidth = sashForm.SASH_WIDTH;
		if (vertical) {
			// Each of the n-1 gaps costs a sash plus spacing on both sides; with 3 controls,
			// SASH_WIDTH 3 and SPACING 1 this adds 2*(3+2)=10.
			height += (controls.length -1) * (sashwidth + 2 * sashForm.SPACING);
		} else {
			width += (controls.length -1) * (sashwidth + 2 * sashForm.SPACING);
		}
		if (wHint != SWT.DEFAULT) width = wHint;
		if (hHint != SWT.DEFAULT) height = hHint;
		return new Point(width, height);
	}
	/**
	 * Resets the cached minimum height to SWT.DEFAULT so the next layout measures it again; always
	 * reports the cache as flushed.
	 */
	protected boolean flushCache(Control control) {
		Object data = control.getLayoutData();
		if (data instanceof TeamSashFormData) {
			((TeamSashFormData)data).setMinHeight(SWT.DEFAULT);
		}
		return true;
	}
	protected void layout(Composite composite, boolean flushCache) {
		TeamSashForm sashForm = (TeamSashForm) composite;
		// Flushes the set from getControls(false), which may differ from the getControls(true) set
		// that is laid out.
		if (flushCache) {
			for (Control control : sashForm.getControls(false)) flushCache(control);
		}
		Rectangle area = sashForm.getClientArea();
		// A client area of 1 pixel or less on either axis leaves the current bounds untouched.
		if (area.width <= 1 || area.height <= 1) return;
		
		Control[] newControls = sashForm.getControls(true);
		// Skips all work when there were no controls before and there are none now.
		if (sashForm.controls.length == 0 && newControls.length == 0)
			return;
		sashForm.controls = newControls;
		Control [] controls = sashForm.controls;
		
		// Adds sashes to reach controls-1; new sashes copy the form's enabled state, colours and
		// selection listener, and are visible only when sashes are enabled.
		if (sashForm.sashes.length < (controls.length - 1)) {
			Sash [] newSashes = new Sash [controls.length - 1];
			System.arraycopy (sashForm.sashes, 0, newSashes, 0, sashForm.sashes.length);
			for (int i = sashForm.sashes.length; i < newSashes.length; i++) {
				newSashes [i] = new Sash (sashForm, sashForm.sashStyle);
				newSashes [i].setEnabled(sashForm.isSashEnabled());
				newSashes [i].setVisible(sashForm.isSashEnabled());
				newSashes [i].setBackground (sashForm.background);
				newSashes [i].setForeground (sashForm.foreground);
				newSashes [i].addListener (SWT.Selection, sashForm.sashListener);
			}
			sashForm.sashes = newSashes;
		}
		// Keeps the leading sashes and disposes the extras, or disposes all of them when no
		// controls remain.
		if (sashForm.sashes.length > (controls.length - 1)) {
			if (controls.length == 0) {
				for (int i = 0; i < sashForm.sashes.length; i++) {
					sashForm.sashes[i].dispose();
				}
				sashForm.sashes = new Sash [0];
			} else {
				Sash [] newSashes = new Sash [controls.length - 1];
				System.arraycopy (sashForm.sashes, 0, newSashes, 0, newSashes.length);
				for (int i = controls.length - 1; i < sashForm.sashes.length; i++) {
					sashForm.sashes[i].dispose();
				}
				sashForm.sashes = newSashes;
			}
		}
		if (controls.length == 0) return;
		sashForm.normalizeWeights(flushCache);
		Sash [] sashes = sashForm.sashes;
		// determine width/height of sashform that is available for controls after
		// all Sashes have been painted
		
		long [] ratios = new long[controls.length];
		long total = 0;
		
		// sum up the sizes of controls without a weight
		int fixedWidth = 0;
		int fixedHeight = 0;
		// Fixed-size (-1) controls are measured first so that their total can be taken out of the
		// space shared by weight; an expanded composite's min height is stored only while it is
		// still SWT.DEFAULT.
		for (int i = 0; i < controls.length; i++) {
			if (sashForm.getOrientation() == SWT.VERTICAL) {
				if (((TeamSashFormData)controls[i].getLayoutData()).getWeight() == -1)
					fixedHeight += controls[i].computeSize(area.width, SWT.DEFAULT, flushCache).y;

				if (controls[i] instanceof ExpandableComposite && ((ExpandableComposite)controls[i]).isExpanded()) {					
					if (((TeamSashFormData)controls[i].getLayoutData()).getMinHeight() == SWT.DEFAULT) {
						((TeamSashFormData)controls[i].getLayoutData()).setMinHeight(controls[i].computeSize(area.width, SWT.DEFAULT, flushCache).y);
					}
				}
			} else if (sashForm.getOrientation() == SWT.HORIZONTAL) {
				if (((TeamSashFormData)controls[i].getLayoutData()).getWeight() == -1)
					fixedWidth += controls[i].computeSize(SWT.DEFAULT, area.height, flushCache).x;
			}
			Object data = controls[i].getLayoutData();
			ratios[i] = ((TeamSashFormData)data).getWeight();
			// Weight -1 is left out of the total, so fixed controls take no share.
			total += ratios[i] != -1 ? ratios[i] : 0;
		}
		// If no control carries a positive weight, 0 and values below -1 become 1, so {0,-1,0}
		// turns into {1,-1,1} with a total of 2.
		if (total == 0) {
			for (int i = 0; i < ratios.length; i++) {
				if (ratios[i] == 0 || ratios[i] < -1) ratios[i] = 1;
				total += ratios[i] != -1 ? ratios[i] : 0;
			}
		}
		int sashwidth = sashForm.SASH_WIDTH;
		int spacing = sashForm.SPACING;
		
		
		if (sashForm.getOrientation() == SWT.HORIZONTAL) {
			int[][] cBounds= new int[controls.length][2];
			int[] sBounds = new int[sashes.length];
			int x = area.x;
			int missing = 0;
			for (int i = 0; i < controls.length; i++) {
				// The sash sits just before control i, with spacing on either side of it.
				if (i > 0) sBounds[i-1] =  x - spacing - sashwidth;
				//compute new width for the control based on its weight
				int width;
				
				if (ratios[i] == -1) {
					width = controls[i].computeSize(SWT.DEFAULT, area.height, flushCache).x;
				} else {
					// Area 500, 2 sashes of 3 with spacing 1 and fixedWidth 90 leave 400; weights
					// 1,-1,3 (total 4) give 100 and 300, truncated toward zero.
					width = (int)(ratios[i]*(area.width - sashes.length*(sashwidth + 2 * spacing) - fixedWidth)/total);
					int requiredWidth = controls[i].computeSize(SWT.DEFAULT, area.height, flushCache).x;
					// missing counts pixels taken beyond the weighted share by earlier controls,
					// and a control with slack pays it back. With missing 20 and width 100:
					// required 70 gives 80 and clears missing; required 90 gives 90 with missing
					// 10; required 120 gives 120 with missing 40.
					if (requiredWidth <= width - missing) {
						width -= missing;
						missing = 0;
					} else if (requiredWidth > width) {
						missing += requiredWidth - width;
						width = requiredWidth;
					} else if (requiredWidth > width - missing) {
						missing = requiredWidth - (width - missing);
						width = requiredWidth;
					}
				}
				cBounds[i][0] =  x; 
				cBounds[i][1] =  width; 
				x += width + sashwidth + 2 * spacing;
			}
			
			// distribute missing pixels when the min width of composites is greater than their TeamSashFormData weight allows
			if (missing > 0) {
				// Walks back from the last control, shrinking weighted ones toward their preferred
				// width and shifting every later control and sash left by the same amount.
				for (int i = controls.length - 1; i >= 0; i--) {

					if (ratios[i] != -1) {
						int diff = cBounds[i][1] - controls[i].computeSize(SWT.DEFAULT, area.height, flushCache).x;
						int moved = 0;
						if (diff > missing) {
							cBounds[i][1] -= missing;
							moved = missing;
							missing = 0;						} else if (diff > 0){
							cBounds[i][1] -= diff;
							moved = diff;
							missing -= diff;
						} else {
							continue;
						}
						for (int j = i+1; j < controls.length; j++) {
							sBounds[j-1] -= moved;
							cBounds[j][0] -= moved;
						}
						if (missing == 0) break;
					}
				}
			}
			
			//set the size of the controls and sashes
			for (int i = 0; i < controls.length; i++) {
				// Sashes span the full height at the offsets computed above.
				if (i > 0) sashes[i-1].setBounds(sBounds[i-1], area.y, sashwidth, area.height);
				controls[i].setBounds(cBounds[i][0],area.y, cBounds[i][1], area.height);
			}
			
		} else {
			// remain holds spare pixels that earlier controls gave up and missing holds pixels
			// they overdrew; the assertions require that at most one of them is positive.
			int remain = 0;
			int missing = 0;
			int[][] cBounds= new int[controls.length][2];
			int[] sBounds = new int[sashes.length];
			
			int y = area.y;
			for (int i = 0; i < controls.length; i++) {
				if (i > 0) sBounds[i-1] =  y - spacing - sashwidth;
				//compute new height for the control based on its weight
				int height;
				
				if (ratios[i] == -1) {
					height = controls[i].computeSize(area.width, SWT.DEFAULT, flushCache).y;
					
				// Fix the size -- more or less in line with what the HORIZONTAL case does
				// so that we get the same kind of size allocation of remaining space between controls.
				} else if (controls[i] instanceof ExpandableComposite && !((ExpandableComposite) controls[i]).isExpanded()) {
					// Leave collapsed items their minimum size.
					height = controls[i].computeSize(area.width, SWT.DEFAULT, flushCache).y;
					// A collapsed composite keeps its preferred height, but the gap to its
					// weighted share still settles remain or missing. A share of 50 against a
					// required 20 frees 30, which with missing 10 leaves remain at 20.
					int requiredHeight = height;
					
					// Calculate the size we could get for the control based on its weight.
					int couldBeHeight = (int)(ratios[i]*(area.height - sashes.length*(sashwidth + 2 * spacing) - fixedHeight)/total);
					
					if (couldBeHeight < requiredHeight) {
						// Need more than we could be getting based on the weight.
						int diff = requiredHeight - couldBeHeight;
						if (remain >= diff) {
							remain -= diff;
						} else {
							missing += diff - remain;
							remain = 0;
						}
					} else {
						// Got more than we needed.
						int diff = couldBeHeight - requiredHeight;
						if (diff >= missing) {
							remain += diff - missing;
							missing = 0;
						} else {
							missing -= diff;
						}
					}
				} else { 
					
					// VERTICAL
					Assert.isTrue (remain <= 0 || missing <= 0);
					
					// Calculate the size this control should be (if we can) based on its weight.
					height = (int)(ratios[i]*(area.height - sashes.length*(sashwidth + 2 * spacing) - fixedHeight)/total);
					int requiredHeight = controls[i].computeSize(area.width, SWT.DEFAULT, flushCache).y;
					
					// Slack goes first to taking all of remain; when remain is 0 it pays off as
					// much of missing as the slack covers.
					if (requiredHeight < height) {
						// Got more than we need.
						// First apply any remaining that we gained before.
						if (remain > 0) {
							height += remain;
							remain = 0;
						} else if (missing > 0) {
							// If didn't apply 'remain' then reduce distribute any 'missing' that we have.
							int diff = height - requiredHeight;
							if (missing <= diff) {
								height -= missing;
								missing = 0;
							} else {
								height -= diff;
								missing -= diff;
							}
						}
					} else {
						// Didn't get enough. Increase the size if we can to reduce the missing.
						int diff = requiredHeight - height;
						// When short and remain covers the gap, the control takes all of remain,
						// which can be more than it needs; otherwise it gets exactly its required
						// height and missing grows by the rest of the shortfall.
						if (remain > 0) {
							if (remain >= diff) {
								height += remain;
								remain = 0;
							} else {
								height += diff;
								missing += diff - remain;
								remain = 0;
							}
						} else {
							height += diff;
							missing += diff;
						}
					}
				}	
				cBounds[i][0] =  y; 
				cBounds[i][1] =  height; 
				y += height + sashwidth + 2 * spacing;
			}
			
			// Fix spacing in layout if we overshot/undershot on required height.
			Assert.isTrue (remain <= 0 || missing <= 0);
			// Leftover remain goes to the last weighted, non-collapsed control, and the controls
			// and sashes after it move down.
			if (remain > 0) {
				for (int i=controls.length-1; i>=0; --i) {
					if (ratios[i] != -1 
							&& (!(controls[i] instanceof ExpandableComposite) || ((ExpandableComposite)controls[i]).isExpanded())) {
						cBounds[i][1] += remain;
						for (int j = i+1; j < controls.length; j++) {
							sBounds[j-1] += remain;
							cBounds[j][0] += remain;
						}
						break;
					}
				}
			} else if (missing > 0) {
				// Overdraw is taken back from the end, shrinking weighted, non-collapsed controls
				// toward their preferred height and pulling later ones up.
				for (int i = controls.length - 1; i >= 0; i--) {
					if (ratios[i] != -1 
							&& (!(controls[i] instanceof ExpandableComposite) || ((ExpandableComposite)controls[i]).isExpanded())) {
						int diff = cBounds[i][1] - controls[i].computeSize(area.width, SWT.DEFAULT, flushCache).y;
						int moved = 0;
						if (diff > missing) {
							cBounds[i][1] -= missing;
							moved = missing;
							missing = 0;
						} else if (diff > 0){
							cBounds[i][1] -= diff;
							moved = diff;
							missing -= diff;
						} else {
							continue;
						}
						for (int j = i+1; j < controls.length; j++) {
							sBounds[j-1] -= moved;
							cBounds[j][0] -= moved;
						}
						if (missing == 0) break;
					}
				}
			}
			
			//set the size of the controls and sashes
			for (int i = 0; i < controls.length; i++) {
				// In a vertical form each sash and control spans the full client width.
				if (i > 0) sashes[i-1].setBounds(area.x, sBounds[i-1], area.width, sashwidth);
				controls[i].setBounds(area.x, cBounds[i][0], area.width, cBounds[i][1]);
			}
		}
	}
}
