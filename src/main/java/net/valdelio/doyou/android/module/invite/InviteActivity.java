/*
 * Declares InviteActivity, a public class that has no members.
 */
package net.valdelio.doyou.android.module.invite;

public class InviteActivity {
}
