/*
 * Declares an empty class with no fields, methods or supertype.
 */
package net.valdelio.doyou.android.module.favorite;

public class FavoriteActivity
{
}
