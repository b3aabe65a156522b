/*
 * Adds no members to ResourceSummary, giving client-side resource operations a type of their own.
 */
package net.valdelio.doyou.android.data;

import net.valdelio.doyou.android.data.auto.ResourceSummary;

/**
 * 客户端可操作的资源描述 <br>
 * 相对核心的资源描述来说，客户端可操作的资源描述是一种简化方向的代理，通常用来执行能够从客户端UI直接访问的查询或业务操作。
 */

public class ResourceOperate extends ResourceSummary {
	private static final long serialVersionUID = 1L;
}
