/*
 * Unchecked exception with only the default constructor, so it carries no message or cause.
 */
package net.valdelio.doyou.android.utility;

public class PreLoadingException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
