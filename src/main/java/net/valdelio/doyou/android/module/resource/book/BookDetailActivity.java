/*
 * Declares an empty class with no fields, methods or behavior.
 */
package net.valdelio.doyou.android.module.resource.book;

@SuppressWarnings("unused")
public class BookDetailActivity {}
