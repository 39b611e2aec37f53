package com.dramevik.mw.iso.iso19794_5;

/**
 * 
 * Contract defining the behaviour of classes that can generate a
 * string representation indenting their data based on a parameter.
 */
public abstract class AbstractIndentableDigest
{
	protected static final int INDENT_SPACE_NB = 4;
	
    /**
     * To be defined in each class.
     * @param nbTabs number of spaces to inject for indentation
     * @return String representation of the object, value-wise.
     */
    public abstract String digest(int nbTabs);
    
    /**
     * Generate an indentable return / carriage.
     * @param indentLevel number of indentation spaces
     * @return the return / carriage with n indentation spaces
     */
    protected static String generateReturn(int indentLevel)
    {
        StringBuilder sb = new StringBuilder();

        sb.append('\n');
        for(int i=0; i < indentLevel; i++)
        {
            sb.append(' ');
        }
        return sb.toString();
    }
}
