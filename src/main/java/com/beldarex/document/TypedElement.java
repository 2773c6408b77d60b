/*
 * Gives each document element a kind that TableContextMenu switches on before casting.
 */
package com.beldarex.document;

public interface TypedElement
{
    public abstract ElementType getType();

    public abstract Object getAttribute();
}
