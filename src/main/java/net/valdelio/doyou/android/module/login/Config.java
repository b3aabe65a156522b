/*
 * Holds one constant string, versionTime, for the login module.
 */
package net.valdelio.doyou.android.module.login;

public final class Config 
{ 
	 public static final String versionTime = "20121211.2256";
}
