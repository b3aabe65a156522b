/*
 * Loads the service router by creating a new RouterInitializer from the context on each call and
 * returning its router.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;

import net.valdelio.doyou.android.component.utility.RouterInitializer;
import net.valdelio.doyou.android.data.auto.ServiceRouter;

public class RouteService {
	
	public static ServiceRouter getServiceRouter(Context context) {
		return new RouterInitializer(context).getServiceRouter();
	}

}
