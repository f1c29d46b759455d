package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import org.eclipse.jface.text.ITextStore;

/**
 * Implementation of a text store that can be used by a document to store and manipulate its content.
 *  
 * <p>
 * Default implementation uses a <code>StringBuffer</code> as internal storage.
 * Extenders may provide extended implementations.
 */
public class StringBufferTextStore implements ITextStore {
   
    
    /**
     * The string buffer.
     */
    private StringBuffer fBuffer= new StringBuffer(200);
    
    /*
     * @see org.eclipse.jface.text.ITextStore#get(int)
     */
    public char get(int offset) {
        return fBuffer.charAt(offset);
    }
    
    /*
     * @see org.eclipse.jface.text.ITextStore#get(int, int)
     */
    public String get(int offset, int length) {
        // The second argument is an end index, not a length; offset 3 and length 4 give the
        // characters at 3 to 6.
        return fBuffer.substring(offset, offset + length);
    }
    
    /*
     * @see org.eclipse.jface.text.ITextStore#getLength()
     */
    public int getLength() {
        return fBuffer.length();
    }
    
    /*
     * @see org.eclipse.jface.text.ITextStore#replace(int, int, java.lang.String)
     */
    public void replace(int offset, int length, String text) {
        // StringBuffer.replace edits the buffer in place and returns it, so the reassignment keeps
        // the same object. The end index is offset + length, so a length of 0 inserts the text at
        // offset.
        fBuffer= fBuffer.replace(offset, offset + length, text);
    }
    
    /*
     * @see org.eclipse.jface.text.ITextStore#set(java.lang.String)
     */
    public void set(String text) {
        // A fresh buffer is made on every set, so the old content is dropped rather than edited.
        fBuffer= new StringBuffer(text);
    }
}
