/*
 * Declares an empty public class in the speech package, without members.
 */
package app.speech;

public class UnusedStub {
}
