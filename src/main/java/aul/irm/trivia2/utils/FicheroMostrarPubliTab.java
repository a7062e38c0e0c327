/*
 * Declares an empty public class with no fields, methods or state.
 */
package aul.irm.trivia2.utils;

public class FicheroMostrarPubliTab {
}
