/*
 * Declares an empty public final class with no members of its own.
 */
package com.dalvito.rtdrivelenz;

public final class Menu_ImportExport$$ExternalSyntheticApiModelOutline0 {
}
