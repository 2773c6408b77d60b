package com.bratano.html;

/**
 * Interface implemented by the classes that provide access to the
 * text and  markup elements of a Markup document.
 *
 */
public interface MarkupTokenizer {

    /**
     * Only these three methods may reject input with LicenseException; the query methods declare
     * none.
     */
    void validateName(String s) throws LicenseException;
    void putAttribute(String name, String value) throws LicenseException;
    void putNamedAttribute(String namespace, String name, String value) throws LicenseException;
    void appendText(String text);
    int attributeCount();

    boolean isStartTag();
    boolean isEndTag();
    boolean hasAttribute(String name);
    String getTagName();
    String toString();
    String getAttribute(String name);
    void clearAttributes();
    int getIntAttribute(String name);
}
