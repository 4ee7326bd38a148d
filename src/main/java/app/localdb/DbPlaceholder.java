/*
 * Declares an empty public class in the local database package, without members.
 */
package app.localdb;

public class DbPlaceholder {

	
}
