/*
 * Converts text between plain form with detected links and HTML for a browser editor, in both
 * directions. replaceLinks runs a LinkDetector and, when it finds links, wraps each one that is
 * not already inside an anchor in dynamiclink and anchor markup, copying all other characters
 * unchanged. transformOutput goes the other way: it drops newlines after list tags, turns &#160;
 * into spaces, and strips the dynamiclink wrappers and their anchors while keeping the link text.
 * fSanitizedOutput holds the string being rewritten, and the three private steps read and write it
 * in turn.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.richtext;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.text.XMLString;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowserTextSourceTransformer
{
    private String fSanitizedOutput;

    public String replaceLinks(String textContent, LinkDetector linkDetector)
    {
        // Match offsets are later used as indices into textContent itself.
        List<DetectedTextLink> matches = linkDetector.match(XMLString.createFromXMLText(textContent));

        // With no matches the input string itself is returned and no builder is allocated.
        if (matches.isEmpty())
            return textContent;

        return replaceDetectedLinks(textContent, matches);
    }

    public String replaceDetectedLinks(String textContent, List<DetectedTextLink> matches)
    {
        // Sizing hint only: the added markup is 42 characters plus the URI, so the builder may
        // still grow.
        StringBuilder result = new StringBuilder(textContent.length() + 30 * matches.size());
        char[] chars = textContent.toCharArray();
        int currentPosition = 0;
        // Copying only moves forward through the text, so matches must be in offset order or the
        // gap length offset - currentPosition would go negative.
        List<DetectedTextLink> orderedMatches = order(matches);

        for (DetectedTextLink match : orderedMatches) 
        {
            int offset = match.getOffset();
            int length = match.getLength();
            
            // Don't replace dynamic links that are already in an '<a></a>'.
            int startTag = textContent.lastIndexOf("<a", offset);
            int endTag = textContent.lastIndexOf("</a", offset); 
            
            if (startTag > -1 && endTag < startTag)
            {
            	continue;
            }

            List<URI> createURIs = match.createURIs();
            // Copies the plain text between the end of the previous match and this one.
            result.append(chars, currentPosition, offset - currentPosition);

            if (!createURIs.isEmpty()) 
            {
                // Only the first URI is used; a null URI leaves the text as plain characters.
                URI uri = createURIs.get(0);
                if (uri == null) 
                {
                    result.append(chars, offset, length);
                }
                else
                {
                    result.append("<dynamiclink><a href=\"");
                    result.append(uri.toString());
                    result.append("\">");
                    result.append(chars, offset, length);
                    result.append("</a></dynamiclink>");
                }
            }
            else
            {
                result.append(chars, offset, length);
            }

            // Moves past the match so the next gap starts after it.
            currentPosition = offset + length;
        }

        // Copies whatever follows the last match.
        if (currentPosition < textContent.length())
        {
            result.append(chars, currentPosition, textContent.length() - currentPosition);
        }
        return result.toString();
    }

    private List<DetectedTextLink> order(List<DetectedTextLink> detectedLinks)
    {
        List<DetectedTextLink> ordered = new ArrayList<DetectedTextLink>(detectedLinks);
        Collections.sort(ordered, new Comparator<DetectedTextLink>()
        {
            @Override
            public int compare(DetectedTextLink o1, DetectedTextLink o2)
            {
                // Ascending by offset; Collections.sort is stable, so matches with equal offsets
                // keep their input order.
                return o1.getOffset() - o2.getOffset(); 
            }
        });
        return ordered;
    }
    
    public String transformOutput(String text)
    {
    	// A null input returns null without running any step.
    	fSanitizedOutput = text;
    	
    	if (fSanitizedOutput != null)
    	{
            removeListItemLineBreaks();
            syncWhiteSpace();
            replaceDynamicLinks();
            
            return fSanitizedOutput;
    	}
    	else
    	{
    		return null;
    	}
    }
    
    private void removeListItemLineBreaks()
    {
        // The double-newline pattern must run first: the lookbehind checks the string as it was
        // before replacement, so removing single newlines first would turn "<ul>\n\n" into
        // "<ul>\n" instead of "<ul>".
        fSanitizedOutput = fSanitizedOutput.replaceAll("(?<=(<ul>|</ul>|<ol>|</ol>))\n\n", "");
        fSanitizedOutput = fSanitizedOutput.replaceAll("(?<=(<ul>|</ul>|<ol>|</ol>))\n", "");

        fSanitizedOutput = fSanitizedOutput.replaceAll("(?<=(</li>))\n\n", "");
        fSanitizedOutput = fSanitizedOutput.replaceAll("(?<=(</li>))\n", "");
    }
    
    private void syncWhiteSpace()
    {
        fSanitizedOutput = fSanitizedOutput.replaceAll("&#160;", " ");
    }
    
    private void replaceDynamicLinks()
    {
    	// Hide the anchors inside dynamic links, keeping only their text
    	String regexAnchorTag = "<dynamiclink><a[^>]*>";
    	// For "x<dynamiclink><a href='u'>t</a></dynamiclink>y" the pieces become "x" and
    	// "t</a></dynamiclink>y", giving "xt</dynamiclink>y", and the next line leaves "xty".
    	fSanitizedOutput = replaceDynamicLinksForPattern(regexAnchorTag);
    	fSanitizedOutput = fSanitizedOutput.replaceAll("</dynamiclink>", "");
    }
    
    private String replaceDynamicLinksForPattern(String regex)
    {
        String[] splittedString;
        
        splittedString = fSanitizedOutput.split(regex);
        
        StringBuilder sb = new StringBuilder();
        sb.append(splittedString[0]); // beginning of HTML text

        for (int i = 1; i < splittedString.length; i++)
        {
            // Only the first closing anchor in each piece is dropped; the limit of 2 keeps any
            // later "</a>" in the remainder.
            String[] innerString = splittedString[i].split("</a>", 2);

            for (int j = 0; j < innerString.length; j++)
            {
                sb.append(innerString[j]);
            }
        }
        return sb.toString();
    }
}
